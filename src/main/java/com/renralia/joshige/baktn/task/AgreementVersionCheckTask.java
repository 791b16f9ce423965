/*
 * Asks the server for the latest agreement version, sending the app ID and saved cookies and
 * reading status and version from the response URL's query. The delegate always gets a map, and
 * "version" is 0 unless status is 0 and version parses. For example, "?status=0&version=3" gives
 * version 3, while "?status=1" or an empty result gives 0.
 */
package com.renralia.joshige.baktn.task;

import android.net.Uri;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.delegate.TaskDelegate;

import java.util.HashMap;

/**
 * 最新の利用規約バージョンを取得する（失敗時はversion=0）
 *
 */
public class AgreementVersionCheckTask {
	private static final String STATUS = "status";

	public void execute(final TaskDelegate<HashMap<String, Integer>> delegate) {
		BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE, App.getInstance().getString(R.string.agreement_version_check_url));
		request.addParams("app_id", App.getEnvironmentHelper().getAppId());
		request.setAddCookie();
		request.setResponseUrl();
		new BaseHttpRequestTask() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				HashMap<String, Integer> map = new HashMap<>();
				map.put("version", 0);
				try {
					Uri callUri = Uri.parse(result);
					if (callUri.getQueryParameter(STATUS).equals("0")) {
						map.put("version", Integer.parseInt(callUri.getQueryParameter("version")));
					}
				} catch (Exception e) {
				} finally {
					// Placed in finally so the delegate is called even when parsing throws, for
					// example on a missing or non-numeric version.
					delegate.onCompleted(map);
				}
			}
		}.execute(request);
	}
}
