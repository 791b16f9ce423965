/*
 * Maps each request kind to its full URL: CHARGE takes the given URL as it is, while JOSHIGE and
 * SITE prefix the matching environment base URL.
 */
package com.renralia.joshige.baktn.task;

import com.renralia.joshige.baktn.App;

/**
 * HTTPリクエストURL種別
 *
 */
public enum HttpRequestUrlType {
	//ジョシゲAPI用URL種別
	JOSHIGE,
	//サイトAPI用URL種別
	SITE,
	//課金API用URL種別
	CHARGE;

	/**
	 * URLを取得する
	 * @param type
	 * @param url
	 * @return
	 */
	public static String getUrl(HttpRequestUrlType type, String url) {
		String requestUrl;
		if (type.equals(CHARGE)) {
			requestUrl = url;
		} else if (type.equals(JOSHIGE)) {
			requestUrl = App.getEnvironmentHelper().getJoshigeUrl() + url;
		} else {
			requestUrl = App.getEnvironmentHelper().getSiteUrl() + url;
		}
		return requestUrl;
	}
}
