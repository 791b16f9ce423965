package com.renralia.vcode.fcm;

/**
 * 定数.
 *
 */
public class VCConstant {
    /**
     * プッシュ通知Json用（raw）キー.
     */
    public static final String KEY_NOTIFICATION = "notification";

    /**
     * プッシュ通知ID
     */
    public static final String KEY_RESERVE_ID = "reserve_id";
}
