/*
 * Resource loader for sound effects: a name such as click maps to <resource
 * url>/audio/se/click.m4a at version 0, stored under the se folder with key se/click.
 */
package com.renralia.joshige.baktn.download;

import com.renralia.joshige.baktn.App;

public class SeLoader extends ResourceLoader {
	
    private String fileName = null;
    
	private DLSetting setting;

	public SeLoader(String fileName) throws Exception {
		this.fileName = fileName;
		setting = new DLSetting(App.getEnvironmentHelper().getResourceUrl() + "/audio/se/" + fileName + ".m4a", 0);
	}

    public String getFileName() {
        return fileName;
    }
    
    public IDLSetting getSetting() {
    	return setting;
    }

	@Override
	public String getResourceType() {
		return "se";
	}

}
