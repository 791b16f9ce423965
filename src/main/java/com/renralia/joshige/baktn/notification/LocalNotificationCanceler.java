/*
 * Cancels a scheduled local notification. cancel reads the notification type from the parameter
 * holder as the tag, checks it, and removes the matching AlarmManager alarm. isSuccess is set only
 * when that whole path completes. The alarm is matched by a broadcast PendingIntent built as the
 * setter builds it: same shared intent, same action, and the tag as request code.
 */
package com.renralia.joshige.baktn.notification;

import android.app.PendingIntent;
import android.content.Intent;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.ParameterHolder;

public class LocalNotificationCanceler {
	private boolean isSuccess = false;
	private final ParameterHolder paramHolder;

	public LocalNotificationCanceler() {
		paramHolder = null;
	}

	/**
	 * コンストラクタ
	 * @param paramHolder パラメータホルダー
	 */
	public LocalNotificationCanceler(ParameterHolder paramHolder) {
		this.paramHolder = paramHolder;
	}

	/**
	 * キャンセル
	 */
	public void cancel() {

		LocalNotificationCancelEntity cancelEntity;
		try {
			// パラメータの取得
			String tagStr = App.getInstance().getString(R.string.param_name_notification_type);
			int tag = paramHolder.getInt(tagStr);

			// パラメータをエンティティに設定
			cancelEntity = new LocalNotificationCancelEntity(tag);

		} catch (Exception e1) {
			// Any exception, including a null holder from the no-argument constructor, ends the
			// call with isSuccess still false.
			return;
		}

		// リクエストが不正の場合は何もしない
		if (!cancelEntity.isValid()) {
			return;
		}

		localPushCancelInJava(cancelEntity);

		isSuccess = true;
	}

	/**
	 * getter
	 * @return
	 */
	public boolean isSuccess() {
		return isSuccess;
	}

	/**
	 * ローカルプッシュの登録解除
	 */
	public void localPushCancelInJava(LocalNotificationCancelEntity entity) {

		// 設定値をエンティティから取得
		int tag = entity.getTag();

		Intent localPushIntent = LocalPushSingleton.getInstance().localPushIntent;
		localPushIntent.setAction("alartAction");
		localPushIntent.putExtra("message", "");
		// Extras take no part in PendingIntent matching, so this cancels the alarm the setter
		// registered with this action, receiver class and request code.
		localPushIntent.putExtra("notification_id", tag);

		// リクエストコードをタグで一意に
		PendingIntent sender = PendingIntent.getBroadcast(
				App.getInstance().getApplicationContext(),
				tag, localPushIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
		);

		LocalPushSingleton.getInstance().alarmManager.cancel(sender);
	}

}
