/*
 * Holds process-wide objects created once in onCreate: the application itself, an
 * EnvironmentHelper and a JsgServiceCheck, each reached through a static getter. It also tracks
 * the foreground activity by recording each activity as it resumes, and setActivity lets other
 * code replace that value.
 */
package com.renralia.joshige.baktn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renralia.joshige.baktn.util.EnvironmentHelper;
import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

/**
 * アプリケーションクラス
 */
public class App extends Application {

	/**
	 * All of these stay null until onCreate has run, so the getters return null if called earlier.
	 */
	private static App instance;
	private static EnvironmentHelper environmentHelper;
	private static JsgServiceCheck jsgServiceCheck;
	// 画面に表示中のActivity
	private static Activity activity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		environmentHelper = new EnvironmentHelper(this);
		jsgServiceCheck = new JsgServiceCheck();
		// 前面に来たActivityを保持する（動画や別画面が閉じて戻った時も含む）
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			// Only resume updates the field; pausing or destroying an activity leaves it set, so
			// getActivity can return an activity that is no longer shown.
			public void onActivityResumed(Activity a) { activity = a; }
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	public static App getInstance() {
		return instance;
	}

	public static EnvironmentHelper getEnvironmentHelper() {
		return environmentHelper;
	}

	public static JsgServiceCheck getJsgServiceCheck() {
		return jsgServiceCheck;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		App.activity = activity;
	}
}
