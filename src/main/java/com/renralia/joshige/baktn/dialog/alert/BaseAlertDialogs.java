/*
 * Base for the app's modal alert dialogs. The constructor only stores the texts. show() builds the
 * dialog through setDialog, then creates and displays it. Each button click is routed to
 * onClickPositiveButton or onClickNegativeButton, which do nothing here, so subclasses override
 * them to act on the user's choice. Subclasses may also override setDialog to add builder options
 * after calling super.
 */
package com.renralia.joshige.baktn.dialog.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class BaseAlertDialogs {
	/**
	 * Protected so that subclasses can cast it to their callback interfaces and use it to launch
	 * activities or services.
	 */
	protected Activity context;
	
	protected AlertDialog.Builder alertDialogBuilder;
	
	private AlertDialog alertDialog;
	
	private String title;
	private String namePositive;
	private String nameNegative;
	protected String message;
	/**
	 * コンストラクタ
	 * @param context
	 * @param title
	 * @param message
	 * @param namePositive
	 * @param nameNegative
	 */
	public BaseAlertDialogs(Activity context,String title, String message,
			String namePositive, String nameNegative) {
		super();
		
		this.context = context;
		this.title = title;
		this.message = message;
		this.namePositive = namePositive;
		this.nameNegative = nameNegative;
	}
	/**
	 * ダイアログを設定
	 */
	protected void setDialog(){
		// A new builder is made on every show(), so setDialog overrides in subclasses take effect
		// each time. Title, message and both labels must not be null, because isEmpty() is called
		// on three of them and would throw a NullPointerException.
		alertDialogBuilder = 
				new AlertDialog.Builder(context);
		// An empty title or message leaves that part out of the dialog. The positive button is
		// always added, even with an empty label.
		if (!title.isEmpty()) {
			alertDialogBuilder.setTitle(title);
		}
		if (!message.isEmpty()){
			alertDialogBuilder.setMessage(message);
		}
		// 「Yes」ボタンの設定
		alertDialogBuilder.setPositiveButton(namePositive, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	onClickPositiveButton();
		    }// onClick
		});
		// An empty negative label produces a one-button dialog, which is how the OK-only
		// subclasses get a single button.
		if (!nameNegative.isEmpty()){
			// 「No」ボタンの設定
			alertDialogBuilder.setNegativeButton(nameNegative, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	onClickNegativeButton();
			    }// onClick
			});
		}
		// The back key cannot dismiss the dialog, so it closes through a button or through
		// cancel().
		alertDialogBuilder.setCancelable(false);
	}
	/**
	 * PositiveButtonを押したときの処理(派生Classにて)
	 */
	protected void onClickPositiveButton(){
	}
	/**
	 * NegativeButtonを押したときの処理(派生Classにて)
	 */
	protected void onClickNegativeButton(){
		
	}
	/**
	 * ダイアログを表示する
	 */
	public void show() {
		setDialog();
		alertDialog = alertDialogBuilder.create();
		// Dialogの表示
		alertDialog.show();
	}
	/**
	 * ダイアログを閉じる処理
	 */
	public void cancel(){
		// Call this only after show(), because alertDialog is assigned nowhere else.
		alertDialog.cancel();
	}

	/**
	 * Does nothing in this class.
	 */
	public void setLoadUrl(String loadUrl){};
}
