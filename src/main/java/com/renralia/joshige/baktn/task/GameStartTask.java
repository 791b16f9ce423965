/*
 * Sends the game start POST request with the app id and the two VLinkHelper keys, then reads the
 * reply as a URI whose query holds status, call_back and sns_id. On status "0" with a non-empty
 * call_back it stores the decoded callback URL, the request's cookie, the sns_id and a start
 * timestamp through Preference, then calls the delegate. Any other outcome shows
 * NonmemberConnectionErrorDialog instead. The AppTopActivity touch lock is cleared however the
 * reply turns out.
 */
package com.renralia.joshige.baktn.task;

import android.app.Activity;
import android.net.Uri;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.AppTopActivity;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.adv.VLinkHelper;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.dialog.alert.NonmemberConnectionErrorDialog;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ゲーム開始APIにアクセスする
 *
 */
public class GameStartTask {
	private Activity context = null;

	public GameStartTask(Activity context) {
		this.context = context;
	}

	public void execute(final TaskDelegate<Void> delegate){
		// Created before the request so the callback can fill it with the sns_id and start time
		// before saving it.
		final JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(context);

		final BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE,App.getInstance().getString(R.string.jsg_game_start_url));
		request.addParams("app_id", App.getEnvironmentHelper().getAppId());
		request.addParams("phone_identifier_key", VLinkHelper.getVID3());
		request.addParams("vlink_key", VLinkHelper.getVID1());
		request.setResponseUrl();
		new BaseHttpRequestTask(){
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// 取得したパラメータのステータスを確認する
					Uri callUri = Uri.parse(result);
					String status = callUri.getQueryParameter("status");
					String callBackUrl = callUri.getQueryParameter("call_back");
					String snsId = callUri.getQueryParameter("sns_id");
					// A missing status or call_back makes getQueryParameter return null, so this
					// check throws and the outer catch shows the error dialog; the delegate is
					// called only on this branch.
					if (status.equals("0") && callBackUrl.length() > 0) {

						String decodedCallBackUrl;
						try {
							decodedCallBackUrl = URLDecoder.decode(callBackUrl, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							new NonmemberConnectionErrorDialog(context).show();
							return;
						}
						// コールバックURLをアプリ内に格納
						Preference.saveCallbackUrl(decodedCallBackUrl);
						// Cookieをアプリ内に格納
						Preference.saveCookie(request.getCookie());

						Date startDate = new Date();
						// The pattern puts no separator between the day and the hour, so whatever
						// reads the stored start time has to parse this exact layout.
						SimpleDateFormat dateFormat = mJoshigeCommonIf.getDateFormat("yyyy'-'MM'-'ddHH':'mm':'ss");
						String startDateFormat = dateFormat.format(startDate);
						// アプリ起動時間を格納
						mJoshigeCommonIf.setAppSnsId(snsId);
						mJoshigeCommonIf.setAppStartTime(startDateFormat);
						// 共通通信用情報を保存する
						Preference.saveAppStartData(mJoshigeCommonIf);

						// コールバックTaskを呼び出す
						delegate.onCompleted(null);
					} else {
						// 接続エラーダイアログを表示させるエラーダイアログを生成
						new NonmemberConnectionErrorDialog(context).show();
					}
				} catch (Exception e) {
					// 接続エラーダイアログを表示させるエラーダイアログを生成
					new NonmemberConnectionErrorDialog(context).show();
				} finally {
					// 画面タッチのロックを解除する
					AppTopActivity.isDisplayLock = false;
				}
			}
		}.execute(request);
	}

}
