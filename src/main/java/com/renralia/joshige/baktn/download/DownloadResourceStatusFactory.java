/*
 * Reports EMBEDDED when the given list holds the resource name plus .m4a, for example click.m4a
 * for click, and NONE otherwise, which lets callers go on to download.
 */
package com.renralia.joshige.baktn.download;

import java.util.List;

public class DownloadResourceStatusFactory {
	private List<String> hasResourceList;
	private String res;

	public DownloadResourceStatusFactory(String res, List<String> list) {
		this.hasResourceList = list;
		this.res = res;
	}

	public DownloadResourceStatus create() {
		if (hasResource()) {
			return DownloadResourceStatus.EMBEDDED;
		} 
		else {
			return DownloadResourceStatus.NONE;
		}
	}

	private boolean hasResource() {
		return hasResourceList.contains(res + ".m4a");
	}
}
