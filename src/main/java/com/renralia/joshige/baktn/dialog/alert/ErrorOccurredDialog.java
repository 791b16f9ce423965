/*
 * Retry-or-cancel prompt for a failed charge, showing the charge info id. Retry hides the lock
 * view and restarts the charge flow. Cancel hides the lock view, navigates back, and clears the
 * saved request URL. The host activity must implement ControlView, and the cancel path also
 * requires ControlButton and ControlUrl.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.ChargeHelper;
import com.renralia.joshige.baktn.util.JsgChargeHelper;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.joshige.baktn.webviewif.ControlButton;
import com.renralia.joshige.baktn.webviewif.ControlUrl;
import com.renralia.joshige.baktn.webviewif.ControlView;

public class ErrorOccurredDialog extends BaseAlertDialogs {
	private JsgChargeHelper mJoshiChargeIf;
	private ChargeHelper chargeIf;
	private String topUrl;
	
	public ErrorOccurredDialog(Activity activity,ChargeHelper ci,JsgChargeHelper jci) {
		// The message is the resource text, then the charge info id, then ")".
		super(activity,"",activity.getString(R.string.error_occurred) + jci.getChargeInfoId() +")" 
				,activity.getString(R.string.retry),activity.getString(R.string.cancel));
		mJoshiChargeIf = jci;
		// Reads the inherited context, which super() has already set. For example, start URL S,
		// parameter resource P and app id A give "S?PA".
		this.topUrl = Preference.getStartUrl() + "?"
			+ context.getString(R.string.jsg_access_param_app_id)
			+ App.getEnvironmentHelper().getAppId();
		chargeIf =ci;
	}
	
	@Override
	protected void onClickPositiveButton() {
		((ControlView)context).hideLockView();
		// Retry re-enables buttons only when the activity implements ControlButton.
		if(context instanceof ControlButton){
			((ControlButton)context).activeButton(true);
		}
		chargeIf.startJsgChargeFlow(); /// うまくうまるか不明
	}
	@Override
	protected void onClickNegativeButton() {
		((ControlView)context).hideLockView();
		((ControlButton)context).activeButton(true);
		// Cancel goes to the saved site callback URL when it is non-empty, otherwise to the top
		// URL. Saving "" afterwards drops the stored request URL.
		if (!mJoshiChargeIf.getSiteCallBackUrl().equals("")){
			((ControlUrl)context).loadUrl(mJoshiChargeIf.getSiteCallBackUrl());
		}else{
			((ControlUrl)context).loadUrl(topUrl);
		}
		mJoshiChargeIf.saveRequestUrl("");
	}

}
