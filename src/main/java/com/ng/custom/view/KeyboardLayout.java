/*
 * A RelativeLayout that checks on every global layout pass how much of the root view the visible
 * window frame leaves uncovered, and tells its listener when the soft keyboard appears or goes
 * away.
 */
package com.ng.custom.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 可监听软键盘显示/隐藏的根布局
 */
public class KeyboardLayout extends RelativeLayout {

	/** 初始 */
	public static final int KEYBOARD_STATE_INIT = -1;
	/** 软键盘隐藏 */
	public static final int KEYBOARD_STATE_HIDE = -2;
	/** 软键盘显示 */
	public static final int KEYBOARD_STATE_SHOW = -3;

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	private onKybdsChangeListener listener;
	private boolean showKeybord;
	private Rect rect = new Rect();

	public KeyboardLayout(Context context) {
		this(context, null);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getWindowVisibleDisplayFrame(rect);
				int screenHeight = getRootView().getHeight();
				// 可见区域比窗口矮四分之一以上即认为软键盘弹出
				boolean show = screenHeight - rect.bottom > screenHeight / 4;
				// Example: a root height of 2000 with the visible bottom at 1200 leaves 800, more
				// than 500, so the keyboard counts as shown. Only changes are reported, and since
				// showKeybord starts false nothing fires until the keyboard first shows.
				if (show != showKeybord) {
					showKeybord = show;
					if (listener != null) {
						listener.onKeyBoardStateChange(show ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
					}
				}
			}
		});
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		this.listener = listener;
	}

	public boolean isShowKeybord() {
		return showKeybord;
	}
}
