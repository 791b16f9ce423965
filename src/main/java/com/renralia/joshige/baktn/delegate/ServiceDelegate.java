/*
 * Generic callback that receives a service's typed result on completion.
 */
package com.renralia.joshige.baktn.delegate;

public interface ServiceDelegate<SResult> {
	public abstract void onCompleted(SResult result);
}
