package com.renralia.joshige.baktn.footer;

import com.renralia.joshige.baktn.util.ResIdGetter;

/**
 * Settings for one footer button: position, enable and visible flags, three images, and the
 * action.
 */
public class FooterButtonSettings {

	//ボタンの並び順
	private int sortNumber;

	/**
	 * 画面下部にあるボタン配置
	 */
	private int buttonNumber;


	/**
	 * getter for buttonNumber
	 *
	 * given_property=true jsonkey_int_type=use_long
	 * @return the buttonNumber
	 */
	public int getButtonNumber() {
		// A positive sortNumber wins. For example, sortNumber 3 returns the layout id named
		// "Button3". Otherwise the id stored by setButtonNumber is returned.
		int sortNumber = getSortNumber();
		if(sortNumber > 0){
			return ResIdGetter.getLayoutId("Button"+String.valueOf(sortNumber));
		}
	    return buttonNumber;
	}

	/**
	 * setter for buttonNumber
	 *
	 * given_property=true jsonkey_int_type=use_long
	 * @param buttonNumber the buttonNumber to set
	 */
	public void setButtonNumber(int buttonNumber) {
		// This stores the resolved layout id, not the raw number. For example, 2 stores the id of
		// "Button2".
		this.buttonNumber = ResIdGetter.getLayoutId("Button"+String.valueOf(buttonNumber));
	}





	//ボタンの並び順
	public int getSortNumber() {
		return sortNumber;
	}

	/**
	 * given_property=true jsonkey_int_type=use_long
	 * @param sortNumber the sortNumber to set
	 */
	public void setSortNumber(int sortNumber) {
		this.sortNumber = sortNumber;
	}


	/**
	 *	ボタンの有効無効フラグ
	 *	有効：1、無効：0
	 *	ボタン情報の取得時に使用する
	 */
	private int enableFlag;

	/**
	 * getter for enableFlag
	 *
	 * given_property=true jsonkey_int_type=use_long
	 * @return the enableFlag
	 */
	public int getEnableFlag() {
		return enableFlag;
	}

	/**
	 * setter for enableFlag
	 *
	 * given_property=true jsonkey_int_type=use_long
	 * @param enableFlag the enableFlag to set
	 */
	public void setEnableFlag(int enableFlag) {
		this.enableFlag = enableFlag;
	}

	public boolean getEnabled() {
		// Only 1 counts as enabled, so 2 or -1 read as disabled.
		return enableFlag == 1;
	}

	/**
	 * setter for enabled
	 *
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		enableFlag = enabled ? 1 : 0;
	}


	/**
	 *	ボタンの表示非表示フラグ
	 *	表示：1、非表示：0
	 *	ボタン情報の取得時に使用する
	 */
	private int visibleFlag = 1;

	/**
	 * getter for visibleFlag
	 *
	 * given_property=true jsonkey_int_type=use_long
	 * @return the visibleFlag
	 */
	public int getVisibleFlag() {
		// Starts at 1, so a button is visible when its JSON has no visible_flag. enableFlag starts
		// at 0, so the button is disabled unless enable_flag says 1.
		return visibleFlag;
	}

	/**
	 * setter for visibleFlag
	 *
	 * given_property=true jsonkey_int_type=use_long
	 * @param visibleFlag the visibleFlag to set
	 */
	public void setVisibleFlag(int visibleFlag) {
		this.visibleFlag = visibleFlag;
	}


	/**
	 * ボタンの通常画像情報
	 */
	private FooterImageSetting image;

	/**
	 * getter for image
	 *
	 * given_property=true
	 * @return the image
	 */
	public FooterImageSetting getImage() {
		// With no image set, a new empty setting is returned on every call, so changes made to it
		// are not kept. The other image getters behave the same.
		return image != null ? image : new FooterImageSetting();
	}

	/**
	 * setter for image
	 *
	 * given_property=true
	 * @param image the image to set
	 */
	public void setImage(FooterImageSetting image) {
		this.image = image;
	}


	/**
	 * ボタンの選択状態画像情報
	 */
	private FooterImageSetting activeImage;


	/**
	 * getter for activeImage
	 *
	 * given_property=true
	 * @return the activeImage
	 */
	public FooterImageSetting getActiveImage() {
		return activeImage != null ? activeImage : new FooterImageSetting();
	}

	/**
	 * setter for activeImage
	 *
	 * given_property=true
	 * @param activeImage the activeImage to set
	 */
	public void setActiveImage(FooterImageSetting activeImage) {
		this.activeImage = activeImage;
	}


	/**
	 * ボタンの非選択状態画像情報
	 */
	private FooterImageSetting inactiveImage;

	/**
	 * getter for inactiveImage
	 *
	 * given_property=true
	 * @return the inactiveImage
	 */
	public FooterImageSetting getInactiveImage() {
		return inactiveImage != null ? inactiveImage : new FooterImageSetting();
	}

	/**
	 * setter for inactiveImage
	 *
	 * given_property=true
	 * @param inactiveImage the inactiveImage to set
	 */
	public void setInactiveImage(FooterImageSetting inactiveImage) {
		this.inactiveImage = inactiveImage;
	}


	/**
	 * ボタンアクション情報
	 */
	private FooterButtonActionSetting action;

	/**
	 * getter for action
	 *
	 * given_property=true
	 * @return the action
	 */
	public FooterButtonActionSetting getAction() {
		// With no action set, an empty action is returned. Its command is "", so url and function
		// are empty too.
		return action != null ? action : new FooterButtonActionSetting();
	}

	/**
	 * setter for action
	 *
	 * given_property=true
	 * @param action the action to set
	 */
	public void setAction(FooterButtonActionSetting action) {
		this.action = action;
	}
}
