// Stand-in for ShareSDK's PlatformDb: the signed-in user's data; empty, since no one can sign in.
package cn.sharesdk.framework;

public class PlatformDb {

	public String getUserIcon() {
		return null;
	}

	public String getUserId() {
		return null;
	}

	public String getUserName() {
		return null;
	}
}
