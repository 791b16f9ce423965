/*
 * Builds device identity strings from identifiers that VLinkUtil supplies, sends them in
 * form-encoded POSTs through AsyncPost to a link service, and stores the returned code in
 * preferences as "vlink_accd". In accessVLinkAPI, a start_vlink_android request goes first. Its
 * callback applies the server's id_use flags and saves a storage ID if none is stored. Unless the
 * "set_vlink_result_v3" flag is already set, it then fires the chained set_vlink_result post,
 * whose callback stores that flag and the code. Error responses trigger a report post whose result
 * is ignored. openStoreLink opens ordinary URLs directly; for service-host URLs it posts the query
 * and opens the URI that comes back.
 */
package com.renralia.vlink.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VLinkManager {
	/**
	 * Set after openStoreLink launches its service-host post and cleared first thing in that
	 * post's callback; while it is true, further service-host links are dropped. It is static, so
	 * every activity in the process shares it.
	 */
	private static boolean synchronizedFlag=false;
	
	/*
	 * TerminalKey
	 */
	public static String getTerminalKey(final Activity activity) {
		String ims = getSubscriberId(activity);
		String ime = getDeviceId(activity);
		String ser = getBuildSerial(activity);
		String and = getAndroidID(activity);
		// A null part leaves only its separator, so each segment keeps its position: ims "A", ime
		// null, ser "S", and "D" gives "A_" + "_" + "S_" + "D" = "A__S_D", and all nulls give
		// "___".
		String terminalKey =	(ims == null ? "_" : ims + "_")	+
						(ime == null ? "_" : ime + "_")	+
						(ser == null ? "_" : ser + "_")	+
						(and == null ? "" : and);
		VLinkUtil.log("getTerminalKey:" + terminalKey);
		return terminalKey;
	}
	
	/*
	 * TerminalKey-uni
	 */
	public static String getUniqueID(final Activity activity) {
		// A null activity returns "_" without logging; with ser null and and "D" the result is
		// "_D".
		if(activity == null) return "_";
		String ser = getBuildSerial(activity);
		String and = getAndroidID(activity);
		String uniqueId =	(ser == null ? "_" : ser + "_")	+
						(and == null ? "" : and);
		VLinkUtil.log("getUniqueID:" + uniqueId);
		return uniqueId;
	}
	
	/*
	 * A-VID Ver.3
	 */
	public static String getVIDv3(final Activity activity) {
		String adv = getGooglePlayAdID(activity);
		String uni = getStorageID(activity);
		// String concatenation turns a null part into the text "null", so adv "X" and uni "Y" give
		// "3_X_Y", and a null adv gives "3_null_Y".
		String vid =	"3_" + adv + "_" + uni;
		VLinkUtil.log("A-VID Ver.3:" + vid);
		return vid;
	}
	
	/*
	 * VID
	 */
	public static String getVID(final Activity activity) {
		// Joins the version-2 and version-3 ids with a comma, for example "2_S_D,3_X_Y"; this
		// combined form is the lead_uid in chained result posts and error reports.
		String vid =	"2_" +
						VLinkManager.getUniqueID(activity);
		vid += "," + VLinkManager.getVIDv3(activity);
		VLinkUtil.log("getVID:" + vid);
		return vid;
	}
	
	/*
	 * getVLinkAccd
	 */
	public static String getVLinkAccd(final Activity activity) {
		// Returns what the result callbacks stored; they write it only when the response is
		// neither an error nor API_NO_RESULT_RESPONSE.
		String accd = VLinkUtil.getPreferences(activity,"vlink_accd");
		VLinkUtil.log("getVLinkAccd:" + accd);
		return accd;
	}
	
	/*
	 * 計測データのクリア
	 */
	public static void deleteAccessVLinkAPIResult(final Activity activity) {
		// Removing both completion flags lets accessVLinkAPIAvid2 and the version-3 result posts
		// run again; "vlink_accd" is kept and is cleared only by deleteVLinkAccd.
		VLinkUtil.deletePreferences(activity,"set_vlink_result_v3");
		VLinkUtil.deletePreferences(activity,"set_vlink_result");
		VLinkUtil.deletePreferences(activity,"unique_id");
		VLinkUtil.deletePreferences(activity,"and");
		VLinkUtil.deletePreferences(activity,"ser");
		VLinkUtil.deletePreferences(activity,"adv");
		VLinkUtil.deletePreferences(activity,"uni");
		VLinkUtil.deletePreferences(activity,"ime");
		VLinkUtil.deletePreferences(activity,"ims");
		VLinkUtil.log("deleteAccessVLinkAPIResult");
	}
	
	/*
	 * vlink_accd のクリア
	 */
	public static void deleteVLinkAccd(final Activity activity) {
		VLinkUtil.deletePreferences(activity,"vlink_accd");
		VLinkUtil.log("deleteVLinkAccd");
	}

	/*
	 * 端末情報の取得
	 */
	public static String getAndroidID(final Activity activity) {
		String androidId = VLinkUtil.getAndroidId(activity);
		VLinkUtil.log("getAndroidId:" + androidId);
		return androidId;
	}
	
	/**
	 * Each of these getters delegates to the matching VLinkUtil call and logs the value; a null
	 * passes through, and getTerminalKey and getUniqueID turn it into a bare separator.
	 */
	public static String getBuildSerial(final Activity activity) {
		String serial = VLinkUtil.getBuildSerial(activity);
		VLinkUtil.log("getBuildSerial:" + serial);
		return serial;
	}
	
	public static String getSubscriberId(final Activity activity) {
		String subscriberId = VLinkUtil.getSubscriberId(activity);
		VLinkUtil.log("getSubscriberId:" + subscriberId);
		return subscriberId;
	}
	
	public static String getDeviceId(final Activity activity) {
		String deviceId = VLinkUtil.getDeviceId(activity);
		VLinkUtil.log("getDeviceId:" + deviceId);
		return deviceId;
	}
	
	public static String getGooglePlayAdID(final Activity activity) {
		String adId = VLinkUtil.getGooglePlayAdId(activity);
		VLinkUtil.log("getGooglePlayAdID:" + adId);
		return adId;
	}
	
	public static String getStorageID(final Activity activity) {
		String storageId = VLinkUtil.getStorageId(activity);
		VLinkUtil.log("getStorageId:" + storageId);
		return storageId;
	}
	
	/*
	 * 端末IDを使って結果を直接送る
	 */
	public static void accessVLinkAPIAvid2(final Activity activity,final String platformId,final String contentsId,final String appliUid) {
		// Sets all four use flags to true without conditions, unlike the start_vlink_android
		// callback, which takes them from the server's id_use object.
		VLinkUtil.setUseDeviceId(activity, true);
		VLinkUtil.setUseSubscriberId(activity, true);
		VLinkUtil.setUseBuildSerial(activity, true);
		VLinkUtil.setUseAndroidId(activity, true);
		// Uses the older "set_vlink_result" key, not the version-3 key, so this path runs once
		// until deleteAccessVLinkAPIResult clears it.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				//データが取得できていれば実行しない
				if(VLinkUtil.isPreferences(activity, "set_vlink_result")) return;
				
				// A null response stores nothing, so the next call retries. An error response
				// sends a report and also leaves the flag unset. Any other response marks the flag
				// done.
				final AsyncPost postSetVlinkResult = new AsyncPost(new AsyncPost.AsyncPostCallback() {
					public void onPostExecute(String response) {
						VLinkUtil.log("accessVLinkAPIAvid2:"+String.format("setVlinkResultAPI=%s",response));
						//データがなければ実行しない
						if(response == null) return;
						
						//エラー
						if(response.equals(Config.API_ERROR_RESPONSE)) {
							//エラー発生を送る
							new AsyncPost(new AsyncPost.AsyncPostCallback() {
								public void onPostExecute(String response) {
								}
							}).execute("https://link-report.vendor.example/api/error_report/",
									String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s",
											VLinkManager.getUniqueID(activity),
											platformId,
											contentsId,
											appliUid),
									Config.ERROR_RESPONSE_SET_VLINK_RESULT);
							return;
						}
						
						//結果データが取得できたら保存
						VLinkUtil.setBoolPreferences(activity,"set_vlink_result",true);
						if(!response.equals(Config.API_NO_RESULT_RESPONSE)) VLinkUtil.setStrPreferences(activity,"vlink_accd", response);
					}
				});
				
				//オフライン時は実行しない
				if(VLinkUtil.isConnectOutofRange(activity)) {
					return;
				}
				
				// lead_uid here is getUniqueID without the "2_" prefix, whereas the version-3
				// result posts send getVID.
				postSetVlinkResult.execute("https://link.vendor.example/api/set_vlink_result/",
						String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s",
								VLinkManager.getUniqueID(activity),
								platformId,
								contentsId,
								appliUid),
						Config.ERROR_TIMEOUT_SET_VLINK_RESULT);
			}
		});
	}
	
	public static void openStoreLink(final Activity activity,final String linkUrl,final String platformId,final String contentsId,final String appliUid) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(linkUrl == null) return;

				VLinkUtil.log("openStoreLink:"+String.format("linkUrl=%s",linkUrl));
				//vlinkが含まれていなければ通常のリンク
				if(!isVLinkHost(linkUrl)) {
					VLinkUtil.log("openStoreLink:"+String.format("Not vlink=%s",linkUrl));
					Intent mIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(linkUrl));
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					final List<ResolveInfo> resolveList = activity.getPackageManager().queryIntentActivities(mIntent, 0);
					// Checking queryIntentActivities first skips startActivity when no app can
					// handle the URI; the catch still absorbs ActivityNotFoundException.
					if(resolveList != null && resolveList.size()>0) {
						try {
							activity.startActivity(mIntent);
						} catch (ActivityNotFoundException e) {
						}
					}
					return;
				}

				//vlinkが含まれていれば v リンク
				if(linkUrl.indexOf("?") <0) return;
				final String urlString = linkUrl.substring(0, linkUrl.indexOf("?"));
				final String postString = linkUrl.substring(linkUrl.indexOf("?")+1,linkUrl.length());
				VLinkUtil.log("openStoreLink:"+String.format("urlString=%s",urlString));
				VLinkUtil.log("openStoreLink:"+String.format("postString=%s",postString));

				//多重アクセスを抑制
				if(VLinkManager.synchronizedFlag)return;

				final AsyncPost postVLinkAPI = new AsyncPost(new AsyncPost.AsyncPostCallback() {
					public void onPostExecute(String uri) {
						// Clearing the guard before the null and error checks releases it on every
						// callback outcome.
						VLinkManager.synchronizedFlag=false;
						VLinkUtil.log("openStoreLink:"+String.format("uri=%s",uri));
						//データがなければ実行しない
						if(uri == null) return;
						//エラー
						if(uri.equals(Config.API_ERROR_RESPONSE)) {
							new AsyncPost(new AsyncPost.AsyncPostCallback() {
								public void onPostExecute(String response) {
								}
							}).execute("https://link-report.vendor.example/api/error_report/",
									String.format("%s&lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s",
											postString,
											VLinkManager.getVID(activity),
											platformId,
											contentsId,
											appliUid),
									Config.ERROR_RESPONSE_OPEN_URL);
							return;
						}
						//オープンするリンクがあればオープンする
						Intent mIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						final List<ResolveInfo> resolveList = activity.getPackageManager().queryIntentActivities(mIntent, 0);
						if(resolveList != null && resolveList.size()>0) {
							try {
								activity.startActivity(mIntent);
							} catch (ActivityNotFoundException e) {
							}
						}
					}
				});

				//オフライン時は実行しない
				if(VLinkUtil.isConnectOutofRange(activity)) {
					// Returning while offline happens before the guard is set, so the next tap is
					// not blocked.
					return;
				}

				// The original query is kept and the ids are appended to it, for example
				// "a=1&b=2&lead_uid=3_X_Y&platform_id=…".
				postVLinkAPI.execute(urlString,
						String.format("%s&lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s",
								postString,
								VLinkManager.getVIDv3(activity),
								platformId,
								contentsId,
								appliUid),
						Config.ERROR_TIMEOUT_OPEN_URL);
				// Marked busy only once the post has been launched; only the callback above clears
				// it.
				VLinkManager.synchronizedFlag=true;
			}
		});
	}
	
	private static boolean isVLinkHost(final String url) {
		String host = Uri.parse(url).getHost();
		if(host == null) return false;
		// Lowercasing with Locale.ROOT makes the match case-insensitive without depending on the
		// locale. A URL with no host returns false and is opened as a plain link.
		host = host.toLowerCase(Locale.ROOT);
		// Accepts the exact host or a dot-separated subdomain; a host that merely ends with the
		// same letters without a dot does not match.
		return host.equals("link.vendor.example") || host.endsWith(".link.vendor.example");
	}
	
	/*
	 * startVlinkAPI
	 * setVlinkResultAPI
	 */
	public static void accessVLinkAPI(final Activity activity,final String platformId,final String contentsId,final String appliUid) {
		
		if(activity == null) return;
		// The advertising-ID lookup is started before the UI-thread work that later reads it
		// through getVIDv3.
		VLinkUtil.startGooglePlayAdId(activity);
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				//オフライン時は実行しない
				if(VLinkUtil.isConnectOutofRange(activity)) {
					return;
				}

				// The result task is built first so it can be handed to the start task as
				// nextPost; it runs only from the start callback.
				final AsyncPost asyncPostSetVlinkResult = VLinkManager.createAsyncTaskResultAPI(activity, platformId, contentsId, appliUid);
				final AsyncPost asyncPostStartVlink = VLinkManager.createAsyncPostStartVlink(activity, platformId, contentsId, appliUid, asyncPostSetVlinkResult);
				
				/*
				 * start_vlink_android
				 */
				asyncPostStartVlink.execute("https://link.vendor.example/api/start_vlink_android/",
						String.format("platform_id=%s&contents_id=%s&unique_id=%s",
									platformId,
									contentsId,
									VLinkManager.getStorageID(activity)),
						Config.ERROR_TIMEOUT_GET_UNIQUE_ID);
			}
		});
	}
	
	/*
	 * ユニークIDを取得する
	 * startVlinkAPI
	 */
	public static void accessGetUniqueID(final Activity activity,final String platformId,final String contentsId) {
		// Passing a null nextPost and an empty appliUid means only the id flags and storage ID are
		// updated; no result post follows. Unlike accessVLinkAPI, this runs with no offline check
		// and is not posted to the UI thread.
		final AsyncPost asyncPostStartVlink = VLinkManager.createAsyncPostStartVlink(activity, platformId, contentsId, "", null);
		
		/*
		 * start_vlink_android
		 */
		asyncPostStartVlink.execute("https://link.vendor.example/api/start_vlink_android/",
				String.format("platform_id=%s&contents_id=%s&unique_id=%s",
							platformId,
							contentsId,
							VLinkManager.getStorageID(activity)),
				Config.ERROR_TIMEOUT_GET_UNIQUE_ID);
	}
	
	private static AsyncPost createAsyncPostStartVlink(final Activity activity,final String platformId,final String contentsId,final String appliUid,final AsyncPost nextPost) {
		return new AsyncPost(new AsyncPost.AsyncPostCallback() {
			public void onPostExecute(String response) {
				VLinkUtil.log("startVlinkAPI:"+String.format("startVlinkAPI=%s",response));
				//データがなければ実行しない
				if(response == null) return;
				//エラー
				if(response.equals(Config.API_ERROR_RESPONSE)) {
					// After the error report, control still falls through to the chained result
					// post below.
					VLinkManager.executeErrorCallAPI(activity, 
							platformId, 
							contentsId, 
							appliUid,
							Config.ERROR_RESPONSE_GET_UNIQUE_ID);
				//正常
				} else {
					try {
						// If parsing fails, the message is logged and the chain still runs, with
						// the id flags left unchanged.
						JSONObject json = new JSONObject(response);
						//ID設定
						JSONObject jsonIdUse = json.optJSONObject("id_use");
						// Each flag the object omits becomes false; if "id_use" itself is absent,
						// the existing flags stay as they were.
						if(jsonIdUse != null) {
							VLinkUtil.setUseDeviceId(activity,jsonIdUse.optBoolean("ime", false));
							VLinkUtil.setUseSubscriberId(activity,jsonIdUse.optBoolean("ims",false));
							VLinkUtil.setUseAndroidId(activity,jsonIdUse.optBoolean("and",false));
							VLinkUtil.setUseBuildSerial(activity,jsonIdUse.optBoolean("ser",false));
							VLinkUtil.setUseGooglePlayAdId(activity,jsonIdUse.optBoolean("adv",false));
							VLinkUtil.setUseStorageId(activity,jsonIdUse.optBoolean("uni",false));
						}
						//ストレージIDが未保存なら保存する
						if("".equals(VLinkManager.getStorageID(activity))) {
							String uni = json.optString("unique_id");
							VLinkUtil.saveStorageId(activity, uni);
						}
					} catch (JSONException e) {
						VLinkUtil.log("startVlinkAPI:"+e.getMessage());
					}
				}
				
				// Once a version-3 result is recorded, later start calls update the ids but skip
				// the result post.
				if(VLinkUtil.isPreferences(activity, "set_vlink_result_v3")) {
					VLinkUtil.log("startVlinkAPI is finish");
					return;
				}
				
				if(nextPost != null) {
					/*
					 * set_vlink_result
					 */
					nextPost.execute("https://link.vendor.example/api/set_vlink_result/",
							String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s",
										VLinkManager.getVID(activity),
										platformId,
										contentsId,
										appliUid),
							Config.ERROR_TIMEOUT_SET_VLINK_RESULT);
				}
			}
		});
	}
	
	/*
	 * setVlinkResultAPI
	 */
	public static void accessResultAPI(final Activity activity,final String platformId,final String contentsId,final String appliUid) {
		// Skips the request entirely once a version-3 result is recorded.
		if(VLinkUtil.isPreferences(activity, "set_vlink_result_v3")) {
			VLinkUtil.log("accessResultAPI is finish");
			return;
		}
		VLinkManager.createAsyncTaskResultAPI(activity, platformId, contentsId, appliUid).execute(
				"https://link.vendor.example/api/set_vlink_result/",
				String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s",
									VLinkManager.getVID(activity),
									platformId,
									contentsId,
									appliUid),
				Config.ERROR_TIMEOUT_SET_VLINK_RESULT);
	}
	
	/**
	 * A null response changes nothing. An error response sends a report and leaves the flag unset,
	 * so a later call retries. Any other response sets "set_vlink_result_v3", and
	 * API_NO_RESULT_RESPONSE marks it done without storing a code.
	 */
	private static AsyncPost createAsyncTaskResultAPI(final Activity activity,final String platformId,final String contentsId,final String appliUid){
		return new AsyncPost(new AsyncPost.AsyncPostCallback() {
			public void onPostExecute(String response) {
				VLinkUtil.log("setVlinkResultAPI:"+String.format("setVlinkResultAPI=%s",response));
				//データがなければ実行しない
				if(response == null) return;
				//エラー
				if(response.equals(Config.API_ERROR_RESPONSE)) {
					VLinkManager.executeErrorCallAPI(activity,
							platformId,
							contentsId,
							appliUid,
							Config.ERROR_RESPONSE_SET_VLINK_RESULT);
				//正常
				} else {
					//結果データが取得できたら保存
					VLinkUtil.setBoolPreferences(activity,"set_vlink_result_v3",true);
					if(!response.equals(Config.API_NO_RESULT_RESPONSE)) VLinkUtil.setStrPreferences(activity,"vlink_accd", response);
				}
			}
		});
	}
	
	/**
	 * Sends the report with an empty callback, so its outcome is ignored; the caller's errorCode
	 * is passed as the third execute argument.
	 */
	private static void executeErrorCallAPI(final Activity activity,final String platformId,final String contentsId,final String appliUid,String errorCode) {
		new AsyncPost(new AsyncPost.AsyncPostCallback() {
			public void onPostExecute(String response) {
			}
		}).execute("https://link-report.vendor.example/api/error_report/",
				String.format("lead_uid=%s&platform_id=%s&contents_id=%s&appli_uid=%s",
						VLinkManager.getVID(activity),
						platformId,
						contentsId,
						appliUid),
				errorCode);
	}
	
}
