/*
 * Holds shared constants: manifest meta-data keys with their defaults, names of string resources
 * for notification channels, and the debug switch.
 */
package com.renralia.vcode.fcm;

public class VCDefine {
    /**
     * Constant false, so each VCLogger.debug overload returns without logging.
     */
    final static public boolean DEBUG = false;

    /* インテント */
    public final static String RETURN_ACTIVITY_KEY = "com.renralia.vcode.fcm.RETURN_ACTIVITY";

    /* Key */
    public final static String NOTIFICATION_MESSAGE_KEY = "com.renralia.vcode.fcm.NOTIFICATION_MESSAGE";
    /**
     * Read by the messaging service as a boolean manifest meta-data entry; when true, a toast
     * accompanies each notification.
     */
    public final static String NOTIFICATION_IS_TOAST_KEY = "com.renralia.vcode.fcm.NOTIFICATION_IS_TOAST";
    public final static String NOTIFICATION_APP_ICON_NAME = "com.renralia.vcode.fcm.NOTIFICATION_APP_ICON_NAME";
    //カスタムスモールアイコンを使用するかどうか。
    public final static String NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON = "com.renralia.vcode.fcm.NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON";

    /**
     * Names of string resources read by createFromRes; each value may hold a comma-separated list.
     */
    public final static String NOTIFICATION_CHANNEL_ID_KEY = "notification_channel_id";
    public final static String NOTIFICATION_CHANNEL_NAME_KEY = "notification_channel_name";
    public final static String NOTIFICATION_CHANNEL_IMPORTANCE_KEY = "notification_channel_importance";

    /* ActivityName */
    public final static String DEFAULT_RETURN_ACTIVITY = "com.renralia.plugin.MainActivity";

    /* 通知メッセージ */
    public final static String DEFAULT_NOTIFICATION_MESSAGE = "通知を受け取りました";

    /* Toast */
    public final static boolean DEFAULT_NOTIFICATION_IS_TOAST = false;

    /* Icon */
    public final static String DEFAULT_NOTIFICATION_APP_ICON_NAME = "app_icon";

    /* カスタムスモールアイコンを使用するかどうか */
    public final static boolean DEFAULT_NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON = false;
    //カスタムスモールアイコンのリソース名
    public final static String NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME = "com.renralia.vcode.fcm.NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME";
    public final static String DEFAULT_NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME = "push_icon";
    // パッケージ名
    private final static String VCODE_PLUGIN_PACKAGE_NAME = "com.renralia.vcode.fcm";
}
