/*
 * Receiver for local notifications that reuses the base posting flow and logs each event with the
 * message text and the notification id set in onReceive.
 */
package com.renralia.joshige.baktn.notification;

import android.content.Intent;

import com.renralia.joshige.baktn.util.AnswersLog;

public class LocalNotificationReceiver extends BaseNotificationReceiver {
	@Override
	protected void logNotification(Intent intent, String action) {
		String message = getMessage(intent);
		AnswersLog.logLocalNotification(String.valueOf(notificationId), message, action);
	}
}
