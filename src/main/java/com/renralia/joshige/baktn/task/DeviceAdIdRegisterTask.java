/*
 * Registers the advertising ID from VLinkHelper.getGooglePlayAdID along with the app ID and the
 * saved sns ID, reading the result from the response URL. Only a status of 0 saves the ID through
 * Preference.saveAdid; any other status, an empty result or a parse error is ignored.
 */
package com.renralia.joshige.baktn.task;

import android.net.Uri;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.adv.VLinkHelper;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

/**
 * Google Play広告IDをsns_idと共に登録する
 *
 */
public class DeviceAdIdRegisterTask {
	private static final String STATUS = "status";

	public void execute() {
		JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
		Preference.loadAppStartData(mJoshigeCommonIf);
		// Read once into a final local, so the value saved on success is exactly the one sent in
		// the request.
		final String adId = VLinkHelper.getGooglePlayAdID();

		BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE, App.getInstance().getString(R.string.device_ad_id_regist_request_url));
		request.addParams("app_id", App.getEnvironmentHelper().getAppId());
		request.addParams("sns_id", mJoshigeCommonIf.getAppSnsId());
		request.addParams("ad_id", adId);
		request.setAddCookie();
		request.setResponseUrl();
		new BaseHttpRequestTask() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (Uri.parse(result).getQueryParameter(STATUS).equals("0")) {
						// 登録済みの広告IDを保存する（isSetAdidで比較）
						Preference.saveAdid(adId);
					}
				} catch (Exception e) {
				}
			}
		}.execute(request);
	}
}
