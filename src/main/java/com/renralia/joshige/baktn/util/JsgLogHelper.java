/*
 * Sends three kinds of diagnostic log to the platform server as form POSTs, each on a fresh
 * AsyncTask so the network work runs off the calling thread. ChargeStartHistory and
 * StartHelperTimer post immediately. ProblemReport posts only when the stored log flag is "1": it
 * clears the flag, sets up billing, records whether a purchase for the saved product is still
 * held, then posts. The sns_id, product id, charge-info id and flag live in one SharedPreferences
 * file, written by saveJoshigeLog and saveChargeRequestData and read back into fields by
 * loadJoshigeLogParam. Each request carries a JSON body in a single send_data form field, the user
 * agent from JsgCommonHelper and the WebView cookies for its URL, and its response is discarded.
 */
package com.renralia.joshige.baktn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.renralia.joshige.baktn.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class JsgLogHelper {
	/**
	 * Keys inside the preferences file named by R.string.preference_name_joshigelog.
	 */
	private final static String PREFERENCE_KEY_SNS_ID = "sns_id";
	private final static String PREFERENCE_KEY_PRODUCT_ID = "product_id";
	private final static String PREFERENCE_KEY_CHARGE_INFO_ID = "u_charge_info_id";
	private final static String PREFERENCE_KEY_LOG_FLAG = "log_flag";
	/**
	 * Log flag values. "1" arms ProblemReport; "0", also the default when the key is missing,
	 * disarms it.
	 */
	private final static String LOG_OUTPUT = "1";
	private final static String LOG_NOT_OUTPUT = "0";
	/**
	 * Field names inside the send_data JSON body.
	 */
	private final static String PARAM_SNS_ID = "sns_id";
	private final static String PARAM_APP_ID = "app_id";
	private final static String PARAM_APP_VERSION = "app_version";
	private final static String PARAM_HELPER_STEP_PROGRESS = "helper_step_progress";
	private final static String PARAM_PRODUCT_ID = "product_id";
	private final static String PARAM_U_CHARGE_INFO_ID = "u_charge_info_id";
	private final static String PARAM_ACTION_TYPE = "action_type";
	private final static String PARAM_RESPONSE_TYPE = "response_type";
	private final static String PARAM_REST_TRANSACTION_CNT = "rest_transaction_count";
	// JSGログ出力フラグ
	private static final boolean JSG_LOG = true;
	/**
	 * Appended to joshigePfUrl with nothing between, so the path joins correctly only if pfUrl
	 * ends with '/'.
	 */
	private final static String JSG_CHARGE_START_HISTORY_URL = "android_app/charge_start_history";
	private final static String JSG_START_HELPER_TIMER_URL = "android_app/start_helper_timer";
	private final static String JSG_PROBLEM_REPORT_URL = "android_app/problem_report";

	/**
	 * Selects which of the three POSTs a LogAsyncTask sends.
	 */
	private enum AsyncTaskMode {
		ChargeStartHistory, StartHelperTimer, ProblemReport
	};

	/**
	 * All three helpers are built in the constructor from the same context; each ProblemReport
	 * call replaces billingHelper with a new instance.
	 */
	private JsgCommonHelper jsgCommonIf = null;
	private JsgChargeHelper jsgChargeIf = null;
	private IabHelper billingHelper = null;
	private Context context = null;
	private String joshigePfUrl = null;
	private String appId = null;
	/**
	 * Filled from preferences by loadJoshigeLogParam. restTransactionCnt is set only in
	 * ProblemReport's setup callback and stays null until then.
	 */
	private String snsId = null;
	private String productId = null;
	private String uChargeInfoId = null;
	private String restTransactionCnt = null;

	/**
	 * JsgLogHelper constructor
	 * @param context
	 *            アクティビティイメージ(コンテキスト)
	 * @param pfUrl
	 *            josige pfURL
	 * @param appId
	 *            AppId
	 * @param pubKey
	 *            公開鍵
	 * @param remoteUrl
	 *            remoteURL
	 */
	public JsgLogHelper(Context context, String pfUrl, String appId, String pubKey,
			String remoteUrl) {
		jsgCommonIf = new JsgCommonHelper(context);
		// pubKey and remoteUrl are passed only to JsgChargeHelper.
		jsgChargeIf = new JsgChargeHelper(context, appId, pubKey, remoteUrl);
		billingHelper = new IabHelper(context);
		this.context = context;
		this.joshigePfUrl = pfUrl;
		this.appId = appId;
	}

	/**
	 * ChargeHistory ログを出力する
	 */
	public void ChargeStartHistory() {
		LogAsyncTask modeSendPost = new LogAsyncTask(AsyncTaskMode.ChargeStartHistory);
		// A new task on every call, since an AsyncTask instance can execute only once.
		// doInBackground ignores the "" argument.
		modeSendPost.execute("");
	}

	/**
	 * StartHelper ログを出力する
	 */
	public void StartHelperTimer() {
		LogAsyncTask modeSendPost = new LogAsyncTask(AsyncTaskMode.StartHelperTimer);
		modeSendPost.execute("");
	}

	/**
	 * ProblemReport ログを出力する
	 */
	public void ProblemReport() {
		// ログ出力フラグcheck
		String logFlagVal = loadLogFlag();
		// Only "1" sends a report. With no saved flag the default "0" applies and nothing happens.
		if (LOG_OUTPUT.equals(logFlagVal)) {
			// 一旦ログフラグを0にして、ログが2度送られないようにする
			saveJoshigeLog("", LOG_NOT_OUTPUT);

			// ログ送信に必要なデータ取得
			loadJoshigeLogParam();

			// productId, loaded just above, is read in the callback below. A new IabHelper
			// replaces the earlier one, and later StartHelperTimer posts read progress from it.
			billingHelper = new IabHelper(context);
			billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					// 残トランザクションチェック
					if (null != billingHelper.checkPurchasedItem(productId)) {
						// 残トランザクション数あり
						restTransactionCnt = "1";
					} else {
						// 残トランザクション数なし
						restTransactionCnt = "0";
					}
					// ログ送信処理
					LogAsyncTask modeSendPost = new LogAsyncTask(AsyncTaskMode.ProblemReport);
					// Started from inside the setup callback, after restTransactionCnt is
					// assigned, so sendPostProblemReport always sees "1" or "0".
					modeSendPost.execute("");
					return;
				}
			});
		}
	}

	/**
	 * josige用SharedPreferencesにログ送信フラグを保存 メソッド
	 * @param snsId
	 *            ログ対象sns_id
	 * @param logFlag
	 *            ログ出力フラグ
	 */
	public void saveJoshigeLog(String snsId, String logFlag) {
		SharedPreferences jsgLogPref = context.getSharedPreferences(
				context.getString(R.string.preference_name_joshigelog), Context.MODE_PRIVATE);

		// sns_id,ログ出力フラグを保存
		SharedPreferences.Editor editor = jsgLogPref.edit();
		// An empty argument leaves that stored value unchanged, so saveJoshigeLog("", flag)
		// updates only the flag.
		if (!snsId.equals("")) {
			editor.putString(PREFERENCE_KEY_SNS_ID, snsId);
		}
		if (!logFlag.equals("")) {
			editor.putString(PREFERENCE_KEY_LOG_FLAG, logFlag);
		}
		// commit writes synchronously, so the new flag is stored before this method returns.
		editor.commit();
	}

	/**
	 * 課金リクエストデータを保存 メソッド
	 * @param productId
	 *            商品ID（productId）
	 * @param uChargeInfoId
	 *            課金リクエストID
	 */
	public void saveChargeRequestData(String productId, String uChargeInfoId) {
		SharedPreferences jsgLogPref = context.getSharedPreferences(
				context.getString(R.string.preference_name_joshigelog), Context.MODE_PRIVATE);

		// productId、課金リクエストIDを保存
		SharedPreferences.Editor editor = jsgLogPref.edit();
		// Overwrites the previous pair. SharedPreferences treats a null value as removing the key.
		editor.putString(PREFERENCE_KEY_PRODUCT_ID, productId);
		editor.putString(PREFERENCE_KEY_CHARGE_INFO_ID, uChargeInfoId);
		editor.commit();
	}

	/**
	 * ログ出力フラグチェック メソッド
	 * @return ログ出力フラグ
	 */
	public String loadLogFlag() {
		SharedPreferences jsgLogPref = context.getSharedPreferences(
				context.getString(R.string.preference_name_joshigelog), Context.MODE_PRIVATE);

		// ログ出力フラグ取得
		return jsgLogPref.getString(PREFERENCE_KEY_LOG_FLAG, LOG_NOT_OUTPUT);
	}

	/**
	 * josige用SharedPreferencesよりログ送信情報取得 メソッド
	 */
	private void loadJoshigeLogParam() {
		SharedPreferences jsgLogPref = context.getSharedPreferences(
				context.getString(R.string.preference_name_joshigelog), Context.MODE_PRIVATE);
		// snsId設定
		snsId = jsgLogPref.getString(PREFERENCE_KEY_SNS_ID, "");
		productId = jsgLogPref.getString(PREFERENCE_KEY_PRODUCT_ID, "");
		// When nothing was saved, sns_id and product_id default to "" and the charge-info id
		// defaults to "0".
		uChargeInfoId = jsgLogPref.getString(PREFERENCE_KEY_CHARGE_INFO_ID, "0");
	}

	/**
	 * Does one POST in doInBackground, chosen by the mode given at construction; the other
	 * lifecycle hooks are empty.
	 */
	private class LogAsyncTask extends AsyncTask<String, Integer, Long> {
		private AsyncTaskMode asyncMode;

		private LogAsyncTask(AsyncTaskMode mode) {
			asyncMode = mode;
		}

		// 非同期処理
		@Override
		protected Long doInBackground(String... params) {
			// 引数によって処理分岐
			if (AsyncTaskMode.ChargeStartHistory == asyncMode) {
				sendPostChargeStartHistory();
			} else if (AsyncTaskMode.StartHelperTimer == asyncMode) {
				sendPostStartHelperTimer();
			} else if (AsyncTaskMode.ProblemReport == asyncMode) {
				sendPostProblemReport();
			}

			// The return value is not used; onPostExecute ignores it.
			return 0L;
		}

		protected void sendPostChargeStartHistory() {
			String targetUrl = joshigePfUrl + JSG_CHARGE_START_HISTORY_URL;

			// URLの設定
			HttpPost request = new HttpPost(targetUrl);

			// インターネットへのアクセスの設定後、セット
			String userAgent = jsgCommonIf.getUA();

			// HttpClientクラスをの生成
			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Parameter設定
			HttpParams httpParams = httpClient.getParams();
			// Redirects are not followed and Expect: 100-continue is off, so a 3xx is simply taken
			// as the response and the body goes out in one request.
			final String HANDLE_REDIRECTS = "http.protocol.handle-redirects";
			httpClient.getParams().setBooleanParameter(HANDLE_REDIRECTS, false);
			HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

			// Timeout設定
			final int TIMEOUT = 5 * 1000;
			// 5 seconds to connect and 10 seconds waiting for data; either timeout ends up in the
			// swallowed exception below.
			final int SO_TIMEOUT = 10 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

			// The client's user agent is set to the suffix string from getUA alone.
			httpParams.setParameter("http.useragent", userAgent);

			// クッキーを設定
			CookieManager cookieManager = CookieManager.getInstance();
			// Cookies the WebView's CookieManager holds for this URL; getCookie returns null when
			// there are none.
			String cookieString = cookieManager.getCookie(targetUrl);
			request.setHeader("Cookie", cookieString);

			// 送信する引数の設定
			jsgChargeIf.loadData();

			String sendData = "";
			try {
				JSONObject sendJson = new JSONObject();
				// The charge-info id and sns_id come from JsgChargeHelper's loaded data, not from
				// this class's preferences fields.
				sendJson.put(PARAM_U_CHARGE_INFO_ID, jsgChargeIf.getChargeInfoId());
				sendJson.put(PARAM_SNS_ID, jsgChargeIf.getSnsId());
				sendJson.put(PARAM_APP_ID, appId);
				sendJson.put(PARAM_APP_VERSION, jsgCommonIf.getVersionCode());

				// If a JSONException occurs, sendData stays "" and an empty send_data field is
				// still posted.
				sendData = sendJson.toString();
			} catch (JSONException e) {
			}

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("send_data", sendData));

			try {
				// UTF-8 is always supported on Android, so this catch does not fire in practice.
				request.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// POST送信
			try {
				// The status code is read and dropped. Any exception, timeouts included, is
				// caught, so a failed log never reaches the caller.
				httpClient.execute(request).getStatusLine().getStatusCode();
			} catch (Exception e) {
			}
			// Releases the connections; every request uses its own client.
			httpClient.getConnectionManager().shutdown();

		}

		protected void sendPostStartHelperTimer() {
			String targetUrl = joshigePfUrl + JSG_START_HELPER_TIMER_URL;

			// URLの設定
			HttpPost request = new HttpPost(targetUrl);

			// インターネットへのアクセスの設定後、セット
			String userAgent = jsgCommonIf.getUA();

			// HttpClientクラスをの生成
			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Parameter設定
			HttpParams httpParams = httpClient.getParams();
			final String HANDLE_REDIRECTS = "http.protocol.handle-redirects";
			httpClient.getParams().setBooleanParameter(HANDLE_REDIRECTS, false);
			HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

			// Timeout設定
			final int TIMEOUT = 5 * 1000;
			final int SO_TIMEOUT = 10 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

			httpParams.setParameter("http.useragent", userAgent);

			// クッキーを設定
			CookieManager cookieManager = CookieManager.getInstance();
			String cookieString = cookieManager.getCookie(targetUrl);
			request.setHeader("Cookie", cookieString);

			// 送信する引数の設定
			loadJoshigeLogParam();

			String sendData = "";
			try {
				JSONObject sendJson = new JSONObject();
				// Progress comes from whichever IabHelper is held at this moment, the
				// constructor's or the one last made by ProblemReport. The ids come from
				// preferences, loaded just above.
				sendJson.put(PARAM_HELPER_STEP_PROGRESS, billingHelper.getHelperStepProgress());
				sendJson.put(PARAM_U_CHARGE_INFO_ID, uChargeInfoId);
				sendJson.put(PARAM_SNS_ID, snsId);
				sendJson.put(PARAM_APP_ID, appId);
				sendJson.put(PARAM_APP_VERSION, jsgCommonIf.getVersionCode());

				sendData = sendJson.toString();
			} catch (JSONException e) {
			}

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("send_data", sendData));

			try {
				request.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// POST送信
			try {
				httpClient.execute(request).getStatusLine().getStatusCode();
			} catch (Exception e) {
			}
			httpClient.getConnectionManager().shutdown();
		}

		protected void sendPostProblemReport() {
			String targetUrl = joshigePfUrl + JSG_PROBLEM_REPORT_URL;

			// URLの設定
			HttpPost request = new HttpPost(targetUrl);

			// インターネットへのアクセスの設定後、セット
			String userAgent = jsgCommonIf.getUA();

			// HttpClientクラスをの生成
			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Parameter設定
			HttpParams httpParams = httpClient.getParams();
			final String HANDLE_REDIRECTS = "http.protocol.handle-redirects";
			httpClient.getParams().setBooleanParameter(HANDLE_REDIRECTS, false);
			HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

			// Timeout設定
			final int TIMEOUT = 5 * 1000;
			final int SO_TIMEOUT = 10 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

			httpParams.setParameter("http.useragent", userAgent);

			// クッキーを設定
			CookieManager cookieManager = CookieManager.getInstance();
			String cookieString = cookieManager.getCookie(targetUrl);
			request.setHeader("Cookie", cookieString);

			// 送信する引数の設定
			jsgChargeIf.loadData();
			// Loads the charge helper's action and response data first, then this class's saved
			// ids.
			jsgChargeIf.loadResponseData();
			loadJoshigeLogParam();

			String sendData = "";
			try {
				JSONObject sendJson = new JSONObject();
				// 残トランザクションが無い場合と、ある場合で、設定値が異なる
				if ("0".equals(restTransactionCnt)) {
					// When no purchase is held, fixed placeholders replace the saved product and
					// charge ids and the action and response types.
					sendJson.put(PARAM_PRODUCT_ID, "blank");
					sendJson.put(PARAM_SNS_ID, snsId);
					sendJson.put(PARAM_U_CHARGE_INFO_ID, "0");
					sendJson.put(PARAM_REST_TRANSACTION_CNT, restTransactionCnt);
					sendJson.put(PARAM_APP_ID, appId);
					sendJson.put(PARAM_APP_VERSION, jsgCommonIf.getVersionCode());
					sendJson.put(PARAM_ACTION_TYPE, "0");
					sendJson.put(PARAM_RESPONSE_TYPE, "0");
				} else {
					// When a purchase is held ("1"), the saved ids and the charge helper's action
					// and response code are sent.
					sendJson.put(PARAM_PRODUCT_ID, productId);
					sendJson.put(PARAM_SNS_ID, snsId);
					sendJson.put(PARAM_U_CHARGE_INFO_ID, uChargeInfoId);
					sendJson.put(PARAM_REST_TRANSACTION_CNT, restTransactionCnt);
					sendJson.put(PARAM_APP_ID, appId);
					sendJson.put(PARAM_APP_VERSION, jsgCommonIf.getVersionCode());
					sendJson.put(PARAM_ACTION_TYPE, jsgChargeIf.getAction());
					// The response code is converted to text so that both type fields are strings.
					sendJson.put(PARAM_RESPONSE_TYPE, String.valueOf(jsgChargeIf.getResponseCode()));
				}

				sendData = sendJson.toString();
			} catch (JSONException e) {
			}

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("send_data", sendData));

			try {
				request.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// POST送信
			try {
				httpClient.execute(request).getStatusLine().getStatusCode();
			} catch (Exception e) {
			}
			httpClient.getConnectionManager().shutdown();
		}

		@Override
		protected void onPreExecute() {
			// 前処理は必要になれば記述
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// 進捗処理は必要になれば記述
		}

		@Override
		protected void onPostExecute(Long result) {
			// 結果処理は必要になれば記述
		}
	}
}
