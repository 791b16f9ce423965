/*
 * Restores app-start data from Preference. If an SNS user id is stored, it runs CheckSessionTask
 * with the app-start call kind and calls the delegate when that task completes. Without an id, the
 * delegate is called straight away. In both cases the delegate receives null.
 */
package com.renralia.joshige.baktn.service;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.delegate.ActivityServiceDelegate;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.task.CheckSessionTask;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

/**
 * ロゴ処理サービスクラス
 */
public class LogoService {
    private JsgCommonHelper mJoshigeCommonIf;

    //コンストラクタ
    public LogoService() {
        mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
    }

    public void execute(final ActivityServiceDelegate<Void> delegate) {

        // App起動状態データを復帰
        Preference.loadAppStartData(mJoshigeCommonIf);


        //SnsUserIDが発行されているかチェック
        if(!mJoshigeCommonIf.getAppSnsId().equals("")) {
            //SessionIDチェック比較処理
            CheckSessionTask checkSessionTask = new CheckSessionTask(CALL_KIND_APP_START);
            checkSessionTask.execute(new TaskDelegate<Void>() {
                @Override
                public void onCompleted(Void result) {
                    //共通処理
                    delegate.onCompleted(null);
                }
            });
        } else {    //SnsUserID未発行時
            //共通処理
            delegate.onCompleted(null);
        }
    }

    private static final String CALL_KIND_APP_START = "0";	 // 起動区分：起動時
}
