/*
 * Runs the first request's execute off the main thread and hands its result to onPostExecute,
 * turning any exception into "".
 */
package com.renralia.joshige.baktn.task;

import android.os.AsyncTask;

/**
 * BaseHttpRequestを非同期で実行し、結果をonPostExecuteに渡す（失敗時は""）
 *
 */
public class BaseHttpRequestTask extends AsyncTask<BaseHttpRequest, Void, String> {

	@Override
	protected String doInBackground(BaseHttpRequest... requests) {
		try {
			return requests[0].execute();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Empty, so subclasses override it only when they need the result.
	 */
	@Override
	protected void onPostExecute(String result) {
	}
}
