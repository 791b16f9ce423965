/*
 * One-button dialog showing a caller-supplied message about saving an image.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.baktn.R;

public class SaveImageDialog extends BaseAlertDialogs {

	public SaveImageDialog(Activity activity,String message) {
		super(activity,	"", message,activity.getString(R.string.ok),	"");
	}
	
}
