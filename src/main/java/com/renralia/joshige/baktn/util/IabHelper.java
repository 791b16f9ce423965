/*
 * Binds to the Google Play billing service and wraps its v3 calls. startSetup must succeed before
 * the other calls do any work. checkPurchasedItem, startBuyFlow and consumeAsync all bail out
 * while mSetupDone is false or mService is null. Results come back as IabResult values: Play's
 * response codes are passed through unchanged, and this class's own failures use negative codes.
 * dispose unbinds the service and marks the helper so a late connection callback is ignored. The
 * step-progress string is static, so every instance reads and writes the same value.
 */
package com.renralia.joshige.baktn.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Google Play 課金サービス (In-app Billing v3) とのやり取り
 * 購入データの署名は端末では検証しない (公開鍵を持たない)。署名はプラットフォームサーバーが検証する。
 */
public class IabHelper {
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes are negative, keeping them apart from Play's codes of 0 and up;
	 * IabResult treats any non-zero code as failure.
	 */
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_NOT_SET_UP = -1008;
	private static final String TAG = "IabHelper";

	// 進捗は ChargeActivity のヘルパーと JsgLogHelper のヘルパーで共有する (タイムアウト時にログ送信)
	private static String sHelperStepProgress = "";

	private final Context mContext;
	private boolean mDebugLog = false;
	/**
	 * True only after isBillingSupported answered RESULT_OK; dispose clears it again.
	 */
	private boolean mSetupDone = false;
	/**
	 * Set by dispose and never reset; once true, onServiceConnected returns without calling the
	 * setup listener.
	 */
	private boolean mDisposed = false;
	/**
	 * Null until connected, and null again after a disconnect or dispose; every billing call
	 * checks it before use.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabPurchase purchase, IabResult result);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(IabPurchase purchase, IabResult result);
	}

	public IabHelper(Context context) {
		// The application context is kept so binding and unbinding do not depend on the caller's
		// activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Any instance writes the one static field, so every other instance reads this value.
	 */
	public void setHelperStepProgress(String step) {
		sHelperStepProgress = step;
	}

	public String getHelperStepProgress() {
		return sHelperStepProgress;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * 課金サービスに接続し、接続できたか失敗したら listener に返す
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is dropped, and the listener is never
				// called.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				if (mService == null) {
					result = new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
				} else {
					try {
						// Setup counts as done only on RESULT_OK. Any other code is passed
						// through, e.g. 3 gives a failing result with the message "Billing v3 not
						// supported (response: 3)".
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						mSetupDone = response == RESULT_OK;
						result = new IabResult(response, mSetupDone ? "Setup successful" : "Billing v3 not supported");
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up");
					}
				}
				logDebug("setup: " + result.getMessage());
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the service reference is dropped, and mSetupDone stays as it was. Billing
				// calls see the null service and return early until onServiceConnected runs again
				// and recomputes setup.
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricts the bind to the Play Store package.
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, no connection callback will come. The failure is
		// reported here instead, and the connection is cleared so dispose has nothing to unbind.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}

	/**
	 * 所有中 (未消費) の購入を返す。無いか取得できなければ null
	 */
	public IabPurchase checkPurchasedItem(String productId) {
		// Not set up, or disconnected, gives null, which is the same result as an item that is not
		// owned.
		if (!mSetupDone || mService == null) return null;
		try {
			String continueToken = null;
			// Pages through owned purchases. Each Bundle may carry a continuation token, and the
			// loop asks again with it until the token is null or empty.
			do {
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				// Any page whose code is not OK ends the search with null, even if earlier pages
				// were read.
				if (owned.getInt("RESPONSE_CODE") != RESULT_OK) return null;
				ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The three lists are read in parallel: index i in each one describes the same
				// purchase.
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).equals(productId)) {
						// The first matching product wins. A JSONException from parsing its data
						// is caught below and yields null.
						return new IabPurchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
					}
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			logDebug("getPurchases: " + e);
		} catch (JSONException e) {
			logDebug("getPurchases: " + e);
		}
		return null;
	}

	/**
	 * 購入画面を act から requestCode で開く。結果は act の onActivityResult に届く
	 * 開けなかった時だけ listener に失敗を返す
	 */
	public void startBuyFlow(Activity act, String sku, String itemType, int requestCode,
							 OnIabPurchaseFinishedListener listener, String extraData) {
		// Every listener call in this method happens synchronously on the caller's thread.
		if (!mSetupDone || mService == null) {
			listener.onIabPurchaseFinished(null, new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up"));
			return;
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != RESULT_OK) {
				listener.onIabPurchaseFinished(null, new IabResult(response, "Unable to buy item"));
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(null, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"));
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(null, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while starting purchase flow"));
		}
	}

	/**
	 * 購入を消費し、結果をメインスレッドで listener に返す
	 */
	public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener) {
		// The consume call itself runs on the calling thread; only the listener callback is moved
		// to the main thread.
		IabResult consumeResult;
		if (!mSetupDone || mService == null) {
			consumeResult = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up");
		} else {
			try {
				// Play consumes the token parsed into IabPurchase, and the service's response code
				// alone decides the result.
				int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
				consumeResult = new IabResult(response, response == RESULT_OK ? "Successful consume" : "Error consuming");
			} catch (RemoteException e) {
				consumeResult = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming");
			}
		}
		final IabResult result = consumeResult;
		// Posting means the listener always runs after consumeAsync has returned, even when it is
		// called from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void dispose() {
		// Set first so a connection callback arriving during or after disposal is ignored.
		mDisposed = true;
		mSetupDone = false;
		if (mServiceConn != null) {
			// unbindService throws IllegalArgumentException for a connection that is not
			// registered; the exception is logged and disposal continues.
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				logDebug("unbind: " + e);
			}
		}
		// Cleared even when unbinding failed, so a second dispose skips the unbind.
		mServiceConn = null;
		mService = null;
	}

	private void logDebug(String msg) {
		// Logs only after enableDebugLogging(true).
		if (mDebugLog) Log.d(TAG, msg);
	}
}
