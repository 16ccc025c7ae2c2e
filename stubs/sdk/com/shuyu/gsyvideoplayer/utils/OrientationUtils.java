// Stand-in for GSYVideoPlayer's OrientationUtils: turns the activity on request; there is no sensor listener.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

public class OrientationUtils {

	private Activity activity;
	private GSYVideoPlayer videoPlayer;
	private boolean enable = true;
	private boolean rotateWithSystem = true;

	public OrientationUtils(Activity activity, GSYVideoPlayer videoPlayer) {
		this.activity = activity;
		this.videoPlayer = videoPlayer;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setRotateWithSystem(boolean rotateWithSystem) {
		this.rotateWithSystem = rotateWithSystem;
	}

	/**
	 * 点击切换横竖屏
	 */
	public void resolveByClick() {
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * 回到竖屏
	 *
	 * @return 需要等待的时间(ms)
	 */
	public int backToProtVideo() {
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		return 0;
	}

	/**
	 * Empty: this stub registers no orientation sensor listener, so setEnable and
	 * setRotateWithSystem change nothing.
	 */
	public void releaseListener() {
	}
}
