/*
 * Recognizes mailto: URLs and opens a mail composer for them. subject= and body= query parameters
 * become intent extras. Only the address part becomes the ACTION_SENDTO data URI.
 */
package com.renralia.joshige.baktn.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailHelper {
	// メールリクエスト種別
	public static final String MAIL_REQUEST = "mailto:";
	// メール本文指定
	public static final String MAIL_PARAM_BODY = "body=";
	// メール題名指定
	public static final String MAIL_PARAM_SUBJECT = "subject=";
	
	//コンテキスト
    Context mContext;
	
	public MailHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * start mail 判定 メソッド
	 * @param url チェック対象URL
	 * @return mailto:で始まる場合true
	 */	
	public boolean checkMailUrl(String url) {
		// A case-sensitive prefix check, so "MAILTO:" is not matched.
		if (url.startsWith(MAIL_REQUEST)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * START MAIL メソッド
	 * @param mailUrl mailto:形式のURL
	 */
	public void startMail(String mailUrl) 
	{
		// メール起動URLか調べる
		if(mailUrl.startsWith(MAIL_REQUEST))
		{
			// メール題名、本文初期化
			String subject = "";
			String body = "";
			
			// request urlより:address部分を取り出す
			if(-1 != mailUrl.indexOf('?')){
				// Everything before the first '?' is the address; the text after it is the
				// parameter part.
				int paramStartNum = mailUrl.indexOf('?');
				String address = mailUrl.substring(0, paramStartNum);
				String paramPart = mailUrl.substring(paramStartNum + 1);
				// パラメータ部分は"&"区切り可変
				if(-1 != paramPart.indexOf('&')){
					String[] params = paramPart.split("&");
					// A later duplicate overwrites an earlier one; other parameters such as cc=
					// are ignored.
					for(int i=0; i < params.length; i++){
						if(params[i].startsWith(MAIL_PARAM_SUBJECT)){
							subject = params[i].substring(MAIL_PARAM_SUBJECT.length());
						}
						else if(params[i].startsWith(MAIL_PARAM_BODY)){
							body = params[i].substring(MAIL_PARAM_BODY.length());
						}
					}
				}
				else{
					// 1パラメータのみ(subject または body)
					// 「subject」で始まっているか
					if(paramPart.startsWith(MAIL_PARAM_SUBJECT)){
						subject = paramPart.substring(MAIL_PARAM_SUBJECT.length());
					}
					// 「body」で始まっているか
					else if(paramPart.startsWith(MAIL_PARAM_BODY)){
						body = paramPart.substring(MAIL_PARAM_BODY.length());
					}
				}
				// address部分のみ上書き
				mailUrl = address;
			}
	
			// By now any query is gone: mailto:<address>?subject=Hi&body=Yo gives subject "Hi",
			// body "Yo", and mailto:<address> alone.
			Uri uri = Uri.parse(mailUrl);
	
			Intent it = new Intent(Intent.ACTION_SENDTO,uri);
	
			// Values are percent-decoded here, so %20 becomes a space; an absent parameter gives
			// an empty extra.
			it.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(subject));
			it.putExtra(Intent.EXTRA_TEXT, Uri.decode(body));
	
			// Throws ActivityNotFoundException when no installed app handles SENDTO for mailto.
			mContext.startActivity(it);
		}
	}
}
