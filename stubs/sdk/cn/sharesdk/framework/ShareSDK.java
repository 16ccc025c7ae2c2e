// Stand-in for ShareSDK's entry class: no share or sign-in service; hands out platforms that report their client as missing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
