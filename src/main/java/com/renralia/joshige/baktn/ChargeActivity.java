/*
 * Runs one in-app billing step and reports it back through the charge helper and static fields on
 * WebviewActivity. On resume it shows a spinner, starts a 10-second timeout and sets up the
 * billing helper. When setup finishes it does one of three things: resumes an interrupted
 * purchase, starts a purchase, or consumes a saved purchase, chosen by the stored action. Each
 * ending writes its outcome through the charge helper (response code, action, purchase data,
 * signature, then saveData and saveSiteResultData) and finishes with RESULT_OK or RESULT_CANCELED.
 * onDestroy disposes the helper and cancels the timer.
 */
package com.renralia.joshige.baktn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.renralia.joshige.baktn.util.AnswersLog;
import com.renralia.joshige.baktn.util.IabHelper;
import com.renralia.joshige.baktn.util.IabPurchase;
import com.renralia.joshige.baktn.util.IabResult;
import com.renralia.joshige.baktn.util.JsgChargeHelper;
import com.renralia.joshige.baktn.util.JsgLogHelper;
import com.renralia.joshige.baktn.util.ResGetter;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ChargeActivity extends BaseActivity {

    /**
     * Of these codes, this class only references RESPONSE_RESULT_OK; BLANK (-1) lies outside the
     * 0..8 range of the rest.
     */
    public static final int RESPONSE_RESULT_BLANK                  	= -1;
    public static final int RESPONSE_RESULT_OK                     	= 0;
    public static final int RESPONSE_RESULT_USER_CANCELED          	= 1;
    public static final int RESPONSE_RESULT_SERVICE_UNAVAILABLE    	= 2;
    public static final int RESPONSE_RESULT_BILLING_UNAVAILABLE    	= 3;
    public static final int RESPONSE_RESULT_ITEM_UNAVAILABLE       	= 4;
    public static final int RESPONSE_RESULT_DEVELOPER_ERROR        	= 5;
    public static final int RESPONSE_RESULT_ERROR         			= 6;
    public static final int RESPONSE_RESULT_ITEM_ALREADY_OWNED     	= 7;
    public static final int RESPONSE_RESULT_ITEM_NOT_OWNED         	= 8;
    /**
     * Static, so it outlives this instance and other classes can read it; seeded from the saved
     * helper value in onCreate and replaced by the intent's RESPONSE_CODE in onActivityResult.
     */
    public static int responseCode;

    private Timer mTimer;
    private ProgressDialog dialog;
    private IabHelper mBillingHelper;
    /**
     * Becomes true in the setup callback; with mResponseFlag it keeps onResume from building a
     * second helper.
     */
    private boolean mSetUpFlag;
    /**
     * Becomes true once a purchase result arrives in onActivityResult.
     */
    private boolean mResponseFlag;
	/**
	 * Taken from the "isRestartIncompletePurchase" intent extra, false when absent; selects the
	 * resume-interrupted-purchase branch after setup.
	 */
	private boolean mIsRestartIncompletePurchase;

    private JsgChargeHelper mJoshigeChargeIf;
    private JsgLogHelper mJoshigeLogIf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        mSetUpFlag = false;
        mResponseFlag = false;

        mJoshigeChargeIf = new JsgChargeHelper(this, App.getEnvironmentHelper().getAppId(),
				getString(R.string.advertisement_flag), getString(R.string.advertisement_type));

        mJoshigeLogIf = new JsgLogHelper(this, App.getEnvironmentHelper().getJoshigeUrl(),
				App.getEnvironmentHelper().getAppId(),
				getString(R.string.advertisement_flag), getString(R.string.advertisement_type));
        
        // Starts from the response code the charge helper last saved, so other classes reading the
        // static see that value until a new result arrives.
        responseCode = mJoshigeChargeIf.getResponseCode();
		mIsRestartIncompletePurchase = getIntent().getBooleanExtra("isRestartIncompletePurchase", false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setup starts only while neither flag is set. A resume that happens after setup
        // completed, or after a purchase result, does not restart billing.
        if(!mSetUpFlag && !mResponseFlag){
            setupBilling();
        }

        // Cleared on every resume of this screen, whichever branch ran above.
        WebviewActivity.startNotify = false;
    }
    
    private void timerCancel(){
    	if(mTimer != null){
    		mTimer.cancel();
    		mTimer = null;	
    	}
    }
    
    /**
     * Cancels any earlier timer first, so at most one timeout is pending; the task fires once
     * after 10000 ms unless the setup callback cancels it first.
     */
    private void timeSchedule(){
    	timerCancel();
    	mTimer = new Timer();
        // 10sec.
 		mTimer.schedule(new ChargeTimerTask(), 10000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the billing helper and stops any pending timeout, so the timeout task cannot
        // finish an activity that is already gone.
        tearDownBilling();
        timerCancel();
    }

    /**
     * The spinner and the timeout start before startSetup, so both cover the whole wait for the
     * setup callback.
     */
    private void setupBilling() {
        dialog = new ProgressDialog( this );
        dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        dialog.setMessage("処理中・・・");
        dialog.show();
        
        timeSchedule();
        
        mBillingHelper = new IabHelper(this);
        mBillingHelper.setHelperStepProgress("new IabHelper");
        // Debug logging is on only when the debug_flag resource is exactly "1".
        if (getString(R.string.debug_flag).equals("1")){
            mBillingHelper.enableDebugLogging(true);
        } else {
            mBillingHelper.enableDebugLogging(false);
        }
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    mBillingHelper.setHelperStepProgress("onIabSetupFinished");
                    // 10秒のタイムアウト用タイマーを止める
                    timerCancel();
                    // Marks setup done before branching, so a later onResume will not call
                    // setupBilling again.
                    mSetUpFlag = true;
                    dialog.cancel();
					// In restart mode the restart is logged in both branches, with the found id or
					// with the empty string when nothing was found.
					if (mIsRestartIncompletePurchase) {
						// 課金中に終了して(ctr-cとかで)、残っている課金があればそれを再開する。
						// まず残っている商品idを取得)
						String incompleteItemId = getIncompleteItem(mBillingHelper);
						// An empty id means none of the configured products is currently owned,
						// and the user gets a dialog instead of a purchase.
						if (!incompleteItemId.isEmpty()) {
							// あればそのProductIdを設定して購入フロー
							mJoshigeChargeIf.setProductId(incompleteItemId);
							startBuyFlow();
						} else {
							finishAfterShowDialogMessage("中断された購入がありません");
						}
						// 中断された課金の再開をログに記録
						AnswersLog.logPurchaseRestartIncomplete(incompleteItemId);
					} else {
						// 通常処理
						int action = mJoshigeChargeIf.getAction();
						// Action 1 starts a purchase and action 4 a consume. Any other value
						// finishes without calling setResult, so the caller gets the activity's
						// default RESULT_CANCELED.
						switch(action){
						case 1:
							startBuyFlow();
							break;
						case 4:
							startConsumeFlow();
							break;
						default:
								finish();
							break;
						}
					}
				}
			});
    }

    private void tearDownBilling() {
        if (mBillingHelper != null) mBillingHelper.dispose();
        mBillingHelper = null;
    }

    /**
     * If the product is already owned, it records the ownership and returns without opening the
     * store. Otherwise it either aborts a retry pass or logs the start and launches the purchase
     * flow.
     */
    protected void startBuyFlow() {
        // すでに購入状態にあったら購入データを保存して終了
        IabPurchase iabPurchase = mBillingHelper.checkPurchasedItem( mJoshigeChargeIf.getProductId() );
        // Owned-item path: the OK response code is saved only when the purchase data is non-empty.
        // The action-2 record with data and signature is saved either way, followed by RESULT_OK.
        if (iabPurchase != null) {
            if (!iabPurchase.getPurchaseData().equalsIgnoreCase("")) {
                mJoshigeChargeIf.setResponseCode(RESPONSE_RESULT_OK);
                mJoshigeChargeIf.saveResponseData();
            }

            mJoshigeChargeIf.setAction(2);
            mJoshigeChargeIf.setItemType("inapp");
            mJoshigeChargeIf.setPurchaseDate(iabPurchase.getPurchaseData());
            mJoshigeChargeIf.setSignatureData(iabPurchase.getSignatureData());
            mJoshigeChargeIf.saveData();
            mJoshigeChargeIf.saveSiteResultData();
            setResult(RESULT_OK, null);
            finish();
            return;
        } else {        	
    		// 未決済のためのリトライ実施中であれば早期に完了させる
    		if(WebviewActivity.incompleteSettlementing){
    			// During a retry pass the cancel toast is shown only if a previous attempt set
    			// retryMessage and the saved response code is OK.
    			if(WebviewActivity.retryMessage && mJoshigeChargeIf.getResponseCode() == RESPONSE_RESULT_OK){
      				String message = "処理がキャンセルされました。";
      				
        			Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        			toast.setGravity(Gravity.CENTER,0,0);
        			toast.show();    					
    			}
				// A retry pass that finds nothing owned is closed here. The retry flag is cleared,
				// the request URL is emptied and action 0 is saved, so the same attempt is not
				// retried again.
				WebviewActivity.incompleteSettlementing = false;
				
				mJoshigeChargeIf.saveRequestUrl("");
	            mJoshigeChargeIf.setAction(0);
	            mJoshigeChargeIf.saveData();
	            mJoshigeChargeIf.saveSiteResultData();
	            setResult(RESULT_CANCELED, null);
	            finish();
	            return;
    		}else{
            	// 課金フロー履歴送信
            	mJoshigeLogIf.ChargeStartHistory();                    		
    		}        	
        } 
        
        // Set just before launching the store, so a later retry pass can show the cancel toast
        // above.
        WebviewActivity.retryMessage = true;
            
        mBillingHelper.startBuyFlow(this,
									mJoshigeChargeIf.getProductId(),
									"inapp",
									1,
									mPurchaseFinishedListener,
									mJoshigeChargeIf.getChargeInfoId() );
        
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// Only request code 1 is handled. Without result data the activity finishes with no result
    	// set and nothing saved.
    	if (1 == requestCode) {

    		if (data == null) {
    			//handle error
    			finish();
    			return;
    		}

    		// A missing RESPONSE_CODE extra is read as RESPONSE_RESULT_OK (0).
    		responseCode = data.getIntExtra("RESPONSE_CODE", RESPONSE_RESULT_OK);
    		mJoshigeChargeIf.setResponseCode(responseCode);
            mJoshigeChargeIf.saveResponseData();
            // The same code is copied to WebviewActivity for its error handling.
            WebviewActivity.chargeErrorReponseCode = responseCode;
            // Prevents onResume from starting billing setup again after the result has been
            // recorded.
            mResponseFlag = true;
            mJoshigeChargeIf.setAction(2);
            // The item type is read from an extra named "inapp"; null is stored if it is absent.
            mJoshigeChargeIf.setItemType(data.getStringExtra("inapp"));
            mJoshigeChargeIf.setPurchaseDate(data.getStringExtra("INAPP_PURCHASE_DATA"));
            mJoshigeChargeIf.setSignatureData(data.getStringExtra("INAPP_DATA_SIGNATURE"));
            mJoshigeChargeIf.saveData();
            mJoshigeChargeIf.saveSiteResultData();
            // RESULT_OK is returned whatever the response code was; the code itself travels only
            // through the saved response data.
            setResult(RESULT_OK, null);
            finish();
		}
	}

    /**
     * Returns at once when the helper has already been torn down in onDestroy.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
        = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabPurchase purchase, IabResult result) {
            	if(mBillingHelper == null){
            		return;
            	}
            	
                if (result.isFailure()) {
                    // あとでリトライさせる
                }
            }
        };

    /**
     * Rebuilds a purchase from the saved purchase data and signature, then consumes it. The
     * activity finishes in mConsumeFinishedListener, or at once with RESULT_CANCELED if the saved
     * JSON cannot be parsed.
     */
    protected void startConsumeFlow() {
        IabPurchase iabPurchase = null;
        try {
            iabPurchase = new IabPurchase("inapp",
										  mJoshigeChargeIf.getPurchaseDate(),
										  mJoshigeChargeIf.getSignatureData());
            iabPurchase.getItemId();
        } catch (JSONException e) {
            // Jsonの解析エラーなのでリトライに落とす
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }

        // Asynchronous; this method returns before consumption finishes, and the listener below
        // ends the activity.
        mBillingHelper.consumeAsync(iabPurchase, mConsumeFinishedListener);
    }

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
        new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(IabPurchase iabPurchase, IabResult result) {

                if (result.isFailure()) {
                    // あとでリトライさせる
                    setResult(RESULT_CANCELED, null);
                } else {
                    // Action 5 is saved only on success. On failure the stored action stays as it
                    // was and the caller gets RESULT_CANCELED.
                    mJoshigeChargeIf.setAction(5);
                    mJoshigeChargeIf.saveData();
            		mJoshigeChargeIf.saveSiteResultData();
                    setResult(RESULT_OK, null);
                }
                finish();
            }
        };
        
    /**
     * Runs on the Timer's background thread when billing setup has not answered within 10 seconds.
     * It logs the timeout and stores an error message ending in "(-" plus the charge info id plus
     * ")". It then resets state like the retry-cancel path (flag cleared, empty request URL,
     * action 0) and finishes with RESULT_CANCELED.
     */
    class ChargeTimerTask extends TimerTask {
    	@Override
        public void run() { 
    	    mJoshigeLogIf.StartHelperTimer();

    		// エラー内容とアクションを保存
            WebviewActivity.chargeErrorMessage = "エラーが発生しました。" + "(-" + mJoshigeChargeIf.getChargeInfoId() + ")";
            
            WebviewActivity.incompleteSettlementing = false;
            mJoshigeChargeIf.saveRequestUrl("");
            mJoshigeChargeIf.setAction(0);
            mJoshigeChargeIf.saveData();
            mJoshigeChargeIf.saveSiteResultData();
            setResult(RESULT_CANCELED, null);
            finish();

    	}    	
    }

	/**
	 * 途中で終了した処理や、キャンセルした課金が残っているかを確認して、まだ消費されていない課金を見つけかつそのidを返す
	 * @param helper IabHelperのインスタンス
	 * @return idを返却。無ければ空文字列が返却される
	 */
	private String getIncompleteItem(IabHelper helper) {

		// リソースから現在配信しているアイテム数を取得
		int maxProductNum = ResGetter.getInteger("product_quantity");

		// Checks resource ids product_id_1 through product_id_N, where N is product_quantity, and
		// returns the first owned one. If N is 0 or less the loop is skipped and "" is returned;
		// for example, with N = 3 and only product_id_2 owned, product_id_2's value is returned.
		for(int i=1; i<=maxProductNum; i++){
			String itemId = ResGetter.getStr("product_id_" + String.valueOf(i));
			IabPurchase iap = helper.checkPurchasedItem(itemId);
			if (iap != null) {
				//中断された課金を発見
				return itemId;
			}
		}

		return "";
	}


	/**
	 * The dialog cannot be cancelled, so the activity stays open until OK is pressed and then
	 * finishes with RESULT_OK.
	 */
	private void finishAfterShowDialogMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				setResult(RESULT_OK, null);
				finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

}
