/*
 * Animates a view open or closed by driving its layout height with a 200 ms ValueAnimator, and
 * picks expand or collapse from whether the view is currently shown. On expand the view is made
 * visible and enabled first, so its height can grow from zero. On collapse a 200 ms alpha fade
 * runs alongside the shrink, and the fade's end listener hides and disables the view. When a
 * scroll container and a target are passed, each expand frame posts a scroll to the target's top.
 */
package com.brasarex.library.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public final class Animations {

	private static final String LOG_TAG = "Animations";
	
	private Animations() {}
	
	/**
	 * Expand animation without container scrolling
	 * @param toExpand
	 * @param toggleView
	 */
	public static void animationExpand(View toExpand, View toggleView) {
		Animations.animationExpand(toExpand, toggleView, null, null);
	}
	
	public static void animationExpand(View toExpand, View toggleView, FrameLayout scrollView, View viewToScrollTo) {
		// The height is measured before any visibility change, so the same value serves as the
		// expand target and the collapse start.
		int actualHeight = AppUtils.getViewHeight(toExpand);
		
		ValueAnimator animator = null;
		
		// isShown is also false when an ancestor is hidden, so that case takes the expand branch.
		boolean visible = toExpand.isShown();
		if (!visible) { // expand
			toExpand.setVisibility(View.VISIBLE);
			animator = ValueAnimator.ofInt(0, actualHeight);
			toExpand.setEnabled(true);
			toggleView.setSelected(true);
		}
		else { // collapse
			toggleView.setSelected(false);
			animator = ValueAnimator.ofInt(actualHeight, 0);
			
			Animation animacio = new AlphaAnimation(1f, 0f);
			animacio.setDuration(200);
			animacio.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					toExpand.setVisibility(View.INVISIBLE);
					toExpand.setEnabled(false);
				}
			});
			toExpand.startAnimation(animacio);
		}
		animator.setDuration(200);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Writing into the existing layout params has no effect until requestLayout below
				// triggers a new layout pass.
				toExpand.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				// This scrolls only while expanding, and is posted so it runs after the pending
				// layout has placed the target.
				if (scrollView != null && viewToScrollTo != null && !visible) {
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(0, viewToScrollTo.getTop());							
						}
					});
				}
				toExpand.requestLayout();
			}
		});
		animator.start();
	}
}
