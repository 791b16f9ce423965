/*
 * Abstract AsyncTask that fetches the first given URL with a GET on a background thread and hands
 * the body as one string to the subclass's onPostExecute.
 */
package com.renralia.joshige.baktn.task;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * ファイルをロードするタスク
 *
 */
public abstract class LoadFileTask extends AsyncTask<String, Integer, String> {

	/**
	 * ロード前処理
	 */
	protected void onPreExecute() {
	}

	/**
	 * ロード処理
	 */
	protected String doInBackground(String... urls) {
		// Only the first URL is used; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		return getData(urls[0]);
	}

	/**
	 * 取得したURLのデータを取得する
	 *
	 * @param urlStr
	 * @return
	 */
	private String getData(String urlStr) {
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// Both the connect and the read timeout are 3000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		HttpGet httpGet = new HttpGet(urlStr);
		HttpResponse response;
		InputStream is;
		InputStreamReader isr;
		BufferedReader br;
		StringBuilder sb;
		String line;
		try {
			response = httpClient.execute(httpGet);
			// Any status below 400 counts as success; a status of 400 or more, a timeout or any
			// exception leaves the result as an empty string, so failure and an empty body both
			// arrive as "".
			if (response.getStatusLine().getStatusCode() < 400) {
				is = response.getEntity().getContent();
				isr = new InputStreamReader(is);
				br = new BufferedReader((isr));
				sb = new StringBuilder();
				while ((line = br.readLine()) != null) {
					// readLine drops line breaks, so a multi-line body arrives joined with no
					// separators.
					sb.append(line);
				}
				is.close();
				result = sb.toString();
			}
		} catch (Exception e) {
		}
		httpClient.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * ロード結果後処理
	 *
	 * @param result
	 */
	protected abstract void onPostExecute(String result);

}
