/*
 * Builds and sends one HTTP request with HttpURLConnection. Callers add URL-encoded parameters,
 * can ask for the saved cookie to be sent and for the final URL instead of the body, then call
 * execute off the main thread through BaseHttpRequestTask. execute also records the name=value
 * parts of any Set-Cookie headers, which getCookie returns afterwards.
 */
package com.renralia.joshige.baktn.task;

import com.renralia.joshige.baktn.util.Preference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTPリクエスト（パラメータ・Cookie・レスポンスURLの設定を持つ）
 *
 */
public class BaseHttpRequest {
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 30000;

	private RequestMethod method;
	private String url;
	private StringBuilder params = new StringBuilder();
	private boolean addCookie = false;
	private boolean responseUrl = false;
	private String cookie = "";

	public BaseHttpRequest(RequestMethod method, HttpRequestUrlType type, String url) {
		this.method = method;
		this.url = HttpRequestUrlType.getUrl(type, url);
	}

	/** パラメータを追加する（POSTはボディ、GETはクエリ） */
	public void addParams(String key, String value) {
		try {
			// Pairs are joined with "&" and encoded as UTF-8; a null value becomes empty. For
			// example, ("app_id", "a b") then ("sns_id", null) gives "app_id=a+b&sns_id=".
			if (params.length() > 0) {
				params.append("&");
			}
			params.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** 保存済みのCookieを送信する */
	public void setAddCookie() {
		addCookie = true;
	}

	/** 結果をボディではなくレスポンスURL（リダイレクト先）にする */
	public void setResponseUrl() {
		responseUrl = true;
	}

	/** レスポンスで設定されたCookie */
	public String getCookie() {
		return cookie;
	}

	/** リクエストを実行し、結果（ボディまたはレスポンスURL、失敗時は""）を返す */
	public String execute() throws IOException {
		String target = url;
		if (method == RequestMethod.GET && params.length() > 0) {
			// GET parameters are joined with "&" if the URL already has a query, otherwise with
			// "?".
			target += (url.contains("?") ? "&" : "?") + params;
		}
		HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
		try {
			con.setRequestMethod(method.name());
			// In response-URL mode redirects are not followed, so the 3xx status and its Location
			// header can be read below.
			con.setInstanceFollowRedirects(!responseUrl);
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			String savedCookie = Preference.getCookie();
			if (addCookie && savedCookie != null && savedCookie.length() > 0) {
				con.setRequestProperty("Cookie", savedCookie);
			}
			if (method == RequestMethod.POST) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = con.getResponseCode();
			cookie = readSetCookie(con);
			// Any 4xx or 5xx gives "", but the cookies have already been captured.
			if (code >= 400) {
				return "";
			}
			if (responseUrl) {
				String location = con.getHeaderField("Location");
				return (code >= 300 && location != null) ? new URL(con.getURL(), location).toString() : con.getURL().toString();
			}
			// In body mode any 3xx that is still returned yields "" instead of a body.
			return code >= 300 ? "" : readBody(con.getInputStream());
		} finally {
			con.disconnect();
		}
	}

	/** Set-Cookieのname=value部分を"; "区切りで返す */
	private static String readSetCookie(HttpURLConnection con) {
		StringBuilder sb = new StringBuilder();
		// Header index 0 is the status line with a null key, so the loop starts at 1 and stops at
		// the first null key. For example, "a=1; Path=/" and "b=2; HttpOnly" give "a=1; b=2".
		for (int i = 1; con.getHeaderFieldKey(i) != null; i++) {
			if (con.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
				sb.append(sb.length() > 0 ? "; " : "").append(con.getHeaderField(i).split(";")[0].trim());
			}
		}
		return sb.toString();
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
