/*
 * Adds pull-to-refresh and load-more to a ListView. While the list is at the top, onTouchEvent
 * grows a QLXListViewHeader by finger movement divided by OFFSET_RADIO. On release it starts a
 * refresh if the header was pulled past its content height, and a Scroller animates the height
 * back through computeScroll. A code-built footer calls onLoadMore on click or when scrolling
 * stops at the end. pullRefreshing and pullLoading block repeat triggers until stopRefresh or
 * stopLoadMore.
 */
package com.ng.custom.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class QLXListView extends ListView implements QLXView, AbsListView.OnScrollListener {

	/** 下拉阻尼 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过该距离(px)松开即加载 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_DURATION = 400;

	private QLXViewListener listener;
	private OnScrollListener scrollListener;
	private QLXListViewHeader header;
	private LinearLayout footer;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private Scroller scroller;
	private int footerPadding;
	/**
	 * -1 means no previous Y is known; onTouchEvent seeds it from the next event it sees.
	 */
	private float lastY = -1;
	private boolean enablePullRefresh = true, pullRefreshing;
	private boolean enablePullLoad, pullLoading, footerAdded;

	public QLXListView(Context context) {
		this(context, null);
	}

	public QLXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		// The list listens to its own scrolling. setOnScrollListener is overridden to store the
		// caller's listener, which the callbacks forward to.
		super.setOnScrollListener(this);
		header = new QLXListViewHeader(context);
		// Starts collapsed, and isSelectable false keeps the header from acting as a clickable
		// item.
		header.setVisiableHeight(0);
		addHeaderView(header, null, false);

		int padding = footerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, padding, 0, padding);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footer.addView(footerProgress);
		footerHint = new TextView(context);
		footerHint.setTextColor(Color.GRAY);
		footerHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		footerHint.setPadding(padding / 2, 0, 0, 0);
		footer.addView(footerHint);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load more is off by default, so the footer starts with no hint and zero padding.
		setFooterState(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只添加一次，且在setAdapter之前
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setQLXViewListener(QLXViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			// Disabling also drops a load in progress, so the footer returns to its idle text.
			pullLoading = false;
		}
		setFooterState(pullLoading);
	}

	public void setRefreshTime(String time) {
		header.setRefreshTime(time);
	}

	/**
	 * 显示刷新状态并回调onRefresh
	 */
	public void startRefresh() {
		pullRefreshing = true;
		header.setState(QLXListViewHeader.STATE_REFRESHING);
		// Opens the header to exactly its content height without animation and jumps to the top
		// before notifying the listener.
		header.setVisiableHeight(header.getContentHeight());
		setSelection(0);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		// Acts only while a refresh is running, so extra calls do nothing.
		if (pullRefreshing) {
			pullRefreshing = false;
			header.setState(QLXListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(false);
		}
	}

	/**
	 * 未开启加载更多时尾部内容全部隐藏（高度为0）
	 */
	private void setFooterState(boolean loading) {
		footerProgress.setVisibility(enablePullLoad && loading ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(enablePullLoad ? View.VISIBLE : View.GONE);
		footerHint.setText(loading ? "正在加载..." : "查看更多");
		int padding = enablePullLoad ? footerPadding : 0;
		footer.setPadding(0, padding, 0, padding);
	}

	private void startLoadMore() {
		// Refuses while disabled, loading or refreshing, so repeat triggers before stopLoadMore do
		// nothing.
		if (!enablePullLoad || pullLoading || pullRefreshing) {
			return;
		}
		pullLoading = true;
		setFooterState(true);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// A negative delta shrinks the header, and setVisiableHeight clamps the result at 0.
		header.setVisiableHeight((int) delta + header.getVisiableHeight());
		if (!pullRefreshing) {
			// Crossing the content height switches between pull and release hints, but a running
			// refresh keeps its state.
			header.setState(header.getVisiableHeight() > header.getContentHeight()
					? QLXListViewHeader.STATE_READY : QLXListViewHeader.STATE_NORMAL);
		}
		// Keeps the header pinned at the top while its height changes.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = header.getVisiableHeight();
		// There is nothing to animate when the header is closed, or when a refresh is running and
		// the header is not pulled past its content height.
		if (height == 0 || (pullRefreshing && height <= header.getContentHeight())) {
			return;
		}
		// A refresh settles at the content height; otherwise the header collapses to 0. Example:
		// released at 150 with content height 90 while refreshing, it scrolls by -60 over 400 ms.
		int finalHeight = pullRefreshing ? header.getContentHeight() : 0;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds lastY from whatever event comes first after a reset, so a missing ACTION_DOWN
		// cannot produce a huge delta.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Once open, the header also follows upward moves so it can shrink. Example: a 90 px
			// drag adds 50 px.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				// Moves are consumed while the header shows, so the list does not scroll; after it
				// closes, events pass to normal scrolling.
				if (header.getVisiableHeight() > 0) {
					return true;
				}
			}
			break;
		default:
			// Every other action code, including up and cancel, ends the gesture and settles the
			// header.
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && header.getVisiableHeight() > 0) {
				if (enablePullRefresh && !pullRefreshing
						&& header.getVisiableHeight() > header.getContentHeight()) {
					pullRefreshing = true;
					header.setState(QLXListViewHeader.STATE_REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// The Scroller's current Y is the header height for each frame, and postInvalidate
			// asks for the next frame until the animation ends.
			header.setVisiableHeight(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部（尾部可见）时自动加载
		if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
				&& getLastVisiblePosition() >= getAdapter().getCount() - 1
				&& getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			// getAdapter returns the wrapping adapter, so counts include the header and footer.
			// The last index is the footer, and the final check skips loading when there are no
			// data rows.
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
