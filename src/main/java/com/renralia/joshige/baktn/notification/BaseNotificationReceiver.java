/*
 * Turns a received broadcast into a shown notification. onReceive checks the intent and reads its
 * message, notification id and channel id. It then builds a notification whose tap opens
 * LogoActivity, posts it, and passes the intent to the subclass's logging hook. Subclasses must
 * implement logNotification and may override isValid, getMessage, getIntent or the builders. The
 * notificationId field is written in onReceive before getPendingIntent reads it, so that order
 * matters, and it stays set for the subclass's log call.
 */
package com.renralia.joshige.baktn.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.LogoActivity;
import com.renralia.joshige.baktn.R;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseNotificationReceiver extends BroadcastReceiver {
	private static final int PUSH_DEFAULT_ID = 0;
	protected int notificationId = PUSH_DEFAULT_ID;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!isValid(intent)) return;
		String message = getMessage(intent);
		// getMessage turns a missing message extra into an empty string, so an intent without text
		// posts nothing and is not logged.
		if (message.equals("")) return;

		// With no notification_id extra the id is 0, and posting again with an id already shown
		// replaces that notification.
		notificationId = intent.getIntExtra("notification_id", PUSH_DEFAULT_ID);
		String channelId = intent.getStringExtra("channel_id");
		Notification notification = getNotification(getPendingIntent(intent), message, channelId);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notificationId, notification);

		logNotification(intent, "onReceive");
	}

	protected abstract void logNotification(Intent intent, String action);

	protected String getMessage(Intent intent) {
		String message = intent.getStringExtra("message");
		if (message == null) return "";
		return message;
	}

	protected Intent getIntent(Context context) {
		Intent intent = new Intent(context.getApplicationContext(), LogoActivity.class);
		// setClassName replaces the component given to the constructor, naming LogoActivity under
		// the running package name.
		intent.setClassName(
				context.getPackageName(),
				context.getPackageName() + ".LogoActivity"
		);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("notification", true);

		return intent;
	}

	protected Notification getNotification(PendingIntent pendingIntent, String message, String channelId) {
		Notification notification;

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A null or empty channel id falls back to the default channel id resource, since the
			// builder on Android O and later needs a channel.
			if (StringUtils.isEmpty(channelId)) {
				channelId = App.getInstance().getString(R.string.notification_channel_id);
			}
			builder = new Notification.Builder(App.getInstance(), channelId);
		} else {
			builder = new Notification.Builder(App.getInstance());
		}
		builder.setContentIntent(pendingIntent);
		builder.setTicker(App.getInstance().getString(R.string.notification_message));
		builder.setContentTitle(App.getInstance().getString(R.string.app_name));
		builder.setContentText(message);
		builder.setSmallIcon(R.drawable.icon_push_small);
		builder.setLargeIcon(BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.icon_push));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(ContextCompat.getColor(App.getInstance(), R.color.notice_icon_background));
		}
		builder.setAutoCancel(true);

		// The BigTextStyle constructor attaches the style to the builder, so the expanded view
		// shows the full message once the builder builds.
		Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
		bigTextStyle.bigText(message);
		bigTextStyle.setBigContentTitle(App.getInstance().getString(R.string.app_name));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}
		return notification;
	}

	protected PendingIntent getPendingIntent(Intent intent) {
		// The request code is the current notificationId, so pending intents for different ids
		// stay apart, and FLAG_ONE_SHOT lets each fire once.
		return createPendingIntent(intent, this.notificationId, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
	}

	protected PendingIntent createPendingIntent(Intent intent, int notificationId, int flags) {
		Intent serviceIntent = getIntent(App.getInstance());
		return PendingIntent.getActivity(App.getInstance(), notificationId, serviceIntent, flags);
	}

	protected boolean isValid(Intent intent) {
		return true;
	}
}
