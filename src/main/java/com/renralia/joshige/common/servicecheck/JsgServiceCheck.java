/*
 * Asks a remote endpoint whether the app may run. Depending on the returned status, it lets the
 * caller continue, shows a notice, or shows a blocking dialog that ends the process. Callers first
 * set the app id, icon and debug flag with initJsgServiceCheck, then call serviceCheck, whose
 * callback fires when play may go on. Checks are throttled: the time of the last check is kept in
 * SharedPreferences, and a new request is sent only after ten minutes unless onceForceCheck has
 * armed a one-shot bypass. The current AlertDialog is held so a later check does not stack another
 * dialog, and so dismissDialog can close it.
 */
package com.renralia.joshige.common.servicecheck;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.gson.annotations.Expose;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public class JsgServiceCheck {
	/**
	 * Sent as the reg_type query parameter on each request made here.
	 */
	private static String REG_TYPE_ANDROID = "6";
	
	private static String PREFERENCE_NAME_SERVICE_CHECK = "ServiceCheck";
	private static String PREFERENCE_KEY_SERVICE_CHECK_LATEST_DATE = "ServiceCheckLatestDate";
	/**
	 * Sent as the sns_id parameter in place of a null or empty id, so the parameter is always
	 * present.
	 */
	private static String EMPTY_SNSID = "null";
	
	private static String POPUP_TITLE = "お知らせ";
	private static String POPUP_BUTTON_OK = "OK";
	private static String POPUP_BUTTON_EXIT = "終了する";
	private static String POPUP_MESSAGE_MAINTENANCE = "只今メンテナンス中です。\nしばらく時間をおいてから再度お試しください。";
	private static String POPUP_MESSAGE_CLOSED = "サービスが終了しています。\nプレイすることが出来ません！";
	
	private Drawable mDrawableIcon;
	private String mAppId;
	private boolean mIsDebug;
	
	
	// 前回の判定から10分(600000ms)以内は連続で判定しない
	private static int SERVICE_CHECK_INTERVAL = 1000 * 60 * 10;
	
	/**
	 * Static, so a force request armed through any instance applies to the next check that gets
	 * past the guard in serviceCheck, where it is cleared.
	 */
	private static boolean mIsOnceForceCheck = false;
	private AlertDialog mAlertDialog;
	
	/**
	 * Tells the caller it may proceed; also reused internally as the action behind a dialog
	 * button.
	 */
	public interface CompleteCheckInterface{
		public void onCompleteCheck();
	}
	
	private interface ApiInterface {
		@GET("api/service_check.php")
		Call<Container> serviceCheck(@Header("User-Agent") String userAgent, @Query("app_id") String app_id,
									 @Query("reg_type") String reg_type);
		@GET("api/service_check.php")
		Call<Container> serviceCheck(@Header("User-Agent") String userAgent, @Query("app_id") String app_id,
									 @Query("reg_type") String reg_type, @Query("sns_id") String sns_id);


	}
	
	/**
	 * Gson target for the response JSON. The getters turn a missing status into 0 and a missing
	 * message into an empty string, so absent fields reach the default branch or the built-in
	 * texts.
	 */
	private class Container {
		@Expose
		private Integer status;

		@Expose
		private String message;

		public Integer getStatus() {
			return null != status ? status : 0;
		}

		public void setStatus(Integer status) {
			this.status = status;
		}

		public String getMessage() {
			return null != message ? message : "";
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
	
	public void initJsgServiceCheck(String app_id, Drawable drawableIcon, boolean isDebug)
	{
		mAppId = app_id;
		mDrawableIcon = drawableIcon;
		mIsDebug = isDebug;
	}
	
	/**
	 * Public entry; the one-shot force flag becomes the force argument.
	 */
	public void serviceCheck(final Context context,final String userAgent,final String sns_id, final CompleteCheckInterface completeBlock)
	{
		serviceCheck(context, userAgent, sns_id, completeBlock, mIsOnceForceCheck);
	}
	
	private void serviceCheck(final Context context,final String userAgent,final String sns_id, final CompleteCheckInterface completeBlock, boolean isForce)
	{
		// The request is skipped, and the caller still continues, when the last check is under ten
		// minutes old and no force is set, or while a dialog is up.
		if((!isServiceCheckInterval(context) && !isForce) || isDialogShowing()){
			completeBlock.onCompleteCheck();
			return;
		}else{
			mIsOnceForceCheck = false;
			// The time is stored before the request, so a failed or unanswered request still
			// starts a new ten-minute window.
			saveServiceCheckLatestDate(context);
		}
		String strSnsId = sns_id;
		if (StringUtils.isEmpty(sns_id))
		{
			strSnsId = EMPTY_SNSID;
		}
		
		// A new Retrofit client is built for each check; mIsDebug picks between the test and
		// production hosts, and Gson parses the body into Container.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(mIsDebug ? "https://mainte.joshige.voltest.com/" : "https://mainte.joshige.jp/")
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		
		ApiInterface service = retrofit.create(ApiInterface.class);
		Call<Container> callContainer = service.serviceCheck(userAgent, mAppId,REG_TYPE_ANDROID,strSnsId);
		
		try {			
			callContainer.enqueue(new Callback<Container>() {
				@Override
				public void onResponse(Call<Container> call, Response<Container> response) {
					int statusCode = response.code();
					if(mIsDebug) Log.d(JsgServiceCheck.this.getClass().getSimpleName(), "Susscess statusCode:"+statusCode);
					// Any non-200 reply lets the caller continue as if the service were open.
					if(statusCode != 200)
					{
						completeBlock.onCompleteCheck();
						return;
					}
					Container result = response.body();
					Integer status = result.getStatus();
					String message = result.getMessage();
					
					// Status 2 and 4 block the app, and 3 shows a message then continues. Anything
					// else continues at once, including the 0 from a missing status.
					switch (status) {						
						case 2:
						case 4:
							// With no server text, status 2 falls back to the maintenance notice
							// and 4 to the closed notice.
							if(null == message || message.length() == 0){
								message = (status == 2) ? POPUP_MESSAGE_MAINTENANCE : POPUP_MESSAGE_CLOSED;
							}
							showDialog(context, message, POPUP_BUTTON_EXIT, new CompleteCheckInterface() {
								@Override
								public void onCompleteCheck() {
									// Records the time before exiting, so a new launch within ten
									// minutes skips the check.
									saveServiceCheckLatestDate(context);
									System.exit(1);
								}
							});								
							break;

						case 3:
							// Status 3 without a message shows nothing and continues.
							if(null == message || message.length() == 0){
								completeBlock.onCompleteCheck();
								return;
							}
							showDialog(context, message, POPUP_BUTTON_OK, new CompleteCheckInterface() {
								@Override
								public void onCompleteCheck() {
									completeBlock.onCompleteCheck();
								}
							});
							break;
						
						default:
							completeBlock.onCompleteCheck();
							break;
					}
				}
				
				@Override
				public void onFailure(Call<Container> call, Throwable throwable) {					
					// Network or parse failures also let the caller continue.
					completeBlock.onCompleteCheck();
				}
			});
		} catch (Exception ex) {
			// Any exception thrown while queueing the call likewise lets the caller continue.
			completeBlock.onCompleteCheck();
		}
	}
	
	/**
	 * Arms a bypass of the ten-minute throttle for the next check only.
	 */
	public void onceForceCheck()
	{
		mIsOnceForceCheck = true;
	}
	
	/**
	 * Returns true when no time is stored or when more than 600000 ms have passed since it. For
	 * example, saved at 1,000,000 and now 1,600,000 gives a gap of exactly 600000, which is not
	 * greater, so the result is false and the check is skipped.
	 */
	private boolean isServiceCheckInterval(Context context) 
	{		
		String latestDateStr = getServiceCheckLatestDate(context);
		boolean isLatestDateExist = !latestDateStr.equals("");
		boolean isServiceCheckInterval = true;
		if (isLatestDateExist){
			
			long dateLong = Long.parseLong(latestDateStr);
			Date saveDate = new Date();
			saveDate.setTime(dateLong);
			Calendar saveCalendar = Calendar.getInstance();
			saveCalendar.setTime(saveDate);
			
			Date nowDate = new Date();
			Calendar nowCalendar = Calendar.getInstance();
			nowCalendar.setTime(nowDate);
			
			boolean isShow = ( SERVICE_CHECK_INTERVAL
									< (nowCalendar.getTimeInMillis() - saveCalendar.getTimeInMillis()) );
			if ( isShow == false )
			{
				isServiceCheckInterval = false;
			}
		}

		return isServiceCheckInterval;
	}
	
	
	/**
	 * Stores System.currentTimeMillis() as a decimal string; commit writes synchronously, so the
	 * value is in place before the request starts.
	 */
	private void saveServiceCheckLatestDate(Context context)
	{			
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCE_NAME_SERVICE_CHECK, Context.MODE_PRIVATE);			
		SharedPreferences.Editor editor = sharedPrefs.edit();			
		String dateString = String.valueOf(System.currentTimeMillis());				
		editor.putString(PREFERENCE_KEY_SERVICE_CHECK_LATEST_DATE, dateString);			
		editor.commit();			
	}
	private String getServiceCheckLatestDate(Context context)
	{			
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFERENCE_NAME_SERVICE_CHECK, Context.MODE_PRIVATE);			
		// An empty string signals that no check has been recorded yet.
		return sharedPrefs.getString(PREFERENCE_KEY_SERVICE_CHECK_LATEST_DATE, "");			
	}
	
	/**
	 * If a dialog is already showing, the action runs at once instead of a second dialog
	 * appearing. The dialog is not cancelable, so only its single button runs the action.
	 */
	private void showDialog(Context context,String message,String buttonName, final CompleteCheckInterface completeBlock)
	{
		if( isDialogShowing() ){
			completeBlock.onCompleteCheck();
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setIcon(mDrawableIcon);
    	builder.setTitle(POPUP_TITLE);
    	builder.setMessage(message);
    	builder.setCancelable(false);
    	builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //ボタンを押した時の処理
        	
        	completeBlock.onCompleteCheck();
        	
        }
    	});
    	// Kept so isDialogShowing and dismissDialog can see it.
    	mAlertDialog = builder.show();
	}
	
	public void dismissDialog(){
		if( isDialogShowing() ){
			mAlertDialog.dismiss();
		}
	}
	/**
	 * False when no dialog has been shown yet.
	 */
	private Boolean isDialogShowing(){
		if( null == mAlertDialog ){
			return false;
		}
		return mAlertDialog.isShowing();
		
	}
}
