/*
 * Base for media loaders. getDownloadResourceStatus treats a name found in the embedded list as
 * EMBEDDED and otherwise asks ResourceDownloader, then copies the saved path from any stored
 * record into saveFilePath.
 */
package com.renralia.joshige.baktn.download;

import com.renralia.joshige.baktn.download.resource.io.ResourceInfoIO;

import java.util.List;

public abstract class ResourceLoader {

	/**
	 * Stays null until getDownloadResourceStatus finds a stored record for the key; getSavePath
	 * returns it as is.
	 */
	protected String saveFilePath = null;

	public DownloadResourceStatus getDownloadResourceStatus(List list) throws Exception {
	    DownloadResourceStatus status = new DownloadResourceStatusFactory(getFileName(), list).create();
        if (status == DownloadResourceStatus.NONE) {
            status = new ResourceDownloader(getSetting()).downloadIfNeededAfterCheckManagementFileOnPlayMedia();
        }
    
        if (ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()) != null){
    	    saveFilePath = ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()).getSavePath();
        }
    
        return status;
	}

	public String getDownloadPath() throws Exception {
		return getSetting().getDLPath();
	}

	public String getSavePath() throws Exception {
		return saveFilePath;
	}
	
	public abstract String getFileName();

	public abstract String getResourceType();
	
	abstract protected IDLSetting getSetting() throws Exception;
	
}
