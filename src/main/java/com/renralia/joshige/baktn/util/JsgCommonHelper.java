/*
 * Holds two groups of session strings behind plain getters and setters: data-recovery fields
 * (status, confirm status, recovery SNS id) and app-start fields (SNS id, start time). init()
 * clears only the recovery group and appStartDataInit() clears only the app-start group, so each
 * group can be reset on its own. Stateless helpers use the stored Context to pull a key's value
 * out of a query string, an @-separated link or a flat JSON string. Other helpers build a
 * user-agent suffix from device, version, locale and the stored SNS id, and decide whether the
 * popup banner is due again relative to the 04:00 and 16:00 resets. The rest build the platform
 * and timestamped content URLs and format the device time.
 */
package com.renralia.joshige.baktn.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 少女シュミレータ共通処理クラス */
public class JsgCommonHelper {
	// データ復旧可否ステータス
	String mDataRecoveryStatus = "";
	// データ復旧承諾ステータス
	String mDataRecoveryConfirmStatus = "";
	// 復旧を行うsns_id
	String mDataRecoverySnsId = "";
	// アプリ起動時のsns_id
	String mSnsId = "";
	// アプリ起動時間
	String mAppStartTime = "";

    // ポップアップバナー表示リセット時間
    private static final int POP_UP_BANNER_FIRST_RESET = 4;
    /**
     * Hour of day for the second daily reset. With the first constant, the banner window
     * boundaries fall at 04:00 and 16:00 local time.
     */
    private static final int POP_UP_BANNER_SECOND_RESET = 16;

	/**
	 * Supplies the package manager, resources, configuration and string resources that the helpers
	 * read. It is held for the object's whole lifetime.
	 */
	Context mContext;

	public JsgCommonHelper(Context context) {
		mContext = context;
	}

	/** 初期化 */
	public void init() {
		// Leaves mSnsId and mAppStartTime untouched; only appStartDataInit clears those two
		// fields.
		mDataRecoveryStatus = "";
		mDataRecoveryConfirmStatus = "";
		mDataRecoverySnsId = "";
	}

	/** アプリ起動時の初期化 */
	public void appStartDataInit() {
		mSnsId = "";
		mAppStartTime = "";
	}

	public String getStatus() {
		return mDataRecoveryStatus;
	}

	public String getConfirmStatus() {
		return mDataRecoveryConfirmStatus;
	}

	public String getRecoverySnsId() {
		return mDataRecoverySnsId;
	}

	public String getAppSnsId() {
		return mSnsId;
	}

	public String getAppStartTime() {
		return mAppStartTime;
	}

	/** アプリ起動時のSNS_IDを受け取る */
	public void setAppSnsId(String snsId) {
		mSnsId = snsId;
	}

	/** アプリ起動時間を取る */
	public void setAppStartTime(String checkTime) {
		mAppStartTime = checkTime;
	}

	public void setStatus(String status) {
		mDataRecoveryStatus = status;
	}

	public void setConfirmStatus(String status) {
		mDataRecoveryConfirmStatus = status;
	}

	public void setRecoverySnsId(String snsId) {
		mDataRecoverySnsId = snsId;
	}

	/**
	 * ＵＲＬよりパラメータ部取得 メソッド
	 * @param target_url
	 *            チェック対象URL
	 * @param key
	 *            取得Key
	 * @return取得値（無し：空文字）
	 */
	public String get_parameter(String target_url, String key) {
		// Query strings put '&' between pairs; get_link_value reuses the same parser with '@' as
		// the separator.
		return get_parameter(target_url, key, "&");
	}

	/** 区切り文字separatorで分けたパラメータ部からkeyの値を取得（無し：空文字） */
	private String get_parameter(String target_url, String key, String separator) {
		String return_cd = "";
		// 先頭1文字を除いたパラメータ部
		String param_part = target_url.substring(1);
		// Counts pieces on the full string. Any separator means several pairs; otherwise the whole
		// remainder is one pair. String.split drops trailing empty pieces, so "?a=1&" gives one
		// piece and takes the single-pair branch, which returns "1&" for key "a".
		if (0 != target_url.split(separator).length - 1) {
			String[] param_array = param_part.split(separator);
			if (0 < param_array.length) {
				for (int i = 0; i < param_array.length; i++) {
					// Matches on "key=" so that "id" does not match "idx=5". The first match wins
					// and the value is the text after '=': key "b" on "?a=1&b=2" gives "2".
					if (param_array[i].startsWith(key + "=")) {
						return_cd = param_array[i].substring(key.length() + 1);
						break;
					}
				}
			}
		} else if (param_part.startsWith(key + "=")) {
			// パラメータが1つのみの場合
			return_cd = param_part.substring(key.length() + 1);
		}
		// Empty string when the key is absent; the value is returned as found, with no URL
		// decoding.
		return return_cd;
	}

	/**
	 * JSON文字列よりパラメータ部取得 メソッド
	 * @param target_val
	 *            チェック対象JSON文字列
	 * @param key
	 *            取得Key
	 * @return取得値（無し：空文字）
	 */
	public String get_json_parameter(String target_val, String key) {
		String return_cd = "";
		try {
			// "{","}","...""は詰める
			target_val = target_val.replace("{", "");
			target_val = target_val.replace("}", "");
			target_val = target_val.replaceAll("\"", "");
		} catch (IllegalArgumentException e)// 正規表現異常時
		{
			// 何もしない
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// With no comma, the whole string is treated as one key:value pair.
		if (-1 != target_val.indexOf(',')) {
			String[] param_array = target_val.split(",");
			if (0 < param_array.length) {
				// 一致したものが複数ある場合は最後のものを採用
				for (int i = 0; i < param_array.length; i++) {
					// Tests startsWith on the bare key and skips one character past it, the ':'.
					// The loop never breaks, so a later match replaces an earlier one: key "b" on
					// a:1,b:2 gives "2".
					if (param_array[i].startsWith(key)) {
						return_cd = param_array[i].substring(key.length() + 1);
					}
				}
			}
		} else {
			if (target_val.startsWith(key)) {
				return_cd = target_val.substring(key.length() + 1);
			}
		}
		return return_cd;
	}

	/**
	 * ＵＡ取得 メソッド
	 */
	public String getUA() {
		// Called first, before this helper's SNS id is read a few lines below.
		Preference.loadAppStartData(this);

		String osVersion = android.os.Build.VERSION.RELEASE;							// Android OSバージョン
		String sdVer = "VoltageWebviewAndroid";												// 独自UA用文言（SDバージョン）
		// Version code as text; "0" when the package lookup fails.
		String sdVersion = getVersionCode();												// SDバージョン
		String deviceName = android.os.Build.MODEL;											// 機種名
		String deviceType = "Mobile";														// 端末タイプ
		// Counts as a tablet when the smallest screen width is at least 600dp.
		if (checkIsTablet())
			deviceType = "Tablet";
		String opensocialOwnerId = "OpensocialOwnerId";										// 独自UA用文言（OpensocialOwnerId）
		String opensocialOwnerVal = getAppSnsId();											// OpensocialOwnerId
		String appId = "AppId";																// 独自UA用文言（AppId）
		String appIdVal = App.getEnvironmentHelper().getAppId(); 									// AppId
		String locale = "Locale";															// 独自UA用文言（Locale）
		String localeVal = getLocale();														// Locale
		String countryCd = "CountryCode";													// 独自UA用文言（CountryCode）
		String countryCdVal = getCountry();													// CountryCode

		// UA設定
		StringBuilder ua = new StringBuilder();
		// Each token is "; " followed by Name/value, and the string ends with ";", e.g. "; Android
		// 13; DeviceName/X; DeviceType/Mobile; ...;". It opens with the separator rather than a
		// product token.
		ua.append("; Android ").append(osVersion);
		ua.append("; ").append(sdVer).append("/").append(sdVersion);
		ua.append("; DeviceName/").append(deviceName);
		ua.append("; DeviceType/").append(deviceType);
		ua.append("; ").append(opensocialOwnerId).append("/").append(opensocialOwnerVal);
		ua.append("; ").append(appId).append("/").append(appIdVal);
		ua.append("; ").append(locale).append("/").append(localeVal);
		ua.append("; ").append(countryCd).append("/").append(countryCdVal).append(";");
		return ua.toString();
	}

	/**
	 * バージョンコード(整数)の取得 メソッド
	 * @return バージョンコード
	 */
	public String getVersionCode() {
		PackageManager packageManager = mContext.getPackageManager();

		// Stays 0 if the app's own package cannot be found, so the method returns "0" instead of
		// throwing.
		int versionCode = 0;

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return String.valueOf(versionCode);
	}

	/**
	 * リンクＵＲＬよりパラメータ部取得 メソッド
	 * @param target_url
	 *            チェック対象URL
	 * @param key
	 *            取得Key
	 * @return取得値（無し：空文字）
	 */
	public String get_link_value(String target_url, String key) {
		// @マークの削除
		return get_parameter(target_url, key.replace("@", ""), "@");
	}

	/**
	 * ポップアップバナーの表示タイミングのチェック処理 メソッド
	 * @return 有り：true 無し：false
	 */
	public boolean checkPopupBannerRead() {
		// ポップアップを閲覧した時間を取得
		String popupReadDate = Preference.getPopupReadDate();

		// An empty stored value means the banner was never read, so it is shown.
		if (popupReadDate.equals("")) {
			// 読んだことが無い場合のため、true
			return true;
		}

		// The stored value must be epoch milliseconds as decimal text; anything else makes
		// parseLong throw NumberFormatException.
		long unixTime = Long.parseLong(popupReadDate);

		Date setTime = new Date();
		setTime.setTime(unixTime);

		Calendar readDate = Calendar.getInstance();
		readDate.setTime(setTime);

		Date now = new Date();
		Calendar nowTime = Calendar.getInstance();
		nowTime.setTime(now);

		Calendar resetTime1 = Calendar.getInstance();
		Calendar resetTime2 = Calendar.getInstance();
		Calendar changeTime = null;

		// Today's 04:00:00 and 16:00:00 in the default time zone. set() leaves the milliseconds of
		// the current instant in place.
		resetTime1.set(nowTime.get(Calendar.YEAR),
				nowTime.get(Calendar.MONTH), nowTime.get(Calendar.DATE),
				POP_UP_BANNER_FIRST_RESET, 0, 0);
		resetTime2.set(nowTime.get(Calendar.YEAR),
				nowTime.get(Calendar.MONTH), nowTime.get(Calendar.DATE),
				POP_UP_BANNER_SECOND_RESET, 0, 0);

		changeTime = Calendar.getInstance();
		// Picks the latest reset boundary before now: at 10:00 it is today 04:00, at 02:00
		// yesterday 16:00, at 20:00 today 16:00. The banner shows again unless it was read after
		// that boundary.
		if (nowTime.after(resetTime1) && nowTime.before(resetTime2)) {
			// 4～16時の間だったら
			changeTime = resetTime1;
		} else if (nowTime.before(resetTime1)) {
			// 0～4時以降だったら
			resetTime2.add(Calendar.DATE, -1);
			// Before 04:00 the latest boundary is the previous day's 16:00. add() rolls the month
			// and year over as needed.
			changeTime = resetTime2;
		} else {
			// 16～24時以降だったら
			changeTime = resetTime2;
		}

		// 前日もしくは当日の4時・16時以降かどうか
		if (readDate.after(changeTime)) {
			// 閲覧したのが、当日の4時・16時以降の場合、表示しない
			return false;
		} else {
			// 閲覧したのが、前日以前もしくは当日の4時・16時より前の場合、表示する
			return true;
		}
	}

	/** タブレット端末かのチェック */
	public boolean checkIsTablet() {
		// 600dps以上の場合、tablet端末
		return (mContext.getResources().getConfiguration().smallestScreenWidthDp >= 600);
	}

	/**
	 * Plain concatenation; no slash is added or removed between the base URL and index.
	 */
	public String getAccessUrlForJoshige(String index) {
		StringBuilder sb = new StringBuilder();
		sb.append(App.getEnvironmentHelper().getJoshigeUrl());
		sb.append(index);
		return sb.toString();
	}

	public String getAccessUrlForContents(String url) {
		Date date = new Date();
		// Local time in US locale keeps the digits ASCII, and the value changes each second. "?"
		// is appended unconditionally, so url must not already carry a query.
		String dateString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
		StringBuilder sb = new StringBuilder();
		sb.append(App.getEnvironmentHelper().getSiteUrl());
		sb.append(url);
		sb.append("?");
		sb.append(mContext.getString(R.string.site_param_timestamp));
		sb.append(dateString);
		return sb.toString();
	}

	/**
	 * Locale.toString gives language_COUNTRY plus any variant, as in the ja_JP example.
	 */
	public String getLocale() {
		// 例）「ja_JP」
		return mContext.getResources().getConfiguration().locale.toString();
	}

	/**
	 * Empty when the locale has no country part.
	 */
	public String getCountry() {
		// 例）「JP」
		return mContext.getResources().getConfiguration().locale.getCountry();
	}

	/** 端末の端末時間を取得する */
	public String getDeviceTime() {
		Date date = new Date();
		// Quoted literals keep '-' and ':' fixed; HH is the 24-hour clock.
		String dateString = "yyyy'-'MM'-'dd HH':'mm':'ss";
		return getDateFormat(dateString).format(date);
	}

	/** 端末の端末時間を取得する（"yyyyMMddHHmmss"の形式） */
	public String getTimeStamp() {
		Date date = new Date();
		String dateString = "yyyyMMddHHmmss";
		return getDateFormat(dateString).format(date);
	}

	/** SimpleDateFormat生成 */
	public SimpleDateFormat getDateFormat(String dateString) {
		// Builds a new instance on each call, because SimpleDateFormat keeps mutable state and is
		// not thread-safe. The English locale keeps digits and month names ASCII.
		return new SimpleDateFormat(dateString, Locale.ENGLISH);
	}
}
