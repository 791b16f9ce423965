/*
 * Registers notification channels and maps local-notification tags to channel ids.
 */
package com.renralia.joshige.baktn.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.util.SparseArray;

import com.renralia.vcode.fcm.VCRegisterNotificationChannel;

public class NotificationSettings {

    private final VCRegisterNotificationChannel registerNotificationChannel = new VCRegisterNotificationChannel();

    private static final String LOCAL_CHANNEL_ID_1 = "contents_1";
    private static final String LOCAL_CHANNEL_NAME_1 = "体力回復通知";


    /**
     * Registers the library's default channel, then the low-importance local channel; a new local
     * type needs a channel here and an entry in getChannelIdByTag.
     */
    public void setChannel(Activity activity) {
        //チャネル登録処理
        registerNotificationChannel.create(activity);
        //新しくローカルプッシュに対応する場合は以下のように該当IDを追加する。
        registerNotificationChannel.create(activity, LOCAL_CHANNEL_ID_1, LOCAL_CHANNEL_NAME_1, NotificationManager.IMPORTANCE_LOW);
    }

    public static String getChannelIdByTag(int tag) {
        // The map is rebuilt on each call; only tag 1 has a channel, and any other tag returns
        // null.
        SparseArray<String> channelIds = new SparseArray<>();
        channelIds.put(1, LOCAL_CHANNEL_ID_1);

        return channelIds.get(tag);
    }

}
