/*
 * Extends the messaging service to log each incoming push. After the parent handles the message,
 * the text from the data payload or the notification body is kept in a field. That text is then
 * logged with the name of the handler that received it.
 */
package com.renralia.joshige.baktn.notification;

import com.google.firebase.messaging.RemoteMessage;
import com.renralia.joshige.baktn.util.AnswersLog;
import com.renralia.vcode.fcm.VCFirebaseMessagingService;

public class RemoteNotificationReceiver extends VCFirebaseMessagingService {
	private String message = "";

	@Override
	protected void DataMessageReceived(RemoteMessage remoteMessage) {
		super.DataMessageReceived(remoteMessage);
		message = remoteMessage.getData().get("message");
		logNotification("DataMessageReceived");
	}

	@Override
	protected void MessageReceived(RemoteMessage message) {
		super.MessageReceived(message);
		this.message = message.getNotification().getBody();
		logNotification("MessageReceived");
	}

	private void logNotification(String logActionName) {
		AnswersLog.logPushNotification(message, logActionName);
	}
}
