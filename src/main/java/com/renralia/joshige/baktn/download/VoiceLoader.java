/*
 * Resource loader for voice clips: a name such as line01 maps to <resource
 * url>/audio/voice/line01.m4a at version 0, stored under the voice folder with key voice/line01.
 */
package com.renralia.joshige.baktn.download;

import com.renralia.joshige.baktn.App;

public class VoiceLoader extends ResourceLoader {

    private String fileName = null;
    
	private DLSetting setting;

	public VoiceLoader(String fileName) throws Exception {
		this.fileName = fileName;
		setting = new DLSetting(
                App.getEnvironmentHelper().getResourceUrl() + "/audio/voice/" + fileName + ".m4a", 0);
	}
	
	public String getFileName() {
		return fileName;
	}

	@Override
	public IDLSetting getSetting() {
		return setting;
	}

	public String getResourceType() {
		return "voice";
	}

}
