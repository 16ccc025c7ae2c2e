/*
 * Wraps android.util.Log so that every call does nothing while the static DEBUG flag is false.
 */
package com.ng.custom.util.debug;

import android.util.Log;

/**
 * 日志工具
 */
public class QLLog {
	/** 调试开关 **/
	public static boolean DEBUG = true;
	/** 默认标签 **/
	private static final String TAG = "QLLog";

	public static void v(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf makes a null message log as the text "null".
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
}
