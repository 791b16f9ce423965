package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.renralia.joshige.baktn.adv.VLinkHelper;
import com.renralia.joshige.baktn.delegate.ActivityServiceDelegate;
import com.renralia.joshige.baktn.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.baktn.service.AppVersionCheckService;
import com.renralia.joshige.baktn.service.PageStartService;
import com.renralia.joshige.baktn.service.RecoveryStartService;
import com.renralia.joshige.baktn.task.CheckSessionTask;
import com.renralia.joshige.baktn.task.GameStartTask;
import com.renralia.joshige.baktn.task.RecoveryConfirmDataTask;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.stub.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/** タスクを呼び出し元から実行し、ゲームサーバのスタンドイン（localhost:18080）と通信する */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        // A plain Activity is enough; it is published through App so tasks built from
        // App.getActivity have one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.setActivity(activity);
        App.getEnvironmentHelper().setProduction();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /** 新規ユーザとしてゲームを開始し、サーバが発行したsns_idを返す */
    private static String gameStart() throws Exception {
        // A holder is used because the lambda can only capture an effectively final variable; the
        // callback's argument is ignored.
        final AtomicReference<Boolean> done = new AtomicReference<>(false);
        new GameStartTask(App.getActivity()).execute(r -> done.set(true));
        StandIn.waitFor(done::get);
        // The id is read back from preferences rather than from the callback, so the test checks
        // what GameStartTask actually saved.
        return savedSnsId();
    }

    private static String savedSnsId() {
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        Preference.loadAppStartData(helper);
        return helper.getAppSnsId();
    }

    private static HashMap<String, Integer> checkAppVersion() throws Exception {
        final AtomicReference<HashMap<String, Integer>> result = new AtomicReference<>();
        new AppVersionCheckService().execute(new ActivityServiceDelegate<HashMap<String, Integer>>() {
            @Override
            public void onCompleted(HashMap<String, Integer> r) {
                result.set(r);
            }
        });
        StandIn.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void appVersionCheckReadsVersionAndUpdateType() throws Exception {
        int force = activity.getResources().getInteger(R.integer.update_all_force);
        // set takes strings; the service must hand the values back as Integers under the keys
        // version and updateType.
        GameServer.set("app_version", "9");
        GameServer.set("update_type", String.valueOf(force));
        HashMap<String, Integer> result = checkAppVersion();
        assertEquals(9, (int) result.get("version"));
        assertEquals(force, (int) result.get("updateType"));
    }

    @Test
    public void appVersionCheckFailureGivesVersionZero() throws Exception {
        // With the server stopped the request fails, and the result must still arrive, with
        // version 0; tearDown calls stop again afterwards.
        StandIn.stop();
        assertEquals(0, (int) checkAppVersion().get("version"));
    }

    @Test
    public void checkSessionRenewsAnExpiredSessionAndKeepsAValidOne() throws Exception {
        gameStart();
        // The saved cookie is replaced with an sid the server never issued; the task is expected
        // to replace it with a new sid.
        Preference.saveCookie("sid=expired");
        // One holder serves both runs: it becomes 1 after the first callback and 2 after the
        // second, so each wait sees only its own run.
        final AtomicReference<Integer> done = new AtomicReference<>(0);
        new CheckSessionTask("0").execute(r -> done.set(1));
        StandIn.waitFor(() -> done.get() == 1);
        String renewed = Preference.getCookie();
        assertTrue(renewed.startsWith("sid=") && !renewed.equals("sid=expired"));

        new CheckSessionTask("0").execute(r -> done.set(2));
        StandIn.waitFor(() -> done.get() == 2);
        // A valid session must be kept, so the cookie stays equal to the renewed one.
        assertEquals(renewed, Preference.getCookie());
    }

    private String recover(String snsId) throws Exception {
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        // Recovery state is saved with status and confirm status 0 and the sns_id to restore,
        // before the service runs.
        helper.setStatus("0");
        helper.setConfirmStatus("0");
        helper.setRecoverySnsId(snsId);
        Preference.saveRecoveryData(helper);
        // The service is run with the static AppTopActivity.dialog already set to a showing
        // progress dialog.
        AppTopActivity.dialog = new RestoringDataProgressDialog(activity);
        AppTopActivity.dialog.show();
        new RecoveryStartService(activity).executeDataRecovery();
        // Done once the latest dialog is no longer a progress dialog, which means the result alert
        // has replaced it; that alert's message tells the outcome.
        StandIn.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void dataRecoveryRestoresSnsIdOfThisTerminal() throws Exception {
        String snsId = gameStart();
        JsgCommonHelper empty = new JsgCommonHelper(App.getInstance());
        // Clearing the saved id leaves only the recovery to bring it back, so the check on
        // savedSnsId shows that the recovery restored it.
        empty.setAppSnsId("");
        Preference.saveAppStartData(empty);
        assertEquals(activity.getString(R.string.data_has_been_restored_message), recover(snsId));
        assertEquals(snsId, savedSnsId());
    }

    @Test
    public void dataRecoveryWithNothingToRestoreShowsNoData() throws Exception {
        // No user was created in this test, so there is nothing to restore for this id.
        assertEquals(activity.getString(R.string.nodata_message), recover("55"));
    }

    @Test
    public void recoveryConfirmRetriesAFailedStatusThenAnswersOnce() throws Exception {
        GameServer.set("recovery_status", "1");
        List<Boolean> answers = new ArrayList<>();
        new RecoveryConfirmDataTask().execute(answers::add);
        // 最初の1回と5回のリトライの後に、一度だけ失敗を返す
        StandIn.waitFor(() -> StandIn.posts(R.string.recovery_confirm_request_url) == 6 && !answers.isEmpty());
        // Exactly one false: the retries do not call back; only the final failure does.
        assertEquals(List.of(false), answers);
    }

    @Test
    public void pageStartRegistersAdIdsForTheUser() throws Exception {
        gameStart();
        activity.getSharedPreferences("VLINK", Context.MODE_PRIVATE).edit().putString("vlink_accd", "acc1").commit();
        StandIn.waitFor(() -> !VLinkHelper.getGooglePlayAdID().equals(""));    // 端末の広告IDが読めるまで
        String adId = VLinkHelper.getGooglePlayAdID();
        new PageStartService().execute();
        // Both preference flags are polled because the registration finishes asynchronously; the
        // log check below then shows that the request carried this ad id.
        StandIn.waitFor(() -> Preference.checkAdIdRegist() && !Preference.isSetAdid(adId));
        // Matches on one line the URL, a space, an opening brace, then ad_id= with this id ending
        // at a comma or closing brace, so a longer id with the same prefix does not match.
        assertTrue(Pattern.compile(Pattern.quote(activity.getString(R.string.device_ad_id_regist_request_url)) + " \\{[^\\n]*ad_id="
                + Pattern.quote(adId) + "[,}]").matcher(StandIn.serverLog()).find());
    }
}
