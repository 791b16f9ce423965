/*
 * Asks before clearing caches. When the user confirms, it clears the WebView cache and the stored
 * resource info, then shows a second dialog reporting success or failure.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.renralia.joshige.baktn.download.resource.io.ResourceInfoIO;

/**
 * キャッシュを削除するダイアログ
 *
 */
public class ClearCacheDialog extends BaseAlertDialogs {
	/**
	 * Holds the same Activity that the constructor also passes to the inherited context field.
	 */
	private Activity context;
	private static final String title = "";
	private static final String message = "キャッシュを削除した場合、\n一時的にページの読み込みに\n時間が掛かる場合がございます。";
	private static final String namePositive = "OK";
	private static final String nameNegative = "キャンセル";

	public ClearCacheDialog(Activity _context) {
		super(_context, title, message,	namePositive, nameNegative);
		context = _context;
	}

	@Override
	protected void onClickPositiveButton() {
		String resultTitle = "";
		AlertDialog.Builder clearCacheDialog;
		try{
			// A throwaway WebView is created only to call clearCache(true), which also removes
			// disk-cached files. An exception here or in ResourceInfoIO.removeAll selects the
			// failure title.
			WebView wb = new WebView(context);
			wb.clearCache(true);
			ResourceInfoIO.removeAll();
			resultTitle = "削除に成功しました。";  //TODO:ここから先のテキストもxml化
		}catch(Exception e){
			resultTitle = "削除に失敗しました。";
		}finally{
			// Runs in finally, so a result dialog appears in both outcomes. Its OK button has a
			// null listener and only closes the dialog.
			clearCacheDialog  = 
					new AlertDialog.Builder(context);
			clearCacheDialog.setTitle(resultTitle);
			clearCacheDialog.setPositiveButton("OK",null);
			clearCacheDialog.show();
		}
	}
}
