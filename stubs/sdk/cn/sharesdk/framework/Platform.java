// Stand-in for ShareSDK's Platform: sharing and sign-in always end in onError (the platform's client is not installed).
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QQClientNotExistException;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	/** 回调里带的动作：授权、分享 */
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private String name;
	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb();

	protected Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** 没有授权过的账号 */
	public boolean isValid() {
		// Always false in this stub, while ShareSDK returns true once an account has been
		// authorized.
		return false;
	}

	public void removeAccount() {
	}

	/** 本机没有对应的客户端 */
	public boolean isClientValid() {
		return false;
	}

	/**
	 * authorize and share never reach a platform in this stub; both only post onError, whereas
	 * ShareSDK would run the sign-in or send the share.
	 */
	public void authorize() {
		error(ACTION_AUTHORIZING);
	}

	public void share(ShareParams params) {
		error(ACTION_SHARE);
	}

	/**
	 * 本机没有对应的客户端：在主线程回调onError
	 */
	private void error(final int action) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		final Throwable t;
		if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
			t = new WechatClientNotExistException();
		} else if (QQ.NAME.equals(name) || QZone.NAME.equals(name)) {
			t = new QQClientNotExistException();
		} else {
			t = new Exception(name + " client not available");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, action, t);
			}
		});
	}

	public static class ShareParams extends HashMap<String, Object> {

		public void setTitle(String title) {
			put("title", title);
		}

		public void setText(String text) {
			put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			put("url", url);
		}

		public void setTitleUrl(String titleUrl) {
			put("titleUrl", titleUrl);
		}

		public void setSite(String site) {
			put("site", site);
		}

		public void setShareType(int shareType) {
			put("shareType", shareType);
		}
	}
}
