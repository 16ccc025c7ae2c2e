// Stand-in for GSYVideoPlayer's GSYVideoManager: one shared android.media.MediaPlayer and the player view that shows it.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

public class GSYVideoManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static GSYVideoManager videoManager;

	private MediaPlayer mediaPlayer;
	/** 当前接收播放回调的播放器控件 */
	private GSYVideoPlayer listener;

	public static synchronized GSYVideoManager instance() {
		if (videoManager == null) {
			videoManager = new GSYVideoManager();
		}
		return videoManager;
	}

	/**
	 * 没有缓存，不用清理
	 */
	public static void clearAllDefaultCache(Context context) {
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public GSYVideoPlayer listener() {
		return listener;
	}

	public void setListener(GSYVideoPlayer listener) {
		this.listener = listener;
	}

	/**
	 * 新建播放器并异步准备
	 */
	public void prepare(String url) {
		// This stub sets the source and starts asynchronous preparation on the calling thread,
		// whereas the library's manager hands preparation to its own handler thread; a source that
		// cannot be set is reported straight to onError.
		releaseMediaPlayer();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setScreenOnWhilePlaying(true);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void setDisplay(Surface surface) {
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(surface);
		}
	}

	public void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp == mediaPlayer && listener != null) {
			listener.onPrepared();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp == mediaPlayer && listener != null) {
			listener.onAutoCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == mediaPlayer && listener != null) {
			listener.onError(what, extra);
		}
		return true;
	}
}
