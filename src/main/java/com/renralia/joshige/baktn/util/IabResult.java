package com.renralia.joshige.baktn.util;

/**
 * 課金処理の結果 (レスポンスコードとメッセージ)
 * レスポンスコードは Google Play 課金 v3 と同じ (0: OK, ChargeActivity.RESPONSE_RESULT_* 参照)
 * IabHelper 内部のエラーは負の値
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// The code is appended to the message, e.g. code 3 gives "... (response: 3)".
		mMessage = message + " (response: " + response + ")";
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isFailure() {
		// Only 0 is success; positive and negative codes both count as failure.
		return mResponse != 0;
	}
}
