package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.joshige.baktn.task.GameStartTask;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/** ゲーム画面：タイトルからの起動、バックグラウンドからの復帰、ページのネイティブ呼び出し、決済キャンセル */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Before
    public void startServer() throws Exception {
        StandIn.start();
    }

    @After
    public void stopServer() {
        StandIn.stop();
    }

    private static WebView webView(Activity a) {
        return (WebView) a.findViewById(R.id.webView);
    }

    @Test
    public void gamePageOpensFromTitleScreen() {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // タイトル画面のBGMをRobolectricのMediaPlayerで鳴らせるように
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        BaseActivity.isMember = true;
        AppTopActivity top = Robolectric.buildActivity(AppTopActivity.class).setup().get();
        // Tapping Game Start is expected to start WebviewActivity and set the static startNotify
        // flag.
        top.findViewById(R.id.game_start_images).performClick();

        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(WebviewActivity.startNotify);

        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // getInstance must return the screen just created.
        assertSame(web, WebviewActivity.getInstance());
        // The loaded URL is the saved start URL, "?", the app id parameter name, then the app id.
        assertEquals(Preference.getStartUrl() + "?" + web.getString(R.string.jsg_access_param_app_id)
                + App.getEnvironmentHelper().getAppId(), shadowOf(webView(web)).getLastLoadedUrl());
    }

    private static int serviceChecks() {
        // Counts the service-check GET lines in the log; a split limit of -1 counts a match at the
        // very end as well.
        return StandIn.serverLog().split("GET mainte\\.joshige\\.jp/api/service_check\\.php", -1).length - 1;
    }

    @Test
    public void returnFromBackgroundNotifiesAppStartButClosingAnInAppScreenDoesNot() throws Exception {
        AtomicBoolean started = new AtomicBoolean();
        // GameStartTask gets a bare activity of its own; only the member data it saves is needed
        // afterwards.
        new GameStartTask(Robolectric.buildActivity(Activity.class).setup().get()).execute(r -> started.set(true));
        StandIn.waitFor(started::get);
        JsgCommonHelper member = new JsgCommonHelper(App.getInstance());
        Preference.loadAppStartData(member);
        // The static flags are set explicitly because they persist across screens. The app start
        // count checked after the movie also covers this first open.
        WebviewActivity.startNotify = false;
        WebviewActivity.isDisplayPopupView = true;
        ActivityController<WebviewActivity> web = Robolectric.buildActivity(WebviewActivity.class).setup();
        // One service check is sent when the screen first opens.
        StandIn.waitFor(() -> serviceChecks() == 1);
        // Baseline count, since starts earlier in the run may already have tracked the event.
        int startEvents = StandIn.adjustEvents(R.string.adjust_app_start);

        // ページが開いた動画を閉じて戻る：通知しない
        web.pause();
        // The movie screen opens in device order: the game pauses, the movie is created and
        // resumed, and the game stops.
        ActivityController<MoviePlayerActivity> movie = Robolectric.buildActivity(MoviePlayerActivity.class,
                new Intent(web.get(), MoviePlayerActivity.class).putExtra("movie_path", "http://localhost:18080/resource/movie/a.mp4")).setup();
        web.stop();
        movie.pause();
        // Coming back: the movie pauses, the game restarts and resumes, then the movie stops and
        // is destroyed.
        web.restart().start().resume();
        movie.stop().destroy();
        // The return still runs a second service check.
        StandIn.waitFor(() -> serviceChecks() == 2);
        // About one more second of looper time and real time, so an app start post sent late would
        // be in the log before the count.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The count covers the whole log since start: both the first open and the return from the
        // movie.
        assertEquals(0, StandIn.posts(R.string.app_starting_request_url));

        // ホーム画面へ出て戻る：起動通知、端末キー登録、ポップアップの確認、Adjustの起動実績
        web.pause().stop();
        web.restart().start().resume();
        // Each of the three requests must appear exactly once.
        StandIn.waitFor(() -> StandIn.posts(R.string.app_starting_request_url) == 1 && StandIn.posts(R.string.terminal_regist_request_url) == 1
                && StandIn.posts(R.string.pop_up_banner_request_url) == 1);
        // The app start line must carry this member's sns_id, ending at a comma or closing brace.
        assertTrue(Pattern.compile(Pattern.quote(App.getInstance().getString(R.string.app_starting_request_url))
                + " \\{[^\\n]*sns_id=" + member.getAppSnsId() + "[,}]").matcher(StandIn.serverLog()).find());
        // Exactly one more app start event is tracked.
        assertEquals(startEvents + 1, StandIn.adjustEvents(R.string.adjust_app_start));
    }

    @Test
    public void nativeCommandsRunTheirServices() {
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView wv = webView(web);
        // Calling the client directly takes the place of the WebView engine.
        WebViewClient client = shadowOf(wv).getWebViewClient();
        View footer = web.findViewById(R.id.footerBarLayout);
        String scheme = web.getString(R.string.app_controll);

        // app_controllスキーム
        assertTrue(client.shouldOverrideUrlLoading(wv,
                scheme + "://footer/order?params=" + Uri.encode("{\"visible_flag\":0}") + "&callback=cb"));
        assertEquals(web.getString(R.string.gone_footer_tag), footer.getTag());
        // The callback is answered by loading a NativeApi.success URL into the WebView.
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("NativeApi.success"));

        // nativeappクエリ
        String json = "{\"control\":\"footer\",\"action\":\"order\",\"params\":\"{\\\"visible_flag\\\":1}\"}";
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://localhost:18080/site/page?"
                + web.getString(R.string.query_key_nativeapp) + "=" + Uri.encode(json)));
        assertEquals(web.getString(R.string.visible_footer_tag), footer.getTag());

        // 普通のページはWebViewで開く
        assertFalse(client.shouldOverrideUrlLoading(wv, "http://localhost:18080/site/page"));
    }

    @Test
    public void mailLinkOpensTheMailerWithDecodedSubjectAndBody() {
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView wv = webView(web);
        // Subject and body are URI-encoded in the link; the intent must carry them decoded, so
        // ID%3A%20123 becomes "ID: 123".
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
                "mailto:support@example.com?subject=" + Uri.encode("お問い合わせ") + "&body=" + Uri.encode("ID: 123")));
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data URI keeps only the address, without the query.
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("お問い合わせ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("ID: 123", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** 端末のメディアストアのように、挿入された項目をそれぞれファイルに持つ（Robolectricのものは image/jpg を受けない） */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * A file's index in this list is the id appended to the URI that insert returns, so
         * openFile maps the id back to its file.
         */
        final List<File> files = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Named media0, media1 and so on in the cache directory; the file is not created here,
            // but when openFile opens it in a create mode such as "w".
            files.add(new File(getContext().getCacheDir(), "media" + files.size()));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // An id with no matching insert makes the list lookup throw.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void longPressOnAnImageSavesItToTheMediaStore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under the authority media, which MediaStore URIs use, so the app's inserts
        // reach this provider.
        DeviceMediaStore media = Robolectric.buildContentProvider(DeviceMediaStore.class).create("media").get();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView wv = webView(web);
        // The hit test reports an image at this URL, which the long press then saves.
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://localhost:18080/resource/images/card.png"));
        // 端末ではWebViewの長押しがこのリスナーに届く（RobolectricのWebViewは届けない）
        assertTrue(shadowOf(wv).getOnLongClickListener().onLongClick(wv));

        String saved = web.getString(R.string.image_saved_message), failed = web.getString(R.string.image_failed_message);
        // Waits for either outcome message, so a failed save shows up as a wrong message rather
        // than as a timeout.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && List.of(saved, failed)
                .contains(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(saved, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Exactly one item was inserted.
        assertEquals(1, media.files.size());
        byte[] jpeg = Files.readAllBytes(media.files.get(0).toPath());
        // The first two bytes, read unsigned and combined big-endian, must be the JPEG
        // start-of-image marker FFD8, so the saved file is JPEG data whatever the URL's extension.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
    }

    @Test
    public void canceledPurchaseUnlocksAndShowsErrorOnce() {
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView wv = webView(web);
        // ページから中断購入の再開を頼まれ、はいを押す
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
                web.getString(R.string.app_controll) + "://purchase/restartIncomplete");
        // The positive button answers yes; idle then runs what the click posted to the main
        // looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Started for a result, so the canceled result can be delivered back below.
        ShadowActivity.IntentForResult charge = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(ChargeActivity.class.getName(), charge.intent.getComponent().getClassName());

        // The lock view is shown as during a purchase, to check that the cancel hides it.
        web.showLockView();
        // The static message is set before the result arrives; the result handling is expected to
        // show it.
        WebviewActivity.chargeErrorMessage = "エラーが発生しました。(-1)";
        shadowOf(web).receiveResult(charge.intent, Activity.RESULT_CANCELED, null);

        assertEquals(View.GONE, web.findViewById(R.id.lockView).getVisibility());
        assertEquals("エラーが発生しました。(-1)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Cleared after it is shown, so the same error is not shown a second time.
        assertEquals("", WebviewActivity.chargeErrorMessage);
    }
}
