// Stand-in for the Vitamio SDK's MediaPlayer: plays through android.media.MediaPlayer.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;

public class MediaPlayer {

	private android.media.MediaPlayer player;
	private String dataSource;

	public MediaPlayer(Context context) {
		this(context, false);
	}

	/**
	 * @param preferHWDecoder 系统播放器自己选择解码器，此参数不用
	 */
	public MediaPlayer(Context context, boolean preferHWDecoder) {
		// The context and the decoder preference are ignored, and no native library is loaded,
		// unlike Vitamio's player, which relies on its unpacked native libraries.
		player = new android.media.MediaPlayer();
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	/**
	 * 系统播放器自行管理缓冲，不用设置
	 */
	public void setBufferSize(long bufSize) {
	}

	public void setDisplay(SurfaceHolder sh) {
		player.setDisplay(sh);
	}

	public void releaseDisplay() {
		player.setDisplay(null);
	}

	public void setSurface(Surface surface) {
		player.setSurface(surface);
	}

	public void setDataSource(String path) throws IOException {
		dataSource = path;
		player.setDataSource(path);
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void prepare() throws IOException {
		player.prepare();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		player.stop();
	}

	public void reset() {
		dataSource = null;
		player.reset();
	}

	public void release() {
		dataSource = null;
		player.release();
	}

	public void seekTo(long msec) {
		// Vitamio takes the position as a long, but this stub narrows it to int for
		// android.media.MediaPlayer, so a position past Integer.MAX_VALUE milliseconds would wrap.
		player.seekTo((int) msec);
	}

	public long getDuration() {
		return player.getDuration();
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	/**
	 * 取当前位置的画面：从当前地址按播放位置取一帧；取不到时给一张视频大小的空白图（调用处直接拿去画）
	 */
	public Bitmap getCurrentFrame() {
		Bitmap frame = null;
		if (dataSource != null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				if (dataSource.startsWith("http")) {
					retriever.setDataSource(dataSource, new HashMap<String, String>());
				} else {
					retriever.setDataSource(dataSource);
				}
				// getFrameAtTime with only a time takes the closest sync frame, so the picture may
				// be a keyframe near the playback position rather than the frame on screen; for an
				// http source the retriever opens the address a second time.
				frame = retriever.getFrameAtTime(getCurrentPosition() * 1000);
			} catch (Exception e) {
				frame = null;
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
				}
			}
		}
		if (frame == null) {
			frame = Bitmap.createBitmap(Math.max(1, player.getVideoWidth()), Math.max(1, player.getVideoHeight()), Bitmap.Config.ARGB_8888);
		}
		return frame;
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(listener == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				listener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		player.setOnVideoSizeChangedListener(listener == null ? null : new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				listener.onVideoSizeChanged(MediaPlayer.this, width, height);
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		player.setOnBufferingUpdateListener(listener == null ? null : new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				listener.onBufferingUpdate(MediaPlayer.this, percent);
			}
		});
	}

	/**
	 * 系统播放器的缓冲开始/结束信息也是701/702
	 */
	public void setOnInfoListener(final OnInfoListener listener) {
		player.setOnInfoListener(listener == null ? null : new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onInfo(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		player.setOnSeekCompleteListener(listener == null ? null : new android.media.MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(android.media.MediaPlayer mp) {
				listener.onSeekComplete(MediaPlayer.this);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(listener == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(listener == null ? null : new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onError(MediaPlayer.this, what, extra);
			}
		});
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
