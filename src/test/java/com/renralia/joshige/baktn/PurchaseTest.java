package com.renralia.joshige.baktn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStandInService;
import com.android.vending.billing.StandInPurchaseActivity;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.renralia.joshige.baktn.delegate.ItemInfoDelegate;
import com.renralia.joshige.baktn.util.ItemInfo;
import com.renralia.joshige.baktn.util.ItemInfoService;
import com.renralia.joshige.baktn.util.JsgChargeHelper;
import com.renralia.joshige.baktn.util.ResGetter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
        return new JsgChargeHelper(app, App.getEnvironmentHelper().getAppId(),
                app.getString(R.string.advertisement_flag), app.getString(R.string.advertisement_type));
    }

    private ChargeActivity startCharge(Intent intent) {
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void purchaseEndsUnpaidAndJsgIsToldCancel() throws Exception {
        String json = "{\"sns_id\":\"123\",\"u_charge_info_id\":\"555\",\"product_id\":\"" + ResGetter.getStr("product_id_1")
                + "\",\"call_back\":\"http%3A%2F%2Flocalhost%3A18080%2Fjoshige%2Fcharge%2FchargeResponse\"}";
        String url = JsgChargeHelper.JSG_URL_CHARGE_REQUEST
                + Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP).replace("+", "_");
        assertEquals(JsgChargeHelper.JSG_HANDLING_SUCCESS, savedCharge().handlingJsgUrl(url));

        ChargeActivity activity = startCharge(new Intent(app, ChargeActivity.class));
        assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // the store's purchase screen runs and its answer comes back to ChargeActivity for requestCode 1
        Activity screen = Robolectric.buildActivity(StandInPurchaseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        activity.onActivityResult(1, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertTrue(activity.isFinishing());
        JsgChargeHelper saved = savedCharge();
        assertEquals(JsgChargeHelper.ACTION_CHARGE_JSG_RESPONSE, saved.getAction());
        assertEquals(ChargeActivity.RESPONSE_RESULT_USER_CANCELED, saved.getResponseCode());
        JSONObject toJsg = new JSONObject(new String(Base64.decode(
                saved.returnParamList().substring("send_data=".length()).replace("_", "+"), Base64.DEFAULT), "UTF-8"));
        assertEquals(JsgChargeHelper.JSG_SETTLEMENT_CANCEL, toJsg.getInt("settlement_status"));
        assertEquals("", toJsg.getString("signed_data"));
        assertEquals("", toJsg.getString("signature_data"));
    }

    @Test
    public void productDetailsComeBackForSoldIdsOnly() throws Exception {
        String productId = ResGetter.getStr("product_id_1");
        final ItemInfo[] loaded = new ItemInfo[1];
        new ItemInfoService(new ArrayList<String>(Arrays.asList(productId, "not_sold"))).load(new ItemInfoDelegate() {
            public void onLoaded(ItemInfo itemInfo) { loaded[0] = itemInfo; }
            public void onError() { fail("onError"); }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singleton(productId), loaded[0].keySet());
        assertEquals(ResGetter.getInteger("product_price_1"), loaded[0].getItemPrice(productId));
        assertEquals("JPY", loaded[0].getPriceCurrencyCode(productId));
    }

    @Test
    public void restartIncompleteFindsNone() {
        ChargeActivity activity = startCharge(new Intent(app, ChargeActivity.class).putExtra("isRestartIncompletePurchase", true));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("中断された購入がありません", shadowOf(dialog).getMessage().toString());
        List<CustomEvent> events = Answers.getInstance().getLoggedEvents();
        CustomEvent logged = events.get(events.size() - 1);
        assertEquals("PurchaseRestartIncomplete", logged.getCustomType());
        assertEquals("false", logged.getCustomAttributes().get("Restarted incomplete purchase"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void consumeOfPurchaseTheStoreDoesNotHoldIsRetriedLater() {
        JsgChargeHelper charge = savedCharge();
        charge.setAction(JsgChargeHelper.ACTION_CHARGE_NOTICE);
        charge.setPurchaseDate("{\"productId\":\"" + ResGetter.getStr("product_id_1") + "\",\"purchaseToken\":\"t1\"}");
        charge.setSignatureData("sig");
        charge.saveData();

        ChargeActivity activity = startCharge(new Intent(app, ChargeActivity.class));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(JsgChargeHelper.ACTION_CHARGE_NOTICE, savedCharge().getAction());
    }
}
