/*
 * Holds one shareable item and can post it to Weixin or a weibo account without needing an
 * activity of its own. It is Serializable so ShareActivity can receive it as an intent extra. The
 * text is kept as an array of segments that getSpanStrBuiContent joins, and both share methods
 * send the joined plain string. The share url is computed once from videoId and contentType in the
 * constructor.
 */
package com.ng.activity.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import smc.ng.data.Public;
import com.ng.util.AppDialog;
import com.ng.custom.util.Listener;

import java.io.Serializable;

import org.ql.utils.QLToastUtils;
import com.ng.custom.util.image.QLAsyncImage;

import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.weixin.android.Weixin;
import smc.ng.yuetv.a.R;

public class ShareContent implements Serializable {

	private static final long serialVersionUID = 4373861044732336023L;

	/**
	 * Alternating segments: getSpanStrBuiContent leaves even indexes plain and highlights odd
	 * indexes.
	 */
	private String[] content;

	private String picPath;

	private String url;

	private int userId;

	private int videoId;

	private int contentType;

	public ShareContent(String[] content, String picPath, int userId,
			int videoId, int contentType) {
		this.content = content;
		this.picPath = picPath;
		this.userId = userId;
		this.videoId = videoId;
		this.contentType = contentType;
		// The url is derived once here; only setUrl can replace it afterwards.
		this.url = Public.getShareUrl(videoId, contentType);
	}

	public String[] getContent() {
		return content;
	}

	public SpannableStringBuilder getSpanStrBuiContent() {
		SpannableStringBuilder content = new SpannableStringBuilder();
		for (int i = 0; i < this.content.length; i++) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					this.content[i]);
			// Odd segments are coloured opaque red: {"Watch ", "Title", " now"} yields "Watch
			// Title now" with only "Title" red.
			if (0 != i % 2) { // 需要特殊处理
				ssb.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, ssb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			content.append(ssb);
		}
		return content;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getUserId() {
		return userId;
	}

	public int getVideoId() {
		return videoId;
	}

	public int getContentType() {
		return contentType;
	}

	/**
	 * Follows the same flow as ShareActivity.shareToWinxin, with the version check folded in. When
	 * scene is true, isWXAppFriend must also hold, otherwise a toast is shown and nothing is sent.
	 * The sent text is the joined segments plus the 0x333333 suffix.
	 */
	public void shareToWinxin(final Activity activity, final boolean scene) {
		final Weixin weixin = new Weixin(activity);
		if (weixin.isWXAppInstalled(true)) {
			if (scene && !weixin.isWXAppFriend()) {
				QLToastUtils.showToast(activity, "您的微信版本太低，请更新微信版本至4.2以上！");
			} else {
				final String title = activity.getResources().getString(
						R.string.weixin_share_title);
				final String content = getSpanStrBuiContent().toString()
						+ ShareManager.getAppWeiboName(0x333333);
				if (TextUtils.isEmpty(picPath)) {
					Bitmap bmp = BitmapFactory.decodeResource(
							activity.getResources(),
							R.drawable.ic_launcher);
					weixin.sendReq(title, content, url, bmp, scene);
				} else {
					final AppDialog dialog = new AppDialog(activity, true);
					dialog.show();
					QLAsyncImage asyncImage = new QLAsyncImage(activity);
					asyncImage.loadImage(
							Public.addParamsToImageUrl(picPath, 150, 150),
							new QLAsyncImage.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap bitmap,
										String url) {
									dialog.dismiss();
									Bitmap b = Bitmap.createBitmap(
											bitmap.getWidth(),
											bitmap.getHeight(),
											bitmap.getConfig());
									Canvas canvas = new Canvas(b);
									canvas.drawColor(Color.WHITE);
									canvas.drawBitmap(bitmap, 0, 0, null);
									// ShareContent.this.url is needed because the callback's url
									// parameter hides the field.
									weixin.sendReq(title, content,
											ShareContent.this.url, b, scene);
								}
							});
					asyncImage.release();
				}
			}
		}
	}

	/**
	 * Posts the joined text once WeiboManager returns a true status for this type, then shows a
	 * toast with the labelled result. Unlike ShareActivity it finishes nothing, and a false status
	 * does nothing.
	 */
	public void shareToWeibo(final Context context, final WeiboType type) {
		WeiboManager weiboMge = new WeiboManager(context);
		weiboMge.getWeibo(userId, type, new WeiboListener<Boolean, Weibo>() {
			@Override
			public void onCallBack(Boolean status, Weibo reply) {
				if (status) {
					Public.addWeibo(context, videoId, contentType,
							getSpanStrBuiContent().toString(), picPath, type,
							new Listener<Boolean, Void>() {
								@Override
								public void onCallBack(Boolean status,
										Void reply) {
									String msg = "";
									if (WeiboType.SINA_WEIBO == type) {
										msg = "新浪微博";
									} else if (WeiboType.TENCENT_WEIBO == type) {
										msg = "腾讯微博";
									}
									QLToastUtils
											.showToast(context, msg
													+ (status ? "分享成功" : "分享失败"));
								}
							});
				}
			}
		});
	}
}
