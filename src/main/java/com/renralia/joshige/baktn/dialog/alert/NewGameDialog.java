/*
 * Offers a new game or a restore, and the message includes the recovery SNS id. New game opens
 * ResetCheckDialog for a second confirmation. Restore shows a progress dialog and starts data
 * recovery.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.baktn.AppTopActivity;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.dialog.progress.RestoringDataProgressDialog;
import com.renralia.joshige.baktn.service.RecoveryStartService;
import com.renralia.joshige.baktn.util.ConfirmResult;

public class NewGameDialog extends BaseAlertDialogs {

	public NewGameDialog(Activity activity) {
		super(activity,"",activity.getString(R.string.new_game_message) + ConfirmResult.getRecoverySnsId() +")"
				,activity.getString(R.string.new_game),activity.getString(R.string.data_restore));
	}
	
	 @Override
	protected void onClickPositiveButton() {
				//リセット確認ダイアログを表示
				AppTopActivity.alertDialog =
				new ResetCheckDialog(context);
				AppTopActivity.alertDialog.show();
	}
	 
	 @Override
	protected void onClickNegativeButton() {
			// The progress dialog goes into the static AppTopActivity.dialog and is shown before
			// recovery starts.
			AppTopActivity.dialog
			= new RestoringDataProgressDialog(context);
			AppTopActivity.dialog.show();

			RecoveryStartService rss =
					new RecoveryStartService(context);
			rss.executeDataRecovery();

	}

}
