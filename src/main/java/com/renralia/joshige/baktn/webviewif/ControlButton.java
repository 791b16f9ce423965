/*
 * Declares button-state operations: an enabled check, active and inactive toggles with a
 * flash-animation flag, and a loading state.
 */
package com.renralia.joshige.baktn.webviewif;

import android.widget.Button;

public interface ControlButton {
	
	boolean isButtonEnable(final Button button);
	
	 void activeButton(boolean isFlashAnimation);
	
	 void nonActiveButton(boolean isFlashAnimation);
	
	 void setLoadingButton();
}
