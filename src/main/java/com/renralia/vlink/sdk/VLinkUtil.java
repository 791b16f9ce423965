/*
 * Collects device and advertising identifiers and stores the SDK's settings in a private "VLINK"
 * preferences file. Each identifier source has an on/off flag cached in a static Boolean. The flag
 * is loaded lazily from preferences and defaults to on. A getter returns "" when its flag is off
 * or its permission check fails, and most also return "" when the platform call throws. The
 * storage ID lives in a hidden external file with a "vic" prefix and is mirrored in preferences
 * under "unique_id". The ad ID is fetched by reflection and cached in a static field, which a
 * main-thread caller sees only after a background task finishes.
 */
package com.renralia.vlink.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.PermissionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;

public class VLinkUtil {
	private static String _googlePlayAdId = "";
	private static String _storageId = "";
	private static Boolean _useDeviceId = null;
	private static Boolean _useSubscriberId = null;
	private static Boolean _useAndroidId = null;
	private static Boolean _useBuildSerial = null;
	private static Boolean _useGooglePlayAdId = null;
	private static Boolean _useStorageId = null;
	
	private static final String ENC = "UTF-8";
	private static final String EXTERNAL_DIR_NAME = "/.com.renralia/";
	private static final String EXTERNAL_FILE_NAME = ".metadata";
	
	/**
	 * Returns true when there is no active network or it isn't connected; a null context returns
	 * false, so false doesn't prove connectivity.
	 */
	public static boolean isConnectOutofRange(Context context){
		
		if(context == null){
			return false;
		}
		
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo ninfo = manager.getActiveNetworkInfo();
		
		return (ninfo == null || !ninfo.isConnected());
		
	}
	
	/**
	 * All preference helpers share the "VLINK" file; commit writes synchronously, so the value is
	 * on disk when this returns.
	 */
	public static void setBoolPreferences(Context context, String key, boolean value){
		if(context == null){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("VLINK", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();	
	}
	
	public static boolean isPreferences(Context context, String key){
		
		if(context == null){
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences("VLINK", Context.MODE_PRIVATE);
		if(!sp.contains(key))
			return false;
		
		return sp.getBoolean(key, false);
	}
	
	/**
	 * Gives the caller's default for a null context or a missing key; the use-flag getters pass
	 * true, so each source stays enabled until turned off.
	 */
	public static boolean isPreferences(Context context, String key, boolean default_value){
		
		if(context == null){
			return default_value;
		}
		SharedPreferences sp = context.getSharedPreferences("VLINK", Context.MODE_PRIVATE);
		if(!sp.contains(key))
			return default_value;
		
		return sp.getBoolean(key, default_value);
	}
	
	public static void setStrPreferences(Context context, String key, String value){
		
		if(context == null){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("VLINK", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();	
	}
	/**
	 * Returns "" for a null context or a missing key.
	 */
	public static String getPreferences(Context context, String key){
		if(context == null){
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences("VLINK", Context.MODE_PRIVATE);
		if(!sp.contains(key))
			return "";
		
		return sp.getString(key, "");
	}
	public static void deletePreferences(Context context, String key){
		if(context == null){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("VLINK", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * The first call reads key "ime" (default true), and later calls return the cached value
	 * without re-reading, so within a process the flag changes only through the setter.
	 */
	static boolean isUseDeviceId(Context context){
		if(_useDeviceId == null){
			_useDeviceId = isPreferences(context, "ime", true);
		}
		return _useDeviceId;
	}
	
	/**
	 * The cache is updated before persisting, so the new value takes effect even when a null
	 * context means nothing is written.
	 */
	static void setUseDeviceId(Context context, boolean flag){
		_useDeviceId = flag;
		setBoolPreferences(context, "ime", flag);
	}
	
	
	static boolean isUseSubscriberId(Context context){
		if(_useSubscriberId == null){
			_useSubscriberId = isPreferences(context, "ims", true);
		}
		return _useSubscriberId;
	}
	
	static void setUseSubscriberId(Context context, boolean flag){
		_useSubscriberId = flag;
		setBoolPreferences(context, "ims", flag);
	}
	
	static boolean isUseAndroidId(Context context){
		if(_useAndroidId == null){
			_useAndroidId = isPreferences(context, "and", true);
		}
		return _useAndroidId;
	}
	
	static void setUseAndroidId(Context context, boolean flag){
		_useAndroidId = flag;
		setBoolPreferences(context, "and", flag);
	}
	
	
	static boolean isUseBuildSerial(Context context){
		if(_useBuildSerial == null){
			_useBuildSerial = isPreferences(context, "ser", true);
		}
		return _useBuildSerial;
	}
	
	static void setUseBuildSerial(Context context, boolean flag){
		_useBuildSerial = flag;
		setBoolPreferences(context, "ser", flag);
	}
	
	static boolean isUseGooglePlayAdId(Context context){
		if(_useGooglePlayAdId == null){
			_useGooglePlayAdId = isPreferences(context, "adv", true);
		}
		return _useGooglePlayAdId;
	}
	
	static void setUseGooglePlayAdId(Context context, boolean flag){
		_useGooglePlayAdId = flag;
		setBoolPreferences(context, "adv", flag);
	}
	
	static boolean isUseStorageId(Context context){
		if(_useStorageId == null){
			_useStorageId = isPreferences(context, "uni", true);
		}
		return _useStorageId;
	}
	
	static void setUseStorageId(Context context, boolean flag){
		_useStorageId = flag;
		setBoolPreferences(context, "uni", flag);
	}
	
	
	/**
	 * Uses Build.SERIAL first. On API 26+, if that is null, empty or UNKNOWN, it falls back to
	 * Build.getSerial(), which needs READ_PHONE_STATE. Without that permission, or if the call
	 * throws, the result is "".
	 */
	@SuppressLint("HardwareIds")
	static String getBuildSerial(Context context){
		if(!isUseBuildSerial(context)){
			return "";
		}
		
		String serial = "";
		try{
			serial = android.os.Build.SERIAL;
		}
		catch(Exception e){
			
		}
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ){
			if(serial == null || "".equals(serial) || android.os.Build.UNKNOWN.equals(serial)){
				try {
					if((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) && 
							isPermissionGranted(context, "android.permission.READ_PHONE_STATE") ){
						serial = android.os.Build.getSerial();
					}
					else{
						serial = "";
					}
				}
				catch(Exception e){
					return "";
				}
				
			}
		}
		
		return serial;
	}
	
	/**
	 * Returns "" when disabled or when the lookup throws; otherwise it returns what
	 * Settings.Secure gives for ANDROID_ID.
	 */
	@SuppressLint("HardwareIds")
	static String getAndroidId(Context context){
		if(!isUseAndroidId(context)){
			return "";
		}
		String ret = "";
		try{
			
			ret = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		catch(Exception e){
			
		}
		return ret;
	}
	
	/**
	 * Queried only when enabled and READ_PHONE_STATE is granted; the telephony value is returned
	 * as given, which can be null when none is available.
	 */
	@SuppressLint("HardwareIds")
	static String getSubscriberId(Context context){
		if(!isUseSubscriberId(context)){
			return "";
		}
		
		String ret = "";
		try{
			if(isPermissionGranted(context, "android.permission.READ_PHONE_STATE") ){
				
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				ret = tm.getSubscriberId();
			}
		}
		catch(Exception e){
			
		}
		return ret;
	}
	
	/**
	 * Same rules as getSubscriberId, applied to the telephony device ID.
	 */
	@SuppressLint("HardwareIds")
	static String getDeviceId(Context context){
		if(!isUseDeviceId(context)){
			return "";
		}
		
		String ret = "";
		try{
			if(isPermissionGranted(context, "android.permission.READ_PHONE_STATE") ){
				
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				
				ret = tm.getDeviceId();
			}
		}
		catch(Exception e){
			
		}
		return ret;
	}
	
	
	
	/**
	 * The flag is checked before the cache, so disabling returns "" even when an ID is already
	 * cached.
	 */
	static String getGooglePlayAdId(final Context context){
		if(!isUseGooglePlayAdId(context)){
			return "";
		}
		
		return startGooglePlayAdId(context);
	}
	/**
	* @return GoogleAdvertisingIdの開始
	* @brief 
	*	GoogleAdvertisingIdの開始
	*/
	static String startGooglePlayAdId(final Context context){
		
		// getAdID never returns null, so the cache holds either "" or a fetched ID.
		if(_googlePlayAdId != null && !"".equals(_googlePlayAdId)){

			log("startGooglePlayAdId:" + _googlePlayAdId);
			return _googlePlayAdId;
		}
		
		// getAdvertisingIdInfo blocks and refuses to run on the main thread; off the main thread
		// the lookup runs inline and blocks the caller.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			 // Background
			 log("in background");
			 String id = getAdID(context);
			log("startGooglePlayAdId:" + id);
			_googlePlayAdId = id;
			 return _googlePlayAdId;
		}
		
		// foreground
		log("in foreground");
		// On the main thread the lookup runs in an AsyncTask whose onPostExecute fills the cache.
		// This call returns the current cache, which is "" the first time, and each main-thread
		// call made before the task completes starts another task.
		@SuppressLint("StaticFieldLeak")
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				 String id = getAdID(context);
				 log("startGooglePlayAdId:" + id);    
				 return id;    
			} 
			 
			protected void onPostExecute(String result) {
				 _googlePlayAdId = result;
				 }    
			};
			task.execute();

		 return _googlePlayAdId;
		 }
		 
		 
					
	/**
	 * Reaches Play services through reflection, so the class isn't needed at compile time. A
	 * missing class, missing method or thrown exception lands in the catch, and the method returns
	 * "".
	 */
	@SuppressWarnings("unused")
	private static String getAdID(Context context) {
		
		String advertisingId = "";
		
		try {

			Class classAdvertisingIdClient
			= Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			if (null==classAdvertisingIdClient) {
				log("classAdvertisingIdClient is null");
			}
			Method methodGetAdvertisingIdInfo =
			classAdvertisingIdClient.getMethod("getAdvertisingIdInfo", new Class[] {Context.class});
			if (null==methodGetAdvertisingIdInfo) {
				log("methodGetAdvertisingIdInfo is null");
				return "";
			}
			Object resultGetAdvertisingIdInfo
			= methodGetAdvertisingIdInfo.invoke(null, new Object[] {context});
			if (null==resultGetAdvertisingIdInfo) {
				log("resultGetAdvertisingIdInfo is null");
				return "";
			}
			Method methodGetId = resultGetAdvertisingIdInfo.getClass().getMethod("getId");
			if (null==methodGetId) {
				log("methodGetId is null");
				return "";
			}
			Object objectId = methodGetId.invoke(resultGetAdvertisingIdInfo, new Object[] {});
			if (objectId instanceof String) {
				advertisingId = (String)objectId;
			}
		} catch (Exception e) {
			log("getAdID Exception:" + e.getCause());
		}
		return advertisingId;
		
	}
	
	
	/**
	 * Tries four sources in order: the flag, the in-memory cache, the external file and then the
	 * preferences copy. On KitKat and later the read checks READ_EXTERNAL_STORAGE; on earlier
	 * versions it checks WRITE_EXTERNAL_STORAGE.
	 */
	static String getStorageId(Context context){
		
		if(!isUseStorageId(context)){
			return "";
		}
		if(!"".equals(_storageId))
			return _storageId;
		
		String id = "";

		// 外部ストレージのID取得
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			if(isPermissionGranted(context, "android.permission.READ_EXTERNAL_STORAGE")) {
				id = readExternalStorage();
			} else {
				log("is not granted permission.");
			}
		} else {
			if(isPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				id = readExternalStorage();
			} else {
				log("is not granted permission.");
			}
		}

		// 読み込めた時点でpreferenceにも保存
		if(!"".equals(id)) {
			setStrPreferences(context, "unique_id", id);
			_storageId = id;
			return id;
		}

		// 一度読めたことある場合、その値を返す
		_storageId = getPreferences(context, "unique_id");
		return  _storageId;
	}
	
	/**
	 * Empty IDs are ignored. The file is written only with WRITE_EXTERNAL_STORAGE, but preferences
	 * and cache are updated either way, so getStorageId still returns the ID without storage
	 * access.
	 */
	static void saveStorageId(Context context, String uniqueId) {
		if("".equals(uniqueId)) {
			return;
		}
		if(isPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			writeExternalStorage(uniqueId);
		}
		
		// 外部ストレージに書き込めたか否かは不明なため、preferenceにも保存しておく
		setStrPreferences(context, "unique_id", uniqueId);
		_storageId = uniqueId;
	}
	
	/**
	 * Writes "vic" plus the ID as UTF-8 only when no readable ID is already present. An existing
	 * valid file is kept, so a later, different ID doesn't replace it; all I/O errors are ignored.
	 */
	static private void writeExternalStorage(String uniqueId) {
		String baseDir = Environment.getExternalStorageDirectory().getPath();
		
		// ディレクトリがあるか判定
		File baseFile = new File(baseDir, EXTERNAL_DIR_NAME);
		// True whenever the path is not an existing directory; delete on a missing path simply
		// returns false before mkdir.
		if(baseFile.exists() && !baseFile.isDirectory() || !baseFile.exists()) {
			// ない場合はディレクトリを一度消して作りなおす
			try {
				baseFile.delete();
				baseFile.mkdir();
			} catch (Exception e) {
				
			}
		}
		
		// externalストレージのidファイルの存在を判定して作成
		File file = new File(baseDir, EXTERNAL_DIR_NAME + EXTERNAL_FILE_NAME);
		boolean needsWrite = false;
		if(file.exists()) {
			if(file.isFile()) {
				if("".equals(readExternalStorage())) {
					needsWrite = true;
				}
			} else {
				// A directory at the file path can only be deleted if empty; otherwise the
				// FileOutputStream below fails and the error is swallowed.
				needsWrite = true;
				try {
					file.delete();
				} catch (Exception e) {
					
				}
			}
		} else {
			needsWrite = true;
		}
		
		// externalストレージに保存
		if(needsWrite) {
			try {
			    FileOutputStream fout = new FileOutputStream(file);
			    fout.write(("vic" + uniqueId).getBytes(ENC));
			    fout.close();
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Reads the whole file and accepts it only with the "vic" prefix: "vicABC" gives "ABC". A
	 * missing file, other content or an I/O error gives "".
	 */
	static private String readExternalStorage() {
		String uniqueId = "";
		String filePath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filePath, EXTERNAL_DIR_NAME + EXTERNAL_FILE_NAME);
		if(!file.exists() || !file.isFile()) {
			return uniqueId;
		}
		
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			byte[] stringData = new byte[(int)raf.length()];
			raf.readFully(stringData);
			raf.close();
			
			String str = new String(stringData, ENC);
			if(str.startsWith("vic")){
				uniqueId = str.substring(3);
			}
		} catch (Exception e) {
			return "";
		}
		return uniqueId;
	}
	
	/**
	 * Only PERMISSION_GRANTED counts; PermissionChecker also reports app-op denials as not
	 * granted, and any exception is treated as denied.
	 */
	static private boolean isPermissionGranted (Context context, String permission) {
		try {
			if (PermissionChecker.checkSelfPermission(context, permission)
					!= PermissionChecker.PERMISSION_GRANTED) {
				log("is not granted:" + permission);
				return false;
			}
			log("is granted:" + permission);
			return true;
		} catch (Exception e) {
			log("is permission granted exception:" + e.getCause());
		}
		return false;
	}

	/**
	 * The body is empty, so every log call produces no output.
	 */
	static void log(String str){
	}
	
}
