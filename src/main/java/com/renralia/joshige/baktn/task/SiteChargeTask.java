/*
 * Sends the post-purchase GET request to the next URL held by JsgChargeHelper, with the site
 * parameter list as send_data and the stored cookie. The raw reply string goes to the delegate
 * without parsing.
 */
package com.renralia.joshige.baktn.task;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.util.JsgChargeHelper;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

/**
 * 購入完了後のサイトレスポンスにアクセスするクラス
 *
 */
public class SiteChargeTask {

	private JsgChargeHelper mJoshigeChargeIf;

	public SiteChargeTask(JsgChargeHelper mJoshigeChargeIf) {
		this.mJoshigeChargeIf = mJoshigeChargeIf;
	}

	/**
	 * 購入完了後のサイトレスポンスにアクセスするタスクを実行する
	 */
	public void execute(final TaskDelegate<String> delegate) {
		JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
		// Called before returnSiteParamList and getResponseNextUrl read from the same helper.
		mJoshigeChargeIf.loadSiteResponseData();
		String sendData = mJoshigeChargeIf.returnSiteParamList();
		// CHARGE leaves the URL as given, so getResponseNextUrl has to return an absolute URL.
		BaseHttpRequest request = new BaseHttpRequest(RequestMethod.GET, HttpRequestUrlType.CHARGE, mJoshigeChargeIf.getResponseNextUrl());
		Preference.loadAppStartData(mJoshigeCommonIf);
		request.addParams(App.getInstance().getString(R.string.param_send_data),sendData);
		request.setAddCookie();
		new BaseHttpRequestTask(){
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				delegate.onCompleted(result);
			}
		}.execute(request);
	}

}
