package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.renralia.joshige.baktn.delegate.ActivityServiceDelegate;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.baktn.service.AppVersionCheckService;
import com.renralia.joshige.baktn.service.PageStartService;
import com.renralia.joshige.baktn.service.RecoveryStartService;
import com.renralia.joshige.baktn.task.BaseHttpRequest;
import com.renralia.joshige.baktn.task.BaseHttpRequestTask;
import com.renralia.joshige.baktn.task.CheckSessionTask;
import com.renralia.joshige.baktn.task.GameStartTask;
import com.renralia.joshige.baktn.task.HttpRequestUrlType;
import com.renralia.joshige.baktn.task.RequestMethod;
import com.renralia.joshige.baktn.util.AppTopTransitionHelper;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.vcode.fcm.VCFirebaseInstanceIdService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** タスクを呼び出し元から実行し、localhost:18080のHTTPサーバと通信する */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private static HttpServer server;
    // パス -> リダイレクト先のクエリ（無ければ404）
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    // パス -> "Cookie|パラメータ"
    private static final Map<String, String> received = new ConcurrentHashMap<>();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // 並行して走る他のテストが18080を使っている間は待つ
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
            } catch (java.net.BindException e) {
                if (i > 120) throw e;
                Thread.sleep(1000);
            }
        }
        server.createContext("/", TasksTest::handle);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/joshige/android_app/", "");
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) body.write(b);
        received.put(path, ex.getRequestHeaders().getFirst("Cookie") + "|" + body);
        String answer = answers.get(path);
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
            ex.getResponseHeaders().add("Location", "/joshige/android_app/result" + answer);
            ex.sendResponseHeaders(302, -1);
        }
        ex.close();
    }

    @Before
    public void setUp() {
        answers.clear();
        received.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.setActivity(activity);
        App.getEnvironmentHelper().setProduction();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String savedSnsId() {
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        Preference.loadAppStartData(helper);
        return helper.getAppSnsId();
    }

    @Test
    public void failedRequestGivesEmptyString() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        new BaseHttpRequestTask() {
            @Override
            protected void onPostExecute(String r) {
                result.set(r);
            }
        }.execute(new BaseHttpRequest(RequestMethod.GET, HttpRequestUrlType.CHARGE, "http://localhost:1/none"));
        waitFor(() -> result.get() != null);
        assertEquals("", result.get());
    }

    @Test
    public void appVersionCheckReadsVersionAndUpdateType() throws Exception {
        int force = activity.getResources().getInteger(R.integer.update_all_force);
        answers.put("app_version", "?status=0&version=9&update_type=" + force);
        final AtomicReference<HashMap<String, Integer>> result = new AtomicReference<>();
        new AppVersionCheckService().execute(new ActivityServiceDelegate<HashMap<String, Integer>>() {
            @Override
            public void onCompleted(HashMap<String, Integer> r) {
                result.set(r);
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals(9, (int) result.get().get("version"));
        assertEquals(force, (int) result.get().get("updateType"));
        assertTrue(received.get("app_version").contains("app_id=" + App.getEnvironmentHelper().getAppId()));
    }

    @Test
    public void appVersionCheckFailureGivesVersionZero() throws Exception {
        final AtomicReference<HashMap<String, Integer>> result = new AtomicReference<>();
        new AppVersionCheckService().execute(new ActivityServiceDelegate<HashMap<String, Integer>>() {
            @Override
            public void onCompleted(HashMap<String, Integer> r) {
                result.set(r);
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals(0, (int) result.get().get("version"));
    }

    @Test
    public void newerAgreementVersionShowsTerms() throws Exception {
        Preference.saveAgreementVersion("2");
        answers.put("agreement_version", "?status=0&version=3");
        AppTopTransitionHelper.transitionAgreement(activity);
        waitFor(() -> activity.isFinishing());
        assertEquals(AgreementWebviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameStartSavesSessionWhichCheckSessionSends() throws Exception {
        answers.put("game_start", "?status=0&call_back=http%3A%2F%2Flocalhost%3A18080%2Fsite%2Ftop&sns_id=77");
        answers.put("check_session", "?status=0");
        final AtomicReference<Boolean> done = new AtomicReference<>(false);
        new GameStartTask(activity).execute(r -> new CheckSessionTask("0").execute(r2 -> done.set(true)));
        waitFor(done::get);
        assertEquals("77", savedSnsId());
        assertTrue(received.get("check_session").startsWith("sid=s1|"));
        assertTrue(received.get("check_session").contains("sns_id=77&call_kind=0"));
    }

    private String recover(String answer) throws Exception {
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        helper.setStatus("0");
        helper.setConfirmStatus("0");
        helper.setRecoverySnsId("55");
        Preference.saveRecoveryData(helper);
        answers.put("data_recovery", answer);
        AppTopActivity.dialog = new RestoringDataProgressDialog(activity);
        AppTopActivity.dialog.show();
        new RecoveryStartService(activity).executeDataRecovery();
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(received.get("data_recovery").contains("sns_id=55"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void dataRecoveryRestoresSnsId() throws Exception {
        String message = recover("?status=0&call_back=http%3A%2F%2Flocalhost%3A18080%2Fsite%2Ftop&sns_id=55");
        assertEquals(activity.getString(R.string.data_has_been_restored_message), message);
        assertEquals("55", savedSnsId());
    }

    @Test
    public void dataRecoveryWithNothingToRestoreShowsNoData() throws Exception {
        assertEquals(activity.getString(R.string.nodata_message), recover("?status=1"));
    }

    @Test
    public void pageStartRegistersTokenAndAdId() throws Exception {
        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
        helper.setAppSnsId("77");
        helper.setAppStartTime("2024-01-0112:00:00");
        Preference.saveAppStartData(helper);
        activity.getSharedPreferences("VLINK", Context.MODE_PRIVATE).edit().putString("vlink_accd", "acc1").commit();
        VCFirebaseInstanceIdService.setNewToken("tok1");
        answers.put("fcm_token_regist", "?status=0");
        answers.put("ad_id_regist", "?status=0");
        new PageStartService().execute();
        waitFor(Preference::checkAdIdRegist);
        assertTrue(received.get("fcm_token_regist").contains("sns_id=77&device_token=tok1"));
        assertTrue(received.get("ad_id_regist").contains("vlink_accd=acc1"));
    }
}
