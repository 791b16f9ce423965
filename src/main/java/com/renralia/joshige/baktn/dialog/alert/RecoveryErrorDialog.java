/*
 * Shown when recovery fails, and offers to retry it. Yes repeats the same progress-then-recovery
 * sequence as RecoveryCheckDialog.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.baktn.AppTopActivity;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.baktn.service.RecoveryStartService;

/**
 * リカバリー失敗時のアラートダイアログ
 *
 */
public class RecoveryErrorDialog extends BaseAlertDialogs {
	/**
	 * コンストラクタ
	 * @param activity 呼び出し元
	 */
	public RecoveryErrorDialog(Activity activity) {
		super(activity,"",activity.getString(R.string.recovery_error_message),
				activity.getString(R.string.yes),activity.getString(R.string.no));
	}
	
	 @Override
	protected void onClickPositiveButton() {
			// There is no negative override, so No only closes the dialog and leaves
			// AppTopActivity.isDisplayLock as it is.
			AppTopActivity.dialog
			= new RestoringDataProgressDialog(context);
			AppTopActivity.dialog.show();

			RecoveryStartService rss =
					new RecoveryStartService(context);
			rss.executeDataRecovery();
	}
}
