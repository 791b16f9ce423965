/*
 * Turns the app's notification setting on or off from the "enable" parameter, which is read while
 * the service is built. Run applies the value through LocalNotificationSetting, saves it and
 * reports completion.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;
import com.renralia.joshige.baktn.notification.LocalNotificationSetting;

/**
 * 端末の通知設定を変更する
 *
 * ＜コールバック＞
 *      ・なし
 */
public class NotificationSettingChangeService extends BaseService {
    private final int UNSET_NOTIFICATION_ENABLED = -1;
    /**
     * -1 means the request had no "enable" key. Run then returns without changing the setting and
     * without calling onCompleted or onError.
     */
    private int isNotificationEnabled = UNSET_NOTIFICATION_ENABLED;

    public NotificationSettingChangeService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setIsNotificationEnabled(dto);
    }

    @Override
    public void run() {
        if (UNSET_NOTIFICATION_ENABLED == isNotificationEnabled) {
            return;
        }
        // Only 1 enables notifications. A value of 0 or any other integer except -1 disables them.
        boolean isEnabled = (isNotificationEnabled == 1) ? true : false;
        LocalNotificationSetting.getInstance().setAppSetting(isEnabled);
        LocalNotificationSetting.getInstance().saveAppSetting();
        onCompleted();
    }

    private void setIsNotificationEnabled(WebDTO dto) throws Exception {
        if (dto.getParams().has("enable")) {
            this.isNotificationEnabled = dto.getParams().getInt("enable");
        }
    }
}
