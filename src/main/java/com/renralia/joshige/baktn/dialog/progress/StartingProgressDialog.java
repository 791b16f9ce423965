/*
 * Progress dialog that shows the starting-game string with no title; the base dialog is built
 * first, then its style is changed to a spinner.
 */
package com.renralia.joshige.baktn.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renralia.joshige.baktn.R;

public class StartingProgressDialog extends BaseProgressDialogs {


    public StartingProgressDialog(Activity activity) {
		super(activity, "", activity.getString(R.string.starting_game));
	}

	@Override
    public void setDialog() {
        super.setDialog();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
}
