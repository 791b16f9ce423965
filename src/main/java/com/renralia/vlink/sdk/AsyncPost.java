/*
 * Runs one POST off the main thread through HttpPost.getHttpPostResponseData and hands the reply
 * text, or null, to the callback given at construction, which AsyncTask invokes on the main
 * thread.
 */
package com.renralia.vlink.sdk;

import android.os.AsyncTask;

public class AsyncPost extends AsyncTask<String, Void, String> {
	
	//デリゲートメソッド用
	private AsyncPostCallback asyncPostCallback = null;
	public interface AsyncPostCallback {
		public void onPostExecute(String line);
	}
	
	//コンストラクタ
	public AsyncPost (AsyncPostCallback callback) {
		super();
		asyncPostCallback = callback;
	}
	
	//Async処理実行
	@Override
	protected String doInBackground(String... params) {
		// Expects the URL, body and access value in that order; a null in any slot skips the
		// request and yields null.
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null) {
				return null;
			}
		}
		//レスポンスデータを取得
		return HttpPost.getHttpPostResponseData(params[0], params[1], params[2]);
	}
	
	//Async処理前
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	//Async処理中
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
	
	//Async処理後
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		//デリゲートメソッドに渡す
		asyncPostCallback.onPostExecute(result);
	}
}
