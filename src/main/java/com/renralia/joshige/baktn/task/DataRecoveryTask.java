/*
 * Asks the server to restore data for the recovery sns ID loaded from Preference, sending two
 * VLinkHelper IDs and saved cookies. Status 0 in the response URL saves the callback URL, the new
 * cookies, the restored sns ID and the current time as the start time, then shows a success
 * dialog. Status 1 shows the no-data dialog, and any other status or exception shows the error
 * dialog. The dialogs open in onPostExecute on the activity given to the constructor, and the
 * delegate is then called with null.
 */
package com.renralia.joshige.baktn.task;

import android.app.Activity;
import android.net.Uri;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.adv.VLinkHelper;
import com.renralia.joshige.baktn.delegate.TaskDelegate;
import com.renralia.joshige.baktn.dialog.alert.NoDataDialog;
import com.renralia.joshige.baktn.dialog.alert.RecoveryErrorDialog;
import com.renralia.joshige.baktn.dialog.alert.RecoverySuccessDialog;
import com.renralia.joshige.baktn.util.JsgCommonHelper;
import com.renralia.joshige.baktn.util.Preference;

import java.net.URLDecoder;
import java.util.Date;

/**
 * 復旧対象sns_idのデータを復元する
 *
 */
public class DataRecoveryTask {
	private static final String STATUS = "status";
	private Activity context;

	public DataRecoveryTask(Activity context) {
		this.context = context;
	}

	public void execute(final TaskDelegate<Void> delegate) {
		JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
		Preference.loadRecoveryData(mJoshigeCommonIf);

		final BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE, App.getInstance().getString(R.string.data_recovery_request_url));
		request.addParams("app_id", App.getEnvironmentHelper().getAppId());
		request.addParams("sns_id", mJoshigeCommonIf.getRecoverySnsId());
		request.addParams("phone_identifier_key", VLinkHelper.getVID3());
		request.addParams("vlink_key", VLinkHelper.getVID1());
		request.setAddCookie();
		request.setResponseUrl();
		new BaseHttpRequestTask() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					Uri callUri = Uri.parse(result);
					String status = callUri.getQueryParameter(STATUS);
					// A missing status, as with an empty result after a failure, leaves status
					// null; equals then throws and the catch shows the error dialog.
					if (status.equals("0")) {
						// 復元したsns_id・コールバックURL・Cookie・起動時間を保存する
						JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());
						// The value is passed through URLDecoder before saving. A missing
						// call_back makes decode throw, so the error dialog shows and nothing has
						// been saved yet.
						Preference.saveCallbackUrl(URLDecoder.decode(callUri.getQueryParameter("call_back"), "UTF-8"));
						Preference.saveCookie(request.getCookie());
						helper.setAppSnsId(callUri.getQueryParameter("sns_id"));
						// The sns ID and start time are set on a fresh helper, and
						// saveAppStartData persists the two values together.
						helper.setAppStartTime(helper.getDateFormat("yyyy'-'MM'-'ddHH':'mm':'ss").format(new Date()));
						Preference.saveAppStartData(helper);
						new RecoverySuccessDialog(context).show();
					} else if (status.equals("1")) {
						// 復元するデータなし
						new NoDataDialog(context).show();
					} else {
						new RecoveryErrorDialog(context).show();
					}
				} catch (Exception e) {
					new RecoveryErrorDialog(context).show();
				} finally {
					delegate.onCompleted(null);
				}
			}
		}.execute(request);
	}
}
