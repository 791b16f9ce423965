/*
 * Tests in-app purchase flows through ChargeActivity against InAppBillingStandInService, which is
 * bound under the Play store's package so the billing bind intent reaches it. The main test starts
 * from a charge link on the game page, goes through the store's purchase screen and posts the
 * store's answer to the platform. It then follows the platform's redirect back to the game screen.
 * Helpers play the WebView engine: posts records postUrl calls, open and loadPage fetch pages with
 * the WebView's cookies, and loadPage reports page start and finish to the client. Charge state
 * carries across steps in JsgChargeHelper's saved data, which savedCharge reads back.
 */
package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.android.vending.billing.InAppBillingStandInService;
import com.android.vending.billing.StandInPurchaseActivity;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.renralia.joshige.baktn.task.GameStartTask;
import com.renralia.joshige.baktn.util.JsgChargeHelper;
import com.renralia.joshige.baktn.util.ResGetter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private Application app;

    @Before
    public void bindStoreStandIn() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric starts no bound services itself: Play's bind intent gets the store stand-in's binder, as on a device
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", InAppBillingStandInService.class.getName()),
                Robolectric.setupService(InAppBillingStandInService.class).onBind(null));
    }

    private JsgChargeHelper savedCharge() {
        // Builds the helper with the app's ids; tests call it after each step to read back the
        // charge state last saved.
        return new JsgChargeHelper(app, App.getEnvironmentHelper().getAppId(),
                app.getString(R.string.advertisement_flag), app.getString(R.string.advertisement_type));
    }

    private ChargeActivity startCharge(Intent intent) {
        // setup runs the activity to its resumed state. Idling the main looper then runs queued
        // billing callbacks before the test inspects the activity.
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** As the WebView engine: keeps each postUrl(url, body) the app makes on this WebView (Robolectric's engine drops them). */
    static List<Object[]> posts(WebView wv) {
        List<Object[]> posts = new ArrayList<Object[]>();
        // mProvider holds the WebView's engine. A dynamic proxy over all the engine's interfaces
        // records postUrl calls and still forwards every call, postUrl included, to the engine.
        Object engine = ReflectionHelpers.getField(wv, "mProvider");
        ReflectionHelpers.setField(wv, "mProvider", Proxy.newProxyInstance(engine.getClass().getClassLoader(),
                engine.getClass().getInterfaces(), (proxy, method, args) -> {
                    // args holds the URL at index 0 and the body bytes at index 1, which
                    // sentToPlatform and the tests read.
                    if (method.getName().equals("postUrl")) posts.add(args);
                    return method.invoke(engine, args);
                }));
        return posts;
    }

    /** The JSON in a body that ChargeHelper posts to the platform (send_data = Base64 with '_' for '+'). */
    static JSONObject sentToPlatform(Object[] post) throws Exception {
        String body = new String((byte[]) post[1], "UTF-8");
        // The send_data= prefix is cut by its length without being checked. The rest gets '_'
        // turned back into '+', is Base64 decoded and is parsed as UTF-8 JSON.
        return new JSONObject(new String(Base64.decode(body.substring("send_data=".length()).replace("_", "+"), Base64.DEFAULT), "UTF-8"));
    }

    /** As the WebView engine: a request with the WebView's cookies, redirects left to the WebViewClient. */
    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the test can hand the Location header to the
        // WebViewClient as the engine would.
        con.setInstanceFollowRedirects(false);
        String cookie = CookieManager.getInstance().getCookie(url);
        // CookieManager returns null when it holds no cookie for the URL, and then no Cookie
        // header is set.
        if (cookie != null) con.setRequestProperty("Cookie", cookie);
        return con;
    }

    /** As the WebView engine: fetches the page last loaded and tells the client it started and finished. */
    private static String loadPage(WebView wv) throws Exception {
        String url = shadowOf(wv).getLastLoadedUrl();
        // The page is read in full before the client hears of it, so a failed request throws
        // before onPageStarted is called.
        String html = new String(open(url).getInputStream().readAllBytes(), "UTF-8");
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        return html;
    }

    @Test
    public void purchaseFromGamePageEndsUnpaidAndGameIsUsableAgain() throws Exception {
        StandIn.start();
        try {
            // the player has started the game: the platform knows the sns id and the session
            Activity title = Robolectric.buildActivity(Activity.class).setup().get();
            // GameStartTask runs from a plain activity registered as the app's current one. Its
            // callback sets the flag, and waitFor blocks until the platform knows the sns id and
            // the session.
            App.setActivity(title);
            AtomicBoolean started = new AtomicBoolean();
            new GameStartTask(title).execute(r -> started.set(true));
            StandIn.waitFor(started::get);

            WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
            WebView wv = (WebView) web.findViewById(R.id.webView);
            List<Object[]> posts = posts(wv);
            // Finds the first href on the game page that starts with the charge request URL. Group
            // 1 is the whole link, which the client must claim.
            Matcher buy = Pattern.compile("href=\"(" + Pattern.quote(JsgChargeHelper.JSG_URL_CHARGE_REQUEST) + "[^\"]*)\"").matcher(loadPage(wv));
            assertTrue(buy.find());
            assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, buy.group(1)));

            // ChargeHelper opens ChargeActivity, which opens the store's purchase screen; its answer comes back
            ShadowActivity.IntentForResult charge = shadowOf(web).getNextStartedActivityForResult();
            // Robolectric only records the start, so ChargeActivity is built from the recorded
            // intent, and its result is handed back to WebviewActivity by hand below.
            ChargeActivity activity = startCharge(charge.intent);
            // Request code 1 is also the code the purchase screen's answer is delivered under in
            // the onActivityResult call below.
            assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
            // The store's purchase screen is started by the application. Building it from that
            // intent gives the result code and intent that stand for the store's answer.
            Activity screen = Robolectric.buildActivity(StandInPurchaseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            activity.onActivityResult(1, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            assertTrue(activity.isFinishing());
            // Delivering ChargeActivity's result to WebviewActivity leads to the single postUrl
            // counted next.
            shadowOf(web).receiveResult(charge.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

            // the platform is told the store's answer (cancel, no purchase data) while the screen is locked
            assertEquals(1, posts.size());
            JSONObject toJsg = sentToPlatform(posts.get(0));
            assertEquals(JsgChargeHelper.JSG_SETTLEMENT_CANCEL, toJsg.getInt("settlement_status"));
            assertEquals("", toJsg.getString("signed_data"));
            // Until the platform answers, the lock view covers the page and Button1 stays
            // disabled.
            assertEquals(View.VISIBLE, web.findViewById(R.id.lockView).getVisibility());
            assertFalse(web.findViewById(R.id.Button1).isEnabled());
            // The recorded POST is replayed with the same URL, body and cookies. Writing the body
            // and then reading the Location header sends the request and completes it.
            HttpURLConnection post = open((String) posts.get(0)[0]);
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            post.getOutputStream().write((byte[]) posts.get(0)[1]);
            // The client must claim the redirect target and then load the charge result URL that
            // is awaited next.
            assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, post.getHeaderField("Location")));

            // the site answers cancel: its page loads, nothing is granted and the game screen is usable again
            StandIn.waitFor(() -> shadowOf(wv).getLastLoadedUrl().endsWith("charge_result=" + JsgChargeHelper.JSG_RESULT_CANCEL));
            loadPage(wv);
            JsgChargeHelper saved = savedCharge();
            // After a cancel the saved state is back at ACTION_CHARGE_WAIT with an empty request
            // URL, so nothing is left to resume.
            assertEquals(JsgChargeHelper.ACTION_CHARGE_WAIT, saved.getAction());
            assertEquals("", saved.loadRequestUrl());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Either no dialog was ever created or the latest one is closed, so nothing blocks the
            // game after a cancel.
            assertTrue(dialog == null || !dialog.isShowing());
            assertEquals(View.GONE, web.findViewById(R.id.lockView).getVisibility());
            assertTrue(web.findViewById(R.id.Button1).isEnabled());
        } finally {
            StandIn.stop();
        }
    }

    @Test
    public void productDetailsComeBackToThePageForSoldIdsOnly() throws Exception {
        StandIn.start();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView wv = (WebView) web.findViewById(R.id.webView);
        String productId = ResGetter.getStr("product_id_1");
        // itemList is a string holding a JSON array, not an array. Of the two ids only
        // product_id_1 is sold, so the callback is expected to list just that product.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, web.getString(R.string.app_controll) + "://productItem/loadDetails?params="
                + Uri.encode(new JSONObject().put("itemList", "[\"" + productId + "\",\"not_sold\"]").toString()) + "&callback=cb");
        shadowOf(Looper.getMainLooper()).idle();
        // StandIn is stopped once the looper has run the lookup, before the callback is checked.
        StandIn.stop();

        String js = shadowOf(wv).getLastLoadedUrl();
        // The price is the yen sign followed by the integer resource product_price_1; for example,
        // a value of 120 gives ￥120.
        assertTrue(js, js.contains("'cb',[[{\"productId\":\"" + productId + "\",\"price\":\"￥" + ResGetter.getInteger("product_price_1") + "\"}]]"));
    }

    @Test
    public void restartIncompleteFindsNone() {
        // isRestartIncompletePurchase asks ChargeActivity to look for an interrupted purchase, and
        // the store bound in bindStoreStandIn holds none.
        ChargeActivity activity = startCharge(new Intent(app, ChargeActivity.class).putExtra("isRestartIncompletePurchase", true));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("中断された購入がありません", shadowOf(dialog).getMessage().toString());
        // The latest Answers event records the outcome under its attribute as the string false.
        List<CustomEvent> events = Answers.getInstance().getLoggedEvents();
        CustomEvent logged = events.get(events.size() - 1);
        assertEquals("PurchaseRestartIncomplete", logged.getCustomType());
        assertEquals("false", logged.getCustomAttributes().get("Restarted incomplete purchase"));

        // The activity finishes with RESULT_OK only after the dialog's positive button is pressed
        // and the looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void consumeOfPurchaseTheStoreDoesNotHoldIsRetriedLater() {
        JsgChargeHelper charge = savedCharge();
        charge.setAction(JsgChargeHelper.ACTION_CHARGE_NOTICE);
        // Saves a pending ACTION_CHARGE_NOTICE for purchase token t1, which the bound store does
        // not hold.
        charge.setPurchaseDate("{\"productId\":\"" + ResGetter.getStr("product_id_1") + "\",\"purchaseToken\":\"t1\"}");
        charge.setSignatureData("sig");
        charge.saveData();

        // Started without extras, ChargeActivity takes up the saved notice. Because the store
        // lacks t1 it finishes with RESULT_CANCELED.
        ChargeActivity activity = startCharge(new Intent(app, ChargeActivity.class));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The saved action stays ACTION_CHARGE_NOTICE, so the notice is taken up again on a later
        // start.
        assertEquals(JsgChargeHelper.ACTION_CHARGE_NOTICE, savedCharge().getAction());
    }
}
