/*
 * Extends SlidingDrawer so its handle is a column of labels, each opening its own content panel.
 * Labels are added with add or addHandle, and after the first layout each QLHandle gets its top,
 * middle or bottom shape. A touch down on a label picks its panel through QLContent and records
 * openHandle; when the drawer is already open, touching another label switches panel and highlight
 * without closing. Open and close callbacks highlight or clear the label at openHandle, and a
 * caller's close listener is chained after that.
 */
package com.ng.activity.player.landscape.qlslidingdrawer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ng.data.Public;

import java.util.ArrayList;
import java.util.List;

import smc.ng.yuetv.a.R;

public class QLSlidingDrawer extends SlidingDrawer {
	private List<QLHandle> handles;

	private LinearLayout handle;
	private float handleHeight;
	private float handleWidth;

	private QLContent content;

	public QLSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);

		handles = new ArrayList<QLHandle>();
		// Sizes are dp converted to pixels with rounding; at density 2.0 the height is 100.5, cast
		// later to 100, and the width 80.
		handleHeight = 50 * getResources().getDisplayMetrics().density + 0.5f;
		handleWidth = 40 * getResources().getDisplayMetrics().density + 0.5f;

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Removed first so the shapes are built once, for the handles added before
						// the first layout; the first handle is top and the last bottom, so a
						// single handle gets the top shape.
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);

						for (int i = 0; i < handles.size(); i++) {
							if (i == 0) {
								handles.get(i).setShape(QLHandle.Location.top);
							} else if (handles.size() - 1 == i) {
								handles.get(i).setShape(QLHandle.Location.bottom);
							} else {
								handles.get(i).setShape(QLHandle.Location.middle);
							}
						}

						// Covers drawers that only used addHandle and so never created the content
						// wrapper.
						if (content == null) {
							content = new QLContent(
									(RelativeLayout) getContent());
						}
					}
				});

		// The base listener slot is taken here, so the overridden setter stores the caller's
		// listener and this one forwards to it after clearing the highlight.
		super.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				// 设置handle未选中状态
				handles.get(openHandle).unSelect();

				if (onDrawerCloseListener != null) {
					onDrawerCloseListener.onDrawerClosed();
				}
			}
		});

		super.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// 设置handle选中状态
				handles.get(openHandle).Select();
			}
		});
	}

	private OnDrawerCloseListener onDrawerCloseListener;

	@Override
	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		this.onDrawerCloseListener = onDrawerCloseListener;
	}

	/**
	 * Adds a label without a content panel, unlike add.
	 */
	public void addHandle(String text) {
		if (handle == null) {
			handle = (LinearLayout) getHandle();
			LayoutParams params = handle.getLayoutParams();
			params.width = (int) handleWidth;
			handle.setLayoutParams(params);
		}

		TextView t = new TextView(getContext());
		handle.addView(t);
		t.setLayoutParams(new LinearLayout.LayoutParams((int) handleWidth,
				(int) handleHeight));
		t.setGravity(Gravity.CENTER);
		t.setTextColor(getContext().getResources().getColor(
				R.color.transparent_white));
		t.setText(text);

		QLHandle h = new QLHandle(t);
		handles.add(h);
	}

	/**
	 * Adds a label and its panel together, keeping handle i paired with panel i as select expects.
	 */
	public void add(String text, View contentView) {
		if (handle == null) {
			handle = (LinearLayout) getHandle();
			LayoutParams params = handle.getLayoutParams();
			params.width = (int) handleWidth;
			handle.setLayoutParams(params);
		}

		TextView t = new TextView(getContext());
		handle.addView(t);
		t.setLayoutParams(new LinearLayout.LayoutParams((int) handleWidth,
				(int) handleHeight));
		t.setGravity(Gravity.CENTER);
		t.setTextColor(getContext().getResources().getColor(
				R.color.transparent_white));
		t.setText(text);

		QLHandle h = new QLHandle(t);
		handles.add(h);

		if (content == null) {
			content = new QLContent((RelativeLayout) getContent());
		}
		content.addContentView(contentView);

	}

	/**
	 * The divider is a 1dp line in the handle column only, not in handles, so it does not shift
	 * handle indices.
	 */
	public void addDivider() {
		if (handle == null) {
			handle = (LinearLayout) getHandle();
			LayoutParams params = handle.getLayoutParams();
			params.width = (int) handleWidth;
			handle.setLayoutParams(params);
		}

		ImageView iv = new ImageView(getContext());
		handle.addView(iv);
		iv.setLayoutParams(new LinearLayout.LayoutParams((int) handleWidth,
				Public.dip2px(getContext(), 1)));
		iv.setBackgroundColor(getContext().getResources().getColor(
				R.color.transparent_gray));
	}

	/**
	 * Index of the label whose panel is shown; starts at 0.
	 */
	private int openHandle;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// Event coordinates are relative to the drawer, so adding its screen position makes them
		// comparable with the on-screen label rects.
		int[] location = new int[2];
		int x = (int) event.getX();
		int y = (int) event.getY();
		getLocationOnScreen(location);
		x += location[0];
		y += location[1];

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			for (int i = 0; i < handles.size(); i++) {
				Rect r = getRectOnScreen(handles.get(i).getView());
				if (r.contains(x, y)) {
					// The outer labels' rects are trimmed by 1dp at their free end before they
					// size the border images.
					if (i == 0) {
						r.top += Public.dip2px(getContext(), 1);
					} else if (handles.size() - 1 == i) {
						r.bottom -= Public.dip2px(getContext(), 1);
					}
					
					// While open, touching another label swaps panel and highlight and returns
					// false, so the base drawer does not take the gesture and stays open; touching
					// the open label leaves the gesture to the base drawer.
					if (isOpened()) {
						if (i != openHandle){
							handles.get(openHandle).unSelect();
	
							content.select(r, i, openHandle);
							openHandle = i;
							handles.get(openHandle).Select();
							return false;
						}else{
							return super.onInterceptTouchEvent(event);
						}
					}

					// While closed, the touched label's panel is chosen before the base drawer
					// opens, and the open callback then highlights it.
					content.select(r, i, openHandle);
					openHandle = i;
					break;
				}
			}

			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * The hit rect is relative to the parent, so it is offset by the parent's screen position.
	 */
	private Rect getRectOnScreen(View view) {
		Rect rect = new Rect();
		int[] location = new int[2];

		View main_view = view;
		if (view.getParent() instanceof View) {
			main_view = (View) view.getParent();
		}
		main_view.getLocationOnScreen(location);
		view.getHitRect(rect);
		rect.offset(location[0], location[1]);
		return rect;
	}

	/**
	 * Applied on the next layout pass and only when the parent is a RelativeLayout, since the
	 * params are cast to that type.
	 */
	public void setOpenWidth(final int width) {
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						ViewParent vp = QLSlidingDrawer.this.getParent();
						if (vp instanceof RelativeLayout) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) QLSlidingDrawer.this
									.getLayoutParams();
							params.width = width;
							QLSlidingDrawer.this.setLayoutParams(params);
						}
					}
				});
	}

}
