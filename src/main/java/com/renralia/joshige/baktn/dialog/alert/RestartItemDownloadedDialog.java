/*
 * One-button prompt to resume a purchase, showing the charge info id. OK hides the lock view,
 * re-enables buttons when possible, and restarts the charge flow.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.ChargeHelper;
import com.renralia.joshige.baktn.util.JsgChargeHelper;
import com.renralia.joshige.baktn.webviewif.ControlButton;
import com.renralia.joshige.baktn.webviewif.ControlView;

public class RestartItemDownloadedDialog extends BaseAlertDialogs {
	private ChargeHelper chargeIf;

	public RestartItemDownloadedDialog(Activity activity,ChargeHelper ci,JsgChargeHelper jci) {
		// jci is read only here for the id; there is no cancel path, so nothing else is stored
		// from it.
		super(activity,"",activity.getString(R.string.purchase_resume_message)+ jci.getChargeInfoId() +")",activity.getString(R.string.ok),"");
		this.chargeIf = ci;
	}
	
@Override
protected void onClickPositiveButton() {
	 ((ControlView)context).hideLockView();
		if(context instanceof ControlButton){
			((ControlButton)context).activeButton(true);
		}
		chargeIf.startJsgChargeFlow();
}

}
