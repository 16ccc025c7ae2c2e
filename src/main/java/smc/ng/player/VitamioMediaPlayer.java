/*
 * Wraps a Vitamio MediaPlayer and keeps its own PlayerState plus prepared, seeking and error
 * flags, so callers can ask about state without querying the native player. Each control method
 * records the new state and then forwards the call. Each listener setter installs an internal
 * callback that updates this bookkeeping (duration on prepare, resuming after a seek, PLAYED on
 * completion) before calling the caller's listener, which may be null. The URL overload swaps in a
 * finished download's local file, or appends query parameters for content types 1 to 4, and then
 * hands the result to setDataSource(String).
 */
package smc.ng.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ng.custom.util.QLStringUtils;
import com.ng.custom.util.debug.QLLog;
import com.ng.custom.util.network.QLNetworkTool;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.io.IOException;

import smc.ng.data.Public;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.db.DownloadHelper;

public class VitamioMediaPlayer {

	/**
	 * Underlying Vitamio player; every control call is forwarded to it.
	 */
	private MediaPlayer player;

	/**
	 * Assigned before each forwarded call, so it already holds the new value even if that call
	 * throws.
	 */
	private PlayerState mCurrentState;
	private String dataSource;

	/**
	 * True from seekTo until onSeekComplete; while set, getCurrentPosition reports the requested
	 * target instead of the player position.
	 */
	private boolean seeking;
	/**
	 * Set only in the onPrepared callback and cleared by stop, reset and release; getDuration and
	 * getCurrentPosition return 0 while it is false.
	 */
	private boolean prepared;
	private boolean error;
	/**
	 * Cached once in onPrepared, in milliseconds.
	 */
	private long duration;
	private long seekTo;

	private int videoWidth;
	private int videoHeight;

	private Context context;

	public VitamioMediaPlayer(Context context, boolean cv) {
		this.context = context;
		mCurrentState = PlayerState.IDLE;
		player = new MediaPlayer(context, cv);
		player.setScreenOnWhilePlaying(true);
		player.setBufferSize(256 * 1024);
		// Registers the internal wrappers with null caller listeners, so state tracking works
		// before any listener is attached.
		resetListener();
	}

	/**
	 * 重置所有监听器
	 */
	public void resetListener() {
		// Passing null still installs the bookkeeping wrapper; it only drops the caller's
		// callback. The error callback is not installed here.
		setOnPreparedListener(null);
		setOnVideoSizeChangedListener(null);
		setOnSeekCompleteListener(null);
		setOnInfoListener(null);
		setOnCompletionListener(null);
		setOnBufferingUpdateListener(null);
	}

	public void setDisplay(SurfaceHolder m) {
		player.setDisplay(m);
	}

	public void releaseDisplay() {
		player.releaseDisplay();
	}

	public void setSurface(Surface m) {
		player.setSurface(m);
	}

	/**
	 * The state and the stored source are updated before the player call, so a throwing call
	 * leaves INITIALIZED with the new source.
	 */
	public void setDataSource(String dataSource) throws Exception {
		mCurrentState = PlayerState.INITIALIZED;
		this.dataSource = dataSource;
		this.player.setDataSource(this.dataSource);
	}


	/**
	 * 设置播放地址，已下载完成时播放本地文件，否则为网络地址添加播放参数
	 *
	 * @param url
	 * @param pid
	 * @param ctype
	 * @throws Exception
	 */
	public void setDataSource(String url, int pid, int ctype) throws Exception {
		// A null url changes nothing and throws nothing.
		if (url != null) {
			// Cleared so getCurrentPosition cannot report a seek target left over from the
			// previous source.
			seeking = false;
			// A finished download replaces the URL with its local path, for example directory /d
			// and name a.mp4 give /d/a.mp4.
			Downloader downloader = DownloadHelper.getInstance().isFinished(url);
			if (downloader != null) {
				url = new File(downloader.getFileDirectory(), downloader.getFileName()).getAbsolutePath();
			}
			// Only content types 1 to 4 receive parameters; every other value is passed through
			// unchanged.
			switch (ctype) {
				default:
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					// Parameters are added only when the URL contains ':'.
					if (url.indexOf(":") != -1) {//需要添加参数
						url = QLStringUtils.addParamToUrl(url, "sec", Public.getPlayerSec(url));
						url = QLStringUtils.addParamToUrl(url, "portalId", Public.portalId);
						url = QLStringUtils.addParamToUrl(url, "contentType", ctype == 115 ? 111 : ctype);
						url = QLStringUtils.addParamToUrl(url, "pid", pid);
						url = QLStringUtils.addParamToUrl(url, "nettype", QLNetworkTool.getNetworkName(context));
						url = QLStringUtils.addParamToUrl(url, "uac", "android");
						url = QLStringUtils.addParamToUrl(url, "rid", Public.smc_rid);
						// A literal [msisdn] placeholder, if present, is replaced by a time-based
						// value.
						if (url.indexOf("[msisdn]") != -1) {
							url = url.replace("[msisdn]", "9" + System.currentTimeMillis());
						}
					}
					break;
			}
			QLLog.e("最终播放 -->" + url);
			setDataSource(url);
		}
	}

	public void prepareAsync() {
		mCurrentState = PlayerState.PREPARING;
		player.prepareAsync();
	}

	/**
	 * State becomes PREPARED before the blocking call; the prepared flag and duration are set only
	 * by the onPrepared callback.
	 */
	public void prepare() throws IOException {
		mCurrentState = PlayerState.PREPARED;
		this.player.prepare();
	}

	public void start() {
		mCurrentState = PlayerState.PLAYING;
		this.player.start();
	}

	public void pause() {
		mCurrentState = PlayerState.PAUSED;
		this.player.pause();
	}

	/**
	 * Clearing prepared makes getDuration and getCurrentPosition return 0 until the next
	 * onPrepared.
	 */
	public void stop() {
		mCurrentState = PlayerState.STOP;
		prepared = false;
		this.player.stop();
	}

	public void reset() {
		mCurrentState = PlayerState.IDLE;
		prepared = false;
		this.player.reset();
	}

	public void release() {
		mCurrentState = PlayerState.RELEASE;
		prepared = false;
		this.player.release();
	}

	/**
	 * Pauses first. mCurrentState is left unchanged, so onSeekComplete, or onInfo on
	 * BUFFERING_END, can resume playback only if the state was PLAYING.
	 */
	public void seekTo(long msec) {
		seeking = true;
		seekTo = msec;
		this.player.pause();
		this.player.seekTo(msec);
	}

	public long getDuration() {
		return prepared ? duration : 0;
	}

	/**
	 * PAUSED is checked first and queries the player even when not prepared. Otherwise a prepared
	 * player that is seeking returns the target, so seekTo(60000) while playing reports 60000
	 * until onSeekComplete. Anything else returns 0.
	 */
	public long getCurrentPosition() {
		if (PlayerState.PAUSED == mCurrentState) {
			return this.player.getCurrentPosition();
		} else if (prepared) {
			if (seeking) {
				return seekTo;
			} else {
				return this.player.getCurrentPosition();
			}
		} else {
			return 0;
		}
	}

	public Bitmap getCurrentFrame() {
		return this.player.getCurrentFrame();
	}

	public boolean isSeeking() {
		return seeking;
	}

	public boolean isIdle() {
		return PlayerState.IDLE == mCurrentState;
	}

	public boolean isInitialized() {
		return PlayerState.INITIALIZED == mCurrentState;
	}

	public boolean isPreparing() {
		return PlayerState.PREPARING == mCurrentState;
	}

	/**
	 * true compares the state, which start or pause replace; false reads the flag, which stays
	 * true through start and pause until stop, reset or release.
	 */
	public boolean isPrepared(boolean isException) {
		return isException ? PlayerState.PREPARED == mCurrentState : prepared;
	}

	public boolean isPlaying() {
		return PlayerState.PLAYING == mCurrentState;
	}

	public boolean isPlayed() {
		return PlayerState.PLAYED == mCurrentState;
	}

	public boolean isPause() {
		return PlayerState.PAUSED == mCurrentState;
	}


	public boolean isStop() {
		return PlayerState.STOP == mCurrentState;
	}

	/**
	 * true checks the state, which the next control call replaces; false reads the flag, which
	 * only onCompletion clears.
	 */
	public boolean isError(boolean isException) {
		return isException ? PlayerState.ERROR == mCurrentState : error;
	}

	public boolean isRelease() {
		return PlayerState.RELEASE == mCurrentState;
	}

	public boolean isPlayingDataSource(String dataSource) {
		return !TextUtils.isEmpty(dataSource) && !TextUtils.isEmpty(this.dataSource) && dataSource.startsWith(this.dataSource);
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mCurrentState = PlayerState.PREPARED;
				prepared = true;
				duration = mp.getDuration();
				if (listener != null) {
					listener.onPrepared(VitamioMediaPlayer.this);
				}
			}
		});
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// Cached for getVideoWidth and getVideoHeight, which return 0 until the first
				// callback.
				videoWidth = width;
				videoHeight = height;
				if (listener != null) {
					listener.onVideoSizeChanged(VitamioMediaPlayer.this, width, height);
				}
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (listener != null) {
					listener.onBufferingUpdate(VitamioMediaPlayer.this, percent);
				}
			}
		});
	}

	/**
	 * Info codes compared with the what argument in onInfo.
	 */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public void setOnInfoListener(final OnInfoListener listener) {
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
					case MEDIA_INFO_BUFFERING_END:
						// 拖动后缓冲结束，恢复播放
						if (seeking && PlayerState.PLAYING == mCurrentState) {
							player.start();
						}
						break;
				}
				if (listener != null) {
					listener.onInfo(VitamioMediaPlayer.this, what, extra);
				}
				// The player always receives false, whatever the caller's listener returns.
				return false;
			}
		});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {

		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// Cleared before the caller's listener runs, so getCurrentPosition inside it
				// returns the live position.
				seeking = false;
				if (PlayerState.PLAYING == mCurrentState) {
					player.start();
				}
				if (listener != null) {
					listener.onSeekComplete(VitamioMediaPlayer.this);
				}
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mCurrentState = PlayerState.PLAYED;
				if (listener != null) {
					listener.onCompletion(VitamioMediaPlayer.this);
				}
				// Runs after the caller's listener, so the listener still sees the old dataSource;
				// afterwards isPlayingDataSource is false for any input.
				error = false;
				dataSource = null;
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mCurrentState = PlayerState.ERROR;
				error = true;
				if (listener != null) {
					// Returns the caller's result, or false when no listener is given.
					return listener.onError(VitamioMediaPlayer.this, what, extra);
				}
				return false;
			}
		});
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public PlayerState getPlayerState() {
		return mCurrentState;
	}


	/**
	 * 播放状态
	 *
	 */
	public enum PlayerState {
		IDLE,
		INITIALIZED,
		PREPARING,
		PREPARED,
		PLAYING,
		PLAYED,
		PAUSED,
		STOP,
		ERROR,
		RELEASE,
	}

	public interface OnPreparedListener {
		void onPrepared(VitamioMediaPlayer p);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(VitamioMediaPlayer mp, int width, int height);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(VitamioMediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(VitamioMediaPlayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(VitamioMediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(VitamioMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(VitamioMediaPlayer mp, int what, int extra);
	}

}
