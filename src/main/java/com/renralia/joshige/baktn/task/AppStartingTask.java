/*
 * Reports an app start with the app ID, the saved sns ID and the saved start time, which are
 * loaded from Preference just before. The result is not read: the anonymous task keeps the default
 * empty onPostExecute, so a failed report passes silently.
 */
package com.renralia.joshige.baktn.task;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

/**
 * アプリ起動をサーバに通知する
 *
 */
public class AppStartingTask {

	public void execute() {
		JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
		Preference.loadAppStartData(mJoshigeCommonIf);

		BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE, App.getInstance().getString(R.string.app_starting_request_url));
		request.addParams("app_id", App.getEnvironmentHelper().getAppId());
		request.addParams("sns_id", mJoshigeCommonIf.getAppSnsId());
		request.addParams("start_time", mJoshigeCommonIf.getAppStartTime());
		request.setAddCookie();
		request.setResponseUrl();
		new BaseHttpRequestTask() {
		}.execute(request);
	}
}
