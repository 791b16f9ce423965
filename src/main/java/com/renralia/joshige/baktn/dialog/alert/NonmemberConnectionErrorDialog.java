/*
 * One-button connection error dialog with a title and icon; OK releases the top screen's display
 * lock.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.baktn.AppTopActivity;
import com.renralia.joshige.baktn.R;

public class NonmemberConnectionErrorDialog extends BaseAlertDialogs {

	public NonmemberConnectionErrorDialog(Activity activity) {
		super(activity,activity.getString(R.string.connection_error_title),
				activity.getString(R.string.connection_error_message),activity.getString(R.string.ok),"");
	}
	
	 @Override
	protected void setDialog() {
		// super must run first, because it creates alertDialogBuilder, which the icon call then
		// uses.
		super.setDialog();
		this.alertDialogBuilder.setIcon(R.drawable.icon_push);
	}

	 @Override
	protected void onClickPositiveButton() {
		AppTopActivity.isDisplayLock = false;
	}
}
