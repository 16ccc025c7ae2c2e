// 旧版本微博封装（新浪、腾讯微博），建在 ShareSDK 替身之上：本机没有客户端，账号绑定与发送都报告不可用。
package smc.ng.weibo.android;

public enum WeiboType {
	SINA_WEIBO, TENCENT_WEIBO
}
