/*
 * Keeps the app's values as strings in one private SharedPreferences file, behind named getters
 * and setters. Some of them fill or read a JsgCommonHelper in bulk. Reads never return null: an
 * unsaved key yields "", and writing null stores "", so callers compare against "". Writes use
 * apply, so a read right after a write already sees the new value while the disk write happens
 * later.
 */
package com.renralia.joshige.baktn.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.joshige.baktn.App;

/**
 * アプリ内に保存する値（未保存は空文字）
 */
public class Preference {

	private static final String PREFERENCE_NAME = "baktn_preference";
	private static final String KEY_SNS_ID = "sns_id";
	private static final String KEY_APP_START_TIME = "app_start_time";
	private static final String KEY_RECOVERY_STATUS = "recovery_status";
	private static final String KEY_RECOVERY_CONFIRM_STATUS = "recovery_confirm_status";
	private static final String KEY_RECOVERY_SNS_ID = "recovery_sns_id";
	private static final String KEY_CALLBACK_URL = "callback_url";
	private static final String KEY_COOKIE = "cookie";
	private static final String KEY_POPUP_IDS = "popup_ids";
	private static final String KEY_POPUP_READ_DATE = "popup_read_date";
	private static final String KEY_AGREEMENT_VERSION = "agreement_version";
	private static final String KEY_BGM_VOLUME = "bgm_volume";
	private static final String KEY_SE_VOLUME = "se_volume";
	private static final String KEY_VOICE_VOLUME = "voice_volume";
	private static final String KEY_INSTALL = "install";
	private static final String KEY_AD_ID_REGIST = "ad_id_regist";
	private static final String KEY_ADID = "adid";

	/**
	 * Resolved through App.getInstance() on every call, so the application instance must already
	 * exist.
	 */
	private static SharedPreferences prefs() {
		return App.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		return prefs().getString(key, "");
	}

	private static void put(String key, String value) {
		// Storing null as "" keeps the rule that get never returns null.
		prefs().edit().putString(key, value == null ? "" : value).apply();
	}

	/** 起動時の共通通信用情報（sns_id・起動時間） */
	public static void loadAppStartData(JsgCommonHelper helper) {
		// Overwrites both helper fields, with "" for any value that was never saved.
		helper.setAppSnsId(get(KEY_SNS_ID));
		helper.setAppStartTime(get(KEY_APP_START_TIME));
	}

	/**
	 * A null sns_id or start time on the helper is saved as "", which reads back the same as never
	 * saved.
	 */
	public static void saveAppStartData(JsgCommonHelper helper) {
		put(KEY_SNS_ID, helper.getAppSnsId());
		put(KEY_APP_START_TIME, helper.getAppStartTime());
	}

	public static String getSavedAppSnsId() {
		return get(KEY_SNS_ID);
	}

	/** データ復旧情報（復旧ステータス・確認ステータス・復旧sns_id） */
	public static void loadRecoveryData(JsgCommonHelper helper) {
		// Each of the three values falls back to "" on its own when it is unsaved.
		helper.setStatus(get(KEY_RECOVERY_STATUS));
		helper.setConfirmStatus(get(KEY_RECOVERY_CONFIRM_STATUS));
		helper.setRecoverySnsId(get(KEY_RECOVERY_SNS_ID));
	}

	public static void saveRecoveryData(JsgCommonHelper helper) {
		put(KEY_RECOVERY_STATUS, helper.getStatus());
		put(KEY_RECOVERY_CONFIRM_STATUS, helper.getConfirmStatus());
		put(KEY_RECOVERY_SNS_ID, helper.getRecoverySnsId());
	}

	/** ゲーム開始時に受け取ったコールバックURL（ゲームのスタートURL） */
	public static void saveCallbackUrl(String url) {
		put(KEY_CALLBACK_URL, url);
	}

	/**
	 * Reads the same key that saveCallbackUrl writes.
	 */
	public static String getStartUrl() {
		return get(KEY_CALLBACK_URL);
	}

	public static void saveCookie(String cookie) {
		put(KEY_COOKIE, cookie);
	}

	public static String getCookie() {
		return get(KEY_COOKIE);
	}

	public static void savePopupIds(String popupIds) {
		put(KEY_POPUP_IDS, popupIds);
	}

	public static String getPopupIds() {
		return get(KEY_POPUP_IDS);
	}

	public static void savePopupReadDate(String date) {
		put(KEY_POPUP_READ_DATE, date);
	}

	public static String getPopupReadDate() {
		return get(KEY_POPUP_READ_DATE);
	}

	/** 同意した利用規約のバージョン（数値、未同意は空文字） */
	public static void saveAgreementVersion(String version) {
		put(KEY_AGREEMENT_VERSION, version);
	}

	public static String getAgreementVersionCode() {
		return get(KEY_AGREEMENT_VERSION);
	}

	/** 初回起動か（利用規約にまだ同意していない） */
	public static boolean checkFirstLogin() {
		// True while no version, or an empty one, has been saved. Saving any non-empty version,
		// e.g. "3", makes it false.
		return getAgreementVersionCode().equals("");
	}

	/**
	 * Volumes are kept as strings; any parsing is left to callers.
	 */
	public static void saveAppliBgmVolume(String volume) {
		put(KEY_BGM_VOLUME, volume);
	}

	public static String getAppliBgmVolume() {
		return get(KEY_BGM_VOLUME);
	}

	public static void saveAppliSeVolume(String volume) {
		put(KEY_SE_VOLUME, volume);
	}

	public static String getAppliSeVolume() {
		return get(KEY_SE_VOLUME);
	}

	public static void saveAppliVoiceVolume(String volume) {
		put(KEY_VOICE_VOLUME, volume);
	}

	public static String getAppliVoiceVolume() {
		return get(KEY_VOICE_VOLUME);
	}

	/** インストール実績送信済み */
	public static void saveInstall() {
		// The marker is "1": getInstall returns "1" after this call and "" before it.
		put(KEY_INSTALL, "1");
	}

	public static String getInstall() {
		return get(KEY_INSTALL);
	}

	/** 広告ID登録済みか */
	public static void saveAdIdRegist() {
		put(KEY_AD_ID_REGIST, "1");
	}

	public static boolean checkAdIdRegist() {
		// Only the exact string "1" counts as registered.
		return get(KEY_AD_ID_REGIST).equals("1");
	}

	/** GooglePlay広告IDの登録が必要か（登録済みの値と違う） */
	public static void saveAdid(String adId) {
		put(KEY_ADID, adId);
	}

	/**
	 * True when adId differs from the last saved id. Before any save, any non-empty id gives true.
	 * After saveAdid(x), isSetAdid(x) is false until a different id is passed.
	 */
	public static boolean isSetAdid(String adId) {
		return !get(KEY_ADID).equals(adId);
	}
}
