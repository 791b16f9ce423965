/*
 * Receives broadcasts, reads the active network from ConnectivityManager and reports one of three
 * states to a single registered listener: Wi-Fi, any other connected type as mobile, or offline
 * when there is no active network. The listener is held in one field that setListener and
 * removeListener set and clear. With no listener set, a broadcast is still read but no callback is
 * made.
 */
package com.renralia.joshige.baktn.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Reachability extends BroadcastReceiver {

    private ReachabilityInterface listener = null;

    @Override
    public void onReceive (Context context, Intent intent) {

        //接続チェックの管理
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Wi-Fi接続の場合
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            if (listener != null) {
                listener.changedToWifi();
            }
            // モバイル回線の場合
        } else if (networkInfo != null) {
            if (listener != null) {
                listener.changedToMobile();
            }
            // オフラインの場合
        } else {
            if (listener != null) {
                listener.changedToOffline();
            }
        }
    }

    /**
     * 通信状態の変化を捕捉するリスナーを設定
     * @param listener 通信状態変化の通知先
     */
    public void setListener(ReachabilityInterface listener) {
        this.listener = listener;
    }

    /**
     * リスナーを削除
     */
    public void removeListener() {
        this.listener = null;
    }

}
