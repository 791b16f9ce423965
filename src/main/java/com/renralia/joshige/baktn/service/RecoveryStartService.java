/*
 * Data-recovery subclass of BaseJsgStartService. After the base recovery and service checks,
 * executeTask only shows a RecoveryCheckDialog. The recovery itself runs later through
 * executeDataRecovery, whose completion clears AppTopActivity's display lock and cancels its
 * dialog. A failed recovery check clears and saves the recovery fields without showing an error
 * dialog.
 */
package com.renralia.joshige.baktn.service;

import android.app.Activity;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.AppTopActivity;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.dialog.alert.RecoveryCheckDialog;
import com.renralia.joshige.baktn.task.DataRecoveryTask;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

/**
 * データ復旧処理サービスクラス
 */
public class RecoveryStartService extends BaseJsgStartService {

    public RecoveryStartService(Activity context) {
        super();

        this.context = context;
        mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
    }

    public void executeDataRecovery() {
        DataRecoveryTask dataRecoveryTask = new DataRecoveryTask(context);
        dataRecoveryTask.execute(new TaskDelegate<Void>() {
            @Override
            public void onCompleted(Void objectResult) {
                //ロック解除してダイアログを閉じる
                AppTopActivity.isDisplayLock = false;
                AppTopActivity.dialog.cancel();
            }
        });
    }

    @Override
    protected void failedRecovery() {
        //初期化処理
        mJoshigeCommonIf.setStatus("");
        mJoshigeCommonIf.setConfirmStatus("");
        mJoshigeCommonIf.setRecoverySnsId("");

        //データ保存
        Preference.saveRecoveryData(this.mJoshigeCommonIf);
    }

	@Override
    public void executeTask() {
        // 実行確認ダイアログを表示する
        AppTopActivity.alertDialog = new RecoveryCheckDialog(context);
        AppTopActivity.alertDialog.show();
    }
}
