/*
 * Pull-to-refresh scroll view that does not intercept a touch falling inside the visible area of
 * the given ViewFlow, which leaves horizontal swipes to it; other touches use normal interception.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ng.custom.view.scrollview.RefreshScrollView;
import com.ng.custom.view.viewflow.ViewFlow;

/**
 * 内含轮播图(ViewFlow)的下拉刷新ScrollView：手指落在轮播图上时不拦截，横向滑动交给轮播图
 */
public class ScrollViewFlow extends RefreshScrollView {

	private ViewFlow viewFlow;

	public ScrollViewFlow(Context context) {
		super(context);
	}

	public ScrollViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (viewFlow != null) {
			Rect rect = new Rect();
			// Compares the touch's raw position with the ViewFlow's global visible rectangle; when
			// none of the ViewFlow is visible, the check fails and normal interception applies.
			if (viewFlow.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
