/*
 * Keeps three resource lists, for keys starting with bgm, se and voice, each stored as a JSON
 * string in a private SharedPreferences file and loaded once when the eagerly created singleton is
 * built. Lookups and puts pick the list by key prefix and change only memory. Cleanup drops
 * entries whose file is gone or whose use date falls outside the span from 30 days ago to
 * tomorrow, deletes their files, and writes each pruned list back to preferences. It then deletes
 * unlisted files in the kept files' folder, or every file in the prefix-named data subfolder when
 * no entry remains.
 */
package com.renralia.joshige.baktn.download.resource.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.download.resource.ResourceInfo;
import com.renralia.joshige.baktn.download.resource.ResourceList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class ResourceListManager{

    /**
     * Field initialisers run before the constructor body, so this preference file is ready when
     * the lists are read; App.getInstance() must already return the application when this class is
     * first used.
     */
    private SharedPreferences pref = App.getInstance().getSharedPreferences(RESOURCE_INFO,Context.MODE_PRIVATE);

    private static ResourceListManager instance = new ResourceListManager();
    private ResourceList bgmList;
    private ResourceList seList;
    private ResourceList voiceList;
    private static final String PREF_BGM_NAME="bgmList";
    private static final String PREF_SE_NAME="seList";
    private static final String PREF_VOICE_NAME="voiceList";
    private static final String RESOURCE_INFO="ResourceInfo";
    private static final String BGM_KEY = "bgm";
    private static final String SE_KEY = "se";
    private static final String VOICE_KEY = "voice";
    private static final int STORAGE_PERIOD_DAY = 30;

    /**
     * A missing preference yields an empty list because the default read is an empty string; a
     * parse exception is only logged.
     */
    private ResourceListManager(){
        try {
            bgmList = new ResourceList(pref.getString(PREF_BGM_NAME, ""));
            seList = new ResourceList(pref.getString(PREF_SE_NAME, ""));
            voiceList = new ResourceList(pref.getString(PREF_VOICE_NAME, ""));
        }catch (Exception e){
            Log.d("Test",e.toString());
        }
    }

    public static ResourceListManager getInstance(){
        return instance;
    }

    /**
     * Prefixes are checked in the order bgm, se, voice; a key such as "se_01" goes to the se list,
     * and a key matching none is ignored.
     */
    public void put(String keyName,ResourceInfo info){
        if(keyName.startsWith(BGM_KEY)){
            bgmList.put(keyName,info);
        }else if(keyName.startsWith(SE_KEY)){
            seList.put(keyName,info);
        }else if(keyName.startsWith(VOICE_KEY)){
            voiceList.put(keyName,info);
        }
    }

    /**
     * Returns null for an unknown prefix or for a key absent from its list.
     */
    public ResourceInfo getResourceInfo(String keyName){
        if(keyName.startsWith(BGM_KEY)){
            return bgmList.get(keyName);
        }else if(keyName.startsWith(SE_KEY)){
            return seList.get(keyName);
        }else if(keyName.startsWith(VOICE_KEY)){
            return voiceList.get(keyName);
        }
        return null;
    }

    /**
     * Each field is replaced by the pruned copy that was just written to preferences, keeping
     * memory and storage in step.
     */
    public void removeFileIfNeeded(){
        try {
                bgmList = removeResourceIfNeededAndGetSaveList(bgmList, PREF_BGM_NAME,BGM_KEY);
                seList = removeResourceIfNeededAndGetSaveList(seList, PREF_SE_NAME,SE_KEY);
                voiceList = removeResourceIfNeededAndGetSaveList(voiceList, PREF_VOICE_NAME,VOICE_KEY);
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Empties memory and deletes the files in each prefix folder without rewriting preferences;
     * the stored strings change only when cleanup next saves these empty lists.
     */
    public void removeAllFileAndList() throws Exception{
            bgmList = new ResourceList("");
            removeAllFile(BGM_KEY);
            seList = new ResourceList("");
            removeAllFile(SE_KEY);
            voiceList = new ResourceList("");
            removeAllFile(VOICE_KEY);
    }

    private ResourceList removeResourceIfNeededAndGetSaveList(ResourceList list,String saveName,String resourceDir)throws Exception{

        // An entry is kept only if its use date lies after now minus 30 days and not after now
        // plus one day; both bounds carry the current time of day.
        Date compareDate = getRemoveDate();
        Date tomorrow = getTomorrow();
        // Removals go to a clone so that iterating the original list is not disturbed;
        // HashMap.clone keeps the runtime class, so the cast holds.
        ResourceList saveList =(ResourceList)list.clone() ;
        Iterator<String> keys = list.keySet().iterator();
        List<File> internalFileList = new ArrayList<>();
        for(int i =0;i < list.size();i++){
            String key = keys.next().toString();
            // An exception for one entry, such as a null use date, skips it and leaves it in the
            // saved list.
            try {
                ResourceInfo info = list.get(key);
                Date useDate = info.getUseDate();
                File resourceFile = new File(info.getSavePath());
                // An entry whose file is already gone is dropped without deleting anything.
                if (!resourceFile.exists()){
                    saveList.remove(key);
                    continue;
                }
                if (useDate.before(compareDate) || useDate.after(tomorrow)) {
                    removeResource(resourceFile);
                    saveList.remove(key);
                }else{
                    Log.d("TEST","internalFileList : " + key + " " + info.getSavePath());
                    // Kept files are collected so the sweep below spares them.
                    internalFileList.add(resourceFile);
                }
            }catch (Exception e){
            }
        }

        SharedPreferences.Editor  editor = pref.edit();
        editor.putString(saveName,saveList.toJsonString());
        editor.apply();
        Log.d("TEST","saveFileList : " + saveList.toJsonString());
        // With nothing kept the whole prefix folder is emptied; otherwise only unlisted files
        // beside the kept ones are removed.
        if (internalFileList.size() > 0){
            removeIfExistOnlyActualFile(internalFileList);
        }else {
            removeAllFile(resourceDir);
        }

        return saveList;
    }

    private void removeAllFile(String resourceDir){
        // The folder is the prefix name directly under the app data directory, for example
        // dataDir/bgm.
        String resourceDirPath = App.getInstance().getApplicationInfo().dataDir + File.separator + resourceDir;
        File dir = new File(resourceDirPath);
        File[] fileList = dir.listFiles();

        // listFiles returns null when the folder does not exist, so there is nothing to delete.
        if (fileList==null) return;

        List<File> list = new ArrayList<>( Arrays.asList(fileList));
        removeResource(list);
    }

    private Date getRemoveDate(){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH,-STORAGE_PERIOD_DAY);
        return cal.getTime();
    }

    private Date getTomorrow(){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH,1);
        return cal.getTime();
    }

    /**
     * If immediate deletion fails, the file is queued for deletion when the VM exits.
     */
    private void removeResource(File file){
        if(file.exists()){
            boolean deleted = file.delete();
            if (!deleted){
                file.deleteOnExit();
            }
        }
        Log.d("TEST","removeResource : "  + file.exists());
    }

    private void removeResource(List<File> list){
        Iterator<File> iterator = list.iterator();
        for (int i = 0;i < list.size();i++){
            removeResource(iterator.next());
        }
    }

    /**
     * The parent of the first kept file is the folder scanned, so kept files are taken to share
     * one folder. If that folder holds no more files than are kept, the sweep is skipped; with 3
     * kept and 5 present, the 2 unlisted files are removed.
     */
    private void removeIfExistOnlyActualFile(List<File>fileList)throws Exception{
        String path = fileList.get(0).getParent();
        File file = new File(path);
        List<File> actualFileList = new ArrayList<>( Arrays.asList(file.listFiles()));
        Log.d("TEST","actualFileList : " + actualFileList.toString());
        if (actualFileList.size() <= fileList.size()){
            return;
        }
        removeResource(getRemoveList(fileList,actualFileList));
    }

    /**
     * Matching uses File.equals, which compares path strings.
     */
    private List<File> getRemoveList(List<File> saveFile ,List<File> actualFile){
        List<File> removeList = new ArrayList<>();
        Iterator<File> iterator = actualFile.iterator();
        File file;
        for (int i = 0 ; i< actualFile.size()  ;i++){
            file = iterator.next();
            if(!saveFile.contains(file)){
                removeList.add(file);
            }
        }
        return removeList;
    }
}
