// 旧版本微博封装（新浪、腾讯微博），建在 ShareSDK 替身之上：本机没有客户端，账号绑定与发送都报告不可用。
package smc.ng.weibo.android;

import cn.sharesdk.framework.Platform;

/**
 * 已绑定的微博账号
 */
public class Weibo {

	private final WeiboType type;
	private final Platform platform;

	/**
	 * Package-private, so only WeiboManager creates it, after the platform reports a valid session
	 * or authorisation completes.
	 */
	Weibo(WeiboType type, Platform platform) {
		this.type = type;
		this.platform = platform;
	}

}
