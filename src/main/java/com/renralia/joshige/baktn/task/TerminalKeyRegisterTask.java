/*
 * Registers the terminal key by POSTing the app id, two VLinkHelper keys and the cookie, and
 * resends the same request while the reply's status is not "0". Nothing is reported back to the
 * caller.
 */
package com.renralia.joshige.baktn.task;

import android.net.Uri;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.adv.VLinkHelper;

/**
 * 端末キー登録リクエストを送信し、レスポンスデータを処理する。
 *
 */
public class TerminalKeyRegisterTask {

	private static final String STATUS = "status";
	// 5回リトライを行う
	private static final int RETRY_COUNT = 5;
	private int connectionCount = 0;

	/**
	 * 実行.
	 */
	public void execute() {

		BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE, App.getInstance().getString(R.string.terminal_regist_request_url));
		request.addParams("app_id", App.getEnvironmentHelper().getAppId());
		request.addParams("terminal_key", VLinkHelper.getVID3());
		request.addParams("vlink_key", VLinkHelper.getVID1());
		request.setAddCookie();
		request.setResponseUrl();
		executeTask(request);
	}

	/**
	 * 非同期タスク実行を行う.
	 *
	 * @param request
	 */
	private void executeTask(final BaseHttpRequest request) {
		new BaseHttpRequestTask() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					Uri callUri = Uri.parse(result);
					String status = callUri.getQueryParameter(STATUS);
					if ("0".equals(status)) {
						return;
					}
					// Up to 5 retries follow the first request, six requests at most; an exception
					// ends the attempts silently, and the count carries over between execute calls
					// on one instance.
					connectionCount++;
					// リトライ回数以内の場合、再びリクエストを行う
					if (RETRY_COUNT >= connectionCount) {
						executeTask(request);
					}
				} catch (Exception e) {
					// NOP
				}
			}
		}.execute(request);
	}
}
