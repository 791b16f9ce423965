/*
 * Derives where a downloaded file is stored, and the key it is recorded under, from its download
 * URL and a version. For <resource url>/audio/se/click.m4a, the parent folder name se gives the
 * save path <app data dir>/se, the key se/click and the file name click.m4a.
 */
package com.renralia.joshige.baktn.download;

import android.net.Uri;

import com.renralia.joshige.baktn.App;

import java.io.File;

public class DLSetting implements IDLSetting {
	private String savePath;
	private String fileName, dlPath;
	private long version;
	private String saveFileKeyName;

	public DLSetting(String dlPath, long version) throws Exception {
		this.dlPath = dlPath;
		this.version = version;

		String folderName = getTargetFolderName(dlPath);
		this.savePath = getSaveFilePath(folderName);
		// getNoExtensionFileName reads dlPath, so dlPath must be assigned before this line.
		saveFileKeyName = folderName + "/" + getNoExtensionFileName();

		Uri uri = Uri.parse(dlPath);
		File file = new File(uri.getPath());
		fileName = file.getName();
	}

	@Override
	public String getDLPath() {
		return dlPath;
	}

	@Override
	public String getSavePath() {
		return savePath;
	}

	@Override
	public long getVersion() {
		return version;
	}

	@Override
	public String getSaveFileKeyName() {
		return saveFileKeyName;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	private String removeFileExtension(String str) {
		int index = str.lastIndexOf('.');
		if (index == -1) {
			return str;
		}
		// A leading dot, as in .m4a, keeps the whole name rather than yielding an empty one.
		if (index == 0) {
			return str;
		}
		return str.substring(0, index);
	}

	private String getTargetFolderName(String path) {
		// A path that is an existing directory names itself; otherwise the folder is the last
		// segment before the final slash.
		boolean isDir = new File(path).isDirectory();
		if (isDir) {
			return path.substring(path.lastIndexOf("/") + 1);
		}
		else {
			String dirPath = path.substring(0, path.lastIndexOf("/"));
			return dirPath.substring(dirPath.lastIndexOf("/") + 1);
		}
	}

	private String getSaveFilePath(String targetFolderName) {
		String filePath = App.getInstance().getApplicationInfo().dataDir + File.separator;
		return filePath + targetFolderName;
	}

	public String getNoExtensionFileName() {
		Uri uri = Uri.parse(getDLPath());
		File file = new File(uri.getPath());
		String fileName = file.getName();
		return removeFileExtension(fileName);
	}
}
