/*
 * Looks up resources of the running package by name and reads manifest meta-data. Name lookups go
 * through Resources.getIdentifier, which yields 0 when no such resource exists, and
 * getResourceValue turns that into an empty string. The two loadMetaData overloads read the
 * application's meta-data bundle. They fall back to the given default when the bundle or key is
 * absent or the package lookup fails.
 */
package com.renralia.vcode.fcm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class VCResourceUtil {
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_DRAWABLE = "drawable";
    private static final String KEY_COLOR = "color";
    private static final String KEY_STRING = "string";

    public static int getAppNameId(Context context) {
        // Resolves the string resource named app_name; the result is 0 if it is not defined.
        return context.getResources().getIdentifier(KEY_APP_NAME, KEY_STRING, context.getPackageName());
    }

    public static String getAppNameString(Context context) {
        // Needs an app_name string resource, because the id from getAppNameId is passed straight
        // to getString.
        return context.getResources().getString(VCResourceUtil.getAppNameId(context));
    }

    public static Integer getSmallIconID(Context context, String iconName) {
        // Returns the id boxed as an Integer; 0 when no drawable has that name.
        return context.getResources().getIdentifier(iconName, KEY_DRAWABLE, context.getPackageName());
    }

    public static Integer getColorID(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, KEY_COLOR, context.getPackageName());
    }

    public static int getResourceId(Context context, String key) {
        return context.getResources().getIdentifier(key, KEY_STRING, context.getPackageName());
    }

    public static String getResourceValue(Context context, String key) {
        int id = getResourceId(context, key);
        // The id check keeps an undefined key from reaching getString, so callers get "" instead.
        return id == 0 ? "" : context.getResources().getString(id);
    }

    public static String loadMetaData(Context context, String metaDataKey, String defaultValue){
        String returnMetaData = defaultValue;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The containsKey guard keeps the default when the key is absent.
            if ( applicationInfo.metaData != null && applicationInfo.metaData.containsKey( metaDataKey ) ) {
                returnMetaData = applicationInfo.metaData.getString(metaDataKey, defaultValue );
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return returnMetaData;
    }

    public static boolean loadMetaData(Context context, String metaDataKey, boolean defaultValue){
        boolean returnMetaData = defaultValue;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if ( applicationInfo.metaData != null && applicationInfo.metaData.containsKey( metaDataKey ) ) {
                returnMetaData = applicationInfo.metaData.getBoolean(metaDataKey, defaultValue );
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return returnMetaData;
    }
}
