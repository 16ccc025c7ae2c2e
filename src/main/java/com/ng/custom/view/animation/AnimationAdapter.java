/*
 * Implements every AnimationListener callback as an empty method, so a subclass overrides only the
 * callbacks it needs.
 */
package com.ng.custom.view.animation;

import android.view.animation.Animation;

/**
 * 动画监听适配器，方法均为空实现，按需重写
 */
public class AnimationAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
