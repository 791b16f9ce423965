/*
 * Keeps the app-wide on/off flag for local notifications in one instance, loaded from private
 * SharedPreferences when the class is first used. setAppSetting changes only the in-memory value,
 * so saveAppSetting must be called to persist it. isValid just reports the flag.
 */
package com.renralia.joshige.baktn.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;

public class LocalNotificationSetting {

	/**
	 * Creating the instance at class load reads preferences, so App.getInstance must already
	 * return the application by then.
	 */
	private static LocalNotificationSetting instance = new LocalNotificationSetting();

	private boolean isValidForApp = false;

	private LocalNotificationSetting() {
		isValidForApp = loadAppSetting();
	}

	/**
	 * インスタンスを返す
	 * @return インスタンス
	 */
	public static LocalNotificationSetting getInstance() {
		return instance;
	}

	/**
	 * 設定値を取得
	 * @return 設定値
	 */
	public boolean getAppSetting() {
		return isValidForApp;
	}

	/**
	 * 設定値をセット
	 * @param alarm 設定したい値
	 */
	public void setAppSetting(boolean alarm) {
		isValidForApp = alarm;
	}

	/**
	 * ローカルプッシュ通知の登録チェック
	 * @return
	 */
	public boolean isValid() {
		if (!isValidForApp) return false;

		return true;
	}

	/**
	 * 設定値を永続化処理する
	 */
	public void saveAppSetting() {

		SharedPreferences sharedPreferences;

		sharedPreferences =
				App.getInstance().getSharedPreferences
						(App.getInstance().getString(R.string.preference_name_local_push), Context.MODE_PRIVATE);

		// commit writes synchronously and blocks the calling thread until the value is stored.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		{
			// boolean型保存
			editor.putBoolean(App.getInstance().getString(R.string.preference_key_local_push_flag),
					isValidForApp);
		}

		// 永続化
		editor.commit();
	}

	/**
	 * 設定値を読み込む
	 * @return 読み込んだ値
	 */
	private boolean loadAppSetting() {
		boolean value;
		SharedPreferences sharedPreferences;

		sharedPreferences = App.getInstance().getSharedPreferences
				(App.getInstance().getString(R.string.preference_name_local_push), Context.MODE_PRIVATE);

		// With no saved value the flag defaults to true, so notifications start enabled.
		value = sharedPreferences.getBoolean(
				App.getInstance().getString(R.string.preference_key_local_push_flag), true
		);

		return value;
	}

}
