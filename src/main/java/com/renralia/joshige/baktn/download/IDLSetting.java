/*
 * Download source URL, local save location, version and record key for one resource.
 */
package com.renralia.joshige.baktn.download;

public interface IDLSetting {

	String getDLPath();

	String getSavePath();

	long getVersion();

	String getSaveFileKeyName();

	String getFileName();

}
