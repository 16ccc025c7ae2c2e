// Stand-in for the Yixia SDK's Log: writes through android.util.Log.
package com.yixia.camera.util;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
