/*
 * Callback that receives a WebDTO when a service operation completes.
 */
package com.renralia.joshige.baktn.delegate;

import com.renralia.joshige.baktn.webapi.WebDTO;

public interface ServiceControlDelegate {
	public abstract void onCompleted(WebDTO webdto);
}
