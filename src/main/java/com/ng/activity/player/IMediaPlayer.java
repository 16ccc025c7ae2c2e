/*
 * Contract shared by playback backends, so screens can drive any engine the same way. The listener
 * interfaces receive this interface rather than the engine, and the info constants are the codes
 * those listeners see; SystemMediaPlayer translates the Android player's buffering events into
 * them.
 */
package com.ng.activity.player;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

public interface IMediaPlayer {

	// this also use in MediaPlayer and its value must be equal to MediaPlayer
	int MEDIA_INFO_BUFFERING_START = 701;
	int MEDIA_INFO_BUFFERING_END = 702;
	int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;
	
	/**
	 * In SystemMediaPlayer, start sets PLAYING, pause and stop set PAUSED, and isCompletion tests
	 * for PLAYED.
	 */
	public enum STATE{
		ERROR,
		IDLE,
		PLAYING,
		PLAYED,
		PAUSED,
		STOP
	}

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	void setAudioStreamType(int streamtype);

	void setDisplay(SurfaceHolder sh);

	boolean canPause();

	boolean canSeekBackward();

	boolean canSeekForward();

	Bitmap getCurrentFrame();

	long getCurrentPosition();

	long getDuration();

	int getVideoHeight();

	int getVideoWidth();

	boolean isPlaying();

	boolean isPrepared();

	boolean isPlayingDataSource(String url);

	boolean isBuffering();

	boolean isCompletion();

	boolean isSeekComplete();

	int getBufferPercentage();

	void prepare();

	void prepareAsync();

	void start();

	void seekTo(int i);

	void stop();

	void pause();

	void reset();

	void release();
	
	void savePlayLog();

	/**
	 * SystemMediaPlayer throws IllegalStateException when the engine refuses the source, so
	 * prepare must not follow a failed call.
	 */
	void setDataSource(String path, int contentId, int contentType);

	void setOnCompletionListener(IMediaPlayer.OnCompletionListener mOnCompletionListener);

	void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener);

	void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener);

	void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener);

	void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener);

	void setVolume(float left, float right);

}
