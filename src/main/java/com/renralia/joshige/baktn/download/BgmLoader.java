/*
 * Resource loader for background music: a name such as title maps to <resource
 * url>/audio/bgm/title.m4a at version 0, saved under the bgm folder with key bgm/title.
 */
package com.renralia.joshige.baktn.download;

import com.renralia.joshige.baktn.App;

public class BgmLoader extends ResourceLoader {
	private String fileName = null;
	private DLSetting setting;

	public BgmLoader(String fileName) throws Exception {
		this.fileName = fileName;
		setting = new DLSetting(App.getEnvironmentHelper().getResourceUrl() + "/audio/bgm/" + fileName + ".m4a", 0);
	}

	@Override
	public String getResourceType() {
		return "bgm";
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	protected IDLSetting getSetting() throws Exception {
		return setting;
	}
}
