/*
 * Resource loader that downloads its URL on every status request, even when the file is already
 * recorded, and then keeps the resulting save path; the resource type is whatever the caller
 * passes.
 */
package com.renralia.joshige.baktn.download;

import com.renralia.joshige.baktn.download.resource.io.ResourceInfoIO;

import java.util.List;

public class ForcedDownloadResourceLoader extends ResourceLoader {

    private String fileName = null;
    
	private DLSetting setting;
	
	private String resourceType = "";

	public ForcedDownloadResourceLoader(String url, String resourceType) throws Exception {
		setting = new DLSetting(url, 0);
		// The file name is the URL's last segment without its extension.
		this.fileName = setting.getNoExtensionFileName();
		this.resourceType = resourceType;
	}

    public String getFileName() {
        return fileName;
    }
    
    public String getResourceType() {
    	return resourceType;
    }
    
    public IDLSetting getSetting() {
    	return setting;
    }


	/**
	 * 強制的にダウンロードします。
	 * データベース上にあるにも関わらず、ダウンロードします。
	 */
	@Override
	public DownloadResourceStatus getDownloadResourceStatus(List list) throws Exception {
		
		//強制ダウンロードを行う
		DownloadResourceStatus status = new ResourceDownloader(getSetting()).forceToDownload();
		
		//ダウンロードできたかを確認します。
		if (status != DownloadResourceStatus.DOWNLOADED) {
			// Any failed download, including the NONE returned on an exception, is reported as
			// NOT_FOUND.
			return DownloadResourceStatus.NOT_FOUND;
		}
		
		//保存フォルダを取得します。
		if (ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()) != null) {
			this.saveFilePath = ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()).getSavePath();
		}
		else {
			// Without a stored record the save path stays unknown, so this also counts as not
			// found.
			return DownloadResourceStatus.NOT_FOUND;
		}
		
		return status;
	}
	
	
}
