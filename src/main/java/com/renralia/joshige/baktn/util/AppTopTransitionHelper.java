/*
 * Picks the screen shown after startup. transitionAgreement fetches the current agreement version
 * and compares it with the saved one, then either opens the agreement page or calls
 * transitionAppTop. transitionAppTop reads the static firstLogin flag to choose between the
 * opening movie and the top screen.
 */
package com.renralia.joshige.baktn.util;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.baktn.AgreementWebviewActivity;
import com.renralia.joshige.baktn.AppTopActivity;
import com.renralia.joshige.baktn.BaseActivity;
import com.renralia.joshige.baktn.delegate.ActivityServiceDelegate;
import com.renralia.joshige.baktn.movie.PlayMovieManager;
import com.renralia.joshige.baktn.service.AgreementVersionCheckService;

import java.util.HashMap;

/**
 * TopActivity, AgreementWebViewActivity, MovieActivityの遷移を行うクラス
 */
public class AppTopTransitionHelper {
	/**
	 * Stays 0 while no version has been saved, so any nonzero server version then opens the
	 * agreement page.
	 */
	private static int agreementVersion;
	private static boolean firstLogin;
	
	/**
	 * コンストラクタ
	 */
	public AppTopTransitionHelper() {
		firstLogin = Preference.checkFirstLogin();
	}
	
	/**
	 * 利用規約が表示されるActivityを判定し、起動を行う
	 * @param context
	 */
	public static void transitionAgreement(final Activity context){
		// Refreshed here so transitionAppTop, called from the callback, sees the current
		// first-login state.
		firstLogin = Preference.checkFirstLogin();
		if(!(Preference.getAgreementVersionCode().equals(""))) {
			agreementVersion = Integer.parseInt(Preference.getAgreementVersionCode());
		}
		new AgreementVersionCheckService().execute(new ActivityServiceDelegate<HashMap<String, Integer>>() {
			@Override
			public void onCompleted(HashMap<String, Integer> map) {
				// Example: saved "3" and server 3 goes to the top screen; server 4, or a server
				// version of 0, opens the agreement page.
				if(agreementVersion >= map.get("version") && 0 != map.get("version")) {
					transitionAppTop(context);
				}else{
					Intent intent = new Intent(context, AgreementWebviewActivity.class);
					context.startActivity(intent);
					context.finish();
				}
			}
		});
	}
	
	/**
	 * トップ画面に移動する処理
	 */
	public static void transitionAppTop(Activity activity){
		// 初回起動時
		if(firstLogin) {
			// firstLogin is set only by the constructor or transitionAgreement; if neither has run
			// it is false and the top screen opens.
			new PlayMovieManager(activity, true).playMovie(MovieType.OPENING_MOVIE.resourceId(), false);
			activity.finish();
		} else {
			//登録済のSNSidを取得し、存在する場合会員モードに変更する
			if(!Preference.getSavedAppSnsId().equals("")){
				BaseActivity.isMember = true;
			}
			Intent intentNext = new Intent(activity, AppTopActivity.class);
			activity.startActivity(intentNext);
			activity.finish();
		}
	}
}
