/*
 * Hosts the game WebView and connects it to payments, mail links, external links, native API calls
 * and the footer buttons. onCreate builds the helpers, copies saved cookies into the WebView,
 * picks the start page from urlMode and resumes an unfinished purchase if one was saved.
 * GameWebViewClient routes each navigation in a fixed order and, on page start and finish, toggles
 * the loading overlays, the footer type and the button state. The static flags are shared with
 * other code: onPause sets startNotify so the next onResumeAfterJsgServiceCheck reports an app
 * start, and popupBannerActive is cleared on every resume. Other classes drive the page, lock view
 * and footer through the ControlUrl, ControlView and ControlButton methods.
 */
package com.renralia.joshige.baktn;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.renralia.joshige.baktn.adv.VLinkHelper;
import com.renralia.joshige.baktn.delegate.ActivityServiceDelegate;
import com.renralia.joshige.baktn.dialog.alert.BaseAlertDialogs;
import com.renralia.joshige.baktn.footer.FooterAnimator;
import com.renralia.joshige.baktn.footer.FooterBackgroundFactory;
import com.renralia.joshige.baktn.footer.FooterHelper;
import com.renralia.joshige.baktn.footer.FooterType;
import com.renralia.joshige.baktn.footer.UrlType;
import com.renralia.joshige.baktn.reachability.Reachability;
import com.renralia.joshige.baktn.reachability.ReachabilityInterface;
import com.renralia.joshige.baktn.service.AppStartingService;
import com.renralia.joshige.baktn.service.PageStartService;
import com.renralia.joshige.baktn.task.SaveImageAsyncTask;
import com.renralia.joshige.baktn.util.ChargeHelper;
import com.renralia.joshige.baktn.util.DisplayHelper;
import com.renralia.joshige.baktn.util.JsgChargeHelper;
import com.renralia.joshige.baktn.util.LocationViewHelper;
import com.renralia.joshige.baktn.util.MailHelper;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.joshige.baktn.webapi.MoviePlayService;
import com.renralia.joshige.baktn.webapi.WebServiceController;
import com.renralia.joshige.baktn.webapi.WebServiceControllerFactory;
import com.renralia.joshige.baktn.webviewif.ControlButton;
import com.renralia.joshige.baktn.webviewif.ControlUrl;
import com.renralia.joshige.baktn.webviewif.ControlView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * ゲーム画面（WebView）
 * ページからのネイティブ呼び出し・決済・フッターをつなぐ
 */
public class WebviewActivity extends BaseJsgServiceCheckActivity implements ControlUrl, ControlView, ControlButton {

    public static boolean startNotify = false;              // trueならアプリ起動をサーバーに通知する
    public static boolean incompleteSettlementing = false;  // 中断された決済の再開中
    public static boolean retryProcess = false;
    public static boolean retryMessage = false;
    /**
     * Filled outside this class with a payment error; onActivityResult shows it once in a dialog
     * and then resets it to empty so it is not shown again.
     */
    public static String chargeErrorMessage = "";
    public static int chargeErrorReponseCode = 0;
    public static boolean popupBannerActive = false;
    public static boolean isDisplayPopupView = true;

    /**
     * Same pattern as the agreement screen: set in onCreate and cleared in onDestroy only if it
     * still refers to this activity.
     */
    private static WebviewActivity instance;

    private WebView webView;
    private View lockView;
    private FooterHelper footerHelper;
    private FooterAnimator footerAnimator;
    /**
     * Names of the footer buttons to enable or disable. While the list is empty, setFooter hides
     * the footer. setFooterParams replaces the whole list.
     */
    private ArrayList<String> footerParams = new ArrayList<>();
    private MoviePlayService moviePlayService;
    private ChargeHelper chargeHelper;
    private JsgChargeHelper jsgChargeHelper;
    private LocationViewHelper locationViewHelper;
    /**
     * Registered as a broadcast receiver in onResume and unregistered in onPause, so connection
     * changes are watched only while this screen is in front.
     */
    private Reachability reachability = new Reachability();
    /**
     * Guards startPageServices so PageStartService and the VLINK access run at most once per
     * activity instance, even though the method is called after every page load and every resume.
     */
    private boolean pageStarted = false;

    public static WebviewActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_webview);

        lockView = findViewById(R.id.lockView);
        locationViewHelper = new LocationViewHelper(this);
        chargeHelper = new ChargeHelper(this);
        jsgChargeHelper = new JsgChargeHelper(this, App.getEnvironmentHelper().getAppId(),
                getString(R.string.advertisement_flag), getString(R.string.advertisement_type));

        // フッター（高さを決めてからアニメーターを作る）
        footerHelper = new FooterHelper(this);
        // Must run before the animator is built, because FooterAnimator takes footerHeight as
        // computed here.
        footerHelper.resizeFooter(new DisplayHelper(this));
        footerAnimator = new FooterAnimator(footerHelper.footerHeight, this);
        // A failure to set the footer background is logged and ignored, so the screen still opens.
        try {
            new FooterBackgroundFactory(this).setBackGroundFromAssets();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + mJoshigeCommonIf.getUA());
        webView.setWebViewClient(new GameWebViewClient());
        // 画像の長押しで保存
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image hits, a plain image or an image inside a link, start a save; for
                // these the hit's extra holds the image URL. Returning false for other hits leaves
                // the long press to the WebView's default handling.
                WebView.HitTestResult hit = webView.getHitTestResult();
                if (hit == null || (hit.getType() != WebView.HitTestResult.IMAGE_TYPE
                        && hit.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    return false;
                }
                new SaveImageAsyncTask(WebviewActivity.this, hit.getExtra()).execute();
                return true;
            }
        });
        reachability.setListener(new ReachabilityInterface() {
            public void changedToWifi() {}
            public void changedToMobile() {}
            // Only going offline shows a dialog; switching between Wi-Fi and mobile is silent.
            public void changedToOffline() {
                new BaseAlertDialogs(WebviewActivity.this, getString(R.string.connection_error_title),
                        getString(R.string.connection_error_message), getString(R.string.ok), "").show();
            }
        });

        // 保存済みCookieをWebViewに渡す
        String joshigeUrl = App.getEnvironmentHelper().getJoshigeUrl();
        // The saved cookie string is split on "; " and each name=value pair is set for the game
        // URL, so the first page load carries the session. Empty pieces, such as from an empty
        // saved string, are skipped. For example, "a=1; b=2" gives two calls, setCookie(url,
        // "a=1") and setCookie(url, "b=2").
        for (String cookie : Preference.getCookie().split("; ")) {
            if (!cookie.isEmpty()) CookieManager.getInstance().setCookie(joshigeUrl, cookie);
        }

        String url = startPageUrl();
        // The footer type is taken from the start URL before the first load so the right footer
        // shows at once; after that onPageStarted rebuilds the footer only when the type changes.
        FooterType.setFooterType(url);
        setFooter();
        webView.loadUrl(url);

        // 中断された決済の再開
        String requestUrl = jsgChargeHelper.loadRequestUrl();
        if (!requestUrl.equals("")) {
            incompleteSettlementing = true;
            chargeHelper.checkRetryCharge(requestUrl, true);
        }
    }

    /** 起動のされ方に合ったページ */
    private String startPageUrl() {
        // The three special modes turn a path resource into a full URL through
        // getAccessUrlForJoshige. Any other mode, including a normal launch, opens the top game
        // page from UrlType.TOP with an empty argument.
        switch (urlMode) {
            case TransferData:
                return mJoshigeCommonIf.getAccessUrlForJoshige(getString(R.string.webview_transfer_path));
            case RegistTransferData:
                return mJoshigeCommonIf.getAccessUrlForJoshige(getString(R.string.webview_regist_transfer_path));
            case TappedSupportButton:
                return mJoshigeCommonIf.getAccessUrlForJoshige(getString(R.string.webview_support_path));
            default:
                // "nonmember", "popupBanner", 通常起動：ゲームページ
                return UrlType.TOP.getUrl("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        popupBannerActive = false; // バナー画面は閉じている
        // Paired with unregisterReceiver in onPause; connectivity broadcasts reach the
        // reachability listener only between these two calls.
        registerReceiver(reachability, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onResumeAfterJsgServiceCheck() {
        // The flag is cleared before the request, so a second resume does not report again. When
        // the report completes and the saved popup IDs are non-empty, the popup banner screen
        // opens with activity_name "webview".
        if (startNotify) {
            startNotify = false;
            new AppStartingService(this, popupBannerActive, isDisplayPopupView).execute(new ActivityServiceDelegate<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (!Preference.getPopupIds().equals("")) {
                        Intent intent = new Intent(WebviewActivity.this, PopupbannerActivity.class);
                        intent.putExtra("activity_name", "webview");
                        startActivity(intent);
                    }
                }
            });
        }
        // Runs on every resume; the pageStarted guard inside makes the work happen at most once.
        startPageServices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        startNotify = true; // 戻った時に起動を通知する（アプリ内の画面はonResumeで取り消す）
        unregisterReceiver(reachability);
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

    /** SNS IDがあればページ開始処理（FCM・広告ID）とVLINK */
    private void startPageServices() {
        Preference.loadAppStartData(mJoshigeCommonIf);
        // Start data is reloaded first, so an sns ID saved since the last call is seen. While the
        // ID is empty nothing runs, and the next page finish or resume tries again.
        if (pageStarted || mJoshigeCommonIf.getAppSnsId().equals("")) {
            return;
        }
        pageStarted = true;
        new PageStartService().execute();
        VLinkHelper.accessVLinkAPI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1, 2 and 4 are handled here; any other result is left to the
        // superclass.
        if (requestCode != 1 && requestCode != 2 && requestCode != 4) {
            return;
        }
        // A pending charge error is shown whether or not the result was OK.
        if (!chargeErrorMessage.equals("")) {
            new BaseAlertDialogs(this, "", chargeErrorMessage, getString(R.string.ok), "").show();
            chargeErrorMessage = "";
        }
        // On success the payment flow continues. Otherwise the lock view is removed and the
        // buttons are re-enabled so the user can try again later.
        if (resultCode == RESULT_OK) {
            chargeHelper.startJsgChargeFlow();
        } else {
            // あとでリトライさせる
            hideLockView();
            activeButton(false);
        }
    }

    /** 中断された購入を再開するか確認する */
    public void showRestartIncompletePurchaseDialog() {
        new BaseAlertDialogs(this, "", getString(R.string.restart_incomplete_purchase_message),
                getString(R.string.yes), getString(R.string.no)) {
            @Override
            protected void onClickPositiveButton() {
                // Only the positive button is overridden, so only "yes" restarts the purchase.
                chargeHelper.restartChargeActivity();
            }
        }.show();
    }

    public MoviePlayService getMoviePlayServiceInstance() {
        return moviePlayService;
    }

    public void setMoviePlayServiceInstance(MoviePlayService service) {
        moviePlayService = service;
    }

    //-----------------------------------------------------
    // フッター
    //-----------------------------------------------------

    private void setFooter() {
        try {
            footerHelper.setFooter(FooterType.getFooterType());
            // The footer is shown only when footerParams holds at least one entry. Exceptions from
            // the footer helper are logged so a footer problem does not stop the page.
            executeFooterAnimation(!footerParams.isEmpty());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void executeFooterAnimation(boolean visible) {
        footerAnimator.setFooterVisibility(visible);
    }

    public void setFooterParams(ArrayList<String> params) {
        footerParams = params;
    }

    //-----------------------------------------------------
    // ControlUrl
    //-----------------------------------------------------

    public boolean isNotExistWebView() {
        // True only before onCreate assigns the view; onDestroy destroys the view but does not
        // null the field.
        return webView == null;
    }

    public void clearWebView() {
        webView.clearHistory();
        webView.stopLoading();
        webView.clearView();
    }

    public void back() {
        // On the first history entry nothing happens.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void reload() {
        webView.reload();
    }

    public void loadUrl(String nativeUrl) {
        webView.loadUrl(nativeUrl);
    }

    public void postUrl(String url, byte[] postData) {
        webView.postUrl(url, postData);
    }

    public void callNativeApi(String nativeApiName, JSONObject jsonObject) {
        Uri uri = Uri.parse(getString(R.string.app_controll) + "://" + nativeApiName + "?params=" + Uri.encode(jsonObject.toString()));
        try {
            new WebServiceController(webView, uri).run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------
    // ControlView
    //-----------------------------------------------------

    public void showLockView() {
        lockView.setVisibility(View.VISIBLE);
    }

    public void hideLockView() {
        lockView.setVisibility(View.GONE);
    }

    //-----------------------------------------------------
    // ControlButton
    //-----------------------------------------------------

    public boolean isButtonEnable(Button button) {
        return button.isEnabled();
    }

    public void activeButton(boolean isFlashAnimation) {
        setAllButtonEnable(true);
    }

    public void nonActiveButton(boolean isFlashAnimation) {
        setAllButtonEnable(false);
    }

    public void setLoadingButton() {
        setAllButtonEnable(false);
    }

    /**
     * Applies one enabled state to every button in footerParams; exceptions from the footer helper
     * are logged and ignored.
     */
    private void setAllButtonEnable(boolean enable) {
        try {
            footerHelper.setAllbuttonEnable(footerParams, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ページが開くURLの振り分け
     */
    class GameWebViewClient extends WebViewClient {

        /**
         * Checks run in this order: payment URLs, mail links, the link_key prefix for the external
         * browser, then native calls. The first match handles the URL and the WebView does not
         * load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 決済
            if (jsgChargeHelper.checkJsgUrl(url)) {
                chargeHelper.checkRetryCharge(url, false);
                return true;
            }
            // メール
            MailHelper mailHelper = new MailHelper(WebviewActivity.this);
            if (mailHelper.checkMailUrl(url)) {
                mailHelper.startMail(url);
                return true;
            }
            // 外部ブラウザ
            if (url.startsWith(getString(R.string.link_key))) {
                // The prefix is stripped and the rest is resolved with web_access_key. An empty
                // result opens nothing, but the load is still blocked.
                String retUrl = mJoshigeCommonIf.get_link_value(url.replace(getString(R.string.link_key), ""), getString(R.string.web_access_key));
                if (!retUrl.equals("")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(retUrl)));
                }
                return true;
            }
            // ネイティブ呼び出し（app_controllスキーム / nativeappクエリ）
            try {
                WebServiceControllerFactory factory = new WebServiceControllerFactory(Uri.parse(url));
                // Tries the app-call form first, then the nativeapp query form. If neither yields
                // a controller, the WebView loads the URL normally.
                WebServiceController controller = factory.createFromAppCall(view);
                if (controller == null) {
                    controller = factory.createFromNativeApp(view);
                }
                if (controller == null) {
                    return false;
                }
                controller.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also returns true when the controller throws, so a failed native call is never
            // loaded as a page.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            locationViewHelper.showLocationViewLayout();
            // Buttons stay disabled while the page loads and are re-enabled in onPageFinished.
            setLoadingButton();
            FooterType before = FooterType.getFooterType();
            FooterType.setFooterType(url);
            // Rebuilds the footer only when the type actually changes, so pages of the same type
            // keep the current footer and its visibility.
            if (before != FooterType.getFooterType()) {
                setFooter();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            locationViewHelper.hideLocationViewLayout();
            hideLockView();
            activeButton(false);
            // Each finished page retries the page services, which start once an sns ID exists.
            startPageServices();
        }
    }
}
