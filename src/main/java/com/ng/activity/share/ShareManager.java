/*
 * Static helpers for sharing: a lookup of text suffixes appended to shared messages, and a
 * launcher that packs share data into the extras Share2WeiboActivity reads.
 */
package com.ng.activity.share;

import android.content.Context;
import android.content.Intent;

public class ShareManager {

	/**
	 * Maps a selector to a suffix; an unlisted value gives an empty string, so appending it leaves
	 * the text unchanged. The share code in this package passes 0x333333.
	 */
	public static String getAppWeiboName(int type) {
		String name = "";
		switch (type) {
		case 0x111111:
			name = " @ExampleTV";
			break;
		case 0x222222:
			name = " @example_mobile";
			break;
		case 0x333333:
			name = " @examplemobile";
			break;
		case 0x444444:
			name = " 下载地址 http://download.example/app/pms_downapp.jsp";
			break;
		}

		return name;
	}

	private static final String[] LABEL = { "分享到微博", "发给微信好友", "短信分享" };

	/**
	 * picPath travels under EXTRA_PIC_PATH and becomes that activity's picUrl; a null content is
	 * turned into an empty string there.
	 */
	public static void sendWeibo(Context ctx, int userId, int contentId,
			int contentType, String content, String picPath) {
		Intent weiboIntent = new Intent(ctx, Share2WeiboActivity.class);
		weiboIntent.putExtra(Share2WeiboActivity.EXTRA_USER_ID, userId);
		weiboIntent.putExtra(Share2WeiboActivity.EXTRA_CONTENT, content);
		weiboIntent.putExtra(Share2WeiboActivity.EXTRA_CONTENT_ID, contentId);
		weiboIntent.putExtra(Share2WeiboActivity.EXTRA_CONTENT_TYPE,
				contentType);
		weiboIntent.putExtra(Share2WeiboActivity.EXTRA_PIC_PATH, picPath);
		ctx.startActivity(weiboIntent);
	}
}
