package com.renralia.vcode.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

/**
 * Static helper that builds and posts one BigTextStyle notification per call; the private
 * constructor keeps it from being instantiated.
 */
public class VCShowNotification {
    private static final String TAG = "ShowNotification";
    
    private VCShowNotification() {
    }
    
    
    /**
     * Creates notification by BigTextStyle.<br>
    *
     * @param context        Activity
     * @param packageName    Package name of the application by which to get intent
    *                           to start.
     * @param className      Name of the class, which will be started by the intent.
     * @param title          Title of this notification
     * @param iconId         Icon of this notification<br>
     *                        Please specify the icon in resources.<br>
    *                        Please specify 0 in order to display the default icon.
     * @param ticker         Message to be displayed in the opening status bar
    *                           when notifying<br>
     *                        for the first time.<br>
    *                          An empty string allocates the description of
    *                          application settings.<br>
     * @param message        Content message of this notification
     * @param requestCode    Request code of this notification
     * @param autoCancel     Cancel notification when user selects it
    */
     public static void sendNotify(Context context, String packageName, String className, String title,
        int iconId, String ticker, String message, int requestCode, boolean autoCancel) {
        // Passes an empty reserve_id, so the launched activity still receives the "reserve_id"
        // extra, as an empty string.
        sendNotify(context, packageName, className, title, iconId, ticker, message, "", requestCode, autoCancel);
    }

    /**
     * Creates notification by BigTextStyle.<br>
     * Sets reserve_id to intent extras according to parameter<br>
     *
     * @param context       Activity
     * @param packageName   Package name of the application by which to get intent
     *                      to start.
     * @param className     Name of the class, which will be started by the intent.
     * @param title         Title of this notification
     * @param iconId        Icon of this notification<br>
     *                      Please specify the icon in resources.<br>
     *                      Please specify 0 in order to display the default icon.
     * @param ticker        Message to be displayed in the opening status bar
     *                      when notifying<br>
     *                      for the first time.<br>
     *                      An empty string allocates the description of
     *                      application settings.<br>
     * @param message       Content message of this notification
     * @param reserve_id    reserve_id of this notification
     * @param requestCode   Request code of this notification
     * @param autoCancel    Cancel notification when user selects it
    */
    public static void sendNotify(Context context, String packageName, String className, String title,
        int iconId, String ticker, String message, String reserve_id, int requestCode, boolean autoCancel) {
        
        VCLogger.debug(TAG, "sendNotify BigTextStyle -- start");
        
        //////////// checks the parameter ////////////
        if (isEmpty(message))
            return;
        //////////////////////////////////////////////
        
        //////////// creates setting data of notification ////////////
        Intent intent = new Intent();
        
        //create an application start intent
        if (!isEmpty(packageName)) {
            // Replaces the blank intent with the package's launch intent; setClassName below
            // always overrides whichever activity it named.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        
        if (!isEmpty(className)) {
            intent.setClassName(context, className);
        } else {
            // With no class name, the target comes from manifest meta-data, falling back to the
            // given default activity name.
            intent.setClassName(context, VCResourceUtil.loadMetaData(context,
                "com.renralia.vcode.fcm.RETURN_ACTIVITY","com.renralia.plugin.MainActivity"));
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("notification", true);
        intent.putExtra("reserve_id", reserve_id);
        // requestCode keys both this PendingIntent and the notification id, so a repeat code
        // replaces the posted notification and, through FLAG_UPDATE_CURRENT, its extras.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // creates the Notification
        // API level 26 : Android 8.0 requires a channel id
        NotificationCompat.Builder notifBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the channel "general_1" must already be registered, or the system does
            // not show the notification.
            notifBuilder = new NotificationCompat.Builder(context,"general_1");
        } else {
            notifBuilder = new NotificationCompat.Builder(context);
        }
        notifBuilder.setContentIntent(contentIntent);
        
        if(isEmpty(ticker)){
            // An empty or null ticker falls back to manifest meta-data, then to a built-in default
            // text.
            ticker = VCResourceUtil.loadMetaData(
                context, "com.renralia.vcode.fcm.NOTIFICATION_MESSAGE",
                    "通知を受け取りました");
        }
        VCLogger.debug(TAG, "Ticker :" + ticker);
        notifBuilder.setTicker(ticker);

        if(isEmpty(title)){
            // Title is resolved before setBigContentTitle below, so the expanded view gets the
            // same fallback.
            title = VCResourceUtil.getAppNameString(context);
        }
        VCLogger.debug(TAG, "Title :" + title);
        notifBuilder.setContentTitle(title);
        
        VCLogger.debug(TAG, "Message :" + message);
        notifBuilder.setContentText(message);

        VCLogger.debug(TAG, "iconId(Before) :" + iconId);
        if(iconId == 0){
            // An iconId of 0 resolves the drawable named in meta-data (default "app_icon"); the
            // large icon below uses this resolved id.
            iconId = VCResourceUtil.getSmallIconID(context, VCResourceUtil.loadMetaData(
                        context, "com.renralia.vcode.fcm.NOTIFICATION_APP_ICON_NAME",
                        "app_icon"));
        }
        VCLogger.debug(TAG, "iconId(After)  :" + iconId);
        
        Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), iconId);

        notifBuilder.setColor(ContextCompat.getColor(context,VCResourceUtil.getColorID(context, "notice_icon_background")));

        // Starting from Android 5.0 (API level 21) the custom small icon is always used
        String targetIcon = VCResourceUtil.loadMetaData(context, "com.renralia.vcode.fcm.NOTIFICATION_APP_CUSTOM_SMALL_ICON_NAME", "push_icon");
        int iconResourceId ;
        // API 21+ always uses the custom small icon. Older versions use it only when the meta-data
        // flag is true, otherwise the resolved iconId.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconResourceId = VCResourceUtil.getSmallIconID(context, targetIcon);
            notifBuilder.setSmallIcon(iconResourceId);
        } else {
            boolean isLowerOSVersionCustom = VCResourceUtil.loadMetaData(
                    context, "com.renralia.vcode.fcm.NOTIFICATION_IS_USE_CUSTOM_SMALL_ICON", false);

            if (isLowerOSVersionCustom) {
                iconResourceId = VCResourceUtil.getSmallIconID(context, targetIcon);
                notifBuilder.setSmallIcon(iconResourceId);
            } else {
                notifBuilder.setSmallIcon(iconId);
            }
        }

        notifBuilder.setLargeIcon(bigIcon);
        notifBuilder.setWhen(System.currentTimeMillis());
        
        // Default lights, sound and vibration are applied together, and only when VIBRATE is
        // granted; without it none of the three are set.
        if (isPermissionGranted(context, "android.permission.VIBRATE")) {
            notifBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }
        
        notifBuilder.setAutoCancel(autoCancel);
        
        // BigText
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(notifBuilder);
        bigStyle.bigText(message);
        bigStyle.setBigContentTitle(title);
        
        // sends notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // requestCode is the notification id, matching the PendingIntent code above.
        notificationManager.notify(requestCode, bigStyle.build());
        
        // end
        VCLogger.debug(TAG, "sendNotify BigTextStyle -- end");
        
    }
    
    /**
     * Checks whether the string is null or has 0 length.
    *
     * @param value string to check
     * @return true if the string is null or has 0 length, or otherwise false
    */
    private static boolean isEmpty(String value) {
        if (value != null && value.length() != 0) {
            return false;
        }
        return true;
    }
    
    
    /*
     * check permission
     */
    private static boolean isPermissionGranted(Context context, String permission){
        // Returns false when the check throws, so the permission counts as not granted.
        boolean isPermissionGrant = false;
        try{
            //check if not permission granted
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                VCLogger.debug(TAG, "is not granted:" + permission);
            }else{
                VCLogger.debug(TAG, "is granted:" + permission);
                isPermissionGrant = true;
            }
        }catch(Exception e){
            VCLogger.debug(TAG, "is permission granted exception:" + e.getCause().toString());
        }
        return isPermissionGrant;
    }
    
}
