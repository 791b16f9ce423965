/*
 * Receives push messages and turns each into a notification, optionally with a toast. Data
 * payloads take priority. If a message carries any data entries, its text comes from the data key
 * "message" along with a reserve id; otherwise the notification body is used with an empty reserve
 * id. New tokens are forwarded to the cache in VCFirebaseInstanceIdService.
 */
package com.renralia.vcode.fcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class VCFirebaseMessagingService extends FirebaseMessagingService {
	private Handler handler;
	@Override
	public void onCreate() {
		// The Handler below needs a Looper on this thread, so one is prepared if missing.
		if(Looper.myLooper() == null) {
			Looper.prepare();
		}
		super.onCreate();
		handler = new Handler();
	}

	@Override
	public final void onMessageReceived(final RemoteMessage remoteMessage)
	{

		RemoteMessage.Notification notification = remoteMessage.getNotification();

		// A message with both data and a notification part takes the data path only.
		if (remoteMessage.getData().size() > 0) {
			DataMessageReceived(remoteMessage);
		}else{
			if (notification != null){
				//通知
				MessageReceived(remoteMessage);
			}
		}
	}

	/**
	 * Subclasses can override this and MessageReceived, since onMessageReceived itself is final.
	 */
	protected void DataMessageReceived(RemoteMessage message) {
		Map<String, String> dataList = message.getData();
		String text = dataList.get("message");
		String reserveId = dataList.get(VCConstant.KEY_RESERVE_ID);
		SendNotify(text,reserveId);
	}

	protected void MessageReceived(RemoteMessage message) {
		String text = message.getNotification().getBody();
		SendNotify(text);
	}

	private void SendNotify(final String notificationContents,final String reserveId)
	{

		// A missing or empty text, such as from a data message without a message key, produces
		// neither toast nor notification.
		if(notificationContents == null || notificationContents.length() == 0) {
			return;
		}

		final Context context = this;
		boolean isToast = VCResourceUtil.loadMetaData(context,VCDefine.NOTIFICATION_IS_TOAST_KEY, VCDefine.DEFAULT_NOTIFICATION_IS_TOAST);

		// The toast is posted through the Handler, and only when the manifest meta-data flag is
		// true; the default is false.
		if (handler != null && isToast) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, notificationContents, Toast.LENGTH_LONG).show();
				}
			});
		}
		VCShowNotification.sendNotify(
				context
				,null
				,null
				,null
				,0
				,null
				,notificationContents
				,reserveId
				,VCResourceUtil.getAppNameId(context)
				,true
		);
	}

	private void SendNotify(final String notificationContents) {
		SendNotify(notificationContents,"");
	}

	@Override
	public void onNewToken(String token) {
		VCFirebaseInstanceIdService.setNewToken(token);
	}

}
