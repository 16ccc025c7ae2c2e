/*
 * A Dialog that shows a given view centred on screen, optionally with an explicit pixel width and
 * height. Values of 0 or less keep the theme's size.
 */
package smc.ng.fristvideo.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 显示自定义布局的对话框
 */
public class MyDialog extends Dialog {

	/**
	 * @param width  窗口宽度(px)，0为默认
	 * @param height 窗口高度(px)，0为默认
	 * @param layout 对话框内容
	 * @param theme  样式
	 */
	public MyDialog(Activity activity, int width, int height, View layout, int theme) {
		super(activity, theme);
		// The content is set first; the window attributes are then read, adjusted and written
		// back.
		setContentView(layout);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.CENTER;
			// Only positive sizes apply, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) are ignored
			// too.
			if (width > 0) {
				params.width = width;
			}
			if (height > 0) {
				params.height = height;
			}
			window.setAttributes(params);
		}
	}
}
