/*
 * Shows a grid of share targets for a ShareContent passed in the SHARE_CONTENT extra. It sends
 * that item's text through Weixin (two entries differing in scene) or to one of two weibo types.
 * initShareApps builds four ShareApp entries whose click handlers call shareToWinxin or
 * shareToWeibo. Both methods read the displayed textContent, which onCreate fills. Weixin results
 * come back through the static WXEntryActivity.success flag checked in onResume; weibo results
 * arrive in a callback that shows a toast and finishes.
 */
package com.ng.activity.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.data.Public;
import com.ng.util.AppDialog;
import com.ng.util.Listener;

import java.util.ArrayList;
import java.util.List;

import org.ql.utils.image.QLAsyncImage;

import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.weixin.android.Weixin;
import smc.ng.yuetv.a.R;
import smc.ng.yuetv.a.wxapi.WXEntryActivity;

public class ShareActivity extends Activity {

	public static final String SHARE_CONTENT = "shareContent";

	private ShareContent shareContent;
	private GridView shareApps;
	private ShareAppsAdapter shareAppsAdapter;
	private TextView textContent;
	private Weixin weixin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		weixin = new Weixin(this);
		shareAppsAdapter = new ShareAppsAdapter(this, initShareApps());
		shareApps = (GridView) findViewById(R.id.share_apps);
		shareApps.setAdapter(shareAppsAdapter);
		shareContent = (ShareContent) getIntent().getSerializableExtra(
				SHARE_CONTENT);
		textContent = (TextView) findViewById(R.id.text_content);
		// The text view gets the plain string, so the red spans from getSpanStrBuiContent are
		// dropped; this displayed text is what every share sends.
		textContent.setText(shareContent.getSpanStrBuiContent().toString());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Consumes the flag set after a Weixin share succeeds, resetting it so a later resume does
		// not show the toast again.
		if(WXEntryActivity.success){
			WXEntryActivity.success=false;
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * List order is the grid order: two Weixin entries, then TENCENT_WEIBO, then SINA_WEIBO.
	 */
	private List<ShareApp> initShareApps() {
		List<ShareApp> shareApps = new ArrayList<ShareApp>();
		ShareApp weixin = new ShareApp(R.drawable.share_icon_wx, "微信") {

			@Override
			public void onClick(View v) {
				shareToWinxin(false);
			}

		};
		shareApps.add(weixin);
		ShareApp friend = new ShareApp(R.drawable.share_icon_pyq, "朋友圈") {

			@Override
			public void onClick(View v) {
				// The second Weixin entry requires isWXAppFriend; otherwise it only shows an
				// update-required toast.
				if (ShareActivity.this.weixin.isWXAppFriend()) {
					shareToWinxin(true);
				} else {
					Toast.makeText(ShareActivity.this,
							"您的微信版本太低，请更新微信版本至4.2以上！", Toast.LENGTH_LONG).show();
				}
			}

		};
		shareApps.add(friend);
		ShareApp weibo = new ShareApp(R.drawable.share_icon_tweibo, "腾讯微博") {
			@Override
			public void onClick(View v) {
				shareToWeibo(WeiboType.TENCENT_WEIBO);
			}
		};
		shareApps.add(weibo);
		ShareApp sina = new ShareApp(R.drawable.share_icon_sina, "新浪微博") {
			@Override
			public void onClick(View v) {
				shareToWeibo(WeiboType.SINA_WEIBO);
			}
		};
		shareApps.add(sina);
		return shareApps;
	}

	/**
	 * scene is passed straight to sendReq; the first entry passes false and the second true.
	 * Nothing happens if isWXAppInstalled returns false. Without a picture path the launcher icon
	 * is sent; with one, a 150x150 version is fetched behind a progress dialog first.
	 */
	private void shareToWinxin(final boolean scene) {
		if (weixin.isWXAppInstalled(true)) {
			final String title = getResources().getString(
					R.string.weixin_share_title);
			final String content = textContent.getText()
					+ ShareManager.getAppWeiboName(0x333333);
			if (TextUtils.isEmpty(shareContent.getPicPath())) {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						io.vov.vitamio.R.drawable.ic_launcher);
				weixin.sendReq(title, content, shareContent.getUrl(), bmp,
						scene);
			} else {
				final AppDialog dialog = new AppDialog(this, true);
				dialog.show();
				QLAsyncImage ai = new QLAsyncImage(this);
				ai.loadImage(
						Public.addParamsToImageUrl(shareContent.getPicPath(),
								150, 150), new QLAsyncImage.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap, String url) {
								dialog.dismiss();
								// Copies the image onto a white bitmap of the same size and
								// config, so transparent pixels are sent as white.
								Bitmap b = Bitmap.createBitmap(
										bitmap.getWidth(), bitmap.getHeight(),
										bitmap.getConfig());
								Canvas canvas = new Canvas(b);
								canvas.drawColor(Color.WHITE);
								canvas.drawBitmap(bitmap, 0, 0, null);
								weixin.sendReq(title, content,
										shareContent.getUrl(), b, scene);
							}
						});
			}
		}
	}

	/**
	 * Asks WeiboManager for the user's account of this type. Only a true status leads to a post; a
	 * false status ends silently with the activity still open.
	 */
	private void shareToWeibo(final WeiboType type) {
		WeiboManager weiboMge = new WeiboManager(this);
		weiboMge.getWeibo(shareContent.getUserId(), type,
				new WeiboListener<Boolean, Weibo>() {
					@Override
					public void onCallBack(Boolean status, Weibo reply) {
						if (status) {
							Public.addWeibo(ShareActivity.this,
									shareContent.getVideoId(),
									shareContent.getContentType(),
									textContent.getText().toString(),
									shareContent.getPicPath(), type,
									new Listener<Boolean, Void>() {
										@Override
										public void onCallBack(Boolean status,
												Void reply) {
											// The label stays empty for any other type, leaving
											// just the result text.
											String msg = "";
											if (WeiboType.SINA_WEIBO == type) {
												msg = "新浪微博";
											} else if (WeiboType.TENCENT_WEIBO == type) {
												msg = "腾讯微博";
											}
											Toast.makeText(
													ShareActivity.this,
													msg
															+ (status ? "分享成功"
																	: "分享失败"),
													Toast.LENGTH_LONG).show();
											finish();
										}
									});
						}
					}
				});
	}
}
