/*
 * Fetches one resource over HTTP into the app data folder and records its key, path and version
 * through ResourceInfoIO. The constructor reads any existing record and prepares the save
 * directory. The public entry points then use that record and the file on disk to decide whether
 * to call download, and a failed transfer deletes its partial file.
 */
package com.renralia.joshige.baktn.download;

import com.renralia.joshige.baktn.bgm.BgmPlayer;
import com.renralia.joshige.baktn.download.resource.ResourceInfo;
import com.renralia.joshige.baktn.download.resource.io.ResourceInfoIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceDownloader {
	private IDLSetting setting;
	private ResourceInfo managementFileResInfo;
	private String savePath;

	public ResourceDownloader(IDLSetting dlSetting) throws Exception {
		this.setting = dlSetting;
		this.managementFileResInfo = ResourceInfoIO.resolve(this.setting.getSaveFileKeyName());
		savePath = getFilePath();
	}

	public void downloadIfNeededAfterCheckManagementFile() throws Exception {
	    
		// Skips all checks while BgmPlayer reports this key as playing, since download would
		// rewrite that same file.
		if (BgmPlayer.getInstance().isPlaying(setting.getSaveFileKeyName())) {
			return ;
		}
		
		if (managementFileResInfo == null) {
			download();
		} 
		else {
			// When the record's isNew reports the setting's version as new, the file is fetched
			// again; otherwise only a missing file triggers a download.
			if (managementFileResInfo.isNew(setting.getVersion())) {
				download();
			} else {
				downloadIfNeededAfterCheckActualFile();
			}
		}
	}

	public DownloadResourceStatus downloadIfNeededAfterCheckManagementFileOnPlayMedia() throws Exception {
		// Unlike the method above, this ignores the version and the playing check: with a record
		// present, only the file's existence matters.
		if (managementFileResInfo == null) {
			return download();
		} 
		else {
			return downloadIfNeededAfterCheckActualFile();
		}
	}
	
	public DownloadResourceStatus forceToDownload() throws Exception {
		return download();
	}

	private DownloadResourceStatus downloadIfNeededAfterCheckActualFile() throws Exception {
		if (!(new File(savePath)).exists()) {
			return download();
		}
		
		// The file exists, so the existing record is written back unchanged and the result counts
		// as downloaded.
		ResourceInfoIO.saveInfo(managementFileResInfo);
		return DownloadResourceStatus.DOWNLOADED;
	}

	private DownloadResourceStatus download() throws Exception {
		URL url = null;
		HttpURLConnection con = null;
		InputStream in = null;
		FileOutputStream out = null;

		try {
			url = new URL(setting.getDLPath());
			con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(30000);
			con.setConnectTimeout(30000);
			con.setRequestMethod("GET");
			con.connect();

			int status = con.getResponseCode();
			// Non-200 responses and HTML bodies return before the save file is opened, so any
			// earlier copy stays intact.
			if (status != HttpURLConnection.HTTP_OK) {
				return DownloadResourceStatus.NOT_FOUND;
			}
			in = con.getInputStream();

			// エラーの場合はエラーメッセージなので除外
			String type = con.getContentType();
			if (type != null && type.contains("text/html")) {
				return DownloadResourceStatus.NOT_FOUND;
			}

			if (in == null) {
				return DownloadResourceStatus.NOT_FOUND;
			}

			out = new FileOutputStream(savePath, false);
			byte[] buffer = new byte[5120];

			int read;
			// Copies in 5120-byte chunks until read returns -1 at the end of the stream.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}

			ResourceInfo info = new ResourceInfo(setting.getSaveFileKeyName(), savePath);
			info.setVersion(setting.getVersion());
			ResourceInfoIO.saveInfo(info);
			return DownloadResourceStatus.DOWNLOADED;
		}
		catch (Exception e) {
			// 途中で切れたファイルは残さない
			if (out != null) {
				out.close();
				new File(savePath).delete();
			}
			return DownloadResourceStatus.NONE;
		} 
		finally {
			if (con != null) {
				con.disconnect();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	private String getFilePath() {
		String saveFilePath = setting.getSavePath();

		File savePathDir = new File(saveFilePath);
		savePathDir.mkdir();

		return saveFilePath + "/" + setting.getFileName();
	}

}
