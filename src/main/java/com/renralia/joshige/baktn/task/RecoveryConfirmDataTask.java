/*
 * Sends the data recovery confirm POST request and reads status, confirm_status and sns_id from
 * the send_data JSON in the reply URI. On status "0" the values are stored through JsgCommonHelper
 * and Preference and the delegate receives true. Other statuses resend the same request, and when
 * retries run out or any step throws, the delegate receives false. The delegate is called once per
 * execute, after the last attempt.
 */
package com.renralia.joshige.baktn.task;

import android.net.Uri;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.adv.VLinkHelper;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

import org.json.JSONObject;

/**
 * データ復元確認リクエストを使用してリカバリレスポンスデータを取得する
 *
 */
public class RecoveryConfirmDataTask {
	private static final String STATUS = "status";
	private static final String CONFIRM_STATUS = "confirm_status";
	private static final String SNS_ID = "sns_id";
	/**
	 * Counts non-"0" statuses; execute does not reset it, so a second execute on the same instance
	 * starts with the earlier failures already counted.
	 */
	private int dataConfirmRequestCount = 0;

	//リトライを5回行う
	private static final int CONFIRM_RETRY_COUNT = 5;

	public void execute(final TaskDelegate<Boolean> delegate){
		BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE,App.getInstance().getString(R.string.recovery_confirm_request_url));
		request.addParams("app_id", App.getEnvironmentHelper().getAppId());
		request.addParams("phone_identifier_key", VLinkHelper.getVID3());
		request.addParams("vlink_key", VLinkHelper.getVID1());
		request.setResponseUrl();
		executeTask(request, delegate);
	}


	private void executeTask(final BaseHttpRequest request, final TaskDelegate<Boolean> delegate) {
		new BaseHttpRequestTask() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				boolean succeeded = false;
				boolean retried = false;
				try {
					Uri callUri = Uri.parse(result);
					String sendData = callUri.getQueryParameter("send_data");
					// 取得したsend_dataでステータスを確認する
					JSONObject jsonobj = new JSONObject(sendData);
					String status = jsonobj.getString(STATUS);
					if (status.equals("0")) {
						JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());

						mJoshigeCommonIf.setStatus(jsonobj.getString(STATUS));
						mJoshigeCommonIf.setConfirmStatus(jsonobj.getString(CONFIRM_STATUS));
						mJoshigeCommonIf.setRecoverySnsId(jsonobj.getString(SNS_ID));
						Preference.saveRecoveryData(mJoshigeCommonIf);
						succeeded = true;
					} else {
						dataConfirmRequestCount ++;
						// With the limit of 5 the counter reaches 1 to 5 on retries, so at most
						// six requests are sent; a sixth non-"0" status makes it 6 and ends with
						// false.
						if (CONFIRM_RETRY_COUNT >= dataConfirmRequestCount) {
							// 0以外が返ってきた場合、再びリクエストを行う。
							executeTask(request,delegate);
							retried = true;
						}
					}
				} catch (Exception e) {
				}finally{
					// リトライ中は結果を返さない
					if (!retried) delegate.onCompleted(succeeded);
				}
			}
		}.execute(request);
	}
}
