// Stand-in for the Google Play Store's purchase screen (the BUY_INTENT of InAppBillingStandInService).
// Nothing can be paid here: it closes at once, as Play does when the buyer backs out, with
// RESULT_CANCELED and RESPONSE_CODE 1 (user canceled) and no INAPP_PURCHASE_DATA / INAPP_DATA_SIGNATURE.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInPurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", InAppBillingStandInService.RESULT_USER_CANCELED));
        finish();
    }
}
