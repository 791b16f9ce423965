/*
 * Callback that receives a Drawable once a footer button image loads.
 */
package com.renralia.joshige.baktn.delegate;

import android.graphics.drawable.Drawable;

public interface FooterButtonImageDelegate {
	public abstract void onImageLoaded(Drawable drawable);
}
