// Stand-in for the Yixia VCamera SDK's set-up class: keeps the cache path and debug flag; there is nothing to initialise.
package com.yixia.camera;

import android.content.Context;

public class VCamera {

	private static String videoCachePath;
	private static boolean debugMode;

	public static void setVideoCachePath(String path) {
		videoCachePath = path;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void initialize(Context context, int maxDuration) {
	}
}
