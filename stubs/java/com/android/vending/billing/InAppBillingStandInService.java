// Stand-in for the Google Play Store's billing service (bound with action
// com.android.vending.billing.InAppBillingService.BIND). A store where nothing was paid: nothing is owned,
// a buy goes to StandInPurchaseActivity, which answers without a purchase, consuming finds nothing owned.
// (A test may make it hold one unconsumed purchase with setOwned.)
// Its catalogue is the app's product_id_<n> / product_price_<n> resources (n = 1..product_quantity), in JPY.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class InAppBillingStandInService extends Service {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private String[] owned; // {productId, purchaseData, signature}, only when a test sets it

    /** Test only: the store holds this purchase, made earlier and not consumed. */
    public void setOwned(String productId, String purchaseData, String signature) {
        owned = new String[] {productId, purchaseData, signature};
    }

    private ArrayList<String> owned(int field) {
        ArrayList<String> list = new ArrayList<String>();
        if (owned != null) list.add(owned[field]);
        return list;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only "inapp" is supported here, while Play also accepts "subs".
            return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle reply = new Bundle();
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
            for (String id : ids == null ? new ArrayList<String>() : ids) {
                int price = priceOf(id);
                if (price < 0) {
                    continue; // Play leaves out ids it does not sell
                }
                try {
                    details.add(new JSONObject().put("productId", id).put("type", "inapp")
                            .put("price", NumberFormat.getCurrencyInstance(Locale.JAPAN).format(price))
                            .put("price_amount_micros", price * 1000000L).put("price_currency_code", "JPY")
                            .put("title", id).put("description", id).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle reply = new Bundle();
            if (priceOf(sku) < 0) {
                reply.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                return reply;
            }
            Intent buy = new Intent(InAppBillingStandInService.this, StandInPurchaseActivity.class).putExtra("sku", sku);
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingStandInService.this, 0, buy,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned(0));
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned(1));
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", owned(2));
            return reply;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Answers "not owned" even after setOwned, while Play consumes an owned purchase and
            // answers 0.
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    // price of a product in the catalogue, -1 if it is not sold
    private int priceOf(String productId) {
        Resources res = getResources();
        String pkg = getPackageName();
        int quantityId = res.getIdentifier("product_quantity", "integer", pkg);
        int quantity = quantityId == 0 ? 0 : res.getInteger(quantityId);
        for (int i = 1; i <= quantity; i++) {
            int id = res.getIdentifier("product_id_" + i, "string", pkg);
            int priceId = res.getIdentifier("product_price_" + i, "integer", pkg);
            if (id != 0 && priceId != 0 && res.getString(id).equals(productId)) {
                return res.getInteger(priceId);
            }
        }
        return -1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
