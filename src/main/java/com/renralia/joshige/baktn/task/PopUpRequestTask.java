/*
 * Requests the pop-up banner ids with the app id and stored cookie, reads the send_data JSON from
 * the reply URI, and on status "0" saves a flattened id string through Preference. The delegate is
 * called in every case, success or not, so callers continue even when nothing was saved.
 */
package com.renralia.joshige.baktn.task;

import android.net.Uri;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.util.Preference;

import org.json.JSONObject;

/**
 * ポップアップ広告APIから情報を取得するクラス
 *
 */
public class PopUpRequestTask {
	private static final String STATUS = "status";





	public void execute(final TaskDelegate<Void> delegate) {
		BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE,App.getInstance().getString(R.string.pop_up_banner_request_url));
		request.addParams("app_id", App.getEnvironmentHelper().getAppId());
		request.setAddCookie();
		request.setResponseUrl();
		new BaseHttpRequestTask(){
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					Uri callUri = Uri.parse(result);
					String sendData = callUri.getQueryParameter("send_data");
					JSONObject jsonobj = new JSONObject(sendData);
					String status = jsonobj.getString(STATUS);
					if (status.equals("0")) {
						// 取得したポップアップIDを確認する
						int index = sendData.indexOf("[");
						String requestPopupIds;
						if (index != -1) {
							// 開始を表す文字 → "["の後ろから文字列を取得
							requestPopupIds = sendData.substring(index + 1);
							try {
								String str = requestPopupIds.replace("{", "");
								str = str.replace("}", "");
								str = str.replaceAll("\"", "");
								str = str.replace("]", "");
								requestPopupIds = str;
							} catch (IllegalArgumentException e) {
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						} else {
							requestPopupIds = "";
						}
						// ポップアップIDを保存
						if (!requestPopupIds.equals("")) {
							Preference.savePopupIds(requestPopupIds);
						}
					}
				} catch (Exception e) {
				} finally {

					delegate.onCompleted(null);

				}
			}
		}.execute(request);
	}

}
