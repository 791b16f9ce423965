/*
 * Callback that receives the registration token once it has been obtained.
 */
package com.renralia.vcode.fcm;

public interface VCFirebaseInstanceIdDelegate {
    public void onCompletedGetToken(String AppToken);
}
