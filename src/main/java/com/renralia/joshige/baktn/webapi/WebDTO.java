/*
 * Carries one internal web API call: the callback name and params parsed from the request, plus
 * the status and callback params a service fills in. sendSuccess and sendError answer by loading a
 * script URL into the WebView. The script calls NativeApi.success or NativeApi.error when the page
 * defines them, and then NativeApi.finally with the status code.
 */
package com.renralia.joshige.baktn.webapi;

import android.webkit.WebView;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web APIのパラメータです。
 *
 */
public class WebDTO {
    private final String callback;

    private WebApiStatus status = WebApiStatus.SUCCESS;

    private JSONArray callbackParams = new JSONArray();

    private JSONObject params = new JSONObject();

    public WebDTO(String callback, JSONObject json) {
        this.callback = callback;
        this.params = json;
    }

    public void sendSuccess(WebView webview, String url) {
        // Without a callback name nothing is sent back, not even NativeApi.finally.
        if (this.callback == null || this.callback.isEmpty()) return;
        if (webview == null) return;

        // callbackParams is inserted as its JSON text, which the script reads as an array literal.
        String successJsonStr = App.getInstance().getString(R.string.execute_js_scheme) +
                "if (typeof NativeApi.success == 'function') { NativeApi.success('" + toJsStringContent(url) + "','" + toJsStringContent(this.callback) + "'," + this.callbackParams +");}";

        webview.loadUrl(successJsonStr + "if (typeof NativeApi.finally == 'function') { NativeApi.finally('" + toJsStringContent(url) + "','" + status.getStatusCode() + "');}");
    }

    private static String toJsStringContent(String value) {
        if (value == null) return "null";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.' || c == ':' || c == '/') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public void addParams(Object param) {
        this.callbackParams.put(param);
    }

    public void setStatus(WebApiStatus status) {
        this.status = status;
    }

    public JSONObject getParams() {
        return this.params;
    }

    /**
     * Static so that failures can be reported before any WebDTO exists; unlike sendSuccess, it
     * needs no callback name.
     */
    public static void sendError(WebView webview, String url,WebApiStatus status,String statusMessage) {

        if (webview == null) return;

        String errorJsonStr = App.getInstance().getString(R.string.execute_js_scheme) +
                "if (typeof NativeApi.error == 'function') { NativeApi.error('" + toJsStringContent(url) + "','" + status.getStatusCode() + "','" + toJsStringContent(statusMessage) + "');}";

        webview.loadUrl(errorJsonStr + "if (typeof NativeApi.finally == 'function') { NativeApi.finally('" + toJsStringContent(url) + "','" + status.getStatusCode() + "');}");
    }
}
