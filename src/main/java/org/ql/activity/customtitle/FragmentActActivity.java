/*
 * Base FragmentActivity that gives subclasses a log tag and a helper for setting the screen
 * orientation.
 */
package org.ql.activity.customtitle;

import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;

/**
 * 旧版页面的基类：FragmentActivity，带日志标签和屏幕方向设置
 */
public class FragmentActActivity extends FragmentActivity {

	/**
	 * getClass returns the runtime subclass, so each subclass logs under its own simple name.
	 */
	protected final String tag = getClass().getSimpleName();

	/**
	 * 设置屏幕方向，-1 为不指定（SCREEN_ORIENTATION_UNSPECIFIED）
	 */
	public void setScreen(int orientation) {
		setRequestedOrientation(orientation == -1 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : orientation);
	}
}
