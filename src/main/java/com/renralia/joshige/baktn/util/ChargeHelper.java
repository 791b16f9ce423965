/*
 * Runs the in-app purchase flow from a stored action code. startJsgChargeFlow loads the saved
 * charge data, then launches ChargeActivity, runs ChargeService, reposts the callback, or
 * finalizes and restores the page. checkRetryCharge and reStartComfirmDialog lead back into that
 * flow or into dialogs. The hosting Activity is cast to ControlUrl, ControlView and ControlButton,
 * so it must implement all three. The retry counters live on the instance, so calls on one helper
 * share them.
 */
package com.renralia.joshige.baktn.util;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.ChargeActivity;
import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.dialog.alert.ErrorOccurredDialog;
import com.renralia.joshige.baktn.dialog.alert.ItemDownloadedDialog;
import com.renralia.joshige.baktn.dialog.alert.RestartItemDownloadedDialog;
import com.renralia.joshige.baktn.service.ChargeService;
import com.renralia.joshige.baktn.webviewif.ControlButton;
import com.renralia.joshige.baktn.webviewif.ControlUrl;
import com.renralia.joshige.baktn.webviewif.ControlView;

/**
 * 決済処理の流れを判定取得し、各諸処理の繋ぎを行うクラス 内部ではGooglePlayと通信を行う
 */
public class ChargeHelper {
	private JsgChargeHelper mJoshigeChargeIf;
	private JsgCommonHelper mJoshigeCommonIf;
	/**
	 * Counts empty-signature results; only checkRetryCharge resets it.
	 */
	private int fiveTimeRetryCount;
	private int threeTimeRetryCount;
	private static final int SIGNATURE_RETRY_COUNT = 5;
	private static final int JSG_CHARGE_RESPONSE_COUNT = 3;
	private Activity context;

	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public ChargeHelper(Activity context) {
		fiveTimeRetryCount = 0;
		threeTimeRetryCount = 0;
		this.context = context;
		mJoshigeChargeIf = new JsgChargeHelper(context, App
				.getEnvironmentHelper().getAppId(), context
				.getString(R.string.advertisement_flag), context
				.getString(R.string.advertisement_type));
		
		mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
	}

	/**
	 * 決済処理の流れを判定し、次の決済処理を行う
	 */
	public void startJsgChargeFlow() {
		
		// With action 3 the in-memory charge data is kept rather than reloaded before the response
		// and site results are read.
		if (3 != mJoshigeChargeIf.getAction()) {
			mJoshigeChargeIf.loadData();
		}

		mJoshigeChargeIf.loadResponseData();
		
		mJoshigeChargeIf.loadSiteResultData();
		
		switch (mJoshigeChargeIf.getAction()) {
		case 1:
			startChargeActivity();
			break;
		case 3:
			new ChargeService(mJoshigeChargeIf, this).execute();
			break;
		case 2:
			// A zero response code with an empty signature counts as a missing signature. The
			// sixth such result (count 6 > 5) gives up and restores the page and buttons; earlier
			// ones relaunch ChargeActivity.
			if((0 == mJoshigeChargeIf.getResponseCode() && mJoshigeChargeIf.getSignatureData().equals("")))
			{
				fiveTimeRetryCount++;
				if(SIGNATURE_RETRY_COUNT < fiveTimeRetryCount){
						if(!mJoshigeChargeIf.getSiteCallBackUrl().equals("")){
							((ControlUrl)context).loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
						} else {
							((ControlUrl)context).reload();
						}
						((ControlView)context).hideLockView();
						((ControlButton)context).activeButton(true);
				} else{
					startChargeActivity();
				}
			} else {
				((ControlView)context).showLockView();
				((ControlButton)context).nonActiveButton(false);
				// With error status 1 the callback is posted again for counts 1 to 3. On the
				// fourth such result the page is restored and the stored charge state is cleared.
				if(1 == mJoshigeChargeIf.getErrorStatus()){
					threeTimeRetryCount++;
					// joshigeCallBack retry
					if(JSG_CHARGE_RESPONSE_COUNT >= threeTimeRetryCount){
						mJoshigeChargeIf.setErrorStatus(0);
						((ControlUrl)context).postUrl(mJoshigeChargeIf.getCallBackUrl(), mJoshigeChargeIf.returnParamList().getBytes());
					} else {
						if(!mJoshigeChargeIf.getSiteCallBackUrl().equals("")){
							((ControlUrl)context).loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
						} else {
							((ControlUrl)context).reload();
						}
						((ControlView)context).hideLockView();
						((ControlButton)context).activeButton(true);
						// 3回以上リトライして失敗
						threeTimeRetryCount = 0;
						// Clears the shared incomplete flag and saves action 0, so the next pass
						// starts idle; the caller gets RESULT_CANCELED.
						WebviewActivity.incompleteSettlementing = false;
						mJoshigeChargeIf.saveRequestUrl("");
						mJoshigeChargeIf.setAction(0);
						mJoshigeChargeIf.saveData();
						mJoshigeChargeIf.saveSiteResultData();
						context.setResult(Activity.RESULT_CANCELED,null);
					}
				} else {
					// executeCallBack
					mJoshigeChargeIf.setErrorStatus(0);
					((ControlUrl)context).postUrl(mJoshigeChargeIf.getCallBackUrl(), mJoshigeChargeIf.returnParamList().getBytes());
				}
			}
			break;
		case 4:
			startChargeActivity();
			break;
		case 5:
			// The request URL is cleared first. Then, when no incomplete settlement is pending,
			// the page reloads or the lock is released, depending on whether an error message is
			// set.
			mJoshigeChargeIf.saveRequestUrl("");

			if(!WebviewActivity.incompleteSettlementing){
				if(WebviewActivity.chargeErrorMessage.equals("")){
					if(!mJoshigeChargeIf.getSiteCallBackUrl().equals("")){
						((ControlUrl)context).loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
					} else {
						((ControlUrl)context).reload();
					}
				} else {
					((ControlView)context).hideLockView();
					((ControlButton)context).activeButton(true);
				}
			}
			mJoshigeChargeIf.setAction(0);
			mJoshigeChargeIf.saveData();
			mJoshigeChargeIf.saveSiteResultData();
			
			// For an incomplete settlement with no request URL left and response code 0, the
			// downloaded-item dialog shows unless an error message is pending.
			if(WebviewActivity.incompleteSettlementing && mJoshigeChargeIf.loadRequestUrl().equals("")){
				if(0 == mJoshigeChargeIf.getResponseCode()){
					if(!WebviewActivity.chargeErrorMessage.equals("")){
						((ControlView)context).hideLockView();
						((ControlButton)context).activeButton(true);
					}else{
						new ItemDownloadedDialog(context).show();
					}
				}
				WebviewActivity.incompleteSettlementing = false;
			}
		}
	}

	/**
	 * ChargeActivity の取得処理の繋ぎ
	 */
	private void startChargeActivity() {
		
		Intent intent = new Intent(context, ChargeActivity.class);
		// The current action is passed as the request code and comes back in onActivityResult.
		context.startActivityForResult(intent, mJoshigeChargeIf.getAction());
	}

	/**
	 * 再度ChargeActivity を起動するための処理
	 */
	public void restartChargeActivity() {
		Intent intent = new Intent(context, ChargeActivity.class);
		// Request code 1 plus this extra marks a restart. The SNS id and callback URL are reset
		// from the saved start data after the launch is requested.
		intent.putExtra("isRestartIncompletePurchase", true);
		context.startActivityForResult(intent, 1);
		String joshigeUrl = App.getEnvironmentHelper().getJoshigeUrl();
		Preference.loadAppStartData(mJoshigeCommonIf);
		mJoshigeChargeIf.setDefaultSnsIdAndCallBackUrl(mJoshigeCommonIf.getAppSnsId(), joshigeUrl);
	}

	/**
	 * CallBackUrlのHost名変更により、非同期でのリトライ処理を取得
	 * @param joshigeUrl
	 * @param isRetry
	 */
	public void checkRetryCharge(String joshigeUrl, boolean isRetry) {
		
		fiveTimeRetryCount = 0;
		
		// A result of 1 resumes the flow, 2 shows the error dialog and 3 the restart dialog; other
		// values do nothing.
		switch (mJoshigeChargeIf.handlingJsgUrl(joshigeUrl)) {
		case 1:
			if(isRetry){
				WebviewActivity.retryProcess = true;
			}
			startJsgChargeFlow();
			break;
		case 2:
			errorComfirmDialog();
			break;
		case 3:
			reStartComfirmDialog();
			break;
		}
	}

	/**
	 * JSGで定義されたHost名が正しい場合のDialog表示とリトライ処理
	 */
	public void reStartComfirmDialog() {
		
		// The restart dialog appears only when retryMessage is set and the response code is 0;
		// otherwise the flow resumes directly.
		if (WebviewActivity.retryMessage) {
			if (0 == mJoshigeChargeIf.getResponseCode()) {
				new RestartItemDownloadedDialog(context, this,
						mJoshigeChargeIf).show();
			} else {
				startJsgChargeFlow();
			}
		} else {
			startJsgChargeFlow();
		}
	}

	/**
	 * Urlで定義されている導線が規約にそぐわない場合、Errorメッセージを表示させる
	 */
	public void errorComfirmDialog(){
		new ErrorOccurredDialog(context, this, mJoshigeChargeIf).show();
	}
}
