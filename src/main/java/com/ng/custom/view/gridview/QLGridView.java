/*
 * Makes a GridView measure to its full content height, so it can sit inside a scrolling parent.
 */
package com.ng.custom.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容展开的GridView（用于ScrollView中）
 */
public class QLGridView extends GridView {

	public QLGridView(Context context) {
		super(context);
	}

	public QLGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a MeasureSpec uses its top two bits for the
		// mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
