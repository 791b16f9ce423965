/*
 * Holds one receiver intent and one AlarmManager, built when the class loads. The setter and the
 * canceler both change extras on this same intent object, so their pending intents match.
 */
package com.renralia.joshige.baktn.notification;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.renralia.joshige.baktn.App;

public class LocalPushSingleton {
	private final static LocalPushSingleton instance = new LocalPushSingleton();
	public Intent localPushIntent = new Intent(App.getInstance().getApplicationContext(), LocalNotificationReceiver.class);
	public AlarmManager alarmManager = (AlarmManager)App.getInstance().getSystemService(Context.ALARM_SERVICE);

	private LocalPushSingleton(){
	}

	public static LocalPushSingleton getInstance(){
		return instance;
	}

}
