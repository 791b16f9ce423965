/*
 * Shows and hides a full-screen download progress overlay on the current activity. The constructor
 * finds the overlay views in App.getActivity() and sizes them from DisplayHelper.
 * showProgressLayout fades the overlay in and starts a Handler frame loop, and
 * updateProgressValues moves the bar and label. hideProgressLayout fades out and stops the loop
 * when the fade ends. The activity layout must contain the four progress view ids.
 */
package com.renralia.joshige.baktn.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralia.joshige.baktn.App;
import com.renralia.joshige.baktn.R;

/**
 * ダウンロード進捗を表示するレイアウトを制御するクラス
 */
public class DownloadProgressHelper {

	// Fields
	private Runnable runnable;
	/**
	 * Handler and runnable are both null while the frame loop is stopped; they are set together on
	 * start and cleared together on stop.
	 */
	private Handler handler;
	private String customFont = "font/DF-KaKouMinCho-W5_1.ttf";
	/**
	 * Seven background frames, cycled in order, one every 100 ms.
	 */
	private final int[] images = { R.drawable.location_01, R.drawable.location_02,
			R.drawable.location_03, R.drawable.location_04, R.drawable.location_05,
			R.drawable.location_06, R.drawable.location_07};
	// Graphics Components
	private TextView percentage, message;
	private ProgressBar bar;

	// Controls
	private Activity context;
	private RelativeLayout layout;

	/**
	 * コンストラクタ
	 */
	public DownloadProgressHelper() {
		context = App.getActivity();
		// The helper binds to whichever activity App.getActivity returns at construction.
		layout = (RelativeLayout) context.findViewById(R.id.progressRelativeLayout);
		percentage = (TextView) context.findViewById(R.id.progressPercentage);
		bar = (ProgressBar) context.findViewById(R.id.progressView);
		message = (TextView) context.findViewById(R.id.progressMessage);
		resizeProgressLayout();
	}

	/**
	 * ダウンロード進捗を表示するレイアウト表示
	 */
	public void showProgressLayout() {
		percentage.setText(R.string.progress_percentage);
		bar.setProgress(0);
		// Returning true consumes every touch on the overlay, so views underneath get none while
		// it is shown.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		layout.setVisibility(View.VISIBLE);

		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(350);
		layout.startAnimation(anim);
		startFrameAnimation();
	}

	/**
	 * ダウンロード進捗を表示するレイアウト非表示
	 */
	public void hideProgressLayout() {
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(350);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The loop stops and the view goes only once the 350 ms fade-out ends, so frames
				// keep changing during the fade.
				stopFrameAnimation();
				layout.setVisibility(View.GONE);
			}
		});
		layout.startAnimation(anim);
	}

	/**
	 * ダウンロード進捗を表示するレイアウトの表示判定
	 * 
	 * @return ダウンロード進捗を表示するレイアウトの表示判定
	 */
	public boolean isProgressVisible() {
		return layout.getVisibility() == View.VISIBLE;
	}

	/**
	 * ダウンロード進捗を表示
	 * 
	 * @param progress
	 *            ダウンロード進捗の値
	 */
	public void updateProgressValues(int progress) {
		bar.setProgress(progress);
		// Example: progress 42 sets the bar to 42 and the label to "42%".
		percentage.setText(String.valueOf(progress) + "%");
	}

	/**
	 * ダウンロード進捗を表示するレイアウトのサイズ変更
	 */
	private void resizeProgressLayout() {

		// Every size below is a fraction of the 9:16 app screen height. For a 1920 px height the
		// text is 48 px and the percentage label sits 877 px from the left. The bar is 960 px wide
		// with margins of 44 px left and 53 px top, and the message sits 80 px lower.
		DisplayHelper helper = new DisplayHelper(context);

		// Progress percentage label
		if (true) {
			// Each if (true) block only scopes its own width and margin locals.
			int width = (int) (helper.getAppScreenHeight() * 0.025f);
			int marginLeft = (int) (helper.getAppScreenHeight() * 0.457f);
			int marginTop = 0;
			int marginRight = 0;
			int marginBottom = 0;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			params.gravity = Gravity.BOTTOM;
			percentage.setLayoutParams(params);
			percentage.setTypeface(Typeface.createFromAsset(context.getAssets(), customFont));
			percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
		}

		// Centered progress bar
		if (true) {
			int width = (int) (helper.getAppScreenHeight() * 0.500f);
			int marginLeft = (int) (helper.getAppScreenHeight() * 0.023f);
			int marginTop = (int) (helper.getAppScreenHeight() * 0.028f);
			int marginRight = 0;
			int marginBottom = 0;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
							(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			bar.setLayoutParams(params);
		}

		// Progress description label
		if (true) {
			int width = (int) (helper.getAppScreenHeight() * 0.025f);
			int marginLeft = 0;
			int marginTop = (int) (helper.getAppScreenHeight() * 0.042f);
			int marginRight = 0;
			int marginBottom = 0;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			message.setLayoutParams(params);
			message.setTypeface(Typeface.createFromAsset(context.getAssets(), customFont));
			message.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);	
		}
	}

    /**
     * フレームアニメーション開始処理
     */
    private void startFrameAnimation() {
        // Prevents a second start, which would post another runnable and run two loops at once.
        if (handler == null && runnable == null) {
            handler = new Handler();
            runnable = new Runnable() {
                // With seven images imagesSize is 6; after frame 6 is shown, count reaches 7 and
                // wraps to 0.
                final int imagesSize = images.length-1;
                int count = 0;
                @Override
                public void run() {
                    layout.setBackgroundResource(images[count]);
                    // The next frame is posted before count advances, so the loop runs until
                    // removeCallbacks.
                    handler.postDelayed(this, 100);
                    count++;
                    if (imagesSize < count) {
                        count = 0;
                    }
                }
            };
            handler.post(runnable);
        }
    }

	/**
	 * フレームアニメーションの停止処理
	 */
	private void stopFrameAnimation() {
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}
}
