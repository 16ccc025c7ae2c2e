/*
 * Keeps a list of registered views and decides, only at ACTION_DOWN, whether the press landed on
 * one of them. The answer is cached in blocked and returned for every later event of the gesture.
 * Containers call isBlocked first in onInterceptTouchEvent.
 */
package com.ng.custom.view.gesture;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * GestureView的公共实现：记录登记的控件，判断一次手势是否应交给它们
 */
public class GestureHelper {

	private ArrayList<View> views = new ArrayList<View>();
	private Rect rect = new Rect();
	/** 当前手势是否落在登记的控件上 */
	private boolean blocked;

	public void add(View view) {
		// Null and duplicate registrations are ignored, so each view appears once.
		if (view != null && !views.contains(view)) {
			views.add(view);
		}
	}

	public void remove(View view) {
		views.remove(view);
	}

	/**
	 * 在onInterceptTouchEvent开头调用
	 * @return true 表示本次手势不应拦截
	 */
	public boolean isBlocked(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			blocked = false;
			int x = (int) ev.getRawX(), y = (int) ev.getRawY();
			for (View view : views) {
				// Raw screen coordinates are compared with global visible rects, so nested views
				// match; hidden views never block.
				if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
					blocked = true;
					break;
				}
			}
		}
		return blocked;
	}
}
