/*
 * Sends the app ID, the saved sns ID and the VLINK access code to the server in one POST with
 * saved cookies. The result is read from the response URL instead of the body. Start data is
 * loaded first so the sns ID is the stored one. Only a status of 0 records the registration
 * through Preference.saveAdIdRegist.
 */
package com.renralia.joshige.baktn.task;

import android.net.Uri;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.adv.VLinkHelper;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

/**
 * VLINKアクセスコード（広告ID）をsns_idと共に登録する
 *
 */
public class AdIdRegisterTask {
	private static final String STATUS = "status";

	public void execute() {
		JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
		Preference.loadAppStartData(mJoshigeCommonIf);

		BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE, App.getInstance().getString(R.string.ad_id_regist_request_url));
		request.addParams("app_id", App.getEnvironmentHelper().getAppId());
		request.addParams("sns_id", mJoshigeCommonIf.getAppSnsId());
		request.addParams("vlink_accd", VLinkHelper.getVLinkAccd());
		request.setAddCookie();
		request.setResponseUrl();
		new BaseHttpRequestTask() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// An empty result, as on failure, has no status parameter, so
					// getQueryParameter returns null, equals throws and the catch ignores it; any
					// nonzero status is ignored as well.
					if (Uri.parse(result).getQueryParameter(STATUS).equals("0")) {
						// 登録済みとして2回目以降の登録を抑止する
						Preference.saveAdIdRegist();
					}
				} catch (Exception e) {
				}
			}
		}.execute(request);
	}
}
