/*
 * Generic callback that receives a task's typed result on completion.
 */
package com.renralia.joshige.baktn.delegate;

public interface TaskDelegate<TResult> {
	public abstract void onCompleted(TResult result);
}
