/*
 * Outcome of looking up a media resource: downloaded, embedded, not found or none.
 */
package com.renralia.joshige.baktn.download;

public enum DownloadResourceStatus {
	DOWNLOADED,
	
    EMBEDDED,
    
    NOT_FOUND,
    
    NONE,
}
