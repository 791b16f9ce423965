package com.renralia.joshige.baktn.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 	アプリの動作する画面に対して表示領域の調整を行う
 * 
 * @see displayWidth 画面幅px
 * @see displayHeight 画面高さpx
 * @see bottomBlank 画面下部に足りない下部空白部px
 * @see wideRatio 幅的な長方形横長か縦長かの判定基準 
 */
public class DisplayHelper {

	// norm size is 9:16
	private final float wideWidth = 9;
	private final float wideHeight = 16;
	
	/**
	 * 9 / 16 = 0.5625.
	 */
	private final float wideRatio = wideWidth/wideHeight;
	
	private float displayWidth;
	private float displayHeight;
	
	private float resizedWidth;
	private float resizedHeight;
	
	private float bottomBlank = 0;
	private float sideBlank = 0;

	/**
	 * コンストラクタ
	 */
	public DisplayHelper(Activity activity) {

		// display size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // getRealMetrics reports the full panel size, including system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);
        displayWidth = displaymetrics.widthPixels;
        displayHeight = displaymetrics.heightPixels;
        
        if( isLargerThanWideRatio() ){
        	
        	// 横長
        	
            resizedHeight = displayHeight;
            // Wider than 9:16: the full height is kept and the blank is split across both sides.
            // For example, 1200x1600 gives a width of 900 and a sideBlank of 150 on each side.
            resizedWidth = resizedHeight * wideWidth / wideHeight;

            sideBlank = (displayWidth - resizedWidth) * 0.5f;
        }
        else{
        	
        	// 縦長
        	
            resizedWidth = displayWidth;
            // Taller than 9:16: the full width is kept. For example, 1080x2340 gives a height of
            // 1920 and a bottomBlank of 210, which is half of the 420 px excess.
            resizedHeight = resizedWidth * wideHeight / wideWidth;

            bottomBlank = (displayHeight - resizedHeight) * 0.5f;
        }
	}
	
	/**
	 * 指定比率より大きいかチェック
	 * @return true:指定比率より大きい、false:指定比率以下
	 */
	private boolean isLargerThanWideRatio(){
		
		// 画面比率
		float realRatio = displayWidth / displayHeight;
		
		// An exact 9:16 screen takes the tall branch, and both blanks stay 0.
		return wideRatio < realRatio;
	}

	/**
	 * 画面幅を取得
	 * @return 画面幅px
	 */
	public float getDisplayWidth(){
		return displayWidth;
	}
	/**
	 * 画面高さを取得
	 * @return 画面高さpx
	 */
	public float getDisplayHeight(){
		return displayHeight;
	}
	
	/**
	 * アプリの作画サイズ幅を取得
	 * @return 幅
	 */
	public float getAppScreenWidth(){
		return resizedWidth;
	}
	/**
	 * アプリの作画サイズ高さを取得
	 * @return 高さ
	 */
	public float getAppScreenHeight(){
		return resizedHeight;
	}
	/**
	 * 画面下部に足りない下部空白部を取得
	 * @return 空白長さpx
	 */
	public float getBottomBlank(){
		return bottomBlank;
	}
	/**
	 * 画面左右に足りないサイド空白部を取得
	 * @return 空白長さpx
	 */
	public float getSideBlank(){
		return sideBlank;
	}
}
