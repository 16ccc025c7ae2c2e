// Stand-in for ShareSDK's QZone platform: its name and share parameters.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {

	public static final String NAME = "QZone";

	public static class ShareParams extends Platform.ShareParams {
	}
}
