/*
 * Modal dialog with no title that shows only a spinning progress bar; the one-argument constructor
 * makes it cancelable.
 */
package com.ng.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class AppDialog extends Dialog {

	public AppDialog(Context context) {
		this(context, true);
	}

	/**
	 * @param cancelable 是否可按返回键取消
	 */
	public AppDialog(Context context, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCancelable(cancelable);
	}
}
