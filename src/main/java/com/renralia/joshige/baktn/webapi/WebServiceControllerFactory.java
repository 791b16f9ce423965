/*
 * Turns an incoming URI into a WebServiceController by one of two routes, each returning null when
 * the URI does not apply. createFromAppCall accepts only URIs whose scheme matches the app control
 * scheme. createFromNativeApp reads a JSON query value holding control, action and params and
 * rebuilds it as a control-scheme URI, so both routes reach the same controller.
 */
package com.renralia.joshige.baktn.webapi;

import android.net.Uri;
import android.webkit.WebView;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.UriWrapper;

import org.json.JSONObject;

/**
 * URIの値に応じてServiceControllerを生成するFactoryクラスです。
 *
 */
public class WebServiceControllerFactory {
    private Uri uri;

    public WebServiceControllerFactory(Uri uri) {
        this.uri = uri;
    }

    public WebServiceController createFromAppCall(WebView webview) throws Exception {

        if (!uri.getScheme().equals(App.getInstance().getString(R.string.app_controll))) {
            return null;
        }

        try {
            return new WebServiceController(webview, uri);
        } catch (Exception e) {
            // The page receives PARAM_ERROR before the exception is rethrown to the caller.
            WebDTO.sendError(webview, uri.toString(), WebApiStatus.PARAM_ERROR, e.getMessage());
            throw e;
        }
    }

    public WebServiceController createFromNativeApp(WebView webview) throws Exception {
        UriWrapper uriWrapper = new UriWrapper(uri);

        if (!uriWrapper.containsParam(App.getInstance().getString(R.string.query_key_nativeapp))) {
            return null;
        }
        String nativeappParam = uriWrapper.getString(App.getInstance().getString(R.string.query_key_nativeapp));

        // JSON or missing-key errors are thrown before the try, so the page gets no error callback
        // for them.
        JSONObject json = new JSONObject(nativeappParam);
        String control = json.getString(App.getInstance().getString(R.string.query_key_control));
        String action = json.getString(App.getInstance().getString(R.string.query_key_action));
        String params = json.getString(App.getInstance().getString(R.string.query_key_params));

        // Example: control "se" and action "play" give a URI with host "se", path "/play" and the
        // URI-encoded params, which the controller maps to SePlayService.
        Uri url = Uri.parse(App.getInstance().getString(R.string.app_controll) + "://" + control + "/" + action + "?params=" + Uri.encode(params)  );

        try {
            return new WebServiceController(webview,url);
        } catch (Exception e) {
            // The error names the original URI, not the rebuilt one.
            WebDTO.sendError(webview, uri.toString(), WebApiStatus.PARAM_ERROR, e.getMessage());
            throw e;
        }
    }
}
