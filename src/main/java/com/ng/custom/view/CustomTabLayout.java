/*
 * A TabLayout that, once a positive text size is set, gives each newly added tab that has no
 * custom view a centered single-line TextView at that pixel size, using the layout's tab text
 * colors.
 */
package com.ng.custom.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 可设置标签文字大小的TabLayout
 */
public class CustomTabLayout extends TabLayout {

	private float tabTextSize;

	public CustomTabLayout(Context context) {
		super(context);
	}

	public CustomTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param size 文字大小(px)，在setupWithViewPager之前设置
	 */
	public void setTabTextSize(float size) {
		this.tabTextSize = size;
	}

	@Override
	public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
		// Only tabs added after setTabTextSize get the size; tabs added earlier keep the default
		// look.
		if (tabTextSize > 0 && tab.getCustomView() == null) {
			TextView text = new TextView(getContext());
			// text1: TabLayout会把标签文字写入这个控件
			text.setId(android.R.id.text1);
			text.setGravity(Gravity.CENTER);
			text.setSingleLine(true);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			if (getTabTextColors() != null) {
				text.setTextColor(getTabTextColors());
			}
			// The current tab text is copied in so the tab shows it immediately.
			text.setText(tab.getText());
			tab.setCustomView(text);
		}
		super.addTab(tab, position, setSelected);
	}
}
