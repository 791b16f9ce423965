/*
 * Wraps an Android ProgressDialog for an Activity. show builds a fresh non-cancelable horizontal
 * dialog from the stored title, message and icon flag, and the other methods forward to that
 * dialog. Every public call except setIcon first checks whether the activity is finishing, and if
 * it is, does nothing; isShowing then reports false. Subclasses override setDialog to adjust the
 * dialog after it is built.
 */
package com.renralia.joshige.baktn.dialog.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renralia.joshige.baktn.R;

public class BaseProgressDialogs {
    protected Activity context;
    private String title;
    private String message;
    /**
     * Set only by setIcon and read while the dialog is built, so setIcon must be called before
     * show to take effect.
     */
    private boolean icon;
    /**
     * Assigned only in setDialog, so setMax, setProgress, dismiss, cancel and isShowing expect
     * show to have run first.
     */
    protected ProgressDialog progressDialog;
    protected String loadUrl;

    public BaseProgressDialogs(Activity activity, String title, String message) {
        this.context = activity;
        this.title = title;
        this.message = message;
        this.icon = false;
    }

    protected void setDialog() {
        if (context.isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        if (icon) {
            progressDialog.setIcon(R.drawable.icon_push);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // An empty title or message leaves that part of the dialog unset.
        if (!title.isEmpty()) {
        	progressDialog.setTitle(title);
        }
        if (!message.isEmpty()) {
        	progressDialog.setMessage(message);	
        }
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
    }

    public void show() {
        if (context.isFinishing()) {
            return;
        }
        setDialog();
        progressDialog.show();
    }

    public void setMax(int max) {
        if (context.isFinishing()) {
            return;
        }
        progressDialog.setMax(max);
    }

    public void setProgress(int progress) {
        if (context.isFinishing()) {
            return;
        }
        progressDialog.setProgress(progress);
    }

    public void setIcon() {
        this.icon = true;
    }

    public void dismiss() {
        if (context.isFinishing()) {
            return;
        }
        progressDialog.dismiss();
    }

    public void cancel() {
        if (context.isFinishing()) {
            return;
        }
        progressDialog.cancel();
    }

    public boolean isShowing() {
        if (context.isFinishing()) {
            return false;
        }
        return progressDialog.isShowing();
    }
}
