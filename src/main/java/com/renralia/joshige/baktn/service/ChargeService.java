/*
 * Runs SiteChargeTask with the injected JsgChargeHelper and passes the returned string to
 * chargeNotice. The order code it gets back chooses the action on ChargeHelper: 1 starts the
 * charge flow, 2 shows an error confirmation dialog, 3 shows a restart confirmation dialog, and
 * any other value does nothing.
 */
package com.renralia.joshige.baktn.service;

import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.task.SiteChargeTask;
import com.renralia.joshige.baktn.util.ChargeHelper;
import com.renralia.joshige.baktn.util.JsgChargeHelper;

public class ChargeService {

    private JsgChargeHelper mJoshigeChargeIf;
    private ChargeHelper chargeIf;

    public ChargeService(JsgChargeHelper jsgChargeHelper, ChargeHelper chargeHelper) {
        this.mJoshigeChargeIf = jsgChargeHelper;
        this.chargeIf = chargeHelper;
    }

    public void execute() {
        new SiteChargeTask(this.mJoshigeChargeIf).execute(new TaskDelegate<String>() {
            @Override
            public void onCompleted(String result) {
                //コールバック通知
                int order = mJoshigeChargeIf.chargeNotice(result);

                switch (order) {
                    //課金フロー開始
                    case 1:
                        // The static retry flag is set before startJsgChargeFlow runs, so it is
                        // already true during that flow.
                        WebviewActivity.retryProcess = true;
                        chargeIf.startJsgChargeFlow();
                        break;

                    //エラーダイアログ
                    case 2:
                        //エラー確認ダイアログ
                        chargeIf.errorComfirmDialog();
                        break;

                    //再開確認ダイアログ
                    case 3:
                        chargeIf.reStartComfirmDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
