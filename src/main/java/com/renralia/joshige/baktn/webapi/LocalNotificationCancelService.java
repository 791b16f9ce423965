/*
 * Wraps the request parameters in a JSONObjectWrapper while the service is built, and hands them
 * to a LocalNotificationCanceler when run. After the cancel call, the canceler's isSuccess result
 * decides between PARAM_ERROR and completion.
 */
package com.renralia.joshige.baktn.webapi;

import com.renralia.joshige.baktn.delegate.ServiceControlDelegate;
import com.renralia.joshige.baktn.notification.LocalNotificationCanceler;
import com.renralia.joshige.baktn.util.JSONObjectWrapper;
import com.renralia.joshige.baktn.util.ParameterHolder;

/**
 * ＜概要＞
 * 全通知または特定IDの通知を一括削除する
 *
 * ＜コールバック＞
 * なし
 */
public class LocalNotificationCancelService extends BaseService {
	private ParameterHolder params;

	public LocalNotificationCancelService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
		super(dto, serviceControlDelegate);
		// Stored as a ParameterHolder, which is the type that LocalNotificationCanceler is built
		// from in run.
		params = new JSONObjectWrapper(dto.getParams());
	}

	@Override
	public void run() {
		LocalNotificationCanceler notifyCancel = new LocalNotificationCanceler(params);
		notifyCancel.cancel();

		if (!notifyCancel.isSuccess()) {
			onError(WebApiStatus.PARAM_ERROR);
		} else {
			onCompleted();
		}
	}
}
