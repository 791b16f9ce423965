/*
 * Creates Android notification channels, which exist only from API 26 (O); on older versions each
 * method does nothing. One method creates a fixed default channel and another creates a channel
 * from given values. createFromRes builds channels from three string resources whose names are
 * defined in VCDefine.
 */
package com.renralia.vcode.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class VCRegisterNotificationChannel {
    /**
     * 通知チェンルを動的に作成する
     *
     * @param context アプリのコンテキスト
     */
    public void create(Activity context) {
        // Uses the fixed id general_1 with default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            create(context, "general_1", "アプリからのお知らせ", NotificationManager.IMPORTANCE_DEFAULT);
        }
    }


    /**
     * 通知チェンルを動的に作成する
     *
     * @param context アプリのコンテキスト
     */
    public void create(Activity context, String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            NotificationChannel channel = new NotificationChannel(
                    id,
                    name,
                    importance);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 通知チェンルを動的に作成する
     *
     * @param context
     */
    public void createFromRes(Activity context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // 通知チャンネルID
        String channelIdValue = VCResourceUtil.getResourceValue(context, VCDefine.NOTIFICATION_CHANNEL_ID_KEY);
        if (isEmpty(channelIdValue)) {
            return;
        }
        // 通知チャンネル名
        String channelNameValue = VCResourceUtil.getResourceValue(context, VCDefine.NOTIFICATION_CHANNEL_NAME_KEY);
        if (isEmpty(channelNameValue)) {
            return;
        }
        // 通知重要度
        String channelImportanceValue = VCResourceUtil.getResourceValue(context, VCDefine.NOTIFICATION_CHANNEL_IMPORTANCE_KEY);
        if (isEmpty(channelImportanceValue)) {
            return;
        }

        String[] channelIds = null;
        String[] channelNames = null;
        String[] channelImportances = null;

        // Only the id value decides whether to split. Ids, names and importances are then split on
        // commas and matched by index, e.g. ids "a,b", names "News,Info" and importances "3,2"
        // create two channels. Without a comma in the id, the name and importance are used whole.
        if (channelIdValue.contains(",")) {
            channelIds = channelIdValue.split(",");
            channelNames = channelNameValue.split(",");
            channelImportances = channelImportanceValue.split(",");
        } else {
            channelIds = new String[]{channelIdValue};
            channelNames = new String[]{channelNameValue};
            channelImportances = new String[]{channelImportanceValue};
        }

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        try {
            for (int i = 0; i < channelIds.length; i++) {
                // The importance text must parse as an integer, such as a NotificationManager
                // importance value. A parse error, or a name or importance list shorter than the
                // id list, throws. The catch below swallows it, so channels created before that
                // index remain and the rest are skipped.
                int importance = Integer.valueOf(channelImportances[i]);
                NotificationChannel channel = new NotificationChannel(channelIds[i], channelNames[i], importance);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception ex) {
        }
    }

    private boolean isEmpty(String src) {
        if (src == null || "".equals(src)) {
            return true;
        }
        return false;
    }
}
