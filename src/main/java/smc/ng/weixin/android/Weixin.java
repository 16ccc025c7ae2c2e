// 旧版本微信分享封装，建在 ShareSDK 替身之上：本机没有微信客户端，检查与发送都报告客户端未安装。
package smc.ng.weixin.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class Weixin {

	private final Context context;

	public Weixin(Context context) {
		this.context = context;
	}

	/**
	 * 是否装有微信；showToast 时未装则提示
	 */
	public boolean isWXAppInstalled(boolean showToast) {
		// The Wechat platform's isClientValid decides installation; the toast is posted, so it
		// appears only after this method returns.
		boolean installed = ShareSDK.getPlatform(context, Wechat.NAME).isClientValid();
		if (!installed && showToast) {
			toast("请先安装微信客户端，再进行分享！");
		}
		return installed;
	}

	/** 是否支持朋友圈 */
	public boolean isWXAppFriend() {
		// Moments support is checked separately, through the WechatMoments platform, and shows no
		// toast.
		return ShareSDK.getPlatform(context, WechatMoments.NAME).isClientValid();
	}

	/**
	 * 以网页形式发给好友（moments 为 false）或朋友圈
	 */
	public void sendReq(String title, String text, String url, Bitmap thumb, boolean moments) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setUrl(url);
		// The thumbnail goes in under the raw key imageData rather than through a typed setter.
		sp.put("imageData", thumb);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// With moments true the page goes to WechatMoments; with false it goes to a single chat
		// through Wechat.
		Platform platform = ShareSDK.getPlatform(context, moments ? WechatMoments.NAME : Wechat.NAME);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				toast("分享成功！");
			}

			@Override
			public void onError(Platform p, int action, Throwable throwable) {
				// Every error is reported as a missing client, whatever the throwable holds.
				toast("请先安装微信客户端，再进行分享！");
			}

			@Override
			public void onCancel(Platform p, int action) {
				toast("取消分享！");
			}
		});
		platform.share(sp);
	}

	/**
	 * Posting to the main looper lets share callbacks from any thread show a toast.
	 */
	private void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
