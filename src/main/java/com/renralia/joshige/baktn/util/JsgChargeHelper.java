/*
 * Runs a charge flow for a WebView as a stage machine whose state lives in the app's charge
 * SharedPreferences file. handlingJsgUrl takes three kinds of intercepted URLs: the request URL
 * starts a charge, the notify URL records the site's answer, and the error URL reports a failed
 * request. chargeNotice handles the site's completion data. returnParamList and
 * returnSiteParamList build the payloads sent back. Each entry point first checks the stored
 * action; if the stage is not the one it expects, it reloads the fields from preferences and
 * returns a restart code instead of going on. Fields mirror preference keys, so a new instance
 * picks up a charge another instance left mid-way.
 */
package com.renralia.joshige.baktn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.renralia.joshige.baktn.R;
import com.renralia.joshige.baktn.WebviewActivity;
import com.renralia.joshige.baktn.adv.AdvHelper;
import com.renralia.joshige.baktn.delegate.ItemInfoDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor reloads the persisted stage, so instances made one after another share one
 * charge; the app id and the two advertisement values stay in memory only and are never written to
 * preferences.
 */
public class JsgChargeHelper {
	/** JSGに渡す処理結果 */
	public static final int JSG_RESULT_SUCCESS = 1;				//成功
	/**
	 * Matched against the site's "result" value in checkNoticeErrorParam. Any other value,
	 * including the 0 left when no result is stored, is rejected there as a parameter error.
	 */
	public static final int JSG_RESULT_CANCEL = 2;				//キャンセル
	public static final int JSG_RESULT_ERROR_SIGNATURE = 3;		//renPhoneAPIのエラー
	public static final int JSG_RESULT_ERROR_SYSTEM = 4;		//ストアのエラー
	public static final int JSG_RESULT_HAVING_ITEM = 5;			//アイテムを持っている
	
	/** 決済結果 */
	public static final int JSG_SETTLEMENT_COMPLETE = 0;		//完了
	/**
	 * returnParamList derives these from the stored response code: 0 gives 0, 1 gives 1, and any
	 * other code gives 2, with that code forwarded.
	 */
	public static final int JSG_SETTLEMENT_CANCEL = 1;			//キャンセル
	public static final int JSG_SETTLEMENT_ERROR_APP = 2;		//アプリとして消化不可
	
	/** Actionの種類 */
	public static final int ACTION_CHARGE_WAIT = 0;					//サイトからの呼び出し待ち状態
	/**
	 * Stored under "Action". In this class a complete request moves from 0 to 1. A request missing
	 * values goes straight to 2. The notify URL moves 2 to 3. chargeNotice moves 3 to 4 or 5. The
	 * error URL sets 2, or 5 when its status is 2.
	 */
	public static final int ACTION_CHARGE_REQUEST = 1;				//Actionのチャージリクエスト
	public static final int ACTION_CHARGE_JSG_RESPONSE = 2;			//JSGからのチャージレスポンス
	public static final int ACTION_CHARGE_SITE_RESPONSE = 3;		//サイトへのチャージレスポンス
	public static final int ACTION_CHARGE_NOTICE = 4;				//サイトからのチャージ完了通知
	public static final int ACTION_CHARGE_COMPLETE = 5;				//サイトのチャージ完了処理
	
	/** JSGに渡す読み飛ばすURL */
	public static final String JSG_URL_CHARGE_REQUEST = "http://joshige/chargeRequest?send_data=";
	/**
	 * Matched by prefix with startsWith; the first two end in "send_data=", so the encoded payload
	 * follows directly, while the error URL carries a query string read by splitErrorUrlParam.
	 */
	public static final String JSG_URL_CHARGE_RESPONSE = "http://joshige/chargeCompNotify?send_data=";
	public static final String JSG_URL_CHARGE_RESPONSE_ERROR = "http://joshige/charge/chargeResponseError";
	
	/** デフォルトのコールバックURLに付けるパス */
	private static final String CALLBACK_CHARGE_RESPONSE = "charge/chargeResponse";
	
	/** JSGから受け取るURLのパラメータ */
	public static final String JSG_PARAM_SNS_ID = "sns_id:";
	/**
	 * Each prefix ends in a colon because splitUrlParam strips braces and quotes from the decoded
	 * JSON; for example {"sns_id":"7"} becomes sns_id:7.
	 */
	public static final String JSG_PARAM_CHARGE_INFO_ID = "u_charge_info_id:";
	public static final String JSG_PARAM_PRODUCT_ID = "product_id:";
	public static final String JSG_PARAM_CALL_BACK = "call_back:";
	
	/** サイトへのレスポンスJSONの送信パラメタ名 */
	public static final String RESPONSE_PARAM_CHARGE_INFO_ID = "u_charge_info_id";
	/**
	 * Keys of the JSON built by returnParamList and returnSiteParamList; only callback type 2 is
	 * used in this class.
	 */
	public static final String RESPONSE_PARAM_STATUS = "status";
	public static final String RESPONSE_PARAM_SIGNATURE = "signature_data";
	public static final String RESPONSE_PARAM_PURCHASE = "signed_data";
	public static final String RESPONSE_PARAM_PLAY_STORE_ERROR_CODE = "play_store_error_code";
	public static final String RESPONSE_PARAM_APP_ID = "app_id";
	public static final String RESPONSE_PARAM_SNS_ID = "sns_id";
	public static final String RESPONSE_PARAM_SETTLEMENT_STATUS = "settlement_status";
	public static final String RESPONSE_PARAM_CALLBACK_TYPE = "call_back_type";
	public static final int JSG_CALLBACK_TYPE_TO_SITE = 1;
	public static final int JSG_CALLBACK_TYPE_TO_APP = 2;
	
	/** サイトから受け取るJSONのパラメタ名 */
	public static final String RESPONSE_PARAM_NEXT_GET_URL = "next_get_url";
	/**
	 * Read, together with status, settlement_status and sns_id, from the notify URL's JSON in
	 * handlingJsgUrl.
	 */
	public static final String RESPONSE_PARAM_SETTLEMENT_ID = "settlement_id";
	
	/** JSGへ渡すURLのパラメタ名 */
	public static final String RESPONSE_ERROR_PARAM_STATUS = "status=";
	/**
	 * These prefixes include the '=' so the text after the prefix is the bare value.
	 */
	public static final String RESPONSE_ERROR_PARAM_CHARGE_INFO_ID = "u_charge_info_id=";
	
	/** 購入完了通知処理結果 */
	public static final int JSG_HANDLING_SUCCESS = 1;			//処理成功
	/**
	 * Returned by handlingJsgUrl and chargeNotice; restart is also the answer whenever the stored
	 * action is not the stage the call expects.
	 */
	public static final int JSG_HANDLING_ERROR = 2;				//不正なJSONデータでエラー
	public static final int JSG_HANDLING_RESTART = 3;			//既に処理実行中
	
	/** sitePoint用 */
	public static final String SITE_PARAM_CALL_BACK = "call_back=";
	public static final String SITE_PARAM_RESULT = "result=";
	
	/** レスポンスエラーコード */
	public static final int JSG_RES_ERR_STATUS_ERR_PARAM = 1;			//パラメタが異常
	/**
	 * Only status 2 ends the charge as complete; any other status, including 0 when absent,
	 * returns the flow to the JSG response stage.
	 */
	public static final int JSG_RES_ERR_STATUS_INCORRECT_PARAM = 2;		//決済情報IDが存在しない
	
	/** サイトへ送信するURL保存用変数 */
	Context mContext;
	/**
	 * Persisted as "Url"; the sns id, charge info id, product id and callback below are not stored
	 * themselves but rebuilt by splitUrlParam each time loadData runs.
	 */
	private String mUrl = "";
	private String mChargeInfoId = "";
	private String mSnsId = "";
	private String mProductId = "";
	private String mCallBackUrl = "";
	/**
	 * The site's decoded call_back value, stored with mResult under "CallBackUrl" and "Result" by
	 * saveSiteResultData.
	 */
	private String mSiteCallBackUrl = "";
	private int mResult = 0;
	private int mSettlementStatus = 0;
	/**
	 * These five come from the notify URL and are stored under the "SiteResponse…" keys.
	 */
	private String mResponseStatus = "";
	private String mResponseSettlementStatus = "";
	private String mResponseSettlemtId = "";
	private String mResponseSnsId = "";
	private String mResponseNextUrl = "";
	/**
	 * Persisted only through saveResponseData under "ResponseCode".
	 */
	private int mResponseCode = 0;
	
	private int mErrorStatus = 0;							//エラー時のサイトへのstatus用
	private String mErrorChargeInfoId = "";					//エラー時のサイトへのchargeInfo用
	
	private int mAction = 0;
	private String mItemType = "";							//処理対象のアイテム種類（ストア）
	private String mPurchaseData = "";
	/**
	 * Static, so every instance in the process shares it; init and loadData on any instance clear
	 * or overwrite it for all of them.
	 */
	public static String mSignatureData = "";
	
	private String appId = "";
	private String advertisementFlag = "";
	private String advertisementType = "";
	
	/**
	 * Fallbacks used by getSnsId and getCallBackUrl when the request URL has no value.
	 */
	private String mDefaultSnsId = "";
	private String mDefaultCallBackUrl = "";
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public JsgChargeHelper(Context context, String app_id, String flag, String type) {
		mContext = context;
		// Restores the stage, request data, site result and response code before the caller uses
		// the instance.
		loadData();
		loadSiteResultData();
		loadResponseData();
		appId = app_id;
		advertisementFlag = flag;
		advertisementType = type;
	}
	
	/**
	 * JSG用URL確認
	 * @param url
	 * @return JSG用URLの場合true
	 */
	public boolean checkJsgUrl(String url) {
        // Prefix match only and case-sensitive; any other URL returns false.
        if (url.startsWith(JSG_URL_CHARGE_REQUEST)) {
			return true;
		} else if (url.startsWith(JSG_URL_CHARGE_RESPONSE)) {
			return true;
		} else if (url.startsWith(JSG_URL_CHARGE_RESPONSE_ERROR)) {
			return true;
		}
		return false;
	}
	
	/**
	 * JSGから渡されるurlの読み飛ばし＆保存処理
	 * @return 1 : 成功  3 : 既に処理実行中
	 */
	public int handlingJsgUrl(String url) {
        
        
        if (url.startsWith(JSG_URL_CHARGE_REQUEST)) {
        	
			// The raw URL is saved under "RequestUrl" before the stage check, so a request
			// rejected as a restart still replaces the stored request URL.
			saveRequestUrl(url);
			// A new charge is accepted only while waiting; in any other stage the fields are
			// refreshed from preferences and the stored stage is left as it was.
			if (getAction() != ACTION_CHARGE_WAIT) {
				loadData();
				loadSiteResultData();
				return JSG_HANDLING_RESTART;
			}
			// Clears the previous charge, including the shared signature, before the new URL is
			// parsed.
			init();
			mUrl = url;
			splitUrlParam();
			// If the sns id, charge info id, product id or callback is missing after defaults
			// apply, the flow skips to the JSG response stage so returnParamList can report it.
			if (checkErrorParam()) {
				setAction(ACTION_CHARGE_JSG_RESPONSE);
			}else {
				setAction(ACTION_CHARGE_REQUEST);
			}
			// init reset mResult and the site callback to 0 and "", so this write also erases the
			// previous site result.
			saveData();
			saveSiteResultData();
        }else if (url.startsWith(JSG_URL_CHARGE_RESPONSE)) {
        	//JSGのエラーチェック(getActionが2以外の場合エラー)
			if (ACTION_CHARGE_JSG_RESPONSE != getAction()) {
				loadData();
				loadSiteResultData();
				return JSG_HANDLING_RESTART;
			}
			JsgCommonHelper helper = new JsgCommonHelper(mContext);
			// The text after the prefix is URL-decoded and read as JSON; for example
			// send_data=%7B%22status%22%3A%221%22%7D yields status "1".
			String json = url.replace(JSG_URL_CHARGE_RESPONSE, "");
			try {
				json = URLDecoder.decode(json, "UTF-8");
			} catch (UnsupportedEncodingException e1){
			}
			mResponseStatus = helper.get_json_parameter(json, RESPONSE_PARAM_STATUS);
			mResponseSettlementStatus = helper.get_json_parameter(json, RESPONSE_PARAM_SETTLEMENT_STATUS);
			mResponseSettlemtId = helper.get_json_parameter(json, RESPONSE_PARAM_SETTLEMENT_ID);
			mResponseSnsId = helper.get_json_parameter(json, RESPONSE_PARAM_SNS_ID);
			mResponseNextUrl = helper.get_json_parameter(json, RESPONSE_PARAM_NEXT_GET_URL);
			// Only the site response values are written here; the new stage stays in memory until
			// a later saveData.
			saveSiteResponseData();
			setAction(ACTION_CHARGE_SITE_RESPONSE);
        }else if (url.startsWith(JSG_URL_CHARGE_RESPONSE_ERROR)) {
        	// Unlike the other branches this one has no stage check; it reloads the persisted
        	// request first, then applies the error parameters on top.
        	loadData();
			loadSiteResultData();
        	splitErrorUrlParam(url);
        	if (JSG_RES_ERR_STATUS_INCORRECT_PARAM == mErrorStatus) {
        		setAction(ACTION_CHARGE_COMPLETE);
        	}else {
        		setAction(ACTION_CHARGE_JSG_RESPONSE);
        	}
        	// Clearing "RequestUrl" marks that no request is pending.
        	saveRequestUrl("");
        	saveData();
        	saveSiteResultData();
        	return JSG_HANDLING_SUCCESS;
        }
		
		// A URL matching none of the prefixes also gets success, with no state change.
		return JSG_HANDLING_SUCCESS;
	}
	
	/**
	 * サイトから渡される"charge-notice"のデータで処理を行う
	 * @param data
	 * @return 1 : 処理成功 (WebViewのreload)  2 : 引数エラー (charge/miss)  3 : サイトの消化エラー（何もしない）
	 */
	public int chargeNotice(String data) {
		//サイトのエラーチェック(getActionが3以外の場合エラー)
		if (ACTION_CHARGE_SITE_RESPONSE != getAction()) {
			// Called outside the site response stage: refresh from preferences and report a
			// restart without reading data.
			loadData();
			loadSiteResultData();
			return JSG_HANDLING_RESTART;
		}
		
    	// checkNoticeErrorParam stores the site's result and callback before validating. On error
    	// the site response and main data are reloaded, so in-memory edits are dropped and the
    	// stage stays at 3.
    	if (checkNoticeErrorParam(data)) {				
    		loadSiteResponseData();
    		loadData();
			return JSG_HANDLING_ERROR;
		}else if (JSG_RESULT_SUCCESS == getResult() || JSG_RESULT_HAVING_ITEM == getResult()) {
			setAction(ACTION_CHARGE_NOTICE);
			try{
				// The product id is put in a final list so the delegate can still read it; it
				// comes from the request URL that loadData re-parsed.
				final ArrayList<String> requestId = new ArrayList<String>();
				requestId.add(mProductId);
				
				ItemInfoDelegate delegate = new ItemInfoDelegate() {
					@Override
					public void onLoaded(ItemInfo info) {
						new AdvHelper(requestId.get(0), info).registerPurchase();
					}
					@Override
					public void onError() {
						new AdvHelper(requestId.get(0), new ItemInfo()).registerPurchase();
					}
				};
				
				// The purchase is registered from the delegate whichever way the item lookup ends,
				// with an empty ItemInfo on error.
				new ItemInfoService(requestId).load(delegate);
			}catch(Exception e){}
		}else if (JSG_RESULT_ERROR_SIGNATURE == getResult() || JSG_RESULT_CANCEL == getResult()) {		
			// A cancel or signature error finishes the charge and clears the stored request URL.
			setAction(ACTION_CHARGE_COMPLETE);
			saveRequestUrl("");
		}else if(WebviewActivity.incompleteSettlementing)
		{
			WebviewActivity.incompleteSettlementing = false;
			setAction(ACTION_CHARGE_WAIT);
		}else if(WebviewActivity.retryProcess)
		{
			WebviewActivity.retryProcess = false;
			WebviewActivity.retryMessage = false;
			return JSG_HANDLING_RESTART;
		}else {
			setAction(ACTION_CHARGE_COMPLETE);
			saveRequestUrl("");
		}
		// Persists the new stage together with the result and callback read from the site.
		saveData();
		saveSiteResultData();
		return JSG_HANDLING_SUCCESS;
	}
	
	/**
	 * Resets only the per-charge fields; site response values, response code, defaults and app id
	 * keep their values.
	 */
	private void init() {
		mUrl = "";
		mChargeInfoId = "";
		mSnsId = "";
		mProductId = "";
		mCallBackUrl = "";
		mSiteCallBackUrl = "";
		mResult = 0;
		mAction = 0;
		mItemType = "";
		mPurchaseData = "";
		mSignatureData = "";
		mSettlementStatus = 0;
		mErrorStatus = 0;
		mErrorChargeInfoId = "";
	}
	
	private void siteResponseInit() {
		mResponseStatus = "";
		mResponseSettlementStatus = "";
		mResponseSettlemtId = "";
		mResponseSnsId = "";
		mResponseNextUrl = "";
	}
	
	/**
	 * 受け取ったURLのパラメータ解除
	 */
	private void splitUrlParam() {
		// Everything after the first '=' is taken as Base64 JSON. For example
		// {"sns_id":"7","call_back":"a%2Fb"} becomes sns_id:7,call_back:a%2Fb, which gives mSnsId
		// "7" and a callback of "a/b". Values holding commas, braces or quotes are cut or altered.
		// With no '=' nothing is set.
		if (-1 != mUrl.indexOf('=')) {
			int idx = mUrl.indexOf('=');
			String param = mUrl.substring(idx + 1);
			// Undoes the '+' to '_' swap that returnParamList applies, so the standard Base64
			// decoder sees its own alphabet.
			param = param.replace("_", "+");
			try{
				byte[] decoded = Base64.decode(param, Base64.NO_WRAP);
				// Decoded with the platform default charset; if Base64 decoding throws
				// IllegalArgumentException, the undecoded text is split as it is.
				param = new String(decoded);
				param = param.replace("{", "");
				param = param.replace("}", "");
				param = param.replaceAll("\"", "");
			}catch (IllegalArgumentException e){
				//base64でエラーの場合の処理
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (-1 != param.indexOf(',')) {
				String[] params = param.split(",");
				for (int i = 0; i < params.length; i ++) {
					if (params[i].startsWith(JSG_PARAM_SNS_ID)) {
						mSnsId = params[i].substring(JSG_PARAM_SNS_ID.length());
					}else if (params[i].startsWith(JSG_PARAM_CHARGE_INFO_ID)) {
						mChargeInfoId = params[i].substring(JSG_PARAM_CHARGE_INFO_ID.length());
					} else if (params[i].startsWith(JSG_PARAM_PRODUCT_ID)) {
						mProductId = params[i].substring(JSG_PARAM_PRODUCT_ID.length());
					} else if (params[i].startsWith(JSG_PARAM_CALL_BACK)) {
						try
    			        {
							mCallBackUrl = URLDecoder.decode(params[i].substring(JSG_PARAM_CALL_BACK.length()), "utf-8");
    			        }
    			        catch (UnsupportedEncodingException e)
    			        {
    			        }
					}
				}
			}else {
				if (param.startsWith(JSG_PARAM_SNS_ID)) {
					mSnsId = param.substring(JSG_PARAM_SNS_ID.length());
				}else if (param.startsWith(JSG_PARAM_CHARGE_INFO_ID)) {
					mChargeInfoId = param.substring(JSG_PARAM_CHARGE_INFO_ID.length());
				} else if (param.startsWith(JSG_PARAM_PRODUCT_ID)) {
					mProductId = param.substring(JSG_PARAM_PRODUCT_ID.length());
				} else if (param.startsWith(JSG_PARAM_CALL_BACK)) {
					// In the single-pair case the callback value is taken as it is, without URL
					// decoding.
					mCallBackUrl = param.substring(JSG_PARAM_CALL_BACK.length());
				}
			}
		}
	}
	
	private void splitErrorUrlParam(String url) {
		// Reads the query after '?'; for example ?status=2&u_charge_info_id=9 gives status 2 and
		// id "9". A status that is not numeric throws NumberFormatException out of handlingJsgUrl.
		if (-1 != url.indexOf('?')) {
			int idx = url.indexOf('?');
			String param = url.substring(idx + 1);
			if (-1 != param.indexOf('&')) {
				String[] params = param.split("&");
				for (int i = 0; i < params.length; i ++) {
					if (params[i].startsWith(RESPONSE_ERROR_PARAM_STATUS)) {
						mErrorStatus = Integer.parseInt(params[i].substring(RESPONSE_ERROR_PARAM_STATUS.length()));
					}else if (params[i].startsWith(RESPONSE_ERROR_PARAM_CHARGE_INFO_ID)) {
						mErrorChargeInfoId = params[i].substring(RESPONSE_ERROR_PARAM_CHARGE_INFO_ID.length());
					}
				}
			}else {
				if (param.startsWith(RESPONSE_ERROR_PARAM_STATUS)) {
					mErrorStatus = Integer.parseInt(param.substring(RESPONSE_ERROR_PARAM_STATUS.length()));
				}else if (param.startsWith(RESPONSE_ERROR_PARAM_CHARGE_INFO_ID)) {
					mErrorChargeInfoId = param.substring(RESPONSE_ERROR_PARAM_CHARGE_INFO_ID.length());
				}
			}
		}
	}
	
	/**
	 * URL内の必要パラメータの有無を確認
	 * @return エラーの場合true
	 */
	private boolean checkErrorParam() {
		// Checks apply only when mUrl is a request URL; the sns id and callback fall back to the
		// defaults, so their absence from the URL passes if defaults were set.
		if (mUrl.startsWith(JSG_URL_CHARGE_REQUEST)) {
			if (getSnsId().length() == 0) {
				return true;
			}else if (getChargeInfoId().length() == 0) {
				return true;
			} else if (getProductId().length() == 0) {
				return true;
			} else if (getCallBackUrl().length() == 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * サイトから渡されるデータの種類ごとの必要データの有無を確認
	 * @param data
	 * @return エラーの場合true
	 */
	private boolean checkNoticeErrorParam(String data) {
		// Reads "result" and "call_back" from the site JSON. An empty result keeps mResult as it
		// was loaded; a non-numeric one throws NumberFormatException.
		JsgCommonHelper helper = new JsgCommonHelper(mContext);
    	String result = helper.get_json_parameter(data, "result");
		mSiteCallBackUrl = helper.get_json_parameter(data, "call_back");
		if (!result.equals("")) {
			mResult = Integer.parseInt(result);
		}
		 
		try
        {
			mSiteCallBackUrl = URLDecoder.decode(mSiteCallBackUrl, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
		// Saved before validation, so the result and callback persist even when this returns true.
		saveSiteResultData();
		if (getSiteCallBackUrl().length() == 0) {
			return true;
		}
		// Success and having-item need both purchase data and signature, and cancel needs neither.
		// A signature error is rejected only when both are present, so result 3 with purchase data
		// but no signature passes. A system error and unknown codes are always rejected.
		switch (getResult()) {
		case JSG_RESULT_SUCCESS:
			if (getPurchaseDate().length() == 0) {
				return true;
			}
			if (getSignatureData().length() == 0) {
				return true;
			}
			break;		
		case JSG_RESULT_CANCEL:
			if (getPurchaseDate().length() != 0) {
				return true;
			}
			if (getSignatureData().length() != 0) {
				return true;
			}
			break;		
		case JSG_RESULT_ERROR_SIGNATURE:
			if (getPurchaseDate().length() != 0 && getSignatureData().length() != 0) {
				return true;
			}
			break;		
		case JSG_RESULT_ERROR_SYSTEM:
			return true;
		case JSG_RESULT_HAVING_ITEM:
			if (getPurchaseDate().length() == 0) {
				return true;
			}
			if (getSignatureData().length() == 0) {
				return true;
			}
			break;		
		default:
			return true;
		}
		return false;
	}
	
	/*
	 * 変数GET＆SET
	 */
	public String getUrl() {
		return mUrl;
	}
	public String getChargeInfoId() {
		return mChargeInfoId;
	}
	public String getSnsId() {
		// The URL value wins; an empty one falls back to the default from
		// setDefaultSnsIdAndCallBackUrl.
		if(!mSnsId.isEmpty()) return mSnsId;
		return mDefaultSnsId;
	}
	public String getProductId() {
		return mProductId;
	}
	public String getCallBackUrl() {
		if(!mCallBackUrl.isEmpty()) return mCallBackUrl;
		return mDefaultCallBackUrl;
	}
	public String getSiteCallBackUrl() {
		return mSiteCallBackUrl;
	}
	public int getResult() {
		return mResult;
	}
	public int getSettlementStatus() {
		return mSettlementStatus;
	}
	public int getAction() {
		return mAction;
	}
	public String getItemType() {
		return mItemType;
	}
	/**
	 * Returns the stored purchase data string, which returnParamList reads as JSON for
	 * developerPayload.
	 */
	public String getPurchaseDate() {
		return mPurchaseData;
	}
	public String getSignatureData() {
		return mSignatureData;
	}
	public int getErrorStatus(){
		return mErrorStatus;
	}
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public void setAction(int action) {
		mAction = action;
	}
	
	public void setItemType(String itemType) {
		mItemType = itemType;
	}
	
	public void setPurchaseDate(String purchase) {
		mPurchaseData = purchase;
	}
	
	public void setSignatureData(String signature) {
		mSignatureData = signature;
	}
	
	public void setErrorStatus(int status) {
		mErrorStatus = status;
	}
	
	public void setResponseCode(int response)
	{
		mResponseCode = response;
	}
	
	public void setProductId(String product){
		mProductId = product;
	}
	
	public void setDefaultSnsIdAndCallBackUrl(String snsId, String callBackUrl)
	{
		mDefaultSnsId = snsId;
		// The path is appended with no separator, so the base must already end in '/' to give
		// "…/charge/chargeResponse".
		mDefaultCallBackUrl = callBackUrl + CALLBACK_CHARGE_RESPONSE;
	}
	
	public String getResponseStatus() {
		return mResponseStatus;
	}
	
	public String getResponseSettlementStatus() {
		return mResponseSettlementStatus;
	}
	
	public String getResponseSettlementId() {
		return mResponseSettlemtId;
	}
	
	public String getResponseSnsId() {
		return mResponseSnsId;
	}
	
	public String getResponseNextUrl() {
		return mResponseNextUrl;
	}
	
	/*
	 * JSGへ必要なパラメータを取得
	 */
	public String returnParamList() {
		// Response code 0 gives settlement 0, 1 gives 1, and for example 7 gives settlement 2 with
		// play_store_error_code 7; codes 0 and 1 send an error code of 0.
		loadResponseData();
		int responseCode = 0;
		if(mResponseCode == 0) 
		{
			mSettlementStatus = 0;
		}
		else if(mResponseCode == 1)
		{
			mSettlementStatus = 1;
		}
		else
		{
			mSettlementStatus = 2;
			responseCode = getResponseCode();
		}
		saveData();
		saveSiteResultData();
		
		JSONObject param = new JSONObject();
		String result = "";
		// The JSON is built only in the JSG response stage; otherwise an empty string is encoded
		// and the result is just "send_data=".
		if (ACTION_CHARGE_JSG_RESPONSE == getAction()) {
			try {
				JsgCommonHelper helper = new JsgCommonHelper(mContext);
				String devPayload = helper.get_json_parameter(getPurchaseDate(), "developerPayload");
				// On store success the charge info id comes from the purchase data's
				// developerPayload, otherwise from the request URL.
				if(mResponseCode == 0){
					param.put(RESPONSE_PARAM_CHARGE_INFO_ID, devPayload);
				} else {
					param.put(RESPONSE_PARAM_CHARGE_INFO_ID, getChargeInfoId());
				}
				param.put(RESPONSE_PARAM_SIGNATURE, getSignatureData());
				param.put(RESPONSE_PARAM_PURCHASE, getPurchaseDate());
				param.put(RESPONSE_PARAM_PLAY_STORE_ERROR_CODE,responseCode);
				param.put(RESPONSE_PARAM_APP_ID, appId);
				param.put(RESPONSE_PARAM_SNS_ID, getSnsId());
				param.put(RESPONSE_PARAM_SETTLEMENT_STATUS, getSettlementStatus());
				param.put(RESPONSE_PARAM_CALLBACK_TYPE, JSG_CALLBACK_TYPE_TO_APP);
				result = param.toString();
			} catch (JSONException e) {
			}	
		}
		// Encoded as NO_WRAP Base64, then '+' becomes '_' to match the reverse swap in
		// splitUrlParam; '/' and '=' are left as they are.
		result = android.util.Base64.encodeToString(result.getBytes(), android.util.Base64.NO_WRAP);
		result = "send_data=" + result;
		result = result.replace("+", "_");
		return result;
	}
	
	/*
	 * サイトへcharge/chargeResponseで必要なデータを返す
	 */
	public String returnSiteParamList() {
		// Returns "" outside the site response stage; next_get_url is stored but not included in
		// this JSON.
		if (ACTION_CHARGE_SITE_RESPONSE == getAction()) {
			JSONObject param = new JSONObject();
			try {
				param.put(RESPONSE_PARAM_STATUS, getResponseStatus());
				param.put(RESPONSE_PARAM_SETTLEMENT_STATUS, getResponseSettlementStatus());
				param.put(RESPONSE_PARAM_SETTLEMENT_ID, getResponseSettlementId());
				param.put(RESPONSE_PARAM_SNS_ID, getResponseSnsId());
				return param.toString();
			} catch (JSONException e) {
			}	
		}
		return "";
	}
	
	/********************************************************************
	 * SharedPreference系処理
	 ********************************************************************/
	/**
	 * JSGのチャージに必要な情報を保存
	 */
	public void saveData() {
		// commit writes synchronously; the request fields are kept only inside "Url", and mResult
		// and the site callback need saveSiteResultData.
		SharedPreferences preference = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_charge),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		editor.putString("Url", getUrl());
		editor.putInt("Action", getAction());
		editor.putString("ItemType", getItemType());
		editor.putInt("SettlementStatus", getSettlementStatus());
		editor.putString("PurchaseDate", getPurchaseDate());
		editor.putString("Signature", getSignatureData());
		editor.putInt("ErrorStatus", getErrorStatus());
		editor.commit();
	}
	
	public void loadData() {
		// init runs first so fields with no stored key stay empty. The action defaults to wait,
		// and the shared signature is overwritten for every instance.
		init();
		SharedPreferences preference = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_charge),
				Context.MODE_PRIVATE);

		mUrl = preference.getString("Url", "");
		mAction = preference.getInt("Action", ACTION_CHARGE_WAIT);
		mItemType = preference.getString("ItemType", "");
		mSettlementStatus = preference.getInt("SettlementStatus", JSG_SETTLEMENT_COMPLETE);
		mPurchaseData = preference.getString("PurchaseDate", "");
		mSignatureData = preference.getString("Signature", "");
		mErrorStatus = preference.getInt("ErrorStatus", 0);
		splitUrlParam();
	}
	
	/**
	 * サイトからチャージ通知が来た場合の必要データを保存
	 */
	public void saveSiteResponseData() {
		SharedPreferences preference = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_charge),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putString("SiteResponseStatus", getResponseStatus());
		editor.putString("SiteResponseSettlementStatus", getResponseSettlementStatus());
		editor.putString("SiteResponseSettlementId", getResponseSettlementId());
		editor.putString("SiteResponseSnsId", getResponseSnsId());
		editor.putString("SiteResponseNextGetUrl", getResponseNextUrl());
		editor.commit();
	}
	
	public void loadSiteResponseData() {
		siteResponseInit();
		SharedPreferences preference = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_charge),
				Context.MODE_PRIVATE);
		
		mResponseStatus = preference.getString("SiteResponseStatus", "");
		mResponseSettlementStatus = preference.getString("SiteResponseSettlementStatus", "");
		mResponseSettlemtId = preference.getString("SiteResponseSettlementId", "");
		mResponseSnsId = preference.getString("SiteResponseSnsId", "");
		mResponseNextUrl = preference.getString("SiteResponseNextGetUrl", "");
	}
	
	/**
	 * responseCodeを保存
	 */
	public void saveResponseData(){
		SharedPreferences preference = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_charge),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putInt("ResponseCode", mResponseCode);
		editor.commit();
	}
	
	/**
	 * responseCodeを読み込み
	 */
	public void loadResponseData(){
		SharedPreferences preference = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_charge),
				Context.MODE_PRIVATE);
		// -1 marks a missing key, in which case the in-memory code is kept, which is 0 on a fresh
		// instance.
		int temp = -1;
		temp = preference.getInt("ResponseCode", -1);
		if(temp != -1) mResponseCode = temp;
	}
	
	/**
	 * JSGへのリクエスト時のURLの保存
	 */
	public void saveRequestUrl(String url) {
		SharedPreferences preference = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_charge),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// Kept apart from "Url"; handlingJsgUrl writes each incoming request here and stores ""
		// once a charge ends or errors.
		editor.putString("RequestUrl", url);
		editor.commit();
	}
	
	public String loadRequestUrl() {
		SharedPreferences preference = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_charge),
				Context.MODE_PRIVATE);
		return preference.getString("RequestUrl", "");
	}
	
	/**
	 * サイトからの消化中に必要なデータを保持
	 */
	public void saveSiteResultData() {
		SharedPreferences preference = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_charge),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putInt("Result", getResult());
		editor.putString("CallBackUrl", getSiteCallBackUrl());
		editor.commit();
	}
	
	public void loadSiteResultData() {
		// Missing keys give a result of 0 and an empty callback, which checkNoticeErrorParam
		// treats as errors.
		mResult = 0;
		mSiteCallBackUrl = "";
		SharedPreferences preference = mContext.getSharedPreferences(
				mContext.getString(R.string.preference_name_charge),
				Context.MODE_PRIVATE);
		
		mResult = preference.getInt("Result", 0);
		mSiteCallBackUrl = preference.getString("CallBackUrl", "");
	}
}
