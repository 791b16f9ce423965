/*
 * Declares WebView operations for clearing, going back, reloading, and GET or POST loads. It also
 * passes JSON data to a named native API.
 */
package com.renralia.joshige.baktn.webviewif;

import org.json.JSONObject;

public interface ControlUrl {
	
	boolean isNotExistWebView();
	
	// WebViewの初期化.
	void clearWebView();
	
	// 戻るする.
	void back();
	
	// 画面更新する.
	void reload();
	 
	// WebViewでURLを開く.
	void loadUrl(String nativeUrl);
	
	// postでloadurlする.
	 void postUrl(String url,byte[]postData);
	
	// WebViewの表示URLをもとにNativeメソッドのインターフェイスにデータを渡します
	void callNativeApi(String nativeApiName, JSONObject jsonObject);
}
