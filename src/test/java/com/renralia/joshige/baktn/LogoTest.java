/*
 * Covers the logo screen's start-up checks under Robolectric: the install event sent only once,
 * the update dialog in its forced and later forms, and the maintenance notice that halts start-up.
 * Each test sets values on GameServer, launches LogoActivity, then inspects the dialog and the
 * next started activity. StandIn.start and StandIn.stop bracket each test.
 */
package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.renralia.stub.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** ロゴ画面：サービスチェック（メンテナンス）とアプリの更新案内 */
@RunWith(RobolectricTestRunner.class)
public class LogoTest {
    private LogoActivity logo;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /** ロゴ画面を開き、出たダイアログを返す */
    private AlertDialog launch() throws Exception {
        // setup runs the activity through create, start and resume; the dialog appears only
        // afterwards, so launch waits for it.
        logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void newerVersion(int updateType) {
        GameServer.set("app_version", "4");    // マニフェストのversionCodeは3
        // update_type takes one of the app's integer resources, passed as a string.
        GameServer.set("update_type", String.valueOf(updateType));
    }

    @Test
    public void installEventIsSentOnTheFirstLaunchOnly() {
        // Counted relative to the starting count, so events from other tests don't matter; the two
        // launches must add exactly one.
        int before = StandIn.adjustEvents(R.string.adjust_install);
        Robolectric.buildActivity(LogoActivity.class).setup();
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertEquals(before + 1, StandIn.adjustEvents(R.string.adjust_install));
    }

    @Test
    public void forcedUpdateOnlyOffersTheStore() throws Exception {
        newerVersion(App.getInstance().getResources().getInteger(R.integer.update_all_force));
        AlertDialog dialog = launch();
        // A forced update can't be dismissed: it is not cancelable and has no visible negative
        // button. Its positive button opens the store page for this package.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that any work queued by the click runs before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(logo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + logo.getPackageName(), market.getDataString());
    }

    @Test
    public void laterUpdateCanBeSkippedToTheNextScreen() throws Exception {
        newerVersion(App.getInstance().getResources().getInteger(R.integer.update_andro_later));
        // The negative button skips the update, and the logo screen then moves on and finishes.
        launch().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StandIn.waitFor(logo::isFinishing);
        // 権限がまだ無いので権限の説明画面へ
        assertEquals(AttentionActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maintenanceNoticeStopsTheStart() throws Exception {
        GameServer.set("mainte_status", "2");
        AlertDialog notice = launch();
        // Status 2 must show this exact message with a 終了する button, in a dialog that can't be
        // cancelled.
        assertEquals("只今メンテナンス中です。\nしばらく時間をおいてから再度お試しください。", shadowOf(notice).getMessage().toString());
        assertFalse(shadowOf(notice).isCancelable());
        assertEquals("終了する", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // 起動はここで止まる：ロゴも出さず、バージョン確認も次の画面も無い
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of idle time first gives any delayed start-up work the chance to run before
        // these checks.
        assertEquals(0, ((ViewGroup) logo.findViewById(android.R.id.content)).getChildCount());
        assertNull(shadowOf(logo).getNextStartedActivity());
        assertTrue(notice.isShowing());
    }
}
