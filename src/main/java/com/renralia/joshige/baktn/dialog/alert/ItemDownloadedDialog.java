/*
 * One-button notice that an item is already downloaded. OK hides the lock view, re-enables the
 * buttons, loads the top URL in the host activity, and then sets the button to its loading state.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.util.Preference;
import com.renralia.joshige.baktn.webviewif.ControlButton;
import com.renralia.joshige.baktn.webviewif.ControlUrl;
import com.renralia.joshige.baktn.webviewif.ControlView;

public class ItemDownloadedDialog extends BaseAlertDialogs {
	private String topUrl;

	public ItemDownloadedDialog(Activity activity) {
		super(activity,"",activity.getString(R.string.undownloaded_downloaded_message),activity.getString(R.string.ok),"");
		// Built the same way as in ErrorOccurredDialog: the start URL, "?", the app id parameter
		// name, then the app id.
		this.topUrl = Preference.getStartUrl() + "?"
		+ context.getString(R.string.jsg_access_param_app_id)
		+ App.getEnvironmentHelper().getAppId();
	}
	
 @Override
 protected void onClickPositiveButton() {
	 	((ControlView)context).hideLockView();
	 	// TODO 全てのWebviewActivity系クラスを継承するBaseWebViewActivityを作成する
	 	if(context instanceof ControlButton){
			((ControlButton)context).activeButton(true);
	 	}
		((ControlUrl)context).loadUrl(topUrl);
	 	// Runs after loadUrl. Both button calls are skipped when the activity lacks ControlButton,
	 	// but the ControlView and ControlUrl casts are unconditional.
	 	if(context instanceof ControlButton){
			((ControlButton)context).setLoadingButton();
	 	}
 }

}
