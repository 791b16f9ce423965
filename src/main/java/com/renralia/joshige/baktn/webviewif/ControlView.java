/*
 * Declares two methods that show and hide a lock view.
 */
package com.renralia.joshige.baktn.webviewif;

public interface ControlView {

	//ロック用のビューを表示
	abstract public void showLockView();
	
	//ロック用のビューを非表示
	abstract public void hideLockView();

}
