/*
 * Wraps a Vitamio MediaPlayer behind the app's BaseMediaPlayer and IMediaPlayer interface, and
 * turns its callbacks into the app's listener types. setDataSource rewrites the path before
 * handing it to the player: a finished download replaces it, and network paths get query
 * parameters. start, pause, stop and seekTo forward to the player and record mCurrentState. The
 * prepared and onPreparedListenerCalled flags decide what getCurrentPosition, isPlaying and
 * getDuration report. A seek pauses the player and sets seekingTo; the seek-complete listener, or
 * a buffering end, restarts playback only when the state is PLAYING.
 */
package com.ng.activity.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.downloader.core.Downloader;
import com.ng.downloader.db.DownloadHelper;
import com.jalnefen.pms.core.pojo.UserInfo;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.util.Date;

import org.QLConstant;
import org.ql.utils.QLStringUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLNetworkTool;

public class VitamioMediaPlayer extends BaseMediaPlayer
{
    private MediaPlayer player;
	private int videoWidth;
	private int videoHeight;
	/**
	 * Set only by the prepared callback installed through setOnPreparedListener; if no prepared
	 * listener is ever given, it stays false and getDuration keeps returning 0.
	 */
	private boolean onPreparedListenerCalled;
	/**
	 * Set by the video-size callback, not the prepared callback, so getCurrentPosition and
	 * isPlaying report 0 and false until the player reports a size.
	 */
	private boolean prepared;
	/**
	 * Target of the last seekTo, which getCurrentPosition returns while seekingTo is true.
	 */
	private long seekTo;
	private boolean seekingTo;
	private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private IMediaPlayer.OnErrorListener onErrorListener;
	/**
	 * Set at the first buffering start and never cleared afterwards, so every later buffering end
	 * is forwarded as 702.
	 */
	private boolean needResume;

	private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
	{
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
		{
			// Marking prepared here also restamps the load-end and play-start times, overwriting
			// whatever the prepared callback set.
			videoWidth = width;
			videoHeight = height;
			prepared = true;

			endLoadingTime = new Date(System.currentTimeMillis());
			startPlayTime = new Date(System.currentTimeMillis());

		}
	};

	public VitamioMediaPlayer(Context ctx)
	{

		player = new MediaPlayer(ctx);

		player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
		player.setScreenOnWhilePlaying(true);
		// Buffer size is 1024 * 256 = 262144.
		player.setBufferSize(1024 * 256);

		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
		{

			@Override
			public void onSeekComplete(MediaPlayer arg0)
			{
				// Clearing the flag first makes getCurrentPosition go back to reading the player
				// instead of the seek target.
				seekingTo = false;
				// Only a PLAYING state is resumed; a player paused before the seek stays paused.
				if (IMediaPlayer.STATE.PLAYING == mCurrentState)
				{
					player.start();
				}
			}
		});

		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
		{

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent)
			{
				// Only changed values are forwarded: reports 40, 40, 41 reach the listener as 40
				// and 41, but each report is still stored in oldPercent.
				if (oldPercent != percent)
				{
					if (onBufferingUpdateListener != null)
					{
						onBufferingUpdateListener.onBufferingUpdate(VitamioMediaPlayer.this, percent);
					}
					
					QLLog.e("onBufferingUpdate--> "+percent);
				}
				oldPercent = percent;
			}
		});



		this.context = ctx;

	}

	/**
	 * Starts at -1 so the first reported percent always counts as a change.
	 */
	private int oldPercent = -1;

	@Override
	public void start()
	{
		mCurrentState = IMediaPlayer.STATE.PLAYING;
		player.start();
	}

	@Override
	public void pause()
	{
		mCurrentState = IMediaPlayer.STATE.PAUSED;
		player.pause();
	}

	@Override
	public long getDuration()
	{
		long duration = 0;
		if (player != null && onPreparedListenerCalled)
		{
			try
			{
				duration = player.getDuration();
			} catch (Exception e)
			{

			}
		}
		return duration;
	}

	@Override
	public long getCurrentPosition()
	{
		// When paused, the player is read directly, before the prepared and seeking checks are
		// made.
		if (mCurrentState == IMediaPlayer.STATE.PAUSED)
		{
			return player.getCurrentPosition();
		}

		if (prepared)
		{

			// while seeking, report the target position instead of the player's
			if (seekingTo)
			{
				return seekTo;
			} else
			{
				return player.getCurrentPosition();
			}

		}

		return 0;
	}

	@Override
	public void seekTo(int pos)
	{

		seekingTo = true;
		seekTo = pos;
		// The player is paused for the seek. It is restarted when the seek completes, or in the
		// BUFFERING_END branch of the info listener while seekingTo is still true, if the state is PLAYING.
		player.pause();
		player.seekTo(pos);

	}

	@Override
	public boolean isPlaying()
	{
		if (player != null && prepared)
		{
			return player.isPlaying();
		}
		return false;
	}

	@Override
	public int getBufferPercentage()
	{
		// Always 0; buffering progress reaches callers only through the buffering listener.
		return 0;
	}

	@Override
	public boolean canPause()
	{
		return true;
	}

	@Override
	public boolean canSeekBackward()
	{
		return false;
	}

	@Override
	public boolean canSeekForward()
	{
		return false;
	}

	@Override
	public void reset()
	{
		mCurrentState = IMediaPlayer.STATE.IDLE;
		prepared = false;
		// With dataSource null, isPlayingDataSource returns false until a new source is set.
		dataSource = null;
		player.reset();
	}

	@Override
	public void setDisplay(SurfaceHolder surfaceHolder)
	{
		player.setDisplay(surfaceHolder);
	}

	@Override
	public int getVideoWidth()
	{

		return videoWidth;
	}

	@Override
	public int getVideoHeight()
	{
		return videoHeight;
	}

	@Override
	public void setAudioStreamType(int type)
	{
	}

	@Override
	public void stop()
	{
		super.stop();
		mCurrentState = IMediaPlayer.STATE.STOP;
		player.stop();
	}

	@Override
	public void release()
	{
		super.release();
		player.release();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setDataSource(String path, int contentId, int contentType)
	{
		// A null path is ignored: no flags, times or player state change.
		if (path != null)
		{

			seekingTo = false;

			// The base class gets the path as passed in, before the local-file substitution and
			// the added parameters below.
			super.setDataSource(path, contentId, contentType);

			startLoadingTime = new Date(System.currentTimeMillis());

			// play the local file if this path has already been downloaded
			Downloader dl = DownloadHelper.getInstance().isFinished(path);
			// A non-null result means the download of this path has finished, so its file on disk
			// is played instead.
			if (dl != null)
			{
				File file = new File(dl.getFileDirectory(), dl.getFileName());
				path = file.getAbsolutePath();
			}
			// Only paths containing a colon get the query parameters; a plain file path without
			// one is played unchanged.
			if (path.indexOf(":") != -1)
			{
				String sec = Public.getPlayerSec(path);
				path = QLStringUtils.addParamToUrl(path, "sec", sec);
				path = QLStringUtils.addParamToUrl(path, "portalId", 1);
				// Content types 2 and 12 are both sent as 1, so contentType 12 becomes
				// contentType=1 in the URL.
				int ct = contentType;
				if(ct == 2 || ct == 12){
					ct = 1;
				}
				path = QLStringUtils.addParamToUrl(path, "contentType", ct);
				path = QLStringUtils.addParamToUrl(path, "pid", contentId);
				path = QLStringUtils.addParamToUrl(path, "nettype", QLNetworkTool.getNetworkName(context));
				path = QLStringUtils.addParamToUrl(path, "uac", "android");
				path = QLStringUtils.addParamToUrl(path, "rid", QLConstant.smc_rid);
				UserInfo ui = AccountManager.getInstance().getUserInfo();
				if (ui != null)
				{
					path = QLStringUtils.addParamToUrl(path, "uid", ui.getAccount());
					path = QLStringUtils.addParamToUrl(path, "mobilePhone",
							TextUtils.isEmpty(ui.getMobilePhone()) && ui.getAccountType() == 2  ? ui.getAccount() :ui.getMobilePhone());
				}
				if (path.indexOf("[msisdn]") != -1)
				{
					// The placeholder is replaced with "9" followed by the current millisecond
					// time; at time 123456 it becomes "9123456".
					String msisdn = "9"+ System.currentTimeMillis();
					path = path.replace("[msisdn]", msisdn);
				}
			}

			QLLog.e("最终播放 -->" + path);
			try
			{
				// The flags are cleared before the new source is set, so stale state from the
				// previous source is not reported. A refused source is passed on, so the caller
				// does not prepare and start it.
				onPreparedListenerCalled = false;
				prepared = false;
				player.setDataSource(path);
			} catch (Exception e)
			{
				e.printStackTrace();
				// Any failure from the player is rethrown as IllegalStateException.
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public void prepareAsync()
	{
		super.prepareAsync();
		player.prepareAsync();
	}

	@Override
	public void prepare()
	{
		super.prepare();
		try
		{
			player.prepare();
		} catch (Exception e)
		{
			e.printStackTrace();
			// A failed prepare is reported through the error listener with MEDIA_ERROR_UNKNOWN and
			// extra 0 rather than thrown; with no listener set, it is only printed.
			if (onErrorListener != null)
			{
				onErrorListener.onError(VitamioMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	@Override
	public boolean isBuffering()
	{
		if (player != null)
		{
			return player.isBuffering();
		}
		return false;
	}

	@Override
	public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener onCompletionListener)
	{
		// Passing null removes the completion callback from the player.
		if (onCompletionListener != null)
		{

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// The state becomes PLAYED before the callback, so isCompletion is already
					// true inside it.
					mCurrentState = IMediaPlayer.STATE.PLAYED;
					onCompletionListener.onCompletion(VitamioMediaPlayer.this);
				}
			});
		} else
		{
			player.setOnCompletionListener(null);
		}

	}

	@Override
	public void setOnInfoListener(final IMediaPlayer.OnInfoListener onInfoListener)
	{
		// A null listener leaves any previously installed info callback in place.
		if (onInfoListener != null)
		{

			player.setOnInfoListener(new MediaPlayer.OnInfoListener()
			{

				@Override
				public boolean onInfo(MediaPlayer arg0, int arg1, int arg2)
				{
					// Vitamio buffering start, buffering end and rate change are passed on as 701,
					// 702 and 901; any other code is ignored.
					switch (arg1)
					{
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							QLLog.e("MEDIA_INFO_BUFFERING_START rate:" + arg2);
							onInfoListener.onInfo(VitamioMediaPlayer.this, 701, arg2);
							needResume = true;
							break;
						case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							QLLog.e("MEDIA_INFO_BUFFERING_END rate:" + arg2);
							if (needResume)
							{
								onInfoListener.onInfo(VitamioMediaPlayer.this, 702, arg2);
							}
							// resume playback paused by seekTo once buffering ends
							if (seekingTo)
							{
								if (IMediaPlayer.STATE.PLAYING == mCurrentState)
								{
									player.start();
								}
							}
							break;
						case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
							QLLog.e("MEDIA_INFO_DOWNLOAD_RATE_CHANGED download rate:" + arg2);
							onInfoListener.onInfo(VitamioMediaPlayer.this, 901, arg2);
							break;
					}
					// Returns false for every code.
					return false;
				}
			});
		}

	}

	@Override
	public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener onPreparedListener)
	{
		if (onPreparedListener != null)
		{

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{

				@Override
				public void onPrepared(MediaPlayer mp)
				{

					endLoadingTime = new Date(System.currentTimeMillis());
					startPlayTime = new Date(System.currentTimeMillis());

					onPreparedListenerCalled = true;
					onPreparedListener.onPrepared(VitamioMediaPlayer.this);
				}
			});
		}

	}

	@Override
	public boolean isPrepared()
	{
		return prepared;
	}

	@Override
	public void setOnErrorListener(final IMediaPlayer.OnErrorListener onErrorListener)
	{
		// The field copy serves prepare(); the player callback below uses the captured parameter.
		this.onErrorListener = onErrorListener;
		player.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{

			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2)
			{
				return onErrorListener.onError(VitamioMediaPlayer.this, arg1, arg2);
			}
		});

	}

	@Override
	public boolean isPlayingDataSource(String url)
	{
		if (QLStringUtils.isEmpty(url) || QLStringUtils.isEmpty(dataSource))
		{
			return false;
		}
		// Prefix match: a stored source "a/v" also matches "a/v?x=1".
		return url.startsWith(dataSource);
	}

	@Override
	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener)
	{
		this.onBufferingUpdateListener = onBufferingUpdateListener;
	}

	@Override
	public Bitmap getCurrentFrame()
	{
		return player.getCurrentFrame();
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume)
	{

		// Only values above 1.0 are clamped; lower values, including negatives, pass through.
		if (leftVolume > 1.0f)
		{
			leftVolume = 1.0f;
		}
		if (rightVolume > 1.0f)
		{
			rightVolume = 1.0f;
		}

		player.setVolume(leftVolume, rightVolume);

	}

	@Override
	public boolean isCompletion()
	{
		return IMediaPlayer.STATE.PLAYED == mCurrentState;
	}

	@Override
	public boolean isSeekComplete()
	{
		return seekingTo == false;
	}

}
