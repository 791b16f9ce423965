/*
 * Holds one owned in-app purchase. The raw purchase JSON and the signature are kept exactly as
 * received, and the product id and token are parsed from that JSON in the constructor.
 */
package com.renralia.joshige.baktn.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play の購入情報 (INAPP_PURCHASE_DATA の JSON と署名)
 */
public class IabPurchase {
	private final String mPurchaseData;
	private final String mSignature;
	private final String mItemId;
	/**
	 * Package-private; IabHelper.consumeAsync reads it when consuming the purchase.
	 */
	final String mToken;

	public IabPurchase(String itemType, String purchaseData, String signature) throws JSONException {
		// 空や不正な JSON は JSONException
		JSONObject o = new JSONObject(purchaseData);
		mPurchaseData = purchaseData;
		mSignature = signature;
		mItemId = o.optString("productId");
		// Uses "token" when present, else "purchaseToken", else the empty string. A missing
		// productId likewise becomes the empty string.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getItemId() {
		return mItemId;
	}

	public String getPurchaseData() {
		return mPurchaseData;
	}

	public String getSignatureData() {
		return mSignature;
	}
}
