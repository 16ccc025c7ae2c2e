package com.ng.custom.view.recyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.custom.view.gesture.GestureHelper;
import com.ng.custom.view.gesture.GestureView;
import com.ng.custom.view.listview.QLXListViewHeader;

/**
 * 下拉刷新、滑到底部加载更多的RecyclerView，需配合QLRecyclerAdapter
 */
public class QLRecyclerView extends RecyclerView implements GestureView {

	public interface QLRecyclerViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉阻尼 */
	private static final float OFFSET_RADIO = 1.8f;

	private QLRecyclerViewListener listener;
	private GestureHelper helper = new GestureHelper();
	private QLXListViewHeader header;
	private LinearLayout footer;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private int footerPadding;
	private ValueAnimator headerAnimator;
	private float lastY = -1;
	private boolean enablePullRefresh = true, refreshing, loading, noMore;

	public QLRecyclerView(Context context) {
		this(context, null);
	}

	public QLRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new QLXListViewHeader(context);
		header.setVisiableHeight(0);

		footerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footer.addView(footerProgress);
		footerHint = new TextView(context);
		footerHint.setTextColor(Color.GRAY);
		footerHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		footerHint.setPadding(footerPadding / 2, 0, 0, 0);
		footer.addView(footerHint);
		updateFooter();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (adapter instanceof QLRecyclerAdapter) {
			((QLRecyclerAdapter) adapter).setHeaderFooter(header, footer);
		}
		super.setAdapter(adapter);
	}

	public void setQLRecyclerViewListener(QLRecyclerViewListener listener) {
		this.listener = listener;
	}

	public void setEnablePullRefresh(boolean enable) {
		enablePullRefresh = enable;
	}

	@Override
	public void addGesturesView(View view) {
		helper.add(view);
	}

	@Override
	public void removeGesturesView(View view) {
		helper.remove(view);
	}

	/**
	 * 显示刷新状态并回调onRefresh
	 */
	public void startRefresh() {
		refreshing = true;
		header.setState(QLXListViewHeader.STATE_REFRESHING);
		animateHeader(header.getContentHeight());
		scrollToPosition(0);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			header.setState(QLXListViewHeader.STATE_NORMAL);
			animateHeader(0);
		}
	}

	public void stopLoadMore() {
		loading = false;
		updateFooter();
	}

	/** true 没有更多数据，不再加载 */
	public void setNoMore(boolean noMore) {
		this.noMore = noMore;
		loading = false;
		updateFooter();
	}

	private void updateFooter() {
		boolean show = loading || noMore;
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(show ? View.VISIBLE : View.GONE);
		footerHint.setText(loading ? "正在加载..." : "没有更多了");
		int padding = show ? footerPadding : 0;
		footer.setPadding(0, padding, 0, padding);
	}

	private void animateHeader(int to) {
		if (headerAnimator != null) {
			headerAnimator.cancel();
		}
		headerAnimator = ValueAnimator.ofInt(header.getVisiableHeight(), to);
		headerAnimator.setDuration(300);
		headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				header.setVisiableHeight((Integer) animation.getAnimatedValue());
			}
		});
		headerAnimator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (helper.isBlocked(e)) {
			if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
				super.onInterceptTouchEvent(e);
			}
			return false;
		}
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (lastY == -1) {
			lastY = e.getRawY();
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = e.getRawY() - lastY;
			lastY = e.getRawY();
			if (enablePullRefresh && !refreshing && header.getParent() != null && !canScrollVertically(-1)
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				header.setVisiableHeight(header.getVisiableHeight() + (int) (deltaY / OFFSET_RADIO));
				header.setState(header.getVisiableHeight() > header.getContentHeight()
						? QLXListViewHeader.STATE_READY : QLXListViewHeader.STATE_NORMAL);
				if (header.getVisiableHeight() > 0) {
					return true;
				}
			}
			break;
		default:
			lastY = -1;
			if (!refreshing && header.getVisiableHeight() > 0) {
				if (header.getVisiableHeight() > header.getContentHeight()) {
					startRefresh();
				} else {
					animateHeader(0);
				}
			}
			break;
		}
		return super.onTouchEvent(e);
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		if (dy > 0) {
			checkLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE) {
			checkLoadMore();
		}
	}

	/**
	 * 加载尾出现时开始加载更多
	 */
	private void checkLoadMore() {
		Adapter adapter = getAdapter();
		if (listener == null || loading || refreshing || noMore || adapter == null
				|| !(adapter instanceof QLRecyclerAdapter) || ((QLRecyclerAdapter) adapter)._getItemCount() == 0) {
			return;
		}
		int last = -1;
		for (int i = 0; i < getChildCount(); i++) {
			last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
		}
		if (last >= adapter.getItemCount() - 1) {
			loading = true;
			updateFooter();
			listener.onLoadMore();
		}
	}
}
