/*
 * Final yes/no confirmation reached from NewGameDialog. Yes runs the game start task, and No
 * clears the display lock.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.baktn.AppTopActivity;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.service.GameStartService;

public class ResetCheckDialog extends BaseAlertDialogs {

	public ResetCheckDialog(Activity activity) {
		super(activity,"",activity.getString(R.string.continue_message),
				activity.getString(R.string.yes),activity.getString(R.string.no));
	}

	 @Override
	protected void onClickPositiveButton() {
		new GameStartService(context).executeGameStartTask();
	}
	 
	 @Override
	protected void onClickNegativeButton() {
		 AppTopActivity.isDisplayLock = false;
	}

}
