// 旧版本微博封装（新浪、腾讯微博），建在 ShareSDK 替身之上：本机没有客户端，账号绑定与发送都报告不可用。
package smc.ng.weibo.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class WeiboManager {

	private final Context context;

	public WeiboManager(Context context) {
		this.context = context;
	}

	/**
	 * 平台名，腾讯微博在 ShareSDK 中没有平台，返回 null
	 */
	public static String platformName(WeiboType type) {
		// Only SINA_WEIBO maps to a platform; TENCENT_WEIBO and a null type both yield null, which
		// callers treat as unavailable.
		return WeiboType.SINA_WEIBO == type ? SinaWeibo.NAME : null;
	}

	public static String weiboName(WeiboType type) {
		// Any type other than SINA_WEIBO, null included, gets the Tencent label; the failure toast
		// uses it.
		return WeiboType.SINA_WEIBO == type ? "新浪微博" : "腾讯微博";
	}

	/**
	 * 已绑定的账号，没有则为 null
	 */
	public Weibo getWeibo(int userId, WeiboType type) {
		String name = platformName(type);
		if (name == null) {
			return null;
		}
		Platform platform = ShareSDK.getPlatform(context, name);
		// isValid reports whether the platform already holds an authorised session; without one,
		// callers must authorise first.
		return platform.isValid() ? new Weibo(type, platform) : null;
	}

	/**
	 * 取已绑定的账号，没有则授权绑定；结果在主线程回调，失败时提示平台不可用
	 */
	public void getWeibo(int userId, final WeiboType type, final WeiboListener<Boolean, Weibo> listener) {
		Weibo weibo = getWeibo(userId, type);
		if (weibo != null) {
			// A bound account is reported at once on the caller's thread, while every other
			// outcome is posted to the main looper.
			listener.onCallBack(true, weibo);
			return;
		}
		String name = platformName(type);
		if (name == null) {
			fail(type, listener);
			return;
		}
		final Platform platform = ShareSDK.getPlatform(context, name);
		// The listener is set before authorize so that the authorisation result reaches these
		// callbacks.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				// The platform may report from another thread, so the callback is posted to the
				// main looper; the account wraps the platform fetched above rather than p.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onCallBack(true, new Weibo(type, platform));
					}
				});
			}

			@Override
			public void onError(Platform p, int action, Throwable throwable) {
				fail(type, listener);
			}

			@Override
			public void onCancel(Platform p, int action) {
				fail(type, listener);
			}
		});
		platform.authorize();
	}

	/**
	 * Toast needs a looper thread and callers expect main-thread results, so the toast and the
	 * false callback are posted there together.
	 */
	private void fail(final WeiboType type, final WeiboListener<Boolean, Weibo> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, weiboName(type) + "暂不可用", Toast.LENGTH_SHORT).show();
				listener.onCallBack(false, null);
			}
		});
	}
}
