/*
 * Checks several behaviours, each at the component that carries it. Volume commands must be
 * written straight to preferences, and a saved push token must be handed to a listener once. A
 * notification setting turned off must stay stored, and an item the store already owns must be
 * saved without a second purchase screen. A resumed purchase must be posted with the saved sns id.
 * Commands run without an activity, through the controller chosen for the app URL and a fresh
 * WebView. The purchase tests bind InAppBillingStandInService holding one unconsumed purchase and
 * read charge state back through a freshly built JsgChargeHelper.
 */
package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.android.vending.billing.InAppBillingStandInService;
import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.bgm.SePlayer;
import com.renralia.joshige.baktn.util.JsgChargeHelper;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.joshige.baktn.util.ResGetter;
import com.renralia.joshige.baktn.webapi.WebServiceControllerFactory;
import com.renralia.vcode.fcm.VCFirebaseInstanceIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** 初版の取り違えが直ったことを、それに乗る仕事ごとに確かめる */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    private void runCommand(String url) throws Exception {
        // WebServiceControllerFactory picks the controller for the parsed URL, and it runs at once
        // on a new WebView, without WebviewActivity or its client.
        new WebServiceControllerFactory(Uri.parse(url)).createFromAppCall(new WebView(App.getInstance())).run();
    }

    @Test
    public void volumeSetFromGamePageIsSavedAtOnce() throws Exception {
        // The baktnapp scheme is written out here rather than read from app_controll. The bgm and
        // se volumes are set by separate commands.
        runCommand("baktnapp://bgm/setVolume?params=" + Uri.encode("{\"volume\":0.2}"));
        runCommand("baktnapp://se/setVolume?params=" + Uri.encode("{\"volume\":0.6}"));
        // The volumes are stored as strings and must read back exactly, 0.2 and 0.6 with zero
        // tolerance, right after the commands return.
        assertEquals(0.2f, Float.parseFloat(Preference.getAppliBgmVolume()), 0f);
        assertEquals(0.6f, Float.parseFloat(Preference.getAppliSeVolume()), 0f);
    }

    @Test
    public void savedTokenIsHandedOnOnce() {
        List<String> tokens = new ArrayList<>();
        // The token is set before getRegisterId, so the listener must get that saved token. Idling
        // delivers it, and a list of exactly one entry rules out a second hand-over.
        VCFirebaseInstanceIdService.setNewToken("token-1");
        VCFirebaseInstanceIdService.getRegisterId(App.getInstance(), tokens::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("token-1"), tokens);
    }

    @Test
    public void notificationsTurnedOffStayOffAfterRestart() throws Exception {
        runCommand("baktnapp://notificationSetting/change?params=" + Uri.encode("{\"enable\":0}"));
        // The flag is read straight from its SharedPreferences file with default true, so false
        // can only be a stored value.
        assertFalse(App.getInstance().getSharedPreferences(App.getInstance().getString(R.string.preference_name_local_push), 0)
                .getBoolean(App.getInstance().getString(R.string.preference_key_local_push_flag), true));
    }

    /** Play's bind intent gets a store stand-in that holds an unconsumed purchase of product_id_1. */
    private String storeHoldsPurchase() {
        // developerPayload 555 matches the u_charge_info_id in the request built by
        // alreadyOwnedItemIsSavedWithoutSecondBuyFlow.
        String purchase = "{\"productId\":\"" + ResGetter.getStr("product_id_1") + "\",\"developerPayload\":\"555\",\"purchaseToken\":\"t1\"}";
        InAppBillingStandInService store = Robolectric.setupService(InAppBillingStandInService.class);
        // The service holds the purchase JSON with signature sig. Its binder is then registered
        // for the Play store component, so billing binds to this instance.
        store.setOwned(ResGetter.getStr("product_id_1"), purchase, "sig");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", InAppBillingStandInService.class.getName()), store.onBind(null));
        return purchase;
    }

    private static JsgChargeHelper savedCharge() {
        return new JsgChargeHelper(App.getInstance(), App.getEnvironmentHelper().getAppId(),
                App.getInstance().getString(R.string.advertisement_flag), App.getInstance().getString(R.string.advertisement_type));
    }

    @Test
    public void alreadyOwnedItemIsSavedWithoutSecondBuyFlow() throws Exception {
        String purchase = storeHoldsPurchase();
        String request = "{\"sns_id\":\"77\",\"u_charge_info_id\":\"555\",\"product_id\":\"" + ResGetter.getStr("product_id_1")
                + "\",\"call_back\":\"" + Uri.encode(App.getEnvironmentHelper().getJoshigeUrl() + "charge/chargeResponse") + "\"}";
        // The request JSON is Base64 encoded without line breaks and has '+' swapped for '_', the
        // reverse of what PurchaseTest.sentToPlatform undoes. handlingJsgUrl saves it for
        // ChargeActivity, which starts below with no extras.
        savedCharge().handlingJsgUrl(JsgChargeHelper.JSG_URL_CHARGE_REQUEST
                + Base64.encodeToString(request.getBytes("UTF-8"), Base64.NO_WRAP).replace("+", "_"));

        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // No IntentSender request means the purchase screen was never opened; the owned purchase
        // is used as it is.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        JsgChargeHelper saved = savedCharge();
        // The saved state moves to ACTION_CHARGE_JSG_RESPONSE and holds the store's exact purchase
        // JSON and signature.
        assertEquals(JsgChargeHelper.ACTION_CHARGE_JSG_RESPONSE, saved.getAction());
        assertEquals(purchase, saved.getPurchaseDate());
        assertEquals("sig", saved.getSignatureData());
    }

    @Test
    public void resumedPurchaseIsPostedWithSavedSnsId() throws Exception {
        JsgCommonHelper common = new JsgCommonHelper(App.getInstance());
        common.setAppSnsId("77");
        // sns id 77, saved as app start data, is what the platform post must carry.
        Preference.saveAppStartData(common);
        storeHoldsPurchase();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView wv = (WebView) web.findViewById(R.id.webView);
        List<Object[]> posts = PurchaseTest.posts(wv);

        // the page asks to resume an interrupted purchase; the store still holds one
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, web.getString(R.string.app_controll) + "://purchase/restartIncomplete");
        // restartIncomplete first asks for confirmation, and the positive button leads to
        // ChargeActivity being started for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult charge = shadowOf(web).getNextStartedActivityForResult();
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class, charge.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A null result intent is enough: only the result code is handed back before
        // WebviewActivity posts to the platform.
        shadowOf(web).receiveResult(charge.intent, shadowOf(activity).getResultCode(), null);

        // The post goes to charge/chargeResponse under the Joshige base URL, and its decoded JSON
        // carries sns_id 77.
        assertEquals(App.getEnvironmentHelper().getJoshigeUrl() + "charge/chargeResponse", posts.get(0)[0]);
        assertEquals("77", PurchaseTest.sentToPlatform(posts.get(0)).getString("sns_id"));
    }
}
