/*
 * Slides the footer bar in and out by animating its vertical translation, and records the current
 * state in the view's tag so that asking twice for the same state does nothing. Sliding in rises
 * 10% past the footer height and settles back; sliding out reverses that, then hides the footer
 * with GONE. Durations scale with the footer height, read as milliseconds.
 */
package com.renralia.joshige.baktn.footer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import com.renralia.joshige.baktn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * フッターの出現/消失時アニメーションを実行する。
 */
public class FooterAnimator {

	private int footerHeight;

	private View footerView;

	private Activity context;

    /**
     * フッターの出現/消失時アニメーションを実行する。
     * @param footerHeight フッターの高さ
     * @param context アクティビティ
     */
	public FooterAnimator(int footerHeight, Activity context) {
		super();
		this.footerHeight = footerHeight;
		this.context = context;
		footerView = context.findViewById(R.id.footerBarLayout);
	}

    /**
     * フッターの出現/消失を実施する。
     * @param visible フッターを表示するならtrue、消すならfalse。
     */
	public void setFooterVisibility(boolean visible) {
		// The tag must already hold the visible or gone tag string; a tag matching neither means
		// no branch animates.
		String  visibility = footerView.getTag().toString();
		String goneTag = context.getString(R.string.gone_footer_tag);
		String visibleTag = context.getString(R.string.visible_footer_tag);
		if(visible){
			if (visibility.equals(goneTag)){
				slideInFooter();
				footerView.setTag(visibleTag);
			}
		}else{
			if (visibility.equals(visibleTag)){
				slideOutFooter();
				footerView.setTag(goneTag);
			}
		}
	}

	private void slideInFooter() {
		footerView.setVisibility(View.VISIBLE);

		List<Animator> anims = new ArrayList<Animator>();
		// With height 200 the footer rises to -220 over 150 ms, then settles to -200 over 50 ms,
		// resting one full height above its layout position.
		Animator anim = ObjectAnimator.ofFloat(this.footerView, "translationY", 0, -(footerHeight * 1.1f));
		anim.setDuration((int)(footerHeight * 0.75f));
		anims.add(anim);

		anim = ObjectAnimator.ofFloat(footerView, "translationY", -(footerHeight * 1.1f), -footerHeight);
		anim.setDuration((int)(footerHeight * 0.25f));
		anims.add(anim);

		AnimatorSet set = new AnimatorSet();
		set.playSequentially(anims);
		set.start();

	}

	private void slideOutFooter() {
		List<Animator> anims = new ArrayList<Animator>();
		// Starts from -footerHeight, the resting place slideInFooter leaves.
		Animator anim = ObjectAnimator.ofFloat(footerView, "translationY", -footerHeight, -(footerHeight * 1.1f));
		anim.setDuration((int)(footerHeight * 0.25f));
		anims.add(anim);

		anim = ObjectAnimator.ofFloat(this.footerView, "translationY", -(footerHeight * 1.1f), 0);
		anim.setDuration((int)(footerHeight * 0.75f));
		anims.add(anim);

		AnimatorSet set = new AnimatorSet();
		set.playSequentially(anims);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Hiding only after both steps end keeps the footer drawn while it moves.
				footerView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		set.start();
	}

}
