package com.renralia.vcode.fcm;

import android.content.Context;

public class VCPushNotification {
    /**
     * Firebase Cloud Messaging のトークンを取得する
     *
     * @param context
     * @param delegate
     */
    public static void getRegisterId(Context context, final VCFirebaseInstanceIdDelegate delegate) {
        // Forwards to VCFirebaseInstanceIdService, with the same caching and failure rules.
        VCFirebaseInstanceIdService.getRegisterId(context, delegate);
    }
}
