/*
 * Shows one text tab per page of a ViewPager's adapter in a horizontal scroll strip and draws a
 * line under the selected tab. setViewPager registers the indicator as the pager's page listener
 * and builds the tabs. A tab click moves the pager, and the pager's onPageSelected callback calls
 * setCurrentItem, which recolours the tabs, scrolls the chosen tab toward the centre and redraws.
 * selectedIndex is shared between setCurrentItem and onDraw. Every page event is also forwarded to
 * the optional listener, and settings changes rebuild all tabs through notifyDataSetChanged.
 */
package com.ng.custom.view.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import smc.ng.yuetv.a.R;

/**
 * ViewPager的标签栏：标签取自getPageTitle，点击切换页面，随页面切换高亮并滚动到可见
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/**
	 * Only child of the scroll view; it holds one TextView per page in page order, so a child's
	 * index equals its page index.
	 */
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Receives each page event after the indicator has handled it.
	 */
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Index of the highlighted tab; onDraw draws no line when it matches no child.
	 */
	private int selectedIndex;
	/** 文字大小(sp) */
	private float textSize = 16;
	/** true 标签平分宽度（标签少时撑满） */
	private boolean fillWidth;
	/** 标签左右边距(px) */
	private int margin;
	/**
	 * Unselected tabs use a fixed dark grey; selectedColor comes from the app style colour and is
	 * also the line colour.
	 */
	private int normalColor = 0xFF333333, selectedColor;
	private Paint linePaint;
	/**
	 * Thickness of the selected line in pixels, 2dp.
	 */
	private int lineHeight;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		// WRAP_CONTENT lets the row grow wider than the view and scroll; notifyDataSetChanged
		// switches it to MATCH_PARENT in fill mode.
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		selectedColor = getResources().getColor(R.color.app_style);
		// Default 12dp, in pixels, is used as each tab's left and right padding, and onDraw insets
		// the line by the same amount.
		margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		linePaint = new Paint();
		linePaint.setColor(selectedColor);
		// Makes sure onDraw runs for this container so the line is painted.
		setWillNotDraw(false);
	}

	/**
	 * @param textSize 文字大小(sp)
	 * @param fillWidth 标签是否平分宽度
	 */
	public void setTextConfig(float textSize, boolean fillWidth) {
		this.textSize = textSize;
		this.fillWidth = fillWidth;
		// Fill-viewport stretches the tab row to at least the visible width, so the per-tab
		// weights have space to share.
		setFillViewport(fillWidth);
		// Rebuilds the existing tabs with the new settings; before a pager is set, this only
		// clears the row.
		notifyDataSetChanged();
	}

	public void setMargin(int margin) {
		this.margin = margin;
		notifyDataSetChanged();
	}

	public void setViewPager(ViewPager viewPager) {
		// Setting the same pager again does nothing, so the listener is never registered twice.
		if (this.viewPager == viewPager) {
			return;
		}
		if (this.viewPager != null) {
			// Detaches from the previous pager so that pager stops driving this indicator.
			this.viewPager.removeOnPageChangeListener(this);
		}
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears the row, creates a tab for each adapter page from its count and titles, then
	 * reselects the pager's current page.
	 */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			// A null title gives an empty tab that is still clickable.
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			tab.setPadding(margin, 0, margin, 0);
			// Each click listener captures its own copy of the loop index and switches the pager
			// to that page.
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			if (fillWidth) {
				// With a WRAP_CONTENT base width, each tab gets an equal share of the leftover
				// width on top of its own text width.
				params.weight = 1;
			}
			tabLayout.addView(tab, params);
		}
		tabLayout.getLayoutParams().width = fillWidth ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		selectedIndex = -1;
		setCurrentItem(viewPager.getCurrentItem());
		requestLayout();
	}

	/**
	 * Syncs the pager to item, colours that tab as selected, scrolls to it and redraws; an item
	 * with no tab leaves every tab unselected.
	 */
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			return;
		}
		if (viewPager.getCurrentItem() != item) {
			// The pager reports this change through onPageSelected, which calls back here with the
			// same item; the pager then matches, so the recursion stops.
			viewPager.setCurrentItem(item);
		}
		selectedIndex = item;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == item);
			tab.setTextColor(i == item ? selectedColor : normalColor);
		}
		// getChildAt gives null for an index outside the row, for example with an empty adapter,
		// so no scroll is posted.
		final View tab = tabLayout.getChildAt(item);
		if (tab != null) {
			// Posted so the scroll uses tab positions from after the pending layout, for example
			// right after a rebuild.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab. With tab left 300, tab width 100 and strip width 400, the
					// offset is 300 - (400 - 100) / 2 = 150; smoothScrollTo keeps the offset
					// inside the scrollable range.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 选中标签下方的横线
		View tab = tabLayout.getChildAt(selectedIndex);
		if (tab != null) {
			// The line spans the tab minus its padding on each side and fills the bottom
			// lineHeight pixels of the indicator.
			canvas.drawRect(tab.getLeft() + margin, getHeight() - lineHeight, tab.getRight() - margin,
					getHeight(), linePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Updates the highlight first, then forwards the event.
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
