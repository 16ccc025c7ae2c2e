package com.ng.custom.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.ng.custom.view.listview.QLXListViewHeader;

/**
 * 带下拉刷新头的ScrollView，刷新头由布局提供（setRefreshView），刷新后自动收起
 */
public class RefreshScrollView extends ScrollView {

	public interface OnRefreshListener {
		void refresh();
	}

	/** 下拉阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 刷新状态保持的时间(ms) */
	private static final int REFRESH_DURATION = 1000;

	private QLXListViewHeader refreshView;
	private OnRefreshListener onRefreshListener;
	private float lastY = -1;
	private boolean refreshing;

	public RefreshScrollView(Context context) {
		super(context);
	}

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshView(QLXListViewHeader refreshView) {
		this.refreshView = refreshView;
		if (refreshView != null) {
			refreshView.setVisiableHeight(0);
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshView == null || refreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getScrollY() == 0 && (refreshView.getVisiableHeight() > 0 || deltaY > 0)) {
				refreshView.setVisiableHeight(refreshView.getVisiableHeight() + (int) (deltaY / OFFSET_RADIO));
				refreshView.setState(refreshView.getVisiableHeight() > refreshView.getContentHeight()
						? QLXListViewHeader.STATE_READY : QLXListViewHeader.STATE_NORMAL);
				if (refreshView.getVisiableHeight() > 0) {
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (refreshView.getVisiableHeight() > refreshView.getContentHeight()) {
				refreshing = true;
				refreshView.setState(QLXListViewHeader.STATE_REFRESHING);
				refreshView.setVisiableHeight(refreshView.getContentHeight());
				if (onRefreshListener != null) {
					onRefreshListener.refresh();
				}
				postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshing = false;
						refreshView.setState(QLXListViewHeader.STATE_NORMAL);
						refreshView.setVisiableHeight(0);
					}
				}, REFRESH_DURATION);
			} else if (refreshView.getVisiableHeight() > 0) {
				refreshView.setVisiableHeight(0);
				refreshView.setState(QLXListViewHeader.STATE_NORMAL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
