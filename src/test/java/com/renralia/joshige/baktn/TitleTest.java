/*
 * Checks the title screen's voice and BGM and the popup banners shown on Game Start, using
 * Robolectric's MediaPlayer shadow and a WebView shadow that records postUrl. setUp stops the
 * BgmPlayer and VoicePlayer singletons, gives every media source a 60-second length and collects
 * each MediaPlayer created, so tests can count the ones playing. The banner test creates a user
 * and lets the version check store the banner ids. It then walks the popup screen through each
 * banner to the game screen and runs the check again.
 */
package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.bgm.VoicePlayer;
import com.renralia.joshige.baktn.delegate.ActivityServiceDelegate;
import com.renralia.joshige.baktn.service.AppVersionCheckService;
import com.renralia.joshige.baktn.task.GameStartTask;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.stub.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** タイトル画面：ボイスとBGM、ゲームスタート時のポップアップバナー */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {
    /** WebView.postUrlで送ったURLとデータを覚える（Robolectricは記録しない） */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Starts empty, so a wait comparing it to a page fails until a post arrives; each post
         * overwrites it.
         */
        String posted = "";

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Stored as url?data with the bytes decoded in the platform default charset, the same
            // form as the page string the test builds.
            posted = url + "?" + new String(postData);
        }
    }

    /**
     * Filled by the create listener, with every player created during the test, stopped ones
     * included.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        BgmPlayer.getInstance().stopPlay();
        VoicePlayer.getInstance().stopPlay();
        // Each source gets a duration of 60000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    public void titlePlaysARandomVoiceAndTheBgm() throws Exception {
        Robolectric.buildActivity(AppTopActivity.class).setup();
        // Two players playing at once: the voice and the BGM.
        StandIn.waitFor(() -> players.stream().filter(MediaPlayer::isPlaying).count() == 2);
        // The voice resource must be the key followed by an underscore and a single digit, for
        // example key_3.
        assertTrue(VoicePlayer.getInstance().getSoundResource().matches(App.getInstance().getString(R.string.nonmember_voice_json_key) + "_\\d"));
        assertTrue(BgmPlayer.getInstance().isPlaying("bgm/" + App.getInstance().getString(R.string.app_top_bgm_file_name)));
    }

    @Test
    public void bgmDoesNotStartOverTheScreenThatCoversTheTitle() {
        // 権限がないと、タイトル画面は許諾画面を開く（BGMの1.5秒の待ちの間に）
        ActivityController<AppTopActivity> top = Robolectric.buildActivity(AppTopActivity.class).create().start().resume();
        Intent attention = shadowOf(top.get()).getNextStartedActivity();
        assertEquals(AttentionActivity.class.getName(), attention.getComponent().getClassName());
        // Same order as on a device: the title pauses, the attention screen is created and
        // resumed, then the title stops.
        top.pause();
        Robolectric.buildActivity(AttentionActivity.class, attention).setup();
        top.stop();
        // Two seconds cover the 1.5-second BGM wait, so a BGM still scheduled would have started
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An empty resource means no BGM was started at all.
        assertEquals("", BgmPlayer.getInstance().getSoundResource());
    }

    /** 起動時のアプリバージョン確認（2回目以降の起動ではポップアップバナーも取りに行く） */
    private static void checkAppVersion() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new AppVersionCheckService().execute(new ActivityServiceDelegate<HashMap<String, Integer>>() {
            @Override
            public void onCompleted(HashMap<String, Integer> result) {
                done.set(true);
            }
        });
        StandIn.waitFor(done::get);
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void bannersShowOnGameStartThenNotAgainTheSameDay() throws Exception {
        // Granted up front, so Game Start below is not diverted to the permission screen.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        App.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        AtomicBoolean started = new AtomicBoolean();
        new GameStartTask(App.getActivity()).execute(r -> started.set(true));
        StandIn.waitFor(started::get);
        Preference.saveAgreementVersion("1");
        GameServer.set("popup_ids", "7,8");
        checkAppVersion();
        // The ids are stored exactly as the server sent them, comma separated.
        assertEquals("7,8", Preference.getPopupIds());

        BaseActivity.isMember = true;
        AppTopActivity top = Robolectric.buildActivity(AppTopActivity.class).setup().get();
        top.findViewById(R.id.game_start_images).performClick();
        // The popup screen is built from the intent the title started when Game Start was tapped.
        PopupbannerActivity popup = Robolectric.buildActivity(PopupbannerActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        // Shadow.extract returns a PostingWebView because of this test's @Config shadows.
        PostingWebView web = Shadow.extract(popup.findViewById(R.id.popupBannerWebView));
        for (String id : new String[] {"7", "8"}) {
            // Expected post for each id: base URL, display path, "?", parameter name, then the id,
            // so the first ends with the parameter followed by 7.
            String page = App.getEnvironmentHelper().getJoshigeUrl() + popup.getString(R.string.pop_up_banner_display_url)
                    + "?" + popup.getString(R.string.pop_up_banner_display_param) + id;
            StandIn.waitFor(() -> web.posted.equals(page));
            // The banner layout must be visible while each banner is shown.
            assertEquals(View.VISIBLE, popup.findViewById(R.id.popupbannerLayout).getVisibility());
            // Closing a banner moves on to the next id; after the last one the popup finishes and
            // starts the game screen.
            popup.findViewById(R.id.popupBannerCloseButton).performClick();
        }
        StandIn.waitFor(popup::isFinishing);
        Intent game = shadowOf(popup).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), game.getComponent().getClassName());

        // 同じ日の次の起動では、サーバに新しいバナーがあっても取りに行かない
        GameServer.set("popup_ids", "9");
        checkAppVersion();
        // Expected empty, not 9, because the second check on the same day does not fetch.
        assertEquals("", Preference.getPopupIds());
    }
}
