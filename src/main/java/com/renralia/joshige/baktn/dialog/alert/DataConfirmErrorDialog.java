/*
 * Confirmation shown after a data check error. Confirming starts the game through GameStartService
 * after a service check, and declining releases the top screen's display lock.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.baktn.AppTopActivity;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.service.GameStartService;

public class DataConfirmErrorDialog extends BaseAlertDialogs {

	public DataConfirmErrorDialog(Activity activity) {
		super(activity,"", activity.getString(R.string.data_cofirm_error_message),activity.getString(R.string.ok),activity.getString(R.string.no));
	}
	
	 @Override
	protected void onClickPositiveButton() {
			new GameStartService(context).executeTaskAfterServiceCheck();
	}
	 
	 @Override
	protected void onClickNegativeButton() {
		 // Clears the static AppTopActivity.isDisplayLock flag that the other top-screen dialogs
		 // also reset.
		 AppTopActivity.isDisplayLock = false;
	}

}
