// Stand-in for GSYVideoPlayer's Debuger: writes through android.util.Log.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

	public static void printfLog(String log) {
		Log.i("GSYVideoPlayer", log);
	}
}
