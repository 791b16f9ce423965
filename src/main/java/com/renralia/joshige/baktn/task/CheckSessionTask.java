/*
 * Posts the app ID, the saved sns ID and the caller's call_kind with saved cookies, and reads
 * status from the response URL. When status is 0 and the response set cookies, those replace the
 * saved cookie string, which later requests and the WebView read. The delegate gets null in every
 * case through finally, so callers go on whether or not the check succeeded.
 */
package com.renralia.joshige.baktn.task;

import android.net.Uri;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

/**
 * 保存済みsns_idのセッションを確認する（結果に関わらずdelegateを呼ぶ）
 *
 */
public class CheckSessionTask {
	private static final String STATUS = "status";
	private String callKind;

	public CheckSessionTask(String callKind) {
		this.callKind = callKind;
	}

	public void execute(final TaskDelegate<Void> delegate) {
		JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
		Preference.loadAppStartData(mJoshigeCommonIf);

		// Final so the anonymous task can read getCookie after execute has filled it on the
		// background thread.
		final BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE, App.getInstance().getString(R.string.check_session_request_url));
		request.addParams("app_id", App.getEnvironmentHelper().getAppId());
		request.addParams("sns_id", mJoshigeCommonIf.getAppSnsId());
		request.addParams("call_kind", callKind);
		request.setAddCookie();
		request.setResponseUrl();
		new BaseHttpRequestTask() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// セッションが有効で新しいCookieが返された場合は保存する
					if (Uri.parse(result).getQueryParameter(STATUS).equals("0") && request.getCookie().length() > 0) {
						Preference.saveCookie(request.getCookie());
					}
				} catch (Exception e) {
				} finally {
					delegate.onCompleted(null);
				}
			}
		}.execute(request);
	}
}
