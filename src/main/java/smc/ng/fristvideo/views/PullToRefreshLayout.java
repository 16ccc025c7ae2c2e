/*
 * A container giving one content child pull-down-to-refresh and pull-up-to-load, with a header and
 * footer bar it creates itself. dispatchTouchEvent turns finger movement into pullDownY or pullUpY
 * offsets and moves through INIT, RELEASE_TO_*, REFRESHING/LOADING and DONE states. onLayout
 * shifts the whole stack by the offset. The listener is called on release or after autoRefresh.
 * The caller must then call refreshFinish or loadmoreFinish, which shows a result for 800 ms and
 * animates back to INIT. All position changes go through requestLayout.
 */
package smc.ng.fristvideo.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局。布局中放一个内容控件，刷新头和加载尾由本控件生成。
 * 刷新/加载完成后调用refreshFinish/loadmoreFinish：0 成功，1 失败，2 没有更多
 */
public class PullToRefreshLayout extends ViewGroup {

	/**
	 * Called once per refresh or load. The layout stays in REFRESHING or LOADING until the
	 * matching finish method is called.
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * Result codes for the finish methods. loadmoreFinish treats any value other than these two as
	 * "no more".
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * Only one of REFRESHING and LOADING can be active. DONE covers the result display and the
	 * animation back.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** 下拉阻尼 */
	private static final float RADIO = 2f;
	/** 结果显示时间(ms) */
	private static final int RESULT_DURATION = 800;

	private OnRefreshListener listener;
	private int state = INIT;
	/** 下拉距离（>=0）、上拉距离（<=0） */
	private float pullDownY, pullUpY;
	/**
	 * The last touch Y, so each MOVE event adds only its own increment.
	 */
	private float lastY;
	/**
	 * Set once the children have been sent a cancel in the current gesture, so they get it only
	 * once.
	 */
	private boolean cancelSent;
	/**
	 * Bar height in pixels (60 dp). It is also the pull distance past which releasing triggers
	 * refresh or load.
	 */
	private int headHeight;
	private LinearLayout headView, loadView;
	private TextView headText, loadText;
	private ProgressBar headProgress, loadProgress;
	private View content;
	private ValueAnimator animator;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		headHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		headView = new LinearLayout(context);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headText = new TextView(context);
		initBar(headView, headProgress, headText);
		loadView = new LinearLayout(context);
		loadProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		loadText = new TextView(context);
		initBar(loadView, loadProgress, loadText);
		// The two bars are added before any inflated children, so getContent must skip them to
		// find the content view.
		addView(headView);
		addView(loadView);
		setHeadText();
		setLoadText();
	}

	private void initBar(LinearLayout bar, ProgressBar progress, TextView text) {
		bar.setGravity(Gravity.CENTER);
		progress.setVisibility(View.GONE);
		bar.addView(progress);
		text.setTextColor(Color.GRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The gap between spinner and text is a sixth of the bar height, 10 dp.
		text.setPadding(headHeight / 6, 0, 0, 0);
		bar.addView(text);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 自动刷新：展开刷新头后回调onRefresh
	 */
	public void autoRefresh() {
		// The state changes at once, so touches cannot start a pull-up or change the state during
		// the opening animation.
		changeState(REFRESHING);
		// onRefresh runs only when this opening animation finishes normally. If it is cancelled by
		// another animateTo, the callback is skipped.
		animateTo(headHeight, 0, new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRefresh(PullToRefreshLayout.this);
				}
			}
		});
	}

	/**
	 * @param refreshResult 0 成功，1 失败
	 */
	public void refreshFinish(int refreshResult) {
		// Calls that arrive outside the matching active state (duplicates, or a load finishing
		// during a refresh) are ignored.
		if (state != REFRESHING) {
			return;
		}
		headProgress.setVisibility(View.GONE);
		headText.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	/**
	 * @param refreshResult 0 成功，1 失败，2 没有更多
	 */
	public void loadmoreFinish(int refreshResult) {
		if (state != LOADING) {
			return;
		}
		loadProgress.setVisibility(View.GONE);
		loadText.setText(refreshResult == SUCCEED ? "加载成功" : refreshResult == FAIL ? "加载失败" : "没有更多了");
		finish();
	}

	private void finish() {
		// While DONE, both pull branches are blocked and a release does not animate, so the result
		// text stays put for the full RESULT_DURATION.
		state = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				animateTo(0, 0, new Runnable() {
					@Override
					public void run() {
						// Returning to INIT also resets both bar texts and hides the spinners.
						changeState(INIT);
					}
				});
			}
		}, RESULT_DURATION);
	}

	/**
	 * Both bars are refreshed on every change, since each bar's text depends on the shared state.
	 */
	private void changeState(int state) {
		this.state = state;
		setHeadText();
		setLoadText();
	}

	private void setHeadText() {
		headProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headText.setText(state == REFRESHING ? "正在刷新..." : state == RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉刷新");
	}

	private void setLoadText() {
		loadProgress.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
		loadText.setText(state == LOADING ? "正在加载..." : state == RELEASE_TO_LOAD ? "释放立即加载" : "上拉加载更多");
	}

	/**
	 * Linearly blends both offsets from their current values to the targets over 250 ms. For
	 * example, pullDownY 150 towards 0 is 75 halfway through. Any running animation is cancelled
	 * first, so only one drives the offsets.
	 */
	private void animateTo(float down, float up, final Runnable end) {
		if (animator != null) {
			animator.cancel();
		}
		final float fromDown = pullDownY, fromUp = pullUpY;
		final float toDown = down, toUp = up;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				pullDownY = fromDown + (toDown - fromDown) * f;
				pullUpY = fromUp + (toUp - fromUp) * f;
				requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// The flag exists because a cancelled animator still calls onAnimationEnd. Without it,
			// a cancelled return would still fire its end action.
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled && end != null) {
					end.run();
				}
			}
		});
		animator.start();
	}

	/**
	 * The content view is the first child that is not one of the two bars, found once and cached.
	 * Later child changes are not noticed.
	 */
	private View getContent() {
		if (content == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != headView && child != loadView) {
					content = child;
					break;
				}
			}
		}
		return content;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = getContent();
		switch (ev.getActionMasked()) {
		// A new touch can catch a bar that is springing back, but never interrupts the animations
		// for refreshing, loading or the result display.
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			cancelSent = false;
			if (animator != null && (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD)) {
				animator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a 40 px finger move gives dy = 20.
			float dy = (ev.getY() - lastY) / RADIO;
			lastY = ev.getY();
			boolean pulling = false;
			// Pulling down needs no pull-up in progress and no load or result display. It starts
			// only when the finger moves down while the content cannot scroll further up; once
			// started, it continues in either direction until it reaches 0.
			if (state != LOADING && state != DONE && pullUpY == 0
					&& (pullDownY > 0 || (dy > 0 && content != null && !content.canScrollVertically(-1)))) {
				pullDownY = Math.max(0, pullDownY + dy);
				if (state != REFRESHING) {
					// During REFRESHING the state is kept, so re-pulling an open header does not
					// restart the refresh.
					changeState(pullDownY > headHeight ? RELEASE_TO_REFRESH : INIT);
				}
				pulling = true;
			} else if (state != REFRESHING && state != DONE && pullDownY == 0
					&& (pullUpY < 0 || (dy < 0 && content != null && !content.canScrollVertically(1)))) {
				pullUpY = Math.min(0, pullUpY + dy);
				if (state != LOADING) {
					changeState(-pullUpY > headHeight ? RELEASE_TO_LOAD : INIT);
				}
				pulling = true;
			}
			if (pulling) {
				requestLayout();
				// 拉动时取消子控件的触摸（避免误点）
				if (!cancelSent) {
					cancelSent = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				// Pull moves are consumed here and never reach the content, so it does not scroll
				// at the same time.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold is what starts a refresh or load. Releasing short of it
			// falls through to the spring-back below.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (listener != null) {
					listener.onLoadMore(this);
				}
			}
			if (state == REFRESHING) {
				// autoRefresh's own opening calls onRefresh at its end, so a touch leaves it running
				if (animator == null || !animator.isRunning()) {
					// The header settles at exactly its own height, or lower if the finger was
					// released short of it.
					animateTo(Math.min(pullDownY, headHeight), 0, null);
				}
			} else if (state == LOADING) {
				// The footer settles at most one bar height up, in the mirror of the refresh case.
				animateTo(0, Math.max(pullUpY, -headHeight), null);
			} else if (state != DONE && (pullDownY != 0 || pullUpY != 0)) {
				animateTo(0, 0, null);
			}
			// Once children received a cancel, the matching UP or CANCEL is kept from them too.
			if (cancelSent) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Both bars are always exactly one bar high. The content is measured to fill this layout
		// exactly, so pulling moves it rather than resizing it.
		int barSpec = MeasureSpec.makeMeasureSpec(headHeight, MeasureSpec.EXACTLY);
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		headView.measure(widthSpec, barSpec);
		loadView.measure(widthSpec, barSpec);
		View content = getContent();
		if (content != null) {
			content.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		// The combined offset moves header, content and footer together. Example: offset 90 and
		// height 1000 place the header at 90−h to 90, the content at 90 to 1090, and the footer at
		// 1090 to 1090+h.
		int offset = (int) (pullDownY + pullUpY);
		// At offset 0 the header sits just above the top edge, and the footer just below the
		// bottom.
		headView.layout(0, offset - headHeight, width, offset);
		View content = getContent();
		int contentBottom = offset + (b - t);
		if (content != null) {
			content.layout(0, offset, width, contentBottom);
		}
		loadView.layout(0, contentBottom, width, contentBottom + headHeight);
	}
}
