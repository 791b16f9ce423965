/*
 * Static helpers for resource bookkeeping: they convert a ResourceInfo to and from JSON using the
 * keys version, save_path and use_date. Lookup, saving and cleanup are forwarded to the
 * ResourceListManager singleton, so all callers share one set of lists.
 */
package com.renralia.joshige.baktn.download.resource.io;

import com.renralia.joshige.baktn.download.resource.ResourceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ResourceInfoIO {
    public static final String VERSION = "version";
    public static final String USE_DATE = "use_date";
    public static final String SAVE_PATH = "save_path";
    /**
     * Use dates are written and parsed at day precision, so a round trip through JSON drops the
     * time of day; a date saved at 15:30 reloads as midnight of that day.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public static ResourceInfo resolve(String keyName) throws Exception{

        return ResourceListManager.getInstance().getResourceInfo(keyName);
    }

    /**
     * Returns null for a null object; a missing save_path, version or use_date, or a date not in
     * yyyyMMdd form, throws.
     */
    public static ResourceInfo createListValue(String keyName, JSONObject jObject) throws Exception{
        if(jObject==null){
            return null;
        }
        ResourceInfo saveInfo = new ResourceInfo(keyName,jObject.getString(SAVE_PATH));
        saveInfo.setVersion(jObject.getLong(VERSION));
        saveInfo.setUseDate(sdf.parse(jObject.getString(USE_DATE)));
        return saveInfo;
    }

    /**
     * Stamps the current time before registering, so a freshly saved resource counts as recent in
     * the next cleanup.
     */
    public static void saveInfo(ResourceInfo info) throws Exception{
        info.setUseDate(new Date());
        ResourceListManager.getInstance().put(info.getSaveFileKeyName(),info);
    }

    public static JSONObject toJsonObject(ResourceInfo info) throws Exception{
        JSONObject jObject = new JSONObject();
        jObject.put(VERSION,info.getVersion());
        jObject.put(SAVE_PATH, info.getSavePath());
        Date useDate = info.getUseDate();
        jObject.put(USE_DATE, sdf.format(useDate));
        return jObject;
    }

    public static void remove(){
        ResourceListManager.getInstance().removeFileIfNeeded();

    }

    public static void removeAll() throws Exception{
        ResourceListManager.getInstance().removeAllFileAndList();
    }

}
