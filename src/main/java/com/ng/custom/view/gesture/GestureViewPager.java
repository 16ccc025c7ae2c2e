/*
 * A ViewPager that leaves gestures starting on registered views to those views and pages normally
 * otherwise. It also finds page Fragments through the adapter, limited to pages that the pager
 * keeps alive.
 */
package com.ng.custom.view.gesture;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GestureViewPager extends ViewPager implements GestureView {

	private GestureHelper helper = new GestureHelper();

	public GestureViewPager(Context context) {
		super(context);
	}

	public GestureViewPager(Context context, AttributeSet attrs) {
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
			// 按下事件仍交给ViewPager记录起点，其余事件全部留给登记的控件
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				super.onInterceptTouchEvent(ev);
			}
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 取得第index页已创建的Fragment（只在当前页及预加载范围内），否则为null
	 */
	public Fragment getFragmentByIndex(int index) {
		PagerAdapter adapter = getAdapter();
		// Pages farther than the offscreen limit from the current item may be destroyed, and
		// instantiateItem could create a new page instead. Example: current 3 and limit 1 means
		// only pages 2 to 4 are returned.
		if (adapter == null || index < 0 || index >= adapter.getCount()
				|| Math.abs(index - getCurrentItem()) > getOffscreenPageLimit()) {
			return null;
		}
		// 已创建的页面instantiateItem直接返回原有Fragment
		Object item = adapter.instantiateItem(this, index);
		// Adapters whose pages are not Fragments give null.
		return item instanceof Fragment ? (Fragment) item : null;
	}

	public Fragment getCurrentFragment() {
		return getFragmentByIndex(getCurrentItem());
	}
}
