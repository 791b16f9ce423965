/*
 * Registers this device's push token with the game server. VCPushNotification delivers the token
 * through a delegate callback, and only then is a POST built carrying the app id, the saved sns_id
 * and the token. That POST is handed to a BaseHttpRequestTask. Nothing is sent until the token
 * callback runs.
 */
package com.renralia.joshige.baktn.task;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.vcode.fcm.VCFirebaseInstanceIdDelegate;
import com.renralia.vcode.fcm.VCPushNotification;

/**
 * FCMトークンを取得し、sns_idと共に登録する
 *
 */
public class FCMTokenRegisterTask {

	public void execute() {
		VCPushNotification.getRegisterId(App.getInstance(), new VCFirebaseInstanceIdDelegate() {
			@Override
			public void onCompletedGetToken(String appToken) {
				JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
				// Fills the new helper with the saved sns_id and start time. Before any sns_id has
				// been saved, Preference yields the empty string, and that is what gets posted as
				// sns_id.
				Preference.loadAppStartData(mJoshigeCommonIf);

				BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE, App.getInstance().getString(R.string.fcm_token_regist_request_url));
				request.addParams("app_id", App.getEnvironmentHelper().getAppId());
				request.addParams("sns_id", mJoshigeCommonIf.getAppSnsId());
				request.addParams("device_token", appToken);
				request.setAddCookie();
				request.setResponseUrl();
				new BaseHttpRequestTask() {
				}.execute(request);
			}
		});
	}
}
