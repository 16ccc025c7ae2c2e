/*
 * Each setter uses reflection to replace the ViewPager's private scroller with a FixedScroller
 * built from the current interpolator. That scroller uses scrollerDuration in place of the
 * duration ViewPager asks for.
 */
package org.ql.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 可设置翻页时长与插值器的 ViewPager
 */
public class QLViewPager extends ViewPager {

	/**
	 * Any negative value keeps the duration that ViewPager computes.
	 */
	private int scrollerDuration = -1;
	private Interpolator interpolator;

	public QLViewPager(Context context) {
		super(context);
	}

	public QLViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 翻页时长（毫秒） */
	public void setScrollerDuration(int duration) {
		scrollerDuration = duration;
		setScroller();
	}

	/** 翻页插值器，null 为默认 */
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		setScroller();
	}

	private void setScroller() {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			// A new scroller is built on each setter call because the interpolator is fixed when a
			// Scroller is constructed; if the field cannot be set, the pager keeps its existing
			// scroller.
			field.set(this, new FixedScroller(getContext(), interpolator));
		} catch (Exception e) {
		}
	}

	private class FixedScroller extends Scroller {

		FixedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The outer field is read at each scroll, so a later duration change takes effect
			// without a new scroller.
			super.startScroll(startX, startY, dx, dy, scrollerDuration < 0 ? duration : scrollerDuration);
		}
	}
}
