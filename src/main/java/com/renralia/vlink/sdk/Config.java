/*
 * Holds package-wide constants for the SDK: endpoint URLs, String.format templates for
 * form-encoded POST bodies, API reply markers, preference keys, error codes and timeouts. Each %s
 * in a template takes one argument, in the order of the field names around it.
 */
package com.renralia.vlink.sdk;

public class Config {
	//vLinkドメイン
	static final String VLINK_SDK_DOMAIN = "link.vendor.example";
	
	//String
	static final String STRING_QUESTION = "?";
	static final String STRING_EMPTY = "";
	
	//StartVlink API
	static final String START_VLINK_API = "https://" + VLINK_SDK_DOMAIN + "/api/start_vlink_android/";
	/**
	 * Qualified references to constants declared further down are legal here, and since all are
	 * compile-time constants the joined text is complete, e.g.
	 * platform_id=%s&contents_id=%s&unique_id=%s.
	 */
	static final String POST_START_VLINK = 
		Config.PLATFORM_ID_PARAMS + "=%s" +
		"&" + Config.CONTENTS_ID_PARAMS + "=%s" +
		"&" + Config.UNIQUE_ID_PARAMS + "=%s";
	
	//SetVlinkResult API
	static final String SET_VLINK_RESULT_API = "https://" + VLINK_SDK_DOMAIN + "/api/set_vlink_result/";
	static final String POST_DATA_SET_VLINK_RESULT = 
		Config.LEAD_UID_PARAMS + "=%s" +
		"&" + Config.PLATFORM_ID_PARAMS + "=%s" +
		"&" + Config.CONTENTS_ID_PARAMS + "=%s" +
		"&" + Config.APPLI_UID_PARAMS + "=%s";
	
	
	/**
	 * The leading %s takes an already encoded body fragment, which the four named fields follow
	 * after an ampersand.
	 */
	static final String POST_DATA_STORE_LINK =
		"%s" +
		"&" + Config.LEAD_UID_PARAMS + "=%s" +
		"&" + Config.PLATFORM_ID_PARAMS + "=%s" +
		"&" + Config.CONTENTS_ID_PARAMS + "=%s" +
		"&" + Config.APPLI_UID_PARAMS + "=%s";
	
	//unique_id利用可否 ret値
	static final String API_ERROR_RESPONSE = "-1";
	static final String API_NO_RESULT_RESPONSE = "0";
	static final String API_RESULT_ID_USE = "id_use";
	static final String API_RESULT_UNIQUE_ID = "unique_id";
	
	//unique_id取得用 params
	static final String UNIQUE_ID_PARAMS = "unique_id";
	static final String PLATFORM_ID_PARAMS = "platform_id";
	static final String CONTENTS_ID_PARAMS = "contents_id";
	static final String LEAD_UID_PARAMS = "lead_uid";
	static final String APPLI_UID_PARAMS = "appli_uid";
	/**
	 * Used as the HTTP request method, not as a field name.
	 */
	static final String REQUESTMETHOD_PARAMS = "POST";
	static final String ERROR_CODE_PARAMS = "error_code";
	
	//unique_id取得時別カラム SharedPreference
	static final String PREFERENCE_SERVICE_NAME = "VLINK";
	static final String PREFERENCE_KEY_NAME_UNIQUE_ID = "unique_id";
	
	//Vlink SetVlinkResult利用可否 SharedPreference
	static final String PREFERENCE_KEY_NAME_SET_VLINK_RESULT_OLD = "set_vlink_result";
	static final String PREFERENCE_KEY_NAME_SET_VLINK_RESULT = "set_vlink_result_v3";
	
	static final String PREFERENCE_KEY_NAME_VLINK_ACCD = "vlink_accd";
	
	//UniqueID取得方法
	static final String ID_USE_DEVICE_ID = "ime";
	static final String ID_USE_SUBSCRIBER_ID = "ims";
	static final String ID_USE_BUILD_SERIAL = "ser";
	static final String ID_USE_ANDROID_ID = "and";
	static final String ID_USE_STORAGE_ID = "uni";
	static final String ID_USE_GOOGLE_PLAY_AD_ID = "adv";
	
	//エラー報告
	static final String ERROR_REPORT_API = "https://link-report.vendor.example/api/error_report/";
	/**
	 * HttpPost.sendErrorHttpPost fills the %s with its vlinkAccD argument and appends the result
	 * to the original body, so body a=1 with value x becomes a=1&error_code=x.
	 */
	static final String ERROR_REPORT_POST_DATA = "&" + Config.ERROR_CODE_PARAMS + "=%s";
	
	//エラーコード
	static final String ERROR_TIMEOUT_OPEN_URL = "102";
	static final String ERROR_RESPONSE_OPEN_URL = "202";
	static final String ERROR_TIMEOUT_SET_VLINK_RESULT = "103";
	static final String ERROR_RESPONSE_SET_VLINK_RESULT = "203";
	static final String ERROR_TIMEOUT_GET_UNIQUE_ID = "104";
	static final String ERROR_RESPONSE_GET_UNIQUE_ID = "204";
	
	//TimeOut
	static final int TIME_MILLISECONDS = 8000;
	/**
	 * Passed to setConnectTimeout, while RESPONSE_TIMEOUT goes to setReadTimeout; both are
	 * milliseconds, so each phase may wait 8 seconds.
	 */
	static final int CONNECTION_TIMEOUT = 8000;
	static final int RESPONSE_TIMEOUT = 8000;
}
