/*
 * Adapts the Android MediaPlayer to IMediaPlayer, wrapping native callbacks so listeners receive
 * this adapter and buffering events arrive as interface codes. Readiness comes from the video-size
 * callback: it records width, height and the inherited loading and play timestamps, and sets
 * prepared, which gates isPlaying, getCurrentPosition and getDuration. setDataSource rewrites the
 * path first, using the local file for a finished download and adding query parameters to a URL.
 * The expected order is to set listeners, then setDataSource, then prepare or prepareAsync; when
 * an info listener is set, the size callback starts playback itself.
 */
package com.ng.activity.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.downloader.core.Downloader;
import com.ng.downloader.db.DownloadHelper;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.io.File;
import java.util.Date;

import org.ql.utils.QLStringUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLNetworkTool;

public class SystemMediaPlayer extends BaseMediaPlayer {
	private MediaPlayer player;

	/**
	 * Last requested seek position in milliseconds, reported while a seek is pending or the player
	 * is not playing; it stays 0 until the first seek.
	 */
	private long seekTo;
	private int videoWidth;
	private int videoHeight;
	private boolean seekingTo;
	private boolean prepared;
	/**
	 * Set when this adapter pauses for buffering, so the buffering-end event knows to restart
	 * playback.
	 */
	private boolean needResume;
	/**
	 * Keeps getDuration at 0 until the prepared listener has fired for the current source.
	 */
	private boolean onPreparedListenerCalled;
	private OnInfoListener onInfoListener;
	private OnErrorListener onErrorListener;
	private OnBufferingUpdateListener onBufferingUpdateListener;
	/**
	 * This listener is not registered with the player directly; only the wrapper installed by
	 * setOnPreparedListener calls it, so prepared stays false unless a non-null prepared listener
	 * was set.
	 */
	private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			videoWidth = width;
			videoHeight = height;
			prepared = true;
			endLoadingTime = new Date(System.currentTimeMillis());
			startPlayTime = new Date(System.currentTimeMillis());
		}
	};
	/**
	 * Starts at -1 so the first report is forwarded, even 0.
	 */
	private int oldPercent = -1;

	public SystemMediaPlayer(Context ctx) {
		player = new MediaPlayer();
		// Music stream by default. setAudioStreamType can change it before prepare.
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setScreenOnWhilePlaying(true);
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				seekingTo = false;
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Only changes are forwarded: reports of 40, 40 and 41 deliver 40 and 41.
				if (oldPercent != percent) {
					if (onBufferingUpdateListener != null) {
						onBufferingUpdateListener.onBufferingUpdate(SystemMediaPlayer.this, percent);
					}
					QLLog.e("onBufferingUpdate--> "+percent);
				}
				oldPercent = percent;
			}
		});
		this.context = ctx;
	}

	@Override
	public void start() {
		mCurrentState = STATE.PLAYING;
		player.start();
	}

	@Override
	public void pause() {
		mCurrentState = STATE.PAUSED;
		player.pause();
	}

	@Override
	public long getDuration() {
		if (player != null && onPreparedListenerCalled) {
			try {
				return player.getDuration();
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	@Override
	public long getCurrentPosition() {
		// When paused, the native position is returned. A pending seek or a stopped player returns
		// the target, so after seekTo(30000) the answer is 30000 until the seek completes.
		// Otherwise the native position is used once prepared.
		if (mCurrentState == STATE.PAUSED) {
			return player.getCurrentPosition();
		} else if (seekingTo || !isPlaying()) {
			return seekTo;
		} else {
			if (prepared) {
				return player.getCurrentPosition();
			} else {
				return 0;
			}
		}
	}

	@Override
	public void seekTo(int pos) {
		// The flag is set before the native seek and cleared by the seek-complete listener.
		seekingTo = true;
		seekTo = pos;
		player.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		if (player != null && prepared) {
			return player.isPlaying();
		} else {
			return false;
		}
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return false;
	}

	@Override
	public void reset() {
		// Clearing the stored source makes isPlayingDataSource false until a new one is set.
		dataSource = null;
		player.reset();
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		player.setDisplay(sh);
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		player.setAudioStreamType(streamtype);
	}

	@Override
	public void stop() {
		super.stop();
		// stop leaves the state at PAUSED, so getCurrentPosition keeps asking the native player
		// afterwards.
		mCurrentState = STATE.PAUSED;
		player.stop();
	}

	@Override
	public void release() {
		super.release();
		player.release();
	}

	@Override
	public void setDataSource(String path, int contentId, int contentType) {
		super.setDataSource(path, contentId, contentType);
		// A finished download replaces the path with its local file.
		Downloader dl = DownloadHelper.getInstance().isFinished(path);
		if(dl != null){
			File file = new File(dl.getFileDirectory(), dl.getFileName());
			path = file.getAbsolutePath();
		}
		if(path.indexOf(":") != -1){
			String sec = Public.getPlayerSec(path);
			path = QLStringUtils.addParamToUrl(path, "sec", sec);
			path = QLStringUtils.addParamToUrl(path, "portalId", 1);
			path = QLStringUtils.addParamToUrl(path, "contentType", contentType);
			path = QLStringUtils.addParamToUrl(path, "pid", contentId);
			path = QLStringUtils.addParamToUrl(path, "nettype", QLNetworkTool.getNetworkName(context));
			path = QLStringUtils.addParamToUrl(path, "uac", "android");
			UserInfo userInfo = AccountManager.getInstance().getUserInfo();
			if(userInfo != null){
				path = QLStringUtils.addParamToUrl(path, "uid", userInfo.getAccount());
			}
			// Every "[msisdn]" placeholder becomes "9" followed by the current time in
			// milliseconds, so a clock of 123 gives "9123".
			int index = path.indexOf("[msisdn]");
			if(index != -1){
				String msisdn = "9"+System.currentTimeMillis();
				path = path.replace("[msisdn]", msisdn);
			}
		}
		QLLog.e("最终播放 -->" + path);
		try {
			// Flags are reset before the new source, so values from the previous source are not
			// reported. A refused source is passed on, so the caller does not prepare and start it.
			onPreparedListenerCalled = false;
			prepared = false;
			player.setDataSource(path);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void prepareAsync() {
		super.prepareAsync();
		player.prepareAsync();
	}

	@Override
	public void prepare() {
		super.prepare();
		try {
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed synchronous prepare is reported as MEDIA_ERROR_UNKNOWN with extra 0 instead
			// of being thrown; with no error listener it is only printed.
			if (onErrorListener != null) {
				onErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	@Override
	public boolean isBuffering() {
		return false;
	}

	@Override
	public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener onCompletionListener) {
		if (onCompletionListener != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					onCompletionListener.onCompletion(SystemMediaPlayer.this);
				}
			});
		} else {
			player.setOnCompletionListener(null);
		}
	}
	
	private boolean isFirstBuffer = false;
	
	@Override
	public void setOnInfoListener(final IMediaPlayer.OnInfoListener onInfoListener) {
		this.onInfoListener = onInfoListener;
		if (onInfoListener != null) {
			player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					QLLog.e("SystemMediaPlayer-->" + what);
					switch (what) {
					// The adapter pauses the native player itself at buffering start and marks
					// needResume; at buffering end it reports the event and restarts playback.
					// Returning false leaves the event unhandled as far as the native player is
					// concerned.
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						QLLog.e("SystemMediaPlayer--> MEDIA_INFO_BUFFERING_START rate:"+extra);
						if(isFirstBuffer == false){
							player.pause();
							onInfoListener.onInfo(SystemMediaPlayer.this, IMediaPlayer.MEDIA_INFO_BUFFERING_START, extra);
							needResume = true;
						}
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						QLLog.e("SystemMediaPlayer--> MEDIA_INFO_BUFFERING_END rate:"+extra);
						if(isFirstBuffer == false){
							if(needResume){
								onInfoListener.onInfo(SystemMediaPlayer.this, IMediaPlayer.MEDIA_INFO_BUFFERING_END, extra);
								player.start();
							}
						}
						isFirstBuffer = false;
						break;
					default:
					}
					return false;
				}
			});
		}
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener onPreparedListener) {
		if (onPreparedListener != null) {
			// This runs on every size change, so onPrepared and the automatic start can fire more
			// than once for one source.
			player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
					onPreparedListenerCalled = true;
					onPreparedListener.onPrepared(SystemMediaPlayer.this);
					// With an info listener present, a BUFFERING_END with extra 0 is reported and
					// playback starts here, so the caller need not call start.
					if (SystemMediaPlayer.this.onInfoListener != null) {
						SystemMediaPlayer.this.onInfoListener.onInfo(SystemMediaPlayer.this, IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
						player.start();
					}
				}
			});
		}
	}

	@Override
	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public void setOnErrorListener(final OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				QLLog.e("SystemMediaPlayer--> onError "+what);
				// Error code -38 is consumed by returning true and never reaches the listener. For
				// other codes, the listener's result decides, by the MediaPlayer rules, whether
				// the completion listener also fires.
				if (what == -38) {
					return true;
				} else {
					return onErrorListener.onError(SystemMediaPlayer.this, what, extra);
				}
			}
		});
	}

	@Override
	public boolean isPlayingDataSource(String url) {
		if (QLStringUtils.isEmpty(url) || QLStringUtils.isEmpty(dataSource)) {
			return false;
		} else {
			return url.startsWith(dataSource);
		}
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
		this.onBufferingUpdateListener = onBufferingUpdateListener;
	}

	@Override
	public Bitmap getCurrentFrame() {
		return null;
	}

	@Override
	public void setVolume(float left, float right) {
		// Each channel is capped at 1 before reaching the player.
		if (left > 1) {
			left = 1;
		}

		if (right > 1) {
			right = 1;
		}

		player.setVolume(left, right);
	}

	@Override
	public boolean isCompletion() {
		return STATE.PLAYED == mCurrentState;
	}

	@Override
	public boolean isSeekComplete() {
		return false;
	}

}
