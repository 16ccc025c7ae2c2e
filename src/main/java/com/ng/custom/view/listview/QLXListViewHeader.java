/*
 * Pull-to-refresh header whose visible height is the height of an inner container. The owning list
 * sets that height while the user pulls and moves the header through three states. setState swaps
 * the arrow, progress bar and hint, and stamps the time on leaving the refreshing state.
 * getContentHeight, 60 dp in pixels, is the ready threshold and the height held while refreshing.
 */
package com.ng.custom.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新头：可见高度随下拉变化，显示“下拉刷新/松开刷新/正在刷新”
 */
public class QLXListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private LinearLayout container;
	private TextView arrow;
	private ProgressBar progress;
	private TextView hint;
	private TextView time;
	private int contentHeight;
	/**
	 * -1 matches no state, so the constructor's setState(STATE_NORMAL) is applied and not skipped.
	 */
	private int state = -1;

	public QLXListViewHeader(Context context) {
		this(context, null);
	}

	public QLXListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		contentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		container = new LinearLayout(context);
		// Bottom gravity keeps the content on the lower edge, so a partial pull shows its lower
		// part first.
		container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// Height starts at 0, so the header stays collapsed until setVisiableHeight is called.
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		arrow = new TextView(context);
		arrow.setText("↓");
		arrow.setTextColor(Color.GRAY);
		arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		container.addView(arrow);

		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		container.addView(progress);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER);
		// A quarter of the content height, 15 dp, separates the texts from the arrow.
		texts.setPadding(contentHeight / 4, 0, 0, 0);
		hint = new TextView(context);
		hint.setTextColor(Color.GRAY);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		texts.addView(hint);
		time = new TextView(context);
		time.setTextColor(Color.GRAY);
		time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		time.setVisibility(View.GONE);
		texts.addView(time);
		container.addView(texts);

		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		// Repeated states are ignored, which also keeps the time from being restamped.
		if (state == this.state) {
			return;
		}
		switch (state) {
		case STATE_READY:
			arrow.setVisibility(View.VISIBLE);
			arrow.setText("↑");
			progress.setVisibility(View.GONE);
			hint.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			hint.setText("正在刷新...");
			break;
		default:
			// Only the change from refreshing back to normal records the current time as HH:mm.
			// Any unknown value is shown as normal.
			if (this.state == STATE_REFRESHING) {
				setRefreshTime(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
			}
			arrow.setVisibility(View.VISIBLE);
			arrow.setText("↓");
			progress.setVisibility(View.GONE);
			hint.setText("下拉刷新");
			break;
		}
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setRefreshTime(String refreshTime) {
		time.setText("最后更新：" + refreshTime);
		time.setVisibility(View.VISIBLE);
	}

	public void setVisiableHeight(int height) {
		// Heights below 0 from upward drags are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Reads the layout param, so it returns the last value set rather than a measured size.
		return container.getLayoutParams().height;
	}

	/** 刷新状态下保持的高度 */
	public int getContentHeight() {
		return contentHeight;
	}
}
