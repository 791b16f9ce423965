/*
 * Shows a full-screen overlay with a 100 ms fade-in, and while it is visible cycles its background
 * through seven frames every 100 ms on a Handler. Showing also consumes every touch on the
 * overlay. Hiding fades out; when the fade ends it stops the frame loop and sets the view GONE.
 * handler and runnable are non-null only while the loop runs, which stops a second start from
 * stacking loops.
 */
package com.renralia.joshige.baktn.util;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.renralia.joshige.baktn.R;

public class LocationViewHelper {

	//位置情報表示用レイアウト
	private RelativeLayout layout;

	//アニメーションを表示するためのイメージリソース
	private final int[] images = {
			R.drawable.location_01,
			R.drawable.location_02,
			R.drawable.location_03,
			R.drawable.location_04,
			R.drawable.location_05,
			R.drawable.location_06,
			R.drawable.location_07
	};

	//アニメーションハンドラー（フレーム数）
	private Handler handler;
	/**
	 * handler and runnable are both null when stopped; start and stop test them as a pair.
	 */
	private Runnable runnable;

	/**
	 * 位置情報レイアウト管理クラスコンストラクタ
	 * @param target 位置情報表示先のアクティビティ
	 */
	public LocationViewHelper(Activity target) {
		// The activity's content view must already be set so this view exists; otherwise later
		// calls fail on null.
		layout = (RelativeLayout)target.findViewById(R.id.locationMaskLayout);
	}

	/**
	 * 位置情報レイアウト表示
	 */
	public void showLocationViewLayout() {
		// Returns early when the overlay is already visible, so repeated calls neither restart the
		// fade nor add a loop.
		if (!isLocationViewVisible()) {
			layout.setVisibility(View.VISIBLE);
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes every touch, so views underneath get none while the
					// overlay shows.
					return true;
				}
			});

			//アニメーション表示
			AlphaAnimation alphaAnim = new AlphaAnimation(0.0f,1.0f);
			alphaAnim.setDuration(100L);
			layout.startAnimation(alphaAnim);

			//フレームアニメーション開始
			startFrameAnimation();
		}
	}

	/**
	 * 位置情報レイアウト非表示
	 */
	public void hideLocationViewLayout() {
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f,0.0f);
		alphaAnim.setDuration(100L);
		// The overlay stays VISIBLE until the fade-out ends, and frames keep running. A show call
		// in that window returns early.
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				//フレームアニメーション停止
				stopFrameAnimation();
				//nonactiveに
				layout.setVisibility(View.GONE);			
			}
		});
		layout.startAnimation(alphaAnim);
	}

	/**
	 * 位置情報レイアウトの表示状態を返す
	 * @return 位置情報レイアウトの表示状態
	 */
	public boolean isLocationViewVisible() {		
		return layout.getVisibility() == View.VISIBLE;
	}

	/**
	 * フレームアニメーション開始
	 */
	private void startFrameAnimation() {		
		if (handler == null && runnable == null) {
			// Bound to the calling thread's looper, so the show call must come from a looper
			// thread such as the UI thread.
			handler = new Handler();

			//runnable定義
			runnable = new Runnable() {
				// Last valid index: 6 for seven images.
				final int imagesSize = images.length -1;
				int count = 0;
				// Reposts itself before advancing, so frames repeat every 100 ms; count runs 0
				// through 6, then wraps to 0.
				@Override
				public void run() {
					//背景画像の変更
					layout.setBackgroundResource(images[count]);

					//再度実行の指定
					handler.postDelayed(this, 100L);

					//アニメーション回繰り返し
					if(imagesSize < ++count) count = 0;
				}
			};

			//アニメーション開始
			handler.post(runnable);
		}
	}

	/**
	 * フレームアニメーション停止
	 */
	private void stopFrameAnimation() {		
		if (handler != null && runnable != null) {
			// Removes the pending repost, which ends the loop; the last frame drawn stays as the
			// background.
			handler.removeCallbacks(runnable);

			// Clearing both lets a later start build a new loop with count back at 0.
			handler = null;
			runnable = null;
		}
	}

}
