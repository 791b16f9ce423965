/*
 * Runs AppVersionCheckTask and returns its result map to the delegate. A "version" of zero or
 * below is stored as 0 and returned at once, with no popup. On success, if this is not the first
 * login and checkPopupBannerRead is true, it first runs PopUpRequestTask and delivers the map only
 * after that task completes. Otherwise it delivers the map directly.
 */
package com.renralia.joshige.baktn.service;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.delegate.ActivityServiceDelegate;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.task.AppVersionCheckTask;
import com.renralia.joshige.baktn.task.PopUpRequestTask;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

import java.util.HashMap;

/**
 * アプリバージョン確認処理サービスクラス
 */
public class AppVersionCheckService {

    private HashMap<String, Integer> resultValue = new HashMap<>();

    public void execute(final ActivityServiceDelegate<HashMap<String, Integer>> delegate) {
        AppVersionCheckTask task = new AppVersionCheckTask();
        task.execute(new TaskDelegate<HashMap<String, Integer>>() {
            @Override
            public void onCompleted(HashMap<String, Integer> result) {
                resultValue = result;

                // The Integer is unboxed here, so result must contain "version". For example, -1
                // is stored as 0 and returned before any popup logic.
                if (result.get("version") <= 0) {
                    // アプリバージョン確認に失敗した場合
                    resultValue.put("version", 0);
                    delegate.onCompleted(resultValue);
                    return;
                }

                JsgCommonHelper joshigeCommonIf = new JsgCommonHelper(App.getInstance());
                boolean isFirstLogin = Preference.checkFirstLogin();
                // In both branches the delegate receives resultValue, which is the task's own map.
                // The only difference is whether PopUpRequestTask runs first.
                if(!isFirstLogin && joshigeCommonIf.checkPopupBannerRead()) {
                    PopUpRequestTask popUpRequestTask = new PopUpRequestTask();
                    popUpRequestTask.execute(new TaskDelegate<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            //共通処理
                            delegate.onCompleted(resultValue);
                        }
                    });
                } else {
                    // 結果を返す
                    delegate.onCompleted(resultValue);
                }
            }
        });
    }
}
