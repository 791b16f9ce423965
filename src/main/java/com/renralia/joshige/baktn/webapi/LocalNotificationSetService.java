/*
 * Wraps the request parameters in a JSONObjectWrapper while the service is built, and hands them
 * to a LocalNotificationSetter when run. After the set call, the setter's isSuccess result decides
 * between PARAM_ERROR and completion.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;
import com.renralia.joshige.baktn.notification.LocalNotificationSetter;
import com.renralia.joshige.baktn.notification.LocalNotificationSetting;
import com.renralia.joshige.baktn.util.JSONObjectWrapper;

/**
 * ＜概要＞
 * WBから送られてきたJSONに基づきローカル通知を登録する
 *
 * ＜コールバック＞
 * なし
 */
public class LocalNotificationSetService extends BaseService {
	private JSONObjectWrapper params;

	public LocalNotificationSetService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
		super(dto, serviceControlDelegate);
		params = new JSONObjectWrapper(dto.getParams());
	}

	@Override
	public void run() {
		// When LocalNotificationSetting reports that it isn't valid, run returns without
		// registering anything and without calling onCompleted or onError.
		if (!LocalNotificationSetting.getInstance().isValid()) {
			return;
		}

		LocalNotificationSetter notify = new LocalNotificationSetter(params);
		notify.set();

		if (!notify.isSuccess()) {
			onError(WebApiStatus.PARAM_ERROR);
		} else {
			onCompleted();
		}
	}
}
