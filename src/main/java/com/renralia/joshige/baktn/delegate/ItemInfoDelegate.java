/*
 * Callback that reports either a loaded ItemInfo or a failure without details.
 */
package com.renralia.joshige.baktn.delegate;

import com.renralia.joshige.baktn.util.ItemInfo;

public interface ItemInfoDelegate {
	public abstract void onLoaded(ItemInfo itemInfo);
	public abstract void onError();
}
