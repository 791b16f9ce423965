/*
 * One-button notice that no data exists; OK only closes it.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.baktn.R;

public class NoDataDialog extends BaseAlertDialogs {

	public NoDataDialog(Activity activity) {
		super(activity,"",activity.getString(R.string.nodata_message),activity.getString(R.string.ok),"");
	}

}
