/*
 * Runs the service check on every resume with the helper's user agent and app SNS id, then calls
 * onResumeAfterJsgServiceCheck when it completes. A restart first dismisses any check dialog and
 * forces one check; subclasses override the empty hook.
 */
package com.renralia.joshige.baktn;

import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

public class BaseJsgServiceCheckActivity extends BaseActivity {

    @Override
    protected void onRestart() {
        super.onRestart();
        App.getJsgServiceCheck().dismissDialog();
        App.getInstance().getJsgServiceCheck().onceForceCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //joshigeシステム
        App.getInstance().getJsgServiceCheck().serviceCheck(this, mJoshigeCommonIf.getUA(), this.mJoshigeCommonIf.getAppSnsId(), new JsgServiceCheck.CompleteCheckInterface() {
            @Override
            public void onCompleteCheck() {
                onResumeAfterJsgServiceCheck();
            }
        });
    }

    protected void onResumeAfterJsgServiceCheck() {

    }
}
