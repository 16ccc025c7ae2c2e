/*
 * Runs the landscape player overlay: a top bar with a back button and the title, a bottom bar with
 * play/pause, time labels and a seek bar scaled 0–1000, and a volume/brightness indicator. The
 * bars are shown and hidden only through the handler's MSG_SHOW and MSG_HIDDEN messages, which
 * start slide animations. The animation listener sets the final visibility and clears the
 * animIning/animOuting flags, which keep a hide from cutting into a running show. Auto-hide works
 * by posting MSG_HIDDEN 3000 ms ahead and removing it whenever the user touches the controls.
 * Volume and brightness values are kept in VideoPlayer, and the percent image is sized against the
 * full indicator width.
 */
package smc.ng.player.concise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.custom.util.QLStringUtils;
import com.ng.custom.view.animation.AnimationAdapter;

import smc.ng.data.Public;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

public class VideoPlayerLandscape {

	private Activity activity;

	/** 媒體播放器 */
	private VideoPlayer videoPlayer;
	/** UI界面 */
	private View view;
	/** 拖動快進時顯示的時間 */
	private TextView seekTime;

	/** 音量 和 亮度區域 */
	private View volumeBrightnessLayout;
	/** 操作百分比 */
	private View operationFull;
	/** 操作背景 */
	private ImageView operationBg;
	/** 操作百分比 */
	private ImageView operationPercent;

	/** 上方工具欄 */
	private View topBar;
	/** 視頻名稱 */
	private TextView videoName;

	/** 下方面板 */
	private View botBar;
	/** 播放、暫停按鈕 */
	private ImageView btnPlay;
	/** 當前時間 */
	private TextView videoTime;
	/** 進度條 */
	private SeekBar videoSeekBar;
	/** 視頻時間 */
	private TextView videoDuration;

	/** 上方欄 向下動畫 */
	private Animation topAnimIn;
	/** 上方欄 向上動畫 */
	private Animation topAnimOut;
	/** 底部欄 向上動畫 */
	private Animation botAnimIn;
	/** 底部欄 向下動畫 */
	private Animation botAnimOut;
	/** 底部欄動畫控制句柄 */
	private boolean animIning, animOuting;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back closes the hosting activity directly.
			case R.id.btn_back:
				activity.finish();
				break;
			case R.id.btn_play:
				// After toggling playback, a hide is scheduled 3 s later; MSG_HIDDEN only hides
				// while playing, so a paused video keeps its bars.
				videoPlayer.playOrPause(false);
				hideSeekBar(true);
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (!videoPlayer.isActivity())
				return;
			/* 開始拖動進度條 */
			handler.removeMessages(MSG_HIDDEN);
			seekTime.setText(QLStringUtils.generateTime(videoPlayer
					.getCurrentPosition()));
			seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Public.textSize_34px);
			seekTime.setVisibility(View.VISIBLE);
			// Marks the drag on the player until onStopTrackingTouch clears it.
			videoPlayer.setUserSeeking(true);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (!videoPlayer.isActivity())
				return;
			/* 拖動進度條過程中 */
			double d = progress / 1000.0;
			long c = (long) (videoPlayer.getDuration() * d);
			seekTime.setText(QLStringUtils.generateTime(c));
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!videoPlayer.isActivity())
				return;
			/* 拖動進度條完成 */
			double d = seekBar.getProgress() / 1000.0;
			// The seek only happens on release, not while dragging; the same 0–1000 fraction is
			// converted back to a position.
			videoPlayer.seekTo((int) (videoPlayer.getDuration() * d));
			seekTime.setVisibility(View.GONE);
			videoPlayer.setUserSeeking(false);
			// Re-arms the auto-hide that onStartTrackingTouch cancelled.
			handler.sendEmptyMessageDelayed(MSG_HIDDEN, 3000);
		}
	};

	/**
	 * 顯示底部欄
	 * 
	 * @param autoHide
	 *            是否自動隱藏
	 */
	public void showSeekBar(boolean autoHide) {
		handler.removeMessages(MSG_HIDDEN);
		// After a hide animation the top bar ends INVISIBLE, so this shows the bars only when they
		// were hidden by that path.
		if (View.INVISIBLE == topBar.getVisibility()) {
			/* 開始顯示底部欄 */
			handler.sendEmptyMessage(MSG_SHOW);
		}
		if (autoHide) {
			/* 開啟自動隱藏狀態 */
			handler.sendEmptyMessageDelayed(MSG_HIDDEN, 3000);
		}
	}

	/**
	 * 隱藏底部欄
	 * */
	public void hideSeekBar(boolean delay) {
		handler.removeMessages(MSG_HIDDEN);
		if (delay) {
			// Any earlier pending hide was removed above, so repeated calls restart the 3 s
			// countdown instead of stacking.
			handler.sendEmptyMessageDelayed(MSG_HIDDEN, 3000);
		} else {
			// An immediate hide is only posted while the whole overlay view is visible.
			if (view.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessage(MSG_HIDDEN);
			}
		}
	}

	public boolean isShowSeekBar() {
		return View.VISIBLE == botBar.getVisibility();
	}

	/**
	 * 音量調節
	 * 
	 * @param delta
	 *            偏移量
	 */
	public void onVolumeSlide(float delta) {
		// An INVISIBLE indicator marks the first step of a slide gesture; the player's volume is
		// set up and the volume background shown before delta is applied.
		if (View.INVISIBLE == volumeBrightnessLayout.getVisibility()) {
			/* 第一次滑動 */
			videoPlayer.setVolume();
			operationBg.setImageResource(R.drawable.video_volumn_bg);
			volumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		/* 已經有了音量值，再加delta */
		float volume = videoPlayer.getVolume();
		volume += delta;
		// The volume is clamped to [0, getMaxVolume()] before it is stored.
		if (volume > videoPlayer.getMaxVolume()) {
			volume = videoPlayer.getMaxVolume();
		} else if (volume < 0) {
			volume = 0;
		}
		videoPlayer.setVolume(volume);
		// 變更聲音
		ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		// The filled width is proportional to the volume; max 15, volume 7.5 and a full width of
		// 200 give 100.
		lp.width = (int) (volume
				* operationFull.getLayoutParams().width / videoPlayer
					.getMaxVolume());
		operationPercent.setLayoutParams(lp);
	}
	
	/**
	 * 隱藏音量/亮度控制條
	 */
	public void hideSlide() {
		volumeBrightnessLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 亮度調節
	 * 
	 * @param delta
	 *            偏移量
	 */
	public void onBrightnessSlide(Activity activity, float delta) {
		// On the first step the current window brightness is read; an unset window value is
		// negative, so anything at or below 0 starts from 0.5.
		if (View.INVISIBLE == volumeBrightnessLayout.getVisibility()) {
			/* 第一次滑動 */
			videoPlayer.setBrightness(activity.getWindow().getAttributes().screenBrightness);
			if (videoPlayer.getBrightness() <= 0.0f) {
				videoPlayer.setBrightness(0.5f);
			}
			operationBg.setImageResource(R.drawable.video_brightness_bg);
			volumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		attributes.screenBrightness = videoPlayer.getBrightness() + delta;
		// The result is clamped to [0.01, 1.0]; 0.5 + 0.2 gives 0.7, and with a full width of 200
		// the bar becomes 140 wide.
		if (attributes.screenBrightness > 1.0f) {
			attributes.screenBrightness = 1.0f;
		} else if (attributes.screenBrightness < 0.01f) {
			attributes.screenBrightness = 0.01f;
		}
		videoPlayer.setBrightness(attributes.screenBrightness);
		// The new value is written back to the window, which changes the screen brightness for
		// this activity only.
		activity.getWindow().setAttributes(attributes);
		// 變更亮度
		ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
		float fullWidth = operationFull.getLayoutParams().width;
		lp.width = (int) (attributes.screenBrightness * fullWidth);
		operationPercent.setLayoutParams(lp);
	}

	public void reset() {
		videoTime.setText("");
		videoSeekBar.setProgress(0);
		// Shows the bars without auto-hide if they are hidden.
		if (!isShowSeekBar())
			showSeekBar(false);
		// If a hide animation is running, both animations are cleared, the flag is reset and a
		// show is posted, so the bars end up visible.
		if (animOuting) {
			topBar.clearAnimation();
			botBar.clearAnimation();
			animOuting = false;
			handler.sendEmptyMessage(MSG_SHOW);
		}
	}

	public void setProgress() {
		// Maps position to the 0–1000 scale; 30000 of 120000 gives 250.
		videoSeekBar.setProgress((int) ((1.0 * videoPlayer.getCurrentPosition()
				/ videoPlayer.getDuration() * 1000)));
		videoTime.setText(QLStringUtils.generateTime(videoPlayer
				.getCurrentPosition()));
		videoDuration.setText(QLStringUtils.generateTime(videoPlayer
				.getDuration()));
	}

	public void setVideoName(String videoName) {
		this.videoName.setText(videoName);
	}
	
	public void setVideoTime(String videoTime) {
		this.videoTime.setText(videoTime);
	}

	public int getVisibility() {
		return view.getVisibility();
	}

	public void setVisibility(int visibility) {
		view.setVisibility(visibility);
	}

	public View getView() {
		return view;
	}

	public ImageView getBtnPlay() {
		return btnPlay;
	}

	public VideoPlayerLandscape(Activity activity, VideoPlayer videoPlayer, View view,
			TextView seekTime) {
		this.videoPlayer = videoPlayer;
		this.view = view;
		this.seekTime = seekTime;
		this.activity = activity;
		volumeBrightnessLayout = view
				.findViewById(R.id.operation_volume_brightness);
		operationFull = view.findViewById(R.id.operation_full);
		operationBg = (ImageView) view.findViewById(R.id.operation_bg);
		operationPercent = (ImageView) view.findViewById(R.id.operation_percent);

		// Sizes come from the shorter screen side, so they match whichever way the device is held;
		// with 1080 the bars are 167 high, the back button 108 wide, the play button 172 wide with
		// 61 padding, the time labels 144 wide and the thumb 60 square.
		int w = Public.getScreenWidthPixels(view.getContext());
		int h = Public.getScreenHeightPixels(view.getContext());
		int minScreen = w < h ? w : h;
		int padding = (int) (minScreen * 0.0573);
		int paddingWidth = (int) (minScreen * 0.16);
		int paddingTime = (int) (minScreen / 7.5);

		topBar = view.findViewById(R.id.top_bar);
		ViewGroup.LayoutParams lp = topBar.getLayoutParams();
		lp.height = (int) (minScreen * 0.1547);
		View btnBack = topBar.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);
		lp = btnBack.getLayoutParams();
		lp.width = minScreen / 10;
		btnBack.setPadding(minScreen / 25, 0, minScreen / 30, 0);
		videoName = (TextView) topBar.findViewById(R.id.video_name);
		videoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_32px);

		botBar = view.findViewById(R.id.bottom_bar);
		lp = botBar.getLayoutParams();
		lp.height = (int) (minScreen * 0.1547);

		btnPlay = (ImageView) view.findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(onClickListener);
		lp = btnPlay.getLayoutParams();
		lp.width = paddingWidth;
		btnPlay.setPadding(padding, 0, padding, 0);
		videoTime = (TextView) view.findViewById(R.id.video_time);
		videoTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
		videoTime.getLayoutParams().width = paddingTime;
		// 按屏幕大小縮放進度條滑塊
		int thumb = (int) (minScreen * 0.056);
		// The thumb bitmap is rescaled to the computed size and given its own density so it is
		// drawn at that pixel size.
		Bitmap bitmap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(view.getResources(), R.drawable.progress_thumb),
				thumb, thumb, true);
		BitmapDrawable thumbDrawable = new BitmapDrawable(bitmap);
		thumbDrawable.setTargetDensity(bitmap.getDensity());
		videoSeekBar = (SeekBar) view.findViewById(R.id.video_seekbar);
		videoSeekBar.setOnSeekBarChangeListener(mSeekListener);
		// The secondary progress is filled to the maximum, so the whole track is drawn in that
		// colour.
		videoSeekBar.setSecondaryProgress((int) videoSeekBar.getMax());
		videoSeekBar.setThumb(thumbDrawable);
		videoSeekBar.setThumbOffset(0);
		videoDuration = (TextView) view.findViewById(R.id.video_duration);
		videoDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
		videoDuration.getLayoutParams().width = paddingTime;

		topAnimIn = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.slide_in_top);
		// All four animations share one listener, which tells them apart by identity.
		topAnimIn.setAnimationListener(animAdapter);
		topAnimOut = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.slide_out_top);
		topAnimOut.setAnimationListener(animAdapter);
		botAnimIn = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.slide_in_bottom);
		botAnimIn.setAnimationListener(animAdapter);
		botAnimOut = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.slide_out_bottom);
		botAnimOut.setAnimationListener(animAdapter);
	}

	private AnimationAdapter animAdapter = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Visibility is set at the end because the slide animations only move the drawing; the
			// views' real state changes here.
			if (topAnimIn == animation) {
				topBar.setVisibility(View.VISIBLE);
				animIning = false;
			} else if (topAnimOut == animation) {
				topBar.setVisibility(View.INVISIBLE);
				animOuting = false;
			} else if (botAnimIn == animation) {
				botBar.setVisibility(View.VISIBLE);
				animIning = false;
			} else if (botAnimOut == animation) {
				botBar.setVisibility(View.INVISIBLE);
				animOuting = false;
			}
		}
	};

	private static final int MSG_SHOW = 1, MSG_HIDDEN = 2;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW:
				// A show only starts when the top bar is not already VISIBLE, which stops a
				// repeated MSG_SHOW from restarting the slide-in.
				if (View.VISIBLE != topBar.getVisibility()) {
					animIning = true;
					topBar.startAnimation(topAnimIn);
					botBar.startAnimation(botAnimIn);
				}
				break;
			case MSG_HIDDEN:
				// Hides only a visible bar, only while the video plays, and never while a show
				// animation is still running.
				if (View.VISIBLE == botBar.getVisibility()
						&& videoPlayer.isPlaying() && !animIning) {
					animOuting = true;
					topBar.startAnimation(topAnimOut);
					botBar.startAnimation(botAnimOut);
				}
				break;
			}
		}
	};
}
