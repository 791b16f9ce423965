/*
 * Shows a queue of pop-up banners one at a time in a WebView sized to the screen. During onCreate,
 * findWebViews reads the comma-separated ID list saved in Preference. Each popupWebview call POSTs
 * the ID at popupBannerListNumber and then advances that index. The close button's scale animation
 * ends by either loading the next ID or saving the read time, emptying the saved IDs and leaving
 * through finishPopupActivity. The inner WebViewClient toggles the loading cover, sends link_key
 * links out to another app and turns network errors into a blocking dialog.
 */
package com.renralia.joshige.baktn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renralia.joshige.baktn.bgm.SePlayer;
import com.renralia.joshige.baktn.util.Preference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PopupbannerActivity extends BaseJsgServiceCheckActivity {
    private Button popupBannerCloseButton;
    private ProgressBar popupBannerProgressBar;
    private View popupBannerLoadView;
    private View popupBannerBackLayout;
    private RelativeLayout popupBannerLayout;
    private WebView popupBannerWebView;
    private RelativeLayout popupWebViewLayout;
    private Animation scaleAnimation;
    /**
     * Index of the next ID to load; popupWebview increments it after each POST, so it is 1 while
     * the first banner is on screen.
     */
    private int popupBannerListNumber = 0;
    /**
     * Number of entries in popupIdList, set in findWebViews and at least 1.
     */
    private int popupBannerCount = 0;
    private ArrayList<String> popupIdList = null;
    private String popupIds = "";
    /**
     * Value of the activity_name extra, read on each resume; "attention" and "webview" change the
     * back layout, the loading cover, the exit path and the error dialog.
     */
    private String activityName = "";

    //
// override activity
//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popupbanner);

        // Static flag on WebviewActivity, set as soon as this screen is created.
        WebviewActivity.popupBannerActive = true;

        popupBannerLayout = (RelativeLayout) findViewById(R.id.popupbannerLayout);
        // Stays hidden until adjustPopupWebviewLayout shows it; onResumeAfterJsgServiceCheck uses
        // this visibility to decide whether a banner still has to be loaded.
        popupBannerLayout.setVisibility(View.GONE);

        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String id = "";
                // 残ポップアップバナーがいる場合
                if (popupBannerCount - 1 >= popupBannerListNumber) {
                    id = popupIdList.get(popupBannerListNumber);
                }

                popupBannerLayout.setVisibility(View.GONE);

                //WebViewのクリア
                clearWebView(popupBannerWebView);

                // An empty ID ends the sequence, whether the queue is used up or the entry itself
                // is empty. The read time is then stored as epoch milliseconds and the saved list
                // is emptied, so findWebViews will not queue the same banners next time.
                if (!id.equals("")) {
                    popupWebview();
                } else {
                    Preference.savePopupReadDate(String.valueOf(System.currentTimeMillis()));
                    Preference.savePopupIds("");
                    finishPopupActivity();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupWebViewLayout = (RelativeLayout) findViewById(R.id.popupWebViewLayout);

        // Must run before any banner loads: it fills popupIdList and popupBannerCount and
        // configures popupBannerWebView.
        findWebViews();

        popupBannerBackLayout = findViewById(R.id.popupBannerBackLayout);
        // Shown on resume only when the screen was opened from the attention screen.
        popupBannerBackLayout.setVisibility(View.GONE);

        popupBannerLoadView = findViewById(R.id.popupBannerLoadView);

        popupBannerCloseButton = (Button) findViewById(R.id.popupBannerCloseButton);
        popupBannerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupBannerCloseButton_OnClick();
            }
        });

        // ProgressBar
        popupBannerProgressBar = (ProgressBar) findViewById(R.id.popupBannerProgressBar);
    }

    @Override
    protected void onResumeAfterJsgServiceCheck() {

        activityName = getIntent().getStringExtra("activity_name");
        if (activityName.equals("attention")) {
            popupBannerBackLayout.setVisibility(View.VISIBLE);
        }

        // ポップアップバナー表示時
        if (popupBannerLayout.getVisibility() != View.VISIBLE) {
            // Loads only while no banner is visible, so a resume with a banner already on screen
            // does not POST again or advance the index.
            popupWebview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause ends the screen, so leaving the app closes the sequence without saving the
        // read time.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and clears the page, detaches both clients and destroys the view; nulling the
        // field makes a later popupWebview call finish the screen instead of using a destroyed
        // view.
        clearWebView(popupBannerWebView);
        if (popupBannerWebView != null) {
            // WebChromeClientとWebViewClientをnullにセット
            popupBannerWebView.setWebChromeClient(null);
            popupBannerWebView.setWebViewClient(null);
            popupBannerWebView.destroy();
            popupBannerWebView = null;
        }
    }

    /**
     * Swallows the back key so a banner cannot be dismissed with it.
     */
    @Override
    public void onBackPressed() {
    }

    public void findWebViews() {

        // ポップアップバナー格納用
        popupIds = Preference.getPopupIds();
        // 複数ある場合
        if (-1 != popupIds.indexOf(',')) {
            // split drops trailing empty strings, so "a,b," gives two IDs; an empty middle entry,
            // as in "a,,b", stays in the list and ends the sequence when it is reached.
            String[] p_ids = popupIds.split(",");
            popupIdList = new ArrayList<>(Arrays.asList(p_ids));
            popupBannerCount = popupIdList.size();
        } else {
            // With no comma the whole string is one ID, even when it is empty.
            popupIdList = new ArrayList<>();
            popupIdList.add(popupIds);
            popupBannerCount = popupIdList.size();
        }

        popupBannerWebView = (WebView) findViewById(R.id.popupBannerWebView);
        popupBannerWebView.setWebViewClient(new CustomPopupBannerWebViewClient() {
        });
        popupBannerWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Consumes touches while the loading cover is visible, so the page can't be tapped
                // mid-load; at other times the WebView handles them.
                return popupBannerLoadView.getVisibility() == View.VISIBLE;
            }
        });

        popupBannerWebView.getSettings().setUseWideViewPort(true);
        // auto layout(auto image size)
        popupBannerWebView.getSettings().setLoadWithOverviewMode(true);

        File dir = getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE);
        String path = dir.getPath();
        // local storage enable
        popupBannerWebView.getSettings().setDomStorageEnabled(true);
        popupBannerWebView.getSettings().setDatabasePath(path);

        // 共通でWebViewに渡すUA情報を設定
        String ua = mJoshigeCommonIf.getUA();
        String orgUA = popupBannerWebView.getSettings().getUserAgentString();
        // The common UA string is appended to the WebView's default user agent, not substituted
        // for it.
        popupBannerWebView.getSettings().setUserAgentString(orgUA + ua);

        // JavaScript enable
        popupBannerWebView.getSettings().setJavaScriptEnabled(true);

        popupBannerWebView.setVerticalScrollbarOverlay(true);

        // check SC-04E
        if ("SC-04E".equals(Build.MODEL)) {
            popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // check L-05E
        if ("L-05E".equals(Build.MODEL)) {
            popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // transparent
        popupBannerWebView.setBackgroundColor(0);

        // HW Acceleration disable
        popupBannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    private void PopupBannerCloseButton_OnClick() {
        SePlayer.getInstance().defaultSePlay();
        // Duration is set to 500 ms on each press; the listener set in onCreate decides, when the
        // animation ends, whether the next banner loads or the screen closes.
        scaleAnimation.setDuration(500);
        popupBannerLayout.startAnimation(scaleAnimation);
    }

    private void popupWebview() {
        // onDestroy nulls the view, so reaching here afterwards ends the screen.
        if (popupBannerWebView == null) {
            finishPopupActivity();
            return;
        }
        String popupBannerId = popupIdList.get(popupBannerListNumber);
        // POST body is the display parameter string from resources followed directly by the banner
        // ID.
        String pData = getString(R.string.pop_up_banner_display_param) + popupBannerId;

        String url = App.getEnvironmentHelper().getJoshigeUrl() + getString(R.string.pop_up_banner_display_url);

        // getBytes encodes with the platform default charset.
        popupBannerWebView.postUrl(url, pData.getBytes());

        // Advancing after the POST leaves the index on the next ID when the close animation ends.
        popupBannerListNumber++;

        // View調整
        adjustPopupWebviewLayout();

    }

    private void adjustPopupWebviewLayout() {

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        // getRealMetrics reports the full display including system bar areas, so the percentages
        // below are of the whole screen.
        display.getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // バナーのサイズ変更
        float popupBannerWidth = screenWidth * 0.70f;
        // On a 1080x1920 screen the banner becomes 756 x 1152 px.
        float popupBannerHeight = screenHeight * 0.60f;

        // WebViewのサイズ
        RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams((int) (popupBannerWidth), (int) (popupBannerHeight));
        webViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        webViewLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        popupBannerLayout.setLayoutParams(webViewLayout);

        // ProgressBarのサイズ（バナーの横幅の20％に）
        RelativeLayout.LayoutParams progressBarLayout = new RelativeLayout.LayoutParams((int) (popupBannerWidth * 0.20f), (int) (popupBannerWidth * 0.20f));
        // With a 756 px wide banner the spinner is 151 x 151 px (756 * 0.20 = 151.2, truncated by
        // the cast).
        progressBarLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ProgressBar popupBannerProgressBar = (ProgressBar) findViewById(R.id.popupBannerProgressBar);
        popupBannerProgressBar.setLayoutParams(progressBarLayout);

        // 閉じるボタンのサイズ変更(縦幅の10%に）
        RelativeLayout.LayoutParams closeButtonLayout = new RelativeLayout.LayoutParams((int) (popupBannerHeight * 0.10f), (int) (popupBannerHeight * 0.10f));
        // With a 1152 px tall banner the close button is 115 x 115 px.
        closeButtonLayout.addRule(RelativeLayout.ALIGN_TOP);
        closeButtonLayout.addRule(RelativeLayout.ALIGN_RIGHT);
        closeButtonLayout.alignWithParent = true;
        popupBannerCloseButton.setLayoutParams(closeButtonLayout);

        // 表示
        popupWebViewLayout.setVisibility(View.VISIBLE);
        popupBannerLayout.setVisibility(View.VISIBLE);
        popupBannerWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets WebviewActivity.startNotify for the next screen. From the attention screen it is true
     * and a fresh WebviewActivity tagged "popupBanner" is started; otherwise it is false. The
     * screen finishes either way.
     */
    private void finishPopupActivity() {
        // 招待メッセージ画面からのポップアップバナー表示の場合
        if (activityName.equals("attention")) {
            // 招待メッセージ画面に戻る
            Intent intent = new Intent(PopupbannerActivity.this, WebviewActivity.class);
            intent.putExtra("activity_name", "popupBanner");
            WebviewActivity.startNotify = true;
            startActivity(intent);
            finish();
        } else {
            WebviewActivity.startNotify = false;
            finish();
        }
    }

    /*
     * WebView初期化処理.
     * 
     * @param webview
     */
    private void clearWebView(WebView webview) {
        // Null check needed because this runs from onDestroy and from the animation listener.
        if (webview == null) {
            return;
        }
        webview.clearHistory();
        webview.stopLoading();
        webview.clearView();
    }

    private void onNetworkErrorDialog() {
        // 通信エラー表示時
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // ダイアログのアイコン
        dialog.setIcon(R.drawable.icon_push);
        // ダイアログのタイトル
        dialog.setTitle("通信エラー");
        // ダイアログのメッセージ
        dialog.setMessage("通信エラーが発生しました。\n電波の良い所で再度試してください。");
        // Not cancelable, so the only way out is the button, which always finishes this screen.
        dialog.setCancelable(false);
        dialog.setPositiveButton("アプリ終了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                // Opened from the webview screen, it also sets startNotify and sends the whole
                // task to the background.
                if (activityName.equals("webview")) {
                    WebviewActivity.startNotify = true;
                    moveTaskToBack(true);
                }
            }
        });

        dialog.show();
    }

    /*
     * inner class
     */
    class CustomPopupBannerWebViewClient extends WebViewClient {

        public CustomPopupBannerWebViewClient() {
            super();
        }

        /*
         * (非 Javadoc)
         * 
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links with the link_key prefix are resolved by key through mJoshigeCommonIf and
            // opened with ACTION_VIEW outside this WebView. True is returned even when the key
            // resolves to an empty string, so such links never load here.
            if (url.startsWith(getString(R.string.link_key))) {
                // replace removes every occurrence of the prefix, not only the leading one.
                String key = url.replace(getString(R.string.link_key), "");
                // リンク変換
                String ret_url = mJoshigeCommonIf.get_link_value(key, getString(R.string.web_access_key));
                // 外部ブラウザで開く
                if (!ret_url.equals("")) {
                    Uri uri = Uri.parse(ret_url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
                return true;
            }

            // All other URLs load inside this WebView.
            return false;
        }

        /*
         * (非 Javadoc)
         * 
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // ローディング画面、Progress開始処理
            if (!activityName.equals("webview")) {
                // Opened from the webview screen, the loading cover is never shown, so touches are
                // not blocked during loads there.
                popupBannerLoadView.setVisibility(View.VISIBLE);
                popupBannerProgressBar.setVisibility(View.VISIBLE);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // ローディング画面、Progress停止処理
            popupBannerLoadView.setVisibility(View.GONE);
            // Hides both views even when onPageStarted did not show them.
            popupBannerProgressBar.setVisibility(View.GONE);
        }

        /*
         * (非 Javadoc)
         * 
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Only host lookup, timeout, connect and unknown errors hide the banner and raise the
            // dialog; other error codes leave the page as it is.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_UNKNOWN) {
                // ポップアップバナーWebViewのクリア
                clearWebView(popupBannerWebView);
                popupWebViewLayout.setVisibility(View.GONE);
                onNetworkErrorDialog();
            }

        }

    }

}
