/*
 * Coordinates one shared VitamioMediaPlayer among several pages, each holding its own VideoPlayer.
 * Ownership passes explicitly: onPlay takes it (releasing another owner), switchScreen marks a
 * hand-over, and the next constructor or onSwitchScreen claims it. Instance queries return false
 * or 0 for any page that is not the current owner. Events go back to the page through
 * OnVideoPlayerListener. The static release() always tells the current owner before and after the
 * player is torn down.
 */
package smc.ng.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;

import smc.ng.helpers.PrefsHelper;

/**
 * 播放器控制类。所有页面共用一个 {@link VitamioMediaPlayer}，同一时间只有一个 VideoPlayer
 * 拥有它（控制权）。switchScreen() 把控制权交给下一个创建或切换到前台的页面，静态方法作用于当前拥有者。
 */
public class VideoPlayer {

	/**
	 * 共用的播放器
	 */
	private static VitamioMediaPlayer mediaPlayer;

	/**
	 * 当前拥有播放器控制权的页面
	 */
	private static VideoPlayer owner;

	/**
	 * 正在切换画面，下一个创建的 VideoPlayer 接管播放器
	 */
	private static boolean switching;

	private Context context;
	private OnVideoPlayerListener listener;
	private AudioManager audioManager;
	private PrefsHelper prefsHelper;

	private int screenWidth;
	private int screenHeight;

	private boolean userPause;
	private boolean userSeeking;
	private boolean autoPlay;
	private boolean barrage;
	private boolean listen;

	private float volume;
	private float brightness;

	private String barrageDraft;
	private String commentDraft;

	/**
	 * The listener is used for every callback and must not be null.
	 */
	public VideoPlayer(Context context, OnVideoPlayerListener listener) {
		this.context = context;
		this.listener = listener;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// 竖屏宽度取短边，横屏宽度取长边
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Sizes are stored in portrait terms whatever the current orientation. A 1920×1080
		// landscape display still gives width 1080 and height 1920.
		screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
		// A pending switchScreen hand-over is claimed by the very next VideoPlayer created, as
		// long as the player is still alive.
		if (switching && !isRelease()) {
			switching = false;
			owner = this;
		}
	}

	// 静态方法，作用于当前拥有播放器的页面 **********************************************

	public static boolean isRelease() {
		return mediaPlayer == null || mediaPlayer.isRelease();
	}

	/**
	 * 释放播放器，通知当前拥有者
	 */
	public static void release() {
		// The order matters: onReleaseBefore runs while the player still exists, then the player
		// is released and ownership and switching are cleared, and only then does onRelease run.
		VideoPlayer old = owner;
		if (old != null) {
			old.listener.onReleaseBefore();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		owner = null;
		switching = false;
		if (old != null) {
			// A release also forgets the user's pause, so the owning page starts clean.
			old.userPause = false;
			old.listener.onRelease();
		}
	}

	public static void pause() {
		if (owner != null) {
			owner.onPause();
		}
	}

	public static boolean isVideoPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	// 状态 ****************************************************************************

	private boolean hasPlayer() {
		// Both ownership and a live player are required. This is why a page that lost the player
		// to another page sees itself as not playing.
		return owner == this && mediaPlayer != null && !mediaPlayer.isRelease();
	}

	/**
	 * 本页面拥有播放器并且已设置播放内容
	 */
	public boolean isActivity() {
		// "Activity" here means the owned player has left the idle state, i.e. has content set.
		return hasPlayer() && !mediaPlayer.isIdle();
	}

	public boolean isPlaying() {
		return hasPlayer() && mediaPlayer.isPlaying();
	}

	public boolean isPause() {
		return hasPlayer() && mediaPlayer.isPause();
	}

	public boolean isPlayed() {
		return hasPlayer() && mediaPlayer.isPlayed();
	}

	public boolean isPrepared(boolean isException) {
		return hasPlayer() && mediaPlayer.isPrepared(isException);
	}

	public boolean isError(boolean isException) {
		return hasPlayer() && mediaPlayer.isError(isException);
	}

	public boolean isPlayingDataSource(String dataSource) {
		return hasPlayer() && mediaPlayer.isPlayingDataSource(dataSource);
	}

	/**
	 * 用户主动暂停（页面 onPause 的暂停不算）
	 */
	public boolean isUserPause() {
		return userPause;
	}

	public boolean isUserSeeking() {
		return userSeeking;
	}

	public void setUserSeeking(boolean userSeeking) {
		this.userSeeking = userSeeking;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isBarrage() {
		return barrage;
	}

	/**
	 * Toggles instead of setting; each call flips the flag.
	 */
	public void setBarrage() {
		barrage = !barrage;
	}

	public boolean isListen() {
		return listen;
	}

	public void setListen() {
		listen = !listen;
	}

	// 控制 ****************************************************************************

	/**
	 * 播放：暂停中则继续，否则新建播放器、设置播放地址并异步准备
	 */
	public void onPlay() {
		// Pressing play always clears a user pause, even if playback was already running.
		userPause = false;
		if (hasPlayer()) {
			// Already playing or preparing: nothing to do. Paused or prepared: resume the same
			// player instead of rebuilding it.
			if (mediaPlayer.isPlaying() || mediaPlayer.isPreparing()) {
				return;
			}
			if (mediaPlayer.isPause() || mediaPlayer.isPrepared(true)) {
				mediaPlayer.start();
				listener.onPlay();
				return;
			}
		}
		if (owner != null && owner != this) {
			// 其他页面的播放器，停止之
			release();
		} else if (mediaPlayer != null) {
			// This page's own, or an orphaned, player is released directly, without the release
			// callbacks.
			mediaPlayer.release();
		}
		// From here a fresh player is always built. Ownership is set before the listener runs, so
		// the listener's own calls through this VideoPlayer see hasPlayer() as true.
		mediaPlayer = new VitamioMediaPlayer(context, false);
		owner = this;
		switching = false;
		// onCreate (binding listeners and display) must come before onSetDataSource.
		listener.onCreate(mediaPlayer);
		listener.onSetDataSource(mediaPlayer);
		// Preparation starts only if onSetDataSource actually set a source. onPlay is still
		// reported either way.
		if (mediaPlayer.isInitialized()) {
			mediaPlayer.prepareAsync();
		}
		listener.onPlay();
	}

	/**
	 * This pause does not set userPause; playOrPause sets it afterwards, so pauses caused by the
	 * page's own onPause are not treated as user pauses.
	 */
	public void onPause() {
		if (isPlaying()) {
			mediaPlayer.pause();
			listener.onPause();
		}
	}

	/**
	 * 用户点击播放/暂停
	 */
	public void playOrPause(boolean isReset) {
		if (isPlaying()) {
			onPause();
			userPause = true;
		} else {
			if (isReset) {
				// With isReset, the player goes back to idle before onPlay, so playback rebuilds
				// instead of resuming.
				onReset(false);
			}
			onPlay();
		}
	}

	/**
	 * 重置播放器到空闲状态，notify 为 true 时同时重置页面
	 */
	public void onReset(boolean notify) {
		userPause = false;
		userSeeking = false;
		// Skipped when the player is already idle or belongs to another page, but the flags are
		// still cleared and the listener still notified.
		if (hasPlayer() && !mediaPlayer.isIdle()) {
			mediaPlayer.reset();
		}
		if (notify) {
			listener.onReset();
		}
	}

	/**
	 * 页面销毁，拥有播放器时释放
	 */
	public void onDestroy() {
		// While a hand-over is pending, the outgoing page's destruction leaves the player alive
		// for the next page.
		if (owner == this && !switching) {
			release();
		}
	}

	public void seekTo(int msec) {
		if (hasPlayer()) {
			mediaPlayer.seekTo(msec);
		}
	}

	/**
	 * 横竖屏切换
	 */
	public void onScreen() {
		listener.onScreen();
	}

	public void onBarrage() {
		listener.onBarrage();
	}

	/**
	 * 交出播放器控制权，由下一个页面接管
	 */
	public void switchScreen() {
		// Only a live owner can start a hand-over. Otherwise, a later constructor would have
		// nothing to take over.
		if (owner == this && !isRelease()) {
			switching = true;
		}
	}

	/**
	 * 画面（重新）创建时调用：取得播放器控制权并通知页面重新绑定监听
	 */
	public void onSwitchScreen() {
		// Ownership is claimed outright, even from another current owner. With no live player, the
		// page gets null so it can show an empty state.
		if (!isRelease()) {
			owner = this;
			switching = false;
			listener.onSwitchScreen(mediaPlayer);
		} else {
			listener.onSwitchScreen(null);
		}
	}

	public void setDisplay(SurfaceHolder holder) {
		if (hasPlayer()) {
			mediaPlayer.setDisplay(holder);
		}
	}

	public void setSurface(Surface surface) {
		if (hasPlayer()) {
			mediaPlayer.setSurface(surface);
		}
	}

	// 信息 ****************************************************************************

	public long getDuration() {
		return hasPlayer() ? mediaPlayer.getDuration() : 0;
	}

	public long getCurrentPosition() {
		return hasPlayer() ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getVideoWidth() {
		// Unlike the other queries, this does not check ownership, so it reports the shared
		// player's video size even to a page that does not own it.
		return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
	}

	public Bitmap getCurrentFrame() {
		return hasPlayer() ? mediaPlayer.getCurrentFrame() : null;
	}

	/**
	 * 竖屏时的屏幕宽度（短边）
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * 竖屏时的屏幕高度（长边）
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * 竖屏时播放画面高度，16:9
	 */
	public int getSurfaceHeightAtPortrait() {
		// Integer division rounds down: a 1080-px-wide screen gives 1080 × 9 / 16 = 607.
		return screenWidth * 9 / 16;
	}

	public float getVolume() {
		return volume;
	}

	/**
	 * 读取当前系统媒体音量
	 */
	public void setVolume() {
		// This reads the system media volume into the field without changing it, whereas
		// setVolume(float) writes to the system.
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void setVolume(float volume) {
		this.volume = volume;
		// The cast truncates: 7.8 becomes 7. Flags 0 means no system volume UI is shown.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
	}

	public int getMaxVolume() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		// Stored only; applying it to a window is left to the caller.
		this.brightness = brightness;
	}

	public PrefsHelper getPrefsHelper() {
		// Created on first use and then reused for this VideoPlayer.
		if (prefsHelper == null) {
			prefsHelper = new PrefsHelper(context);
		}
		return prefsHelper;
	}

	public String getBarrageDraft() {
		return barrageDraft;
	}

	/**
	 * Drafts are kept per VideoPlayer, so text typed on one page is not seen by another.
	 */
	public void setBarrageDraft(String barrageDraft) {
		this.barrageDraft = barrageDraft;
	}

	public String getCommentDraft() {
		return commentDraft;
	}

	public void setCommentDraft(String commentDraft) {
		this.commentDraft = commentDraft;
	}

	/**
	 * 播放器事件回调
	 */
	public interface OnVideoPlayerListener {
		/** 新建播放器后调用，绑定监听和画面 */
		void onCreate(VitamioMediaPlayer mediaPlayer);

		/** 设置播放地址 */
		void onSetDataSource(VitamioMediaPlayer mediaPlayer);

		/** 画面切换，播放器已释放时为 null */
		void onSwitchScreen(VitamioMediaPlayer mediaPlayer);

		void onPlay();

		void onPause();

		void onReset();

		/** 横竖屏切换 */
		void onScreen();

		/** 弹幕开关 */
		void onBarrage();

		/** 听节目开关 */
		void onListen();

		void onRelease();

		void onReleaseBefore();
	}

}
