/*
 * Maps an app URI to a service class by name and runs it. The constructor parses the callback and
 * params query values into a WebDTO and derives the class name from the host and path. run loads
 * that class reflectively from the app package's webapi subpackage and builds it with the WebDTO
 * and a delegate that sends success to the WebView. Load and construction failures go to the page
 * as errors.
 */
package com.renralia.joshige.baktn.webapi;

import android.net.Uri;
import android.webkit.WebView;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;

import java.lang.reflect.Constructor;
import java.util.Locale;

import org.json.JSONObject;

/**
 * URIから内部WebAPIのServiceクラスを生成して実行するコントローラです。
 *
 */
public class WebServiceController {
    private String serviceClassName = null;
    private String url;
    private WebDTO dto;
    private WebView webview;

    public WebServiceController(WebView webview, Uri url) throws Exception {
        this.webview = webview;
        dto = createWebDto(url);

        // The host and the slash-free path each get an upper-case first letter: host "se" with
        // path "/setVolume" gives "SeSetVolumeService".
        serviceClassName = toPascal(url.getHost()) + toPascal(url.getPath().replace("/", "")) + "Service";
        this.url = url.toString();
    }

    public void run() {
        String serviceClass = App.getInstance().getPackageName() + "." + "webapi" + "." + serviceClassName;

        try {
            // A class that is not a BaseService makes asSubclass throw, and an exception from the
            // service constructor arrives wrapped by newInstance; both are reported as
            // UNHANDLED_ERROR.
            Class<? extends BaseService> clazz = Class.forName(serviceClass).asSubclass(BaseService.class);
            Constructor<? extends BaseService> constructor = clazz.getConstructor(WebDTO.class, ServiceControlDelegate.class);
            BaseService instance = constructor.newInstance(dto, new ServiceControlDelegate() {
                @Override
                public void onCompleted(WebDTO dto) {
                    dto.sendSuccess(webview, url);
                }
            });

            instance.run();

        } catch (ClassNotFoundException e) {
            WebDTO.sendError(webview, url, WebApiStatus.CLASS_NOT_FOUND_ERROR, e.getMessage());
        } catch (Exception e) {
            WebDTO.sendError(webview, url, WebApiStatus.UNHANDLED_ERROR, e.getMessage());
        }
    }

    private String toPascal(String input) {
        // Only the first character changes, and an empty input makes substring throw.
        return input.substring(0, 1).toUpperCase(Locale.ENGLISH) + input.substring(1);
    }

    private WebDTO createWebDto(Uri url) throws Exception {

        String callback = null;
        JSONObject params = new JSONObject();

        // Checking the whole URI string is only a pre-filter, since getQueryParameter returns null
        // when the key appears elsewhere; invalid params JSON throws out of the constructor.
        if (url.toString().contains("callback")) {
            callback = url.getQueryParameter("callback");
        }

        if (url.toString().contains("params")) {
            params = new JSONObject(url.getQueryParameter("params"));
        }

        return new WebDTO(callback, params);
    }
}
