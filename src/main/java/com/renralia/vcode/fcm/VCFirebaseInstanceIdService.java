/*
 * Supplies the messaging registration token and caches it in a static field, which the messaging
 * service's onNewToken also fills. A cached non-empty token is returned synchronously. Otherwise
 * the token is requested from FirebaseInstanceId, and the delegate is called asynchronously when
 * it arrives.
 */
package com.renralia.vcode.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class VCFirebaseInstanceIdService {

    private static String refreshedToken;

    public static void setNewToken(String newToken) {
        refreshedToken = newToken;
    }

    public static void getRegisterId(Context context, final VCFirebaseInstanceIdDelegate delegate) {
        // すでにトークンが保存されていたら返す
        if (refreshedToken != null && refreshedToken.length() > 0) {
            // Here the delegate runs on the caller's thread before the method returns.
            delegate.onCompletedGetToken(refreshedToken);
            return;
        }
        // コンテキストがない場合はIDの取得を行わない
        if (context == null) {
            // With no context the delegate is never called.
            return;
        }
        // トークンの発行を行う
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure or a null result the delegate is not called, and the cache
                        // stays empty so the next call asks again.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // 新しい Instance ID トークンを取得
                        if (task.getResult() == null) {
                            return;
                        }
                        refreshedToken = task.getResult().getToken();
                        // トークンを返す
                        delegate.onCompletedGetToken(refreshedToken);
                    }
                });
    }
}
