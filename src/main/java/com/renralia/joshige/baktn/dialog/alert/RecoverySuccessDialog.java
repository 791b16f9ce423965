/*
 * One-button notice that data has been restored. OK opens WebviewActivity and finishes the current
 * activity.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.WebviewActivity;

public class RecoverySuccessDialog extends BaseAlertDialogs {

	public RecoverySuccessDialog(Activity activity) {
		super(activity,"",activity.getString(R.string.data_has_been_restored_message),activity.getString(R.string.ok),"");
	}
	
 @Override
 protected void onClickPositiveButton() {
		Intent intent = new Intent(context,WebviewActivity.class);
		// The "activity_name" extra with the value "nonmember" is passed to WebviewActivity.
		intent.putExtra("activity_name", "nonmember");
		context.startActivity(intent);
		context.finish();
 }
}
