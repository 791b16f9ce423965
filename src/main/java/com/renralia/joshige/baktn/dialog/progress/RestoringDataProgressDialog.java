/*
 * Progress dialog that shows the restoring-data string with no title; setDialog runs the base
 * setup, then swaps the horizontal bar for a spinner.
 */
package com.renralia.joshige.baktn.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renralia.joshige.baktn.R;

public class RestoringDataProgressDialog extends BaseProgressDialogs {


    public RestoringDataProgressDialog(Activity activity) {
		super(activity, "", activity.getString(R.string.restoring_data));
	}

	@Override
    public void setDialog() {
        super.setDialog();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
}
