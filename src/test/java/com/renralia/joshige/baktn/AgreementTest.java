/*
 * Drives the terms-of-service flow under Robolectric. Each test starts from a plain activity, runs
 * AppTopTransitionHelper.transitionAgreement, and checks which activity it starts next. The first
 * test then walks through the agreement page, the opening movie and its completion by hand,
 * calling the WebView client and the VideoView completion listener directly. StandIn.start and
 * StandIn.stop bracket every test.
 */
package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.VideoView;

import com.renralia.joshige.baktn.util.AppTopTransitionHelper;
import com.renralia.joshige.baktn.util.MovieType;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.stub.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 利用規約：初回は規約→同意→オープニング動画→タイトル、2回目以降はタイトル、規約更新で再び規約 */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /** ロゴ画面から規約判定を行い、次に開く画面を返す */
    private static Intent launch() throws Exception {
        // Any activity can host the check. The helper finishes it once the next screen has
        // started, and that is what waitFor waits on.
        Activity logo = Robolectric.buildActivity(Activity.class).setup().get();
        AppTopTransitionHelper.transitionAgreement(logo);
        StandIn.waitFor(logo::isFinishing);
        return shadowOf(logo).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTermsThenOpeningMovieThenTitle() throws Exception {
        // No agreement version is saved yet in this test's fresh preferences, so with the server
        // at 5 the terms page is expected.
        GameServer.set("agreement_version", "5");
        Intent terms = launch();
        assertEquals(AgreementWebviewActivity.class.getName(), terms.getComponent().getClassName());

        // The terms intent is reused to build the page, so whatever extras it carries reach the
        // activity.
        AgreementWebviewActivity agreement = Robolectric.buildActivity(AgreementWebviewActivity.class, terms).setup().get();
        WebView wv = (WebView) agreement.findViewById(R.id.agreementWebView);
        assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith(agreement.getString(R.string.agreement_page_path)));
        // 規約ページの「同意する」
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, agreement.getString(R.string.app_controll)
                + "://agreement/status?params=" + Uri.encode("{\"version\":\"5\"}"));
        assertEquals("5", Preference.getAgreementVersionCode());

        Intent movie = shadowOf(agreement).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), movie.getComponent().getClassName());
        // movie_path must end in "/" followed by OPENING_MOVIE's raw resource id, the id that
        // MovieType.getMovieResourceId(1) returns.
        assertTrue(movie.getStringExtra("movie_path").endsWith("/" + MovieType.OPENING_MOVIE.resourceId()));

        // The activity is only created, not started; the test fires completion itself rather than
        // playing the video.
        MoviePlayerActivity player = Robolectric.buildActivity(MoviePlayerActivity.class, movie).create().get();
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        assertEquals(AppTopActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchGoesToTitleUntilTermsAreUpdated() throws Exception {
        // With version 1 saved and the server left as it is, the title is expected. Raising the
        // server's value to 2 must bring the terms page back.
        Preference.saveAgreementVersion("1");
        assertEquals(AppTopActivity.class.getName(), launch().getComponent().getClassName());

        GameServer.set("agreement_version", "2");
        assertEquals(AgreementWebviewActivity.class.getName(), launch().getComponent().getClassName());
    }
}
