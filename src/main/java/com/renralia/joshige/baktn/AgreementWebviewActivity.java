/*
 * Shows the terms page in a WebView whose user agent gets the string from getUA appended, and
 * turns page navigations into native calls. Each URL the page tries to open goes to
 * WebServiceControllerFactory.createFromAppCall. If that returns a controller, the controller runs
 * and the load is blocked; otherwise the WebView loads the URL itself. The static instance lets
 * other code reach the live activity, for example to call executeStartAppTop after the user
 * agrees.
 */
package com.renralia.joshige.baktn;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.joshige.baktn.util.AppTopTransitionHelper;
import com.renralia.joshige.baktn.webapi.WebServiceController;
import com.renralia.joshige.baktn.webapi.WebServiceControllerFactory;

/**
 * 利用規約画面
 * 規約ページで同意されると(agreement/status)アプリトップへ進む
 */
public class AgreementWebviewActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
     * newer instance created before the old one is destroyed keeps its reference.
     */
    private static AgreementWebviewActivity instance;

    private WebView webView;

    public static AgreementWebviewActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_agreement_webview);

        webView = (WebView) findViewById(R.id.agreementWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + mJoshigeCommonIf.getUA());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    WebServiceController controller = new WebServiceControllerFactory(Uri.parse(url)).createFromAppCall(view);
                    if (controller == null) {
                        return false;
                    }
                    controller.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true even after an exception keeps the WebView from loading the
                // app-call URL as an ordinary page.
                return true;
            }
        });
        webView.loadUrl(mJoshigeCommonIf.getAccessUrlForJoshige(getString(R.string.agreement_page_path)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        webView.setWebViewClient(null);
        webView.destroy();
    }

    /**
     * 規約に同意した後の画面へ（初回は動画の後にトップ、2回目以降はトップ）
     */
    public void executeStartAppTop() {
        AppTopTransitionHelper.transitionAppTop(this);
    }
}
