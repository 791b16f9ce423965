/*
 * Progress dialog that shows the loading string with no title, drawn as a spinner instead of the
 * base horizontal bar.
 */
package com.renralia.joshige.baktn.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renralia.joshige.baktn.R;

public class LoadingProgressDialog extends BaseProgressDialogs {

    public LoadingProgressDialog(Activity activity) {
		super(activity, "", activity.getString(R.string.loading));
	}

	@Override
    protected void setDialog() {
        super.setDialog();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
}
