/*
 * Builds and drives the landscape player's bottom control strip: play button, progress seek bar,
 * time labels, volume and setting buttons, two popups (a clarity list and a vertical volume
 * slider) created on first use, and a settings panel that is handed to the landscape controller to
 * slide in. The constructor takes the player from the activity, then initView wires every view,
 * builds the settings panel and loads the slide animations. Listener fields are instance
 * initializers, so they are already set when the constructor body calls initView. The progress
 * seek listener reads its progress three different ways, chosen by video type and live model. Both
 * popups share one cached bar y-coordinate and appear just above the bar.
 */
package smc.ng.activity.player.landscape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLStringUtils;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.seekbar.VerticalSeekBar;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.Date;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.VideoPlayerLandscape;
import smc.ng.activity.player.data.ClarityAdapter;
import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.data.SeriesData;
import smc.ng.data.Public;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

/**
 * Holds view references plus lazily built popups; all calls are expected on the UI thread since
 * every method touches views.
 */
public class BottomBar {
	/**底部条*/
	private View bottomBar;
	
	private SeekBar videoSeekBar;
	private TextView videoTime;
	
	private ImageView btnPlay;
	
	private TextView videoDuration;
	
	private Animation bottomAnimIn;
	private Animation bottomAnimOut;
	
	/**清晰度调整Window*/
	private PopupWindow claritySelectWindow;
	/**清晰度调整View*/
	private LinearLayout clarityView;
	/**声音调整Window*/
	private PopupWindow volumeAdjustWindow;
	/**声音调整View*/
	private RelativeLayout volumeView;
	/**声音调整Bar*/
	private VerticalSeekBar volumeSeekBar;
	/**弹幕设置View*/
	private View settingPanel;
	/**wifi环境自动播放开关*/
	private ImageView btnWifiAutoSwitch;
	/**移动网络播放提醒开关*/
	private ImageView btnNowifiRemindSwitch;
	/**弹幕数量字*/
	private TextView barrageCountText;
	/**弹幕速度字*/
	private TextView barrageSpeedText;
	/**弹幕透明度字*/
	private TextView barrageAlphaText;
	
	/**
	 * Screen coordinates cached the first time a popup is built; 0 means not yet measured, so a
	 * real 0 is re-read on the next popup creation.
	 */
	private int btnClarityX;
	private int btnVolumeX;
	private int bottomBarY;
	
	private VideoPlayer videoPlayer;
	private VideoPlayerActivity activity;
	private VideoPlayerLandscape landscape;
	
	public BottomBar(VideoPlayerActivity activity, VideoPlayerLandscape landscape, View root) {
		this.activity = activity;
		this.landscape = landscape;
		
		// The player must be assigned before initView, because initSettingPanel reads its prefs
		// helper to pick the initial switch images.
		videoPlayer = activity.getVideoPlayer();
		initView(root);
	}
	
	private void initView(View root) {
		// Every bar size is a fraction of screen width; at 1080 px: padding 61, time label width
		// 144, switch width 141, bar height 167, play button width 172.
		final int width = Public.getScreenWidthPixels(activity);
		final int padding = (int)(width * 0.0573);
		final int timeWidth = (int)(width / 7.5);
		final int switchWidth = (int)(width * 0.1307);
		
		bottomBar = root.findViewById(R.id.bottom_bar);
		bottomBar.getLayoutParams().height = (int)(width * 0.1547);
		
		videoSeekBar = (SeekBar) root.findViewById(R.id.video_seekbar);
		videoSeekBar.setOnSeekBarChangeListener(videoPlayerSeekListener);
		
		btnPlay = (ImageView) root.findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(onClickListener);
		btnPlay.getLayoutParams().width = (int)(width * 0.16);
		btnPlay.setPadding(padding, 0, padding, 0);
		
		videoTime = (TextView) root.findViewById(R.id.video_time);
		videoTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
		videoTime.getLayoutParams().width = timeWidth;
		
		//seekbar拇指
		int thumbSize = (int)(width * 0.056);
		// The thumb is decoded and scaled to a square of thumbSize (60 px at a 1080 px width);
		// setting the target density to the bitmap's own density keeps the drawable from rescaling
		// it again.
		Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.progress_thumb);
		thumb = Bitmap.createScaledBitmap(thumb, thumbSize, thumbSize, true);
		BitmapDrawable thumbDrawable = new BitmapDrawable(thumb);
		thumbDrawable.setTargetDensity(thumb.getDensity());
		
		videoSeekBar = (SeekBar) root.findViewById(R.id.video_seekbar);
		videoSeekBar.setOnSeekBarChangeListener(videoPlayerSeekListener);
		// Secondary progress is pinned at max, so the secondary track always draws full length.
		videoSeekBar.setSecondaryProgress(videoSeekBar.getMax());
		videoSeekBar.setThumb(thumbDrawable);
		// Zero offset lets the thumb's edge sit at the track ends instead of overhanging them.
		videoSeekBar.setThumbOffset(0);

		videoDuration = (TextView) root.findViewById(R.id.video_duration);
		videoDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
		videoDuration.getLayoutParams().width = timeWidth;
		
		// Volume and setting buttons share the same horizontal padding: 43 px at 1080 px width;
		// the setting button's right margin is 28 px.
		final int volumePadding = width / 25;
		View btnVolume = root.findViewById(R.id.btn_volume);
		btnVolume.setOnClickListener(onClickListener);
		btnVolume.getLayoutParams().width = switchWidth;
		btnVolume.setPadding(volumePadding, 0, volumePadding, 0);
		
		View btnSetting = root.findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(onClickListener);
		btnSetting.setPadding(volumePadding, 0, volumePadding, 0);
		LayoutParams paramsSetting = (LayoutParams)btnSetting.getLayoutParams();
		paramsSetting.width = switchWidth;
		paramsSetting.rightMargin = (int)(width / 37.5);
		
			activity.getVideoInfo().getSeriesData().setBtnUpdateListener(new SeriesData.BtnUpdateListener() {
				@Override
				public void btnUpdate(boolean isNext, boolean isLast) {
				}
			});

			activity.getVideoInfo().getClarityAdapter().addListener(new Listener<Integer, Integer>() {
				@Override
				public void onCallBack(Integer handler, Integer value) {
					if ("回看".equals(activity.getVideoInfo().getClarityAdapter().getResourcesAt(value).get("name"))) {
						
					}
				}
			});

		// Panel and animations are built after the bar views because both rely on the listener
		// fields and the player being ready.
		initSettingPanel();
		initAnim();
	}

	/**
	 * The panel is inflated detached and uses a fixed 30 px padding and margin rather than a
	 * width-scaled one; it is only shown when the setting button passes it to
	 * landscape.slidePanel.
	 */
	private void initSettingPanel() {
		int themePadding = 30;
		settingPanel = View.inflate(activity, R.layout.video_player_landscape_setting_panel, null);
		settingPanel.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		settingPanel.setPadding(themePadding, themePadding, themePadding, themePadding);

		TextView playSetting = (TextView) settingPanel.findViewById(R.id.player_setting_text);
		playSetting.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		playSetting.setText("播放设置");
		LayoutParams params = (LayoutParams) playSetting.getLayoutParams();
		params.bottomMargin = themePadding;

		TextView barrageSetting = (TextView) settingPanel.findViewById(R.id.barrage_setting_text);
		barrageSetting.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		barrageSetting.setText("弹幕设置");
		LayoutParams params1 = (LayoutParams) barrageSetting.getLayoutParams();
		params1.topMargin = themePadding;

		TextView btnWifiAutoText = (TextView) settingPanel.findViewById(R.id.btn_wifi_auto_text);
		btnWifiAutoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		btnWifiAutoText.setText("WIFI环境自动播放");

		btnWifiAutoSwitch = (ImageView) settingPanel.findViewById(R.id.btn_wifi_auto_switch);
		// Switch images reflect the stored preference at build time; later clicks keep image and
		// preference in step.
		btnWifiAutoSwitch.setImageResource(videoPlayer.getPrefsHelper().isWifiAutoPlay() ? R.drawable.btn_switch_press : R.drawable.btn_switch_default);
		btnWifiAutoSwitch.setOnClickListener(onClickListener);

		View remindPanel = settingPanel.findViewById(R.id.nowifi_remind_panel);
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) remindPanel.getLayoutParams();
		params3.setMargins(0, themePadding, 0, themePadding);

		TextView btnNowifiRemindText = (TextView) settingPanel.findViewById(R.id.btn_nowifi_remind_text);
		btnNowifiRemindText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		btnNowifiRemindText.setText("移动网络播放提醒");

		btnNowifiRemindSwitch = (ImageView) settingPanel.findViewById(R.id.btn_nowifi_remind_switch);
		btnNowifiRemindSwitch.setImageResource(videoPlayer.getPrefsHelper().isNoWifiPlayRemind() ? R.drawable.btn_switch_press : R.drawable.btn_switch_default);
		btnNowifiRemindSwitch.setOnClickListener(onClickListener);

		barrageCountText = (TextView) settingPanel.findViewById(R.id.barrage_count_text);
		barrageCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		barrageCountText.setText("同屏最大弹幕数：0条");

		barrageSpeedText = (TextView) settingPanel.findViewById(R.id.barrage_speed_text);
		barrageSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		barrageSpeedText.setText("弹幕速度：0秒");

		barrageAlphaText = (TextView) settingPanel.findViewById(R.id.barrage_alpha_text);
		barrageAlphaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		barrageAlphaText.setText("弹幕透明度：0%");

		// All three barrage sliders share one listener that tells them apart by view id.
		SeekBar barrageCount = (SeekBar) settingPanel.findViewById(R.id.barrage_count);
		barrageCount.setOnSeekBarChangeListener(mSeekBarChangeListener);

		SeekBar barrageSpeed = (SeekBar) settingPanel.findViewById(R.id.barrage_speed);
		barrageSpeed.setOnSeekBarChangeListener(mSeekBarChangeListener);

		SeekBar barrageAlpha = (SeekBar) settingPanel.findViewById(R.id.barrage_alpha);
		barrageAlpha.setOnSeekBarChangeListener(mSeekBarChangeListener);
	}

	/**
	 * Both animations report to animAdapter, which flips the bar's visibility only when an
	 * animation ends.
	 */
	private void initAnim() {
		bottomAnimIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		bottomAnimIn.setAnimationListener(animAdapter);
		bottomAnimOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
		bottomAnimOut.setAnimationListener(animAdapter);
	}

	/**
	 * 显示清晰度选择窗口
	 */
	private void showClaritySelectWindow() {
		// No popup appears at all when there are no clarity resources.
		final ClarityAdapter clarityAdapter = activity.getVideoInfo().getClarityAdapter();
		if (null == clarityAdapter || clarityAdapter.isEmpty()) {
			return;
		}

		// The popup is built once; it lists every clarity except the selected one, tagging each
		// row with its adapter index. With 3 resources and selection 1, rows hold indices 0 and 2.
		if (null == claritySelectWindow) {
			clarityView = new LinearLayout(activity);
			clarityView.setOrientation(LinearLayout.VERTICAL);
			
			TextView textView;
			float textSize = Public.getTextSize(activity, 0.045f);
			final int adapterSize = clarityAdapter.resourcesSize();
			for (int i = 0; i < adapterSize; i++) {
				if (i != clarityAdapter.getSelectPosition()) {
					textView = new TextView(activity);
					textView.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
					textView.setTextColor(Color.WHITE);
					textView.setGravity(Gravity.CENTER);
					textView.setText((CharSequence)clarityAdapter.getResourcesAt(i).get("name"));
					textView.setTag(i);
					textView.setOnClickListener(btnClaritycClickListener);
					clarityView.addView(textView);
				}
			}
			
			// Measuring with UNSPECIFIED sizes the popup to its content; 10 px is added to the
			// measured height.
			clarityView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			claritySelectWindow = new PopupWindow(clarityView, clarityView.getMeasuredWidth(), 
					clarityView.getMeasuredHeight() + 10, true);
			claritySelectWindow.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.img_video_player_clarity_window));
			// Focusable plus outside-touchable with a background lets a tap outside close the
			// popup; on close the seek bar is hidden again only if playback is running.
			claritySelectWindow.setOutsideTouchable(true);
			claritySelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (videoPlayer.isPlaying()) {
						landscape.hideSeekBar(true);
					}
				}
			});
			
			if (0 == btnClarityX) {
				int[] location = new int[2];
				btnClarityX = location[0];
				
				// The bar's top y is cached once and shared with the volume popup.
				if (0 == bottomBarY) {
					bottomBar.getLocationOnScreen(location);
					bottomBarY = location[1];
				}
			}
		}
		
		// Subtracting the popup height puts its bottom edge on the bar's top edge: bar top 913 and
		// height 200 give y 713.
		claritySelectWindow.update();
		claritySelectWindow.showAtLocation(bottomBar, Gravity.NO_GRAVITY, btnClarityX, 
				bottomBarY - claritySelectWindow.getHeight());
	}
	
	/**
	 * Builds the volume popup once and reshows it; the window is a third of screen height and a
	 * third of that wide (1080 px tall gives 360 × 120), with the slider 50 px shorter, centered.
	 */
	private void showVolumeAdjustWindow() {
		if (null == volumeAdjustWindow) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			int height = dm.heightPixels / 3;
			int width = height / 3;

			volumeView = new RelativeLayout(activity);
			volumeView.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, height - 50);
		    params.addRule(RelativeLayout.CENTER_IN_PARENT);
		    
		    volumeSeekBar = new VerticalSeekBar(activity);
		    volumeSeekBar.setLayoutParams(params);
			volumeSeekBar.setProgressDrawable(activity.getResources().getDrawable(
					R.drawable.video_player_volume_seekbar));
			volumeSeekBar.setThumb(activity.getResources().getDrawable(
					R.drawable.progress_thumb_other));
			volumeSeekBar.setThumbOffset(0);
			// Max equals the player's max volume, so slider progress maps one-to-one to volume
			// units, and every progress change is pushed straight to the player.
			volumeSeekBar.setMax(videoPlayer.getMaxVolume());
			volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				}
				
				@Override
				public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(VerticalSeekBar seekBar, int progress,
						boolean fromUser) {
					videoPlayer.setVolume(volumeSeekBar.getProgress());
				}
			});
			volumeView.addView(volumeSeekBar);
			
			volumeAdjustWindow = new PopupWindow(volumeView, width, height, true);
			volumeAdjustWindow.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.img_video_player_clarity_window));
			volumeAdjustWindow.setOutsideTouchable(true);
			volumeAdjustWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (videoPlayer.isPlaying()) {
						landscape.hideSeekBar(true);
					}
				}
			});

			if (0 == btnVolumeX) {
				int[] location = new int[2];
				// On first build, caches the volume button's x and, if still unset, the bar's top
				// y.
				bottomBar.findViewById(R.id.btn_volume).getLocationOnScreen(location);
				btnVolumeX = location[0];
				
				if (0 == bottomBarY) {
					bottomBar.getLocationOnScreen(location);
					bottomBarY = location[1];
				}
			}
		}
		// The slider is synced to the current volume before every show, since the volume may have
		// changed while hidden.
		volumeSeekBar.setProgress((int)videoPlayer.getVolume());
		volumeAdjustWindow.update();
		volumeAdjustWindow.showAtLocation(bottomBar, Gravity.NO_GRAVITY, btnVolumeX, 
				bottomBarY - volumeAdjustWindow.getHeight());
	}

	/**
	 * 运行底部栏动画
	 */
	public void startAnimation(boolean out) {
		// Visibility is not changed here; animAdapter sets it when the animation ends.
		if (out) {
			bottomBar.startAnimation(bottomAnimOut);
		} else {
			bottomBar.startAnimation(bottomAnimIn);
		}
	}

	public void setVideoTime(String videoTime) {
		this.videoTime.setText(videoTime);
	}

	public void setVideoDuration(String videoDuration) {
		this.videoDuration.setText(videoDuration);
	}

	public SeekBar getVideoSeekBar() {
		return videoSeekBar;
	}

	public int getVisibility() {
		return bottomBar.getVisibility();
	}

	public void setVisibility(int visibility) {
		bottomBar.setVisibility(visibility);
	}
	
	/**
	 * True only when neither popup is showing; a popup never built counts as not showing.
	 */
	public boolean isHideable() {
		return (null == volumeAdjustWindow || !volumeAdjustWindow.isShowing()) && 
				(null == claritySelectWindow || !claritySelectWindow.isShowing());
	}

	/**
	 * Dismisses whichever popups are open; the navigation keys are hidden again only after closing
	 * the volume popup.
	 */
	public void hidePopUp() {
		if (null != volumeAdjustWindow && volumeAdjustWindow.isShowing()) {
			volumeAdjustWindow.dismiss();
			CommonUtil.hideNavKey(activity);
		}
		if (null != claritySelectWindow && claritySelectWindow.isShowing()) {
			claritySelectWindow.dismiss();
		}
	}
	
	/**
	 * Closes at most one popup per back press, the volume popup first; returns true when the press
	 * was consumed.
	 */
	public boolean onKeyBack() {
		if (null != volumeAdjustWindow && volumeAdjustWindow.isShowing()) {
			volumeAdjustWindow.dismiss();
			return true;
		}
		if (null != claritySelectWindow && claritySelectWindow.isShowing()) {
			claritySelectWindow.dismiss();
			return true;
		}
		return false;
	}

	public ImageView getBtnPlay() {
		return btnPlay;
	}

	public ImageView getBtnListenSwitch() {
		return null;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One handler serves the bar buttons and the two settings switches, dispatching on
			// view id.
			switch (v.getId()) {
				case R.id.btn_play:
					videoPlayer.playOrPause(false);
					landscape.hideSeekBar(true);
					break;

				case R.id.btn_volume:
					// Controls are shown while the popup is open; the popup's dismiss listener
					// later calls hideSeekBar(true) if playing.
					landscape.showSeekBar(false);
					showVolumeAdjustWindow();
					CommonUtil.hideNavKey(activity);
					break;

				case R.id.btn_setting:
					// The setting button is disabled and passed to slidePanel; nothing in this
					// class re-enables it. The callback disables the two switches whenever
					// slideHider is true.
					v.setEnabled(false);
					landscape.slidePanel(settingPanel, v, new VideoPlayerLandscape.SlidePanelListener() {
						@Override
						public void slide(boolean slideHider) {
							btnWifiAutoSwitch.setEnabled(!slideHider);
							btnNowifiRemindSwitch.setEnabled(!slideHider);
						}
					});
					break;

				case R.id.btn_wifi_auto_switch:
					// The stored preference is read first and then inverted, so the image and the
					// saved value change together.
					if (videoPlayer.getPrefsHelper().isWifiAutoPlay()) {
						btnWifiAutoSwitch.setImageResource(R.drawable.btn_switch_default);
						videoPlayer.getPrefsHelper().setWifiAutoPlay(false);
					} else {
						btnWifiAutoSwitch.setImageResource(R.drawable.btn_switch_press);
						videoPlayer.getPrefsHelper().setWifiAutoPlay(true);
					}
					break;

				case R.id.btn_nowifi_remind_switch:
					if (videoPlayer.getPrefsHelper().isNoWifiPlayRemind()) {
						btnNowifiRemindSwitch.setImageResource(R.drawable.btn_switch_default);
						videoPlayer.getPrefsHelper().setNoWifiPlayRemind(false);
					} else {
						btnNowifiRemindSwitch.setImageResource(R.drawable.btn_switch_press);
						videoPlayer.getPrefsHelper().setNoWifiPlayRemind(true);
					}
					break;
				}
		}
	};

	private View.OnClickListener btnClaritycClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Stores the tapped row's adapter index as the selection and reloads the activity with
			// that resource's url.
			claritySelectWindow.dismiss();
			final ClarityAdapter clarityAdapter = activity.getVideoInfo().getClarityAdapter();
			clarityAdapter.setSelectPosition(Integer.parseInt(view.getTag().toString()));
			activity.resetData((String) clarityAdapter.getResourcesAt(clarityAdapter.getSelectPosition()).get("url"));
			// Instead of rebuilding the popup, existing rows are relabeled with the new set of
			// unselected resources in order. With 3 resources, selection moving from 1 to 2 turns
			// rows (0, 2) into (0, 1); the row count stays the same.
			int row = 0;
			TextView textView;
			final int adapterSize = clarityAdapter.resourcesSize();
			for (int i = 0; i < adapterSize; i++) {
				if (i != clarityAdapter.getSelectPosition()) {
					textView = (TextView) clarityView.getChildAt(row);
					textView.setText((CharSequence) clarityAdapter.getResourcesAt(i).get("name"));
					textView.setTag(i);
					row++;
				}
			}
		}
	};

	private AnimationAdapter animAdapter = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Setting visibility only at the end keeps the bar drawn during the slide-out.
			if (animation == bottomAnimIn) {
				bottomBar.setVisibility(View.VISIBLE);
			} else if (animation == bottomAnimOut) {
				bottomBar.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
			// The count label shows progress as is; the speed and alpha labels append the
			// character 0 after progress, so progress 5 reads as 50.
			switch (seekbar.getId()) {
				case R.id.barrage_count:
					barrageCountText.setText("同屏最大弹幕数：" + progress + "条");
					break;
				case R.id.barrage_speed:
					barrageSpeedText.setText("弹幕速度：" + progress + "0秒");
					break;
				case R.id.barrage_alpha:
					barrageAlphaText.setText("弹幕透明度：" + progress + "0%");
					break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener videoPlayerSeekListener = new SeekBar.OnSeekBarChangeListener() {
		// Wall-clock target in ms for the live branch, computed in onProgressChanged and read by
		// onStopTrackingTouch, so it holds the last position reached while dragging.
		private long second;
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// All three callbacks do nothing when videoPlayer.isActivity() is false.
			if (!videoPlayer.isActivity()) return;
			
			// In this branch progress is per mille of the duration: duration 600000 ms with
			// progress 250 seeks to 150000 ms.
			if (activity.getVideoInfo().getVideoType() != 4 || activity.getVideoInfo().getDemandType() == 17) {
				videoPlayer.seekTo((int)(videoPlayer.getDuration() * (seekBar.getProgress() / 1000.0)));
			} else if (LiveProgramsData.LiveModel.rewind == activity.getVideoInfo().getLiveProgramsData().getLiveModel()){
				if (seekBar.getProgress() == seekBar.getMax()) {
					activity.getVideoInfo().getLiveProgramsData().endReplay();
				} else {
					activity.getVideoInfo().getLiveProgramsData().setCurrentSecond(seekBar.getProgress());
					activity.getVideoInfo().getLiveProgramsData().newPositionPlay();
				}
			} else {
				// In the remaining live case, max also ends the replay; otherwise the stream url
				// is reset to the time held in second.
				if (seekBar.getProgress() == seekBar.getMax()) {
					activity.getVideoInfo().getLiveProgramsData().endReplay();
				} else {
					activity.getVideoInfo().getLiveProgramsData().setCurrentSecond(seekBar.getProgress());
					activity.getVideoInfo().getLiveProgramsData().resetUrl(new Date(second), null, true);
				}
			}

			// Clears the seek label and the seeking flag before hiding the controls, so later
			// progress updates no longer rewrite the label.
			landscape.setSeekTime(null);
			videoPlayer.setUserSeeking(false);
			landscape.hideSeekBar(true);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (!videoPlayer.isActivity()) return;

			landscape.showSeekBar(false);
			// Non-live content takes the start label from the player position; live content reuses
			// up to the first 8 characters of the displayed time.
			if (activity.getVideoInfo().getVideoType() != 4) {
				landscape.setSeekTime(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()));
			} else {
				CharSequence shownTime = videoTime.getText();
				landscape.setSeekTime(shownTime.subSequence(0, Math.min(8, shownTime.length())).toString());
			}
			videoPlayer.setUserSeeking(true);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (!videoPlayer.isActivity()) return;
			if (activity.getVideoInfo().getVideoType() != 4) {
				int duration = (int)(videoPlayer.getDuration() * (progress / 1000.0));
				// The label follows progress only while the user drags, so progress set by
				// playback updates does not overwrite it.
				if (videoPlayer.isUserSeeking()) {
					landscape.setSeekTime(QLStringUtils.generateTime(duration)); // 设置用户快进到的时间
				}
			} else if (LiveProgramsData.LiveModel.rewind == activity.getVideoInfo().getLiveProgramsData().getLiveModel()){
				// Progress is added to the program's begin second and wrapped past one day (86400
				// s): begin 82800 plus progress 7200 gives 90000, wrapped to 3600, shown as
				// 01:00:00.
				long time = progress + activity.getVideoInfo().getLiveProgramsData().getBeginSecond();
				if (time > 86400) {
					time -= 86400;
				}
				if (videoPlayer.isUserSeeking()) {
					landscape.setSeekTime(String.format("%02d", time / 3600) + ":" +
						String.format("%02d", time % 3600 / 60) + ":" + String.format("%02d", time % 60));
				}
			} else {
				// Max counts the seconds back from now, so progress at max maps to the current
				// time: with max 3600 and progress 1800, second is now minus 1800000 ms.
				second = Public.currentTimeMillis() - videoSeekBar.getMax() * 1000 + progress * 1000;
				if (videoPlayer.isUserSeeking()) {
					landscape.setSeekTime(Public.formatterTime1.format(new Date(second)));
				}
			}
		}
	};
}
