/*
 * Runs AgreementVersionCheckTask and passes its result map to the caller's delegate. Before
 * passing it on, a "version" entry of zero or below is rewritten to 0. The map handed back is the
 * task's own map object, so that rewrite also changes the task's map.
 */
package com.renralia.joshige.baktn.service;

import com.renralia.joshige.baktn.delegate.ActivityServiceDelegate;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.task.AgreementVersionCheckTask;

import java.util.HashMap;

/**
 * 利用規約バージョン確認処理サービスクラス
 */
public class AgreementVersionCheckService {

    private HashMap<String, Integer> resultValue = new HashMap<>();

    public void execute(final ActivityServiceDelegate<HashMap<String, Integer>> delegate) {
        AgreementVersionCheckTask task = new AgreementVersionCheckTask();
        task.execute(new TaskDelegate<HashMap<String, Integer>>() {
            @Override
            public void onCompleted(HashMap<String, Integer> result) {
                resultValue = result;

                // Requires result to hold a "version" entry, because the Integer is unboxed for
                // this comparison. For example, -1 becomes 0 and is returned at once, while 3 is
                // passed through unchanged.
                if (result.get("version") <= 0) {
                    // 利用規約バージョン確認に失敗した場合
                    resultValue.put("version", 0);
                    delegate.onCompleted(resultValue);
                    return;
                }

                // 結果を返す
                delegate.onCompleted(resultValue);
            }
        });
    }
}
