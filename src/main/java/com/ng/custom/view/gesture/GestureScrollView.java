/*
 * Adds GestureView registration to RefreshScrollView. GestureHelper decides per gesture whether a
 * registered child owns the touch; while it does, the scroll view never intercepts any event of
 * that gesture.
 */
package com.ng.custom.view.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ng.custom.view.scrollview.RefreshScrollView;

public class GestureScrollView extends RefreshScrollView implements GestureView {

	private GestureHelper helper = new GestureHelper();

	public GestureScrollView(Context context) {
		super(context);
	}

	public GestureScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addGesturesView(View view) {
		helper.add(view);
	}

	@Override
	public void removeGesturesView(View view) {
		helper.remove(view);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (helper.isBlocked(ev)) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// The down event still reaches the parent intercept logic so it records the
				// gesture start, but its result is ignored and false is returned.
				super.onInterceptTouchEvent(ev);
			}
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
