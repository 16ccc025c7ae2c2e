// Stand-in for GSYVideoPlayer's GSYVideoType: keeps the display type (this player always fills its view).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

	private static int showType;

	public static void setShowType(int type) {
		showType = type;
	}
}
