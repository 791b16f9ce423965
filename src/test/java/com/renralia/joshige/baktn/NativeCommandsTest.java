/*
 * Tests how the game screen handles native commands under Robolectric. Each test builds a
 * WebviewActivity and hands its WebViewClient a URL in the app_controll scheme. The URL carries a
 * job path, URL-encoded JSON params and the callback name cb. The test then checks the effect:
 * downloaded files, started activities, dialogs, Adjust events or StandIn's server log. JavaScript
 * callbacks are read back as the last URL loaded into the WebView. StandIn is started before and
 * stopped after every test. Work that finishes later is awaited with StandIn.waitFor, which polls
 * a condition.
 */
package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.renralia.joshige.baktn.adv.VLinkHelper;
import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.stub.server.GameServer;
import com.renralia.vlink.sdk.VLinkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/** ゲームページが送るネイティブ呼び出しを、ゲーム画面のWebViewClientに渡してスタンドインと動かす */
@RunWith(RobolectricTestRunner.class)
public class NativeCommandsTest {
    /**
     * Rebuilt by openGamePage for every test together with its WebView, so no test sees page state
     * left by another.
     */
    private WebviewActivity web;
    private WebView wv;

    @Before
    public void openGamePage() throws Exception {
        StandIn.start();
        // Every MediaPlayer data source gets a default MediaInfo, so Robolectric's shadow player
        // accepts the downloaded BGM files instead of rejecting an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        wv = (WebView) web.findViewById(R.id.webView);
    }

    @After
    public void stopServer() {
        StandIn.stop();
    }

    /** ページからの呼び出し。WebViewに最後に読み込まれたURL（JSコールバック）を返す */
    private String command(String job, String params) {
        // assertTrue requires the client to claim the URL rather than let the WebView navigate to
        // it. Example: job bgm/setVolume with params {"volume":0.5} becomes
        // <app_controll>://bgm/setVolume?params=%7B%22volume%22%3A0.5%7D&callback=cb.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, web.getString(R.string.app_controll)
                + "://" + job + "?params=" + Uri.encode(params) + "&callback=cb"));
        // Only the latest load is kept, so a callback that arrives later must be awaited with
        // waitFor on this same getter instead of read from the return value.
        return shadowOf(wv).getLastLoadedUrl();
    }

    private static File dataFile(String path) {
        // Downloaded resources are saved under the app's data directory, so tests check them by a
        // relative path such as bgm/bgm_event.m4a.
        return new File(App.getInstance().getApplicationInfo().dataDir, path);
    }

    @Test
    public void bgmPlaysAudioDownloadedFromResourceServer() throws Exception {
        // The test expects audioName bgm_event to become the player key bgm/bgm_event and the
        // saved file bgm/bgm_event.m4a. Playback is checked first, then the file is checked to be
        // non-empty.
        command("bgm/play", "{\"audioName\":\"bgm_event\",\"volume\":0.5}");
        StandIn.waitFor(() -> BgmPlayer.getInstance().isPlaying("bgm/bgm_event"));
        assertTrue(dataFile("bgm/bgm_event.m4a").length() > 0);
    }

    @Test
    public void resourceDownloadSavesFilesAndCallsBackStatus0() throws Exception {
        // The server path /audio/se/se_win.m4a is expected to be saved as se/se_win.m4a, without
        // the /audio prefix. Status 0 in the callback array marks success.
        command("resource/download", "{\"fileList\":[{\"path\":\"/audio/se/se_win.m4a\",\"version\":1}]}");
        StandIn.waitFor(() -> shadowOf(wv).getLastLoadedUrl().contains("'cb',[[{\"status\":0}]]"));
        assertTrue(dataFile("se/se_win.m4a").length() > 0);
    }

    @Test
    public void droppedDownloadLeavesNoPartialFile() throws Exception {
        // A complete file is downloaded first, so the final check shows the failed download
        // removed it, not merely that it never existed.
        command("resource/download", "{\"fileList\":[{\"path\":\"/audio/se/se_win.m4a\",\"version\":1}]}");
        StandIn.waitFor(() -> shadowOf(wv).getLastLoadedUrl().contains("'cb',[[{\"status\":0}]]"));
        assertTrue(dataFile("se/se_win.m4a").length() > 0);
        // 新しい版の取得中に接続が切れる
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket accepts one connection on an ephemeral loopback port. It answers with a
            // chunked response that announces a 0x1000 = 4096-byte chunk but sends only 100 bytes.
            // The connection then closes, leaving the client a truncated body.
            new Thread(() -> {
                try (Socket s = dropping.accept()) {
                    // Consumes the request before writing the response; errors on this side are
                    // ignored because only the client's reaction matters.
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mp4\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "1000\r\n" + "x".repeat(100)).getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            // Clears the last loaded URL, so the waitFor below cannot match the status 0 callback
            // left by the first download.
            wv.loadUrl("about:blank");
            // Version 2 is newer than the saved version 1, so the client fetches again, this time
            // from the full http URL given as path.
            command("resource/download", "{\"fileList\":[{\"path\":\"http://localhost:" + dropping.getLocalPort()
                    + "/audio/se/se_win.m4a\",\"version\":2}]}");
            // Waiting inside the try keeps the socket open until the callback arrives. The file
            // must then be gone entirely, including the old complete version.
            StandIn.waitFor(() -> shadowOf(wv).getLastLoadedUrl().contains("'cb',[[{\"status\":0}]]"));
        }
        assertFalse(dataFile("se/se_win.m4a").exists());
    }

    @Test
    public void resourceListShowsProgressAndSavesItsFiles() throws Exception {
        // A jsonList entry names a resource list on the server. The client fetches the list and
        // then downloads the files it names, which are expected to include bgm_event_01 and
        // se_event_01.
        command("resource/download", "{\"jsonList\":[{\"path\":\"json/resource_list.json\"}]}");
        StandIn.waitFor(() -> shadowOf(wv).getLastLoadedUrl().contains("'cb',[[{\"status\":0}]]"));
        // The progress label must read 100% once the listed files are done.
        assertEquals("100%", ((TextView) web.findViewById(R.id.progressPercentage)).getText().toString());
        assertTrue(dataFile("bgm/bgm_event_01.m4a").length() > 0 && dataFile("se/se_event_01.m4a").length() > 0);
    }

    @Test
    public void resourceListTheSiteDoesNotHoldCallsBackStatus2() throws Exception {
        command("resource/download", "{\"jsonList\":[{\"path\":\"json/missing_list.json\"}]}");
        // Status 2 is the callback expected when the named list cannot be fetched; no files are
        // checked.
        StandIn.waitFor(() -> shadowOf(wv).getLastLoadedUrl().contains("'cb',[[{\"status\":2}]]"));
    }

    @Test
    public void movieStartsPlayerAndCallsBackWhenItEnds() {
        // The URL must reach the VideoView unchanged, as checked against the same string below.
        String path = "http://localhost:18080/resource/movie/event.mp4";
        command("movie/play", "{\"path\":\"" + path + "\"}");
        // Robolectric records the started activity instead of launching it, so the test builds
        // MoviePlayerActivity from the recorded intent.
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), intent.getComponent().getClassName());

        MoviePlayerActivity movie = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup().get();
        VideoView video = (VideoView) movie.findViewById(R.id.videoView);
        assertEquals(path, shadowOf(video).getVideoURIString());
        // Firing completion with a null player is enough for the activity to finish. It also loads
        // the callback into the game WebView, with the file name in it and the string '0' as the
        // final argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        assertTrue(movie.isFinishing());
        String js = shadowOf(wv).getLastLoadedUrl();
        assertTrue(js, js.contains("'cb',[[{") && js.contains("event.mp4") && js.contains("'0');}"));
    }

    @Test
    public void cacheClearAsksThenDeletesDownloadedSounds() throws Exception {
        File sound = dataFile("bgm/old.m4a");
        sound.getParentFile().mkdirs();
        // assertTrue on createNewFile makes sure the file is new, so its disappearance below is
        // caused by the clear.
        assertTrue(sound.createNewFile());
        command("cache/clear", "{}");
        // cache/clear first shows a confirmation dialog and deletes only after its positive
        // button. Idling the main looper lets the "deletion succeeded" result dialog appear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("削除に成功しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(sound.exists());
    }

    @Test
    public void locationRegisterSendsDeviceLocaleToSite() throws Exception {
        command("location/register", "{}");
        // The log entry is expected as the GET method, the 18080 port and the register_location
        // path under /site/.
        String expected = "GET :18080/site/" + web.getString(R.string.register_location);
        StandIn.waitFor(() -> StandIn.serverLog().contains(expected));
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        // country_code in the request must equal what JsgCommonHelper reports for this device.
        assertTrue(StandIn.serverLog().contains("country_code=" + helper.getCountry()));
    }

    @Test
    public void adjustTrackEventReachesAdjust() {
        command("advertising/adjustTrackEvent", "{\"token\":\"tok_levelup\"}");
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        // The last tracked event is read, so events tracked earlier in the run do not affect the
        // check. contents_id must come along as a callback parameter.
        AdjustEvent last = events.get(events.size() - 1);
        assertEquals("tok_levelup", last.getEventToken());
        assertEquals(web.getString(R.string.contents_id), last.getCallbackParameters().get("contents_id"));
    }

    @Test
    public void finishedGamePageRunsVLinkAndStoresItsResult() throws Exception {
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        helper.setAppSnsId("4242");
        // The saved start data, including sns id 4242, must be in place before the start page
        // finishes loading.
        Preference.saveAppStartData(helper);
        // Finishing the page at the saved start URL starts VLink. A stored accd starting with "ac"
        // is taken as its result.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, Preference.getStartUrl());
        StandIn.waitFor(() -> VLinkHelper.getVLinkAccd().startsWith("ac"));
    }

    @Test
    public void vlinkErrorReportCarriesItsErrorCode() throws Exception {
        // start_vlink_androidはplatform_idが無いと-1を返す → エラー報告（204）
        VLinkManager.accessVLinkAPI(web, "", web.getString(R.string.contents_id), "4242");
        // (?s) lets .* span log lines, while [^\n]* keeps error_code=204 on the same line as the
        // POST to error_report.
        StandIn.waitFor(() -> StandIn.serverLog().matches("(?s).*POST link-report\\.vendor\\.example/api/error_report/ \\{[^\\n]*error_code=204.*"));
    }

    @Test
    public void vlinkResultThatTimesOutIsNotTakenFromTheErrorReport() throws Exception {
        // set_vlink_resultの答えが読み出しのタイムアウト（8秒）より遅い → エラー報告（103）。その答え（OK）は結果にせず、次の起動で取り直す
        GameServer.set("vlink_result_delay", "9000");
        // With the 9000 ms delay this first call must end in error report 103, and its late answer
        // must not become the stored result.
        VLinkManager.accessVLinkAPI(web, web.getString(R.string.plat_form_id), web.getString(R.string.contents_id), "4242");
        StandIn.waitFor(() -> StandIn.serverLog().contains("/api/set_vlink_result/"));
        StandIn.waitFor(() -> StandIn.serverLog().matches("(?s).*POST link-report\\.vendor\\.example/api/error_report/ \\{[^\\n]*error_code=103.*"));
        // Without resetting the delay to 0 the second call would time out too and no accd would
        // ever be stored.
        GameServer.set("vlink_result_delay", "0");
        VLinkManager.accessVLinkAPI(web, web.getString(R.string.plat_form_id), web.getString(R.string.contents_id), "4242");
        // An accd appears only after this second call, because the first call's late answer was
        // not taken.
        StandIn.waitFor(() -> VLinkHelper.getVLinkAccd().startsWith("ac"));
    }
}
