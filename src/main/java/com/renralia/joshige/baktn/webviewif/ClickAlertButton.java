/*
 * Callback interface with a single onNegative method for an alert's negative action.
 */
package com.renralia.joshige.baktn.webviewif;

public interface ClickAlertButton {
	public void onNegative();
}
