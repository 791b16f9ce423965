package com.renralia.joshige.baktn.service;

import android.app.Activity;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.task.RecoveryConfirmDataTask;
import com.renralia.joshige.baktn.util.ConfirmResult;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for the start services. execute checks the stored confirm result, and when it is
 * ERROR it runs RecoveryConfirmDataTask and calls failedRecovery if that task reports false.
 * Otherwise, or after a successful recovery, it runs executeTask, going through the shared service
 * check first unless isUseJsgServiceCheck is false. Subclasses must set context and
 * mJoshigeCommonIf before calling execute, since the base leaves both null. They also override
 * executeTask and failedRecovery, which do nothing here.
 */
public class BaseJsgStartService {

   //サービスチェックするかどうか
   protected Boolean isUseJsgServiceCheck = true;

   //共通インターフェース
   protected JsgCommonHelper mJoshigeCommonIf;

   //Activity
   protected Activity context;

   //サブクラスで上書き
   protected void executeTask(){}
   protected void failedRecovery(){}

    //実行
    public void execute() {
        // For any confirm result other than ERROR, no recovery task runs.
        if (ConfirmResult.getResult() == ConfirmResult.ERROR) {
            RecoveryConfirmDataTask recoveryConfirmDataTask = new RecoveryConfirmDataTask();
            recoveryConfirmDataTask.execute(new TaskDelegate<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    //共通処理
                    if (result) {
                        if(isUseJsgServiceCheck) {
                            executeTaskAfterServiceCheck();
                        } else {
                            executeTask();
                        }
                    } else {
                        failedRecovery();
                    }
                }
            });
        } else {
            if(isUseJsgServiceCheck) {
                executeTaskAfterServiceCheck();
            } else {
                executeTask();
            }
        }
    }

    public void executeTaskAfterServiceCheck() {
        //サービスチェック処理
        //まずアプリ起動処理が実行されていない時のために
        if(StringUtils.isEmpty(mJoshigeCommonIf.getAppSnsId())) {
            Preference.loadAppStartData(mJoshigeCommonIf);
        }

        // executeTask is called from the service check's completion callback, not directly after
        // this call returns.
        App.getInstance().getJsgServiceCheck().serviceCheck(
                context,
                mJoshigeCommonIf.getUA(),
                mJoshigeCommonIf.getAppSnsId(),
                new JsgServiceCheck.CompleteCheckInterface() {
                    @Override
                    public void onCompleteCheck() {
                        executeTask();
                    }
                }
        );
    }
}
