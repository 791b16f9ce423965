/*
 * Schedules a local notification from request parameters. set reads the URL-decoded message and
 * the type tag, then builds a LocalNotificationSetEntity from a notification date or from a delay
 * in seconds. If the entity passes isValid, it registers an alarm. setLocalPushInJava writes the
 * message, tag and per-tag channel id onto the shared intent from LocalPushSingleton and wraps it
 * in a broadcast PendingIntent keyed by tag. It then sets an RTC alarm at now plus the delay, and
 * only after that does isSuccess become true.
 */
package com.renralia.joshige.baktn.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.ParameterHolder;

import java.net.URLDecoder;

public class LocalNotificationSetter {

	private boolean isSuccess = false;
	/** パラメータホルダー */
	private final ParameterHolder paramHolder;

	/**
	 * コンストラクタ
	 */
	public LocalNotificationSetter() {
		paramHolder = null;
	}

	/**
	 * コンストラクタ
	 * @param paramHolder パラメータホルダー
	 */
	public LocalNotificationSetter(ParameterHolder paramHolder) {
		this.paramHolder = paramHolder;
	}

	/**
	 * ローカルPUSH通知リクエストセット
	 */
	public void set() {

		LocalNotificationSetEntity localNotificationSetEntity;
		try {
			// パラメータの取得
			// 通知時に表示するメッセージ
			String messagesStr = App.getInstance().getString(R.string.param_name_notification_message);
			String messages = paramHolder.getString(messagesStr);
			
			// メッセージがない場合は何もせず終了する
			if (messages.equals("")) {
				return;
			}
			// URLデコード
			messages = URLDecoder.decode(messages, "UTF-8");

			// 通知のタイプ
			String typeStr = App.getInstance().getString(R.string.param_name_notification_type);
			int tag = paramHolder.getInt(typeStr);

			// パラメータに「notification_date」があるかチェック
			if (paramHolder.containsParam(App.getInstance().getString(R.string.param_name_notification_date))) {
				// パラメータに存在する場合、そのエンティティクラスを生成
				// 通知希望日
				String notificationDateStr = App.getInstance().getString(R.string.param_name_notification_date);
				String notificationDate = paramHolder.getString(notificationDateStr);
				localNotificationSetEntity = new LocalNotificationSetEntity(messages, tag, notificationDate);

			}else{
				// パラメータに存在しない場合、通知までの遅延時間を取得して処理する
				String delayStr = App.getInstance().getString(R.string.param_name_notification_delay);
				int delay = paramHolder.getInt(delayStr);
				localNotificationSetEntity = new LocalNotificationSetEntity(messages, tag, delay);
			}

		} catch (Exception e) {
			// 例外時は何もしない
			return;
		}

		// リクエストが不正の場合は何もしない
		if (!localNotificationSetEntity.isValid()) {
			return;
		}

		setLocalPushInJava(localNotificationSetEntity);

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
	 * ローカルプッシュの登録
	 */
	public void setLocalPushInJava(LocalNotificationSetEntity localNotificationSetEntity) {

		// 設定値をエンティティから取得
		String messages = localNotificationSetEntity.getMessages();
		long delay = localNotificationSetEntity.getDelay();
		int tag = localNotificationSetEntity.getTag();

		if (messages.equals("")) return;

		Intent localPushIntent = LocalPushSingleton.getInstance().localPushIntent;
		localPushIntent.setAction("alartAction");
		localPushIntent.putExtra("message", messages);
		localPushIntent.putExtra("notification_id", tag);
		//ローカルプッシュの種類毎のチャネルIDを取得する
		String channelId = NotificationSettings.getChannelIdByTag(tag);
		// Any tag other than 1 puts a null channel id, and the base receiver then uses the default
		// channel.
		localPushIntent.putExtra("channel_id", channelId);

		// リクエストコードをタグで一意に
		PendingIntent sender = PendingIntent.getBroadcast(
				App.getInstance().getApplicationContext(),
				tag, localPushIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
		);

		long curTime = System.currentTimeMillis();

		// Cancelling this PendingIntent first clears any alarm already set for the tag, so each
		// tag keeps at most one pending notification.
		LocalPushSingleton.getInstance().alarmManager.cancel(sender);
		// RTC uses wall-clock time without waking the device; the delay is already in
		// milliseconds, so 60 seconds fires at current millis plus 60000.
		LocalPushSingleton.getInstance().alarmManager.set(AlarmManager.RTC, (curTime + delay), sender);
	}

}
