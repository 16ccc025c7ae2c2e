/*
 * Drives the full-screen overlay of a video player activity. The overlay holds a title bar with
 * clock, battery and clarity and aspect buttons, a control bar with a seek bar and episode
 * buttons, a lock button, and a sliding drawer of content panes. One Handler queues the show,
 * hide, progress and clock messages. Showing the controls arms an auto-hide three seconds later,
 * and the progress refresh repeats every 500 ms while the root view is visible. Visibility changes
 * run through hide and show animations whose end callbacks set the final state, and the lock
 * button's Boolean tag records whether the controls are locked.
 */
package com.ng.activity.player.landscape;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ng.activity.player.AnimationAdapter;
import com.ng.activity.player.DirectionSensor;
import com.ng.activity.player.ListeningModule;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.activity.player.data.LiveProgramsData;
import com.ng.activity.player.data.TVSeriesData;
import com.ng.activity.player.landscape.qlslidingdrawer.QLSlidingDrawer;
import com.ng.activity.player.landscape.qlslidingdrawer.content.More;
import com.ng.activity.player.landscape.qlslidingdrawer.content.Recommend;
import com.ng.activity.player.landscape.qlslidingdrawer.content.TVSeries;
import com.ng.data.Public;
import com.ng.data.adapter.ClarityAdapter;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.VideoMedia;

import java.util.Date;

import org.ql.utils.QLStringUtils;

import smc.ng.yuetv.a.R;

/**
 * dispatchTouchEvent and onDestroy override ListeningModule hooks; the instance is handed to the
 * activity through addListeningModule while the title bar is set up.
 */
public class MediaPlayerLandscape extends ListeningModule {

	/**
	 * Supplies the player, the shared commonality info (video type, landscape flag, series and
	 * live data) and the lock and seeking state that every handler here reads.
	 */
	private VideoPlayerActivity activity;

	// root view
	private View view;

	// background image
	private ImageView videoPosters;

	// 全屏 - 顶部栏 Start
	private View titleBar;
	private TextView title; // 当前播放的标题
	private ImageView btnClarity; // 清晰度
	private ImageView btnResolution; // 分辨率
	private TextView systemTime;
	private TextView battery;
	// 全屏 - 顶部栏 End

	// 全屏 - 控制条 Start
	private View mediaControllBar;
	private Button btnBack; // 播放上一个
	private Button btnPlayOrPause; // 播放或暂停
	private Button btnNext; // 播放下一个
	private TextView videoTime; // 显示时间
	private SeekBar videoSeekBar; // 播放进度，拖动进度
	private Button btnLock; // 是否锁定
	private TextView seekTime; // 拖动后的进度
	private TextView bufferInfo;
	// 全屏 - 控制条 End

	private TVSeries tvSeries;
	private Recommend recommend;
	private More more;
	/**
	 * Only animated in and out outside landscape mode; in landscape mode the constructor makes it
	 * invisible.
	 */
	private QLSlidingDrawer slidingDrawer;
	/**
	 * Built lazily on first show and set back to null in resetData, so the next show rebuilds it
	 * for the new clarity list.
	 */
	private PopupWindow claritySwitchWindow; // 清晰度切换窗口
	/**
	 * Its option views are found by string tags "0", "1", … that equal clarity indices in the
	 * adapter.
	 */
	private View clarityView;
	/**
	 * Built once on first show and never reset; its options carry the tags "12", "13" and "14".
	 */
	private PopupWindow resolutionSwitchWindow; // 分辨率切换窗口
	private View resolutionView;

	/**
	 * Message code for clock ticks. It must stay distinct from SHOW_ALL, HIDE_MEDIACONTROLLER and
	 * SHOW_PROGRESS because all four share one handler switch.
	 */
	private final int SYSTEM_TIME = 10;
	/**
	 * Background for a selected option in either popup. The last option in each list uses the
	 * press and default drawables instead of a color.
	 */
	private final int selectedColor = Color.argb(200, 0, 0, 0);

	/**
	 * Each hide animation sets its view INVISIBLE in onAnimationEnd, and each show animation sets
	 * it VISIBLE, so the real visibility only changes once an animation finishes.
	 */
	private Animation anim_title_hide;
	private Animation anim_title_show;
	private Animation anim_controll_hide;
	private Animation anim_controll_show;
	private Animation anim_btnlock_hide;
	private Animation anim_btnlock_show;
	private Animation anim_slidingdrawer_hide;
	private Animation anim_slidingdrawer_show;

	/**
	 * Shared by every title bar and control bar button and dispatched on view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// In landscape-only mode back closes the activity; otherwise it only returns the
				// screen to portrait.
				if (activity.getCommonalityInfo().isLandscape()) {
					activity.finish();
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			case R.id.btn_resolution:
				// The darkened background stays while the popup is open; the popup's dismiss
				// listener and the option click listener both reset it to transparent.
				btnResolution.setBackgroundColor(Color.argb(153, 0, 0, 0));
				showResolutionSwitchWindow();
				break;
			case R.id.btn_clarity:
				btnClarity.setBackgroundColor(Color.argb(153, 0, 0, 0));
				showClaritySwitchWindow();
				break;
			case R.id.btn_play_or_pause_landscape:
				activity.onPlayOrPauseButtonClick(v);
				// After toggling playback the controls are shown again and the 3 s auto-hide is
				// re-armed.
				showSeekBar(true);
				break;
			case R.id.btn_mediacontroller_back:
				activity.getCommonalityInfo().getTvSeriesData().lastOne();
				break;
			case R.id.btn_mediacontroller_next:
				activity.getCommonalityInfo().getTvSeriesData().nextOne();
				break;
			case R.id.btn_switch_screen:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case R.id.btn_screen_lock:
				// The tag was set with setTag(Boolean), so parsing its string form reads the lock
				// state. When it is true, the bars are shown and the screen unlocked; when it is
				// false, the bars are hidden and the screen locked. The tag is flipped each time.
				if (Boolean.parseBoolean(btnLock.getTag().toString())) {
					titleBar.startAnimation(anim_title_show);
					if (!activity.getCommonalityInfo().isLandscape()) {
						slidingDrawer.startAnimation(anim_slidingdrawer_show);
					}
					mediaControllBar.startAnimation(anim_controll_show);
					btnLock.setBackgroundResource(R.drawable.btn_full_screen_unlock_selector);
					btnLock.setTag(false);
					activity.lockScreen(false);
				} else {
					titleBar.startAnimation(anim_title_hide);
					if (!activity.getCommonalityInfo().isLandscape()) {
						slidingDrawer.startAnimation(anim_slidingdrawer_hide);
					}
					mediaControllBar.startAnimation(anim_controll_hide);
					btnLock.setBackgroundResource(R.drawable.btn_full_screen_locked_selector);
					btnLock.setTag(true);
					activity.lockScreen(true);
				}
				break;
			default:
				break;
			}
		}
	};

	// 视频类型 4: 直播
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		// Each callback of this listener returns early until a player exists and is prepared, so a
		// drag before that only moves the thumb.
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			if (activity.getPlayer() == null
					|| !activity.getPlayer().isPrepared()) {
				return;
			}

			// Cancels any pending auto-hide so the controls do not vanish mid-drag.
			handler.removeMessages(HIDE_MEDIACONTROLLER);
			if (seekTime != null) {
				// For live video the label copies the first eight characters of videoTime, which
				// in that mode holds "current/end". If the current part is hh:mm:ss,
				// "12:30:05/13:00:00" gives "12:30:05".
				if (activity.getCommonalityInfo().getVideoType() != 4) {
					seekTime.setText(QLStringUtils.generateTime(activity.getPlayer()
							.getCurrentPosition()));
				} else {
					CharSequence timeText = videoTime.getText();
					seekTime.setText(timeText.length() >= 8 ? timeText.subSequence(0, 8) : timeText);
				}
				seekTime.setVisibility(View.VISIBLE);
			}
			// While this flag is set, SHOW_PROGRESS skips writing progress, so the timer does not
			// fight the drag.
			activity.setUserSeeking(true);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (activity.getPlayer() == null
					|| !activity.getPlayer().isPrepared()) {
				return;
			}

			if (activity.getCommonalityInfo().getVideoType() != 4) {
				// Progress is treated as per mille of the duration. For example, a duration of
				// 600000 ms with progress 250 gives 150000 ms.
				int newposition = (int) (activity.getPlayer().getDuration() * (progress / 1000.0));
				if (seekTime != null) {
					seekTime.setText(QLStringUtils.generateTime(newposition));
				}
			} else {
				// For live video progress counts seconds. Values past one day are shifted back by
				// 86400, so 90000 becomes 3600 and is shown as "01:00:00".
				long newposition = (long) progress;
				if (newposition > 24 * 3600) {
					newposition -= 24 * 3600;
				}
				if (seekTime != null) {
					// Splits seconds into zero-padded hours, minutes and seconds; 3725 gives
					// 3725/3600 = 1, 125/60 = 2 and 3725 % 60 = 5, so the label reads "01:02:05".
					seekTime.setText(String
							.format("%02d", newposition / 3600)
							+ ":"
							+ String.format("%02d", newposition % 3600 / 60)
							+ ":"
							+ String.format("%02d", newposition % 60));
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (activity.getPlayer() == null
					|| !activity.getPlayer().isPrepared()) {
				return;
			}

			if (activity.getCommonalityInfo().getVideoType() != 4) {
				// Uses the same per mille mapping as onProgressChanged, so the seek lands where
				// the label showed.
				activity.getPlayer().seekTo(
						(int) (activity.getPlayer().getDuration() * (bar
								.getProgress() / 1000.0)));
				if (seekTime != null) {
					seekTime.setVisibility(View.GONE);
				}
			} else {
				// The chosen second is stored in the live programme data first, and only then is
				// newPositionPlay called.
				activity.getCommonalityInfo().getLiveProgramsData()
						.setCurrentSecond(bar.getProgress());
				activity.getCommonalityInfo().getLiveProgramsData()
						.newPositionPlay();
				if (seekTime != null) {
					seekTime.setVisibility(View.GONE);
				}
			}

			// Clearing the flag lets the SHOW_PROGRESS loop resume writing progress and time.
			activity.setUserSeeking(false);
		}
	};

	/**
	 * The status text gathered in sb never leaves this method; only the computed level percentage
	 * is written to the battery view.
	 */
	private BroadcastReceiver batteryLevelRcvr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			StringBuilder sb = new StringBuilder();

			int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
			int level = -1;
			// level is rawlevel*100/scale; raw 45 with scale 50 gives 90. A missing extra leaves
			// level at -1, and that value is then displayed.
			if (rawlevel >= 0 && scale > 0) {
				level = (rawlevel * 100) / scale;
			}

			sb.append("The phone");
			if (BatteryManager.BATTERY_HEALTH_OVERHEAT == health) {
				sb.append("'s battery feels very hot!");
			} else {
				switch (status) {
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					sb.append("no battery.");
					break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
					sb.append("'s battery");
					if (level <= 33) {
						sb.append(" is charging, battery level is low[" + level
								+ "]");
					} else if (level <= 84) {
						sb.append(" is charging.[" + level + "]");
					} else {
						sb.append(" will be fully charged.");
					}
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					if (level == 0) {
						sb.append(" needs charging right away.");
					} else if (level > 0 && level <= 33) {
						sb.append(" is about ready to be recharged, battery level is low["
								+ level + "]");
					} else {
						sb.append("'s battery level is[" + level + "]");
					}
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					sb.append(" is fully charged.");
					break;
				default:
					sb.append("'s battery is indescribable!");
					break;
				}
			}
			sb.append(' ');
			battery.setText(String.valueOf(level));
		}
	};

	private static final int SHOW_ALL = 1;
	private static final int HIDE_MEDIACONTROLLER = 2;
	private static final int SHOW_PROGRESS = 3;

	/**
	 * Every timed UI change passes through this handler, so removeMessages calls elsewhere decide
	 * which pending show, hide or refresh still runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ALL:
				// Ignored while the lock button is GONE, which is the state goneSeekBar leaves.
				// When locked, only the lock button fades in; when unlocked, the bars, the drawer
				// (outside landscape mode) and the lock button all animate in.
				if (View.GONE != btnLock.getVisibility()) {
					if (Boolean.parseBoolean(btnLock.getTag().toString())) {
						btnLock.startAnimation(anim_btnlock_show);
					} else {
						if (!activity.getCommonalityInfo().isLandscape()) {
							slidingDrawer.startAnimation(anim_slidingdrawer_show);
						}
						titleBar.startAnimation(anim_title_show);
						mediaControllBar.startAnimation(anim_controll_show);
						btnLock.startAnimation(anim_btnlock_show);
					}
				}
				break;
			case HIDE_MEDIACONTROLLER:
				// Hides only if the controls are showing, the player is playing, the drawer is
				// closed and neither popup is open. Paused playback or an open menu therefore
				// keeps the controls on screen.
				if (btnLock.getVisibility() == View.VISIBLE
						&& activity.getPlayer() != null
						&& activity.getPlayer().isPlaying()
						&& !slidingDrawer.isOpened()
						&& (claritySwitchWindow == null || !claritySwitchWindow
								.isShowing())
						&& (resolutionSwitchWindow == null || !resolutionSwitchWindow
								.isShowing())) {
					if (Boolean.parseBoolean(btnLock.getTag().toString())) {
						btnLock.startAnimation(anim_btnlock_hide);
					} else {
						if (!activity.getCommonalityInfo().isLandscape()) {
							slidingDrawer.startAnimation(anim_slidingdrawer_hide);
						}
						titleBar.startAnimation(anim_title_hide);
						mediaControllBar.startAnimation(anim_controll_hide);
						btnLock.startAnimation(anim_btnlock_hide);
					}
				}
				break;
			case SHOW_PROGRESS:
				if (activity.getPlayer() != null) {
					// Skipped while the user drags, while the seek bar is disabled (live video
					// outside replay) or before the player is prepared.
					if (!activity.isUserSeeking() && videoSeekBar.isEnabled()
							&& activity.getPlayer() != null
							&& activity.getPlayer().isPrepared()) {
						if (activity.getCommonalityInfo().getVideoType() != 4) {
							// The *1.0 forces floating division before scaling to per mille; 30000
							// ms of 120000 ms gives 250. Integer division would give 0 here.
							videoSeekBar
									.setProgress((int) (activity.getPlayer()
											.getCurrentPosition() * 1.0
											/ activity.getPlayer().getDuration()
											* 1000));
							videoTime
									.setText(QLStringUtils.generateTime(activity.getPlayer()
											.getCurrentPosition())
											+ "/"
											+ QLStringUtils.generateTime(activity.getPlayer()
													.getDuration()));
						} else {
							LiveProgramsData liveProgramsData = activity
									.getCommonalityInfo().getLiveProgramsData();
							videoSeekBar.setProgress(liveProgramsData
									.getCurrentSecond());
							videoTime.setText(liveProgramsData.getCurrentTime()
									+ "/" + liveProgramsData.getReplayEnd());
						}
					}

					// Reschedules itself only while the root view is visible and the activity is
					// not finishing. Once stopped, the loop restarts only when showSeekBar sends
					// SHOW_PROGRESS.
					if (view.getVisibility() == View.VISIBLE
							&& !activity.isFinishing()) {
						sendEmptyMessageDelayed(SHOW_PROGRESS, 500);
					}
				}
				break;
			case SYSTEM_TIME:
				// The tick is first sent in initTitleBarViews, repeats every 800 ms and is removed
				// in onDestroy.
				systemTime.setText(Public.formatterTime.format(new Date(System
						.currentTimeMillis())));
				sendEmptyMessageDelayed(SYSTEM_TIME, 800);
				break;
			}
		}
	};

	/**
	 * Option tags are clarity indices as strings. Only an index different from the current
	 * selection updates the adapter and reloads the stream from that resource's "url". This
	 * handler changes no option backgrounds itself; the adapter listener registered in
	 * initTitleBarViews sets those.
	 */
	private View.OnClickListener clarityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			claritySwitchWindow.dismiss();
			btnClarity.setBackgroundColor(Color.TRANSPARENT);
			ClarityAdapter clarityAdapter = activity.getCommonalityInfo()
					.getClarityAdapter();
			if (!String.valueOf(clarityAdapter.getSelectPosition()).equals(
					v.getTag())) {
				clarityAdapter.setSelectPosition(Integer.parseInt(v.getTag()
						.toString()));
				activity.resetData((String) clarityAdapter.getResourcesAt(
						clarityAdapter.getSelectPosition()).get("url"));
			}
		}
	};

	/**
	 * Compares the tapped tag with selectedResolution. Tag 14 is the last option, so it gets the
	 * press drawable rather than selectedColor; the previous option is reset the same way.
	 * selectedResolution itself is not changed here, only through updateResolution.
	 */
	private View.OnClickListener resolutionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			resolutionSwitchWindow.dismiss();
			btnResolution.setBackgroundColor(Color.TRANSPARENT);
			if (!String.valueOf(selectedResolution).equals(v.getTag())) {
				if (14 == Integer.parseInt(v.getTag()
						.toString())) {
					resolutionView
							.findViewWithTag(v.getTag())
							.setBackgroundResource(
									R.drawable.btn_clarity_or_resolution_option_shape_press);
				} else {
					resolutionView.findViewWithTag(v.getTag())
							.setBackgroundColor(selectedColor);
				}
				if (14 == selectedResolution) {
					resolutionView
							.findViewWithTag(String.valueOf(selectedResolution))
							.setBackgroundResource(
									R.drawable.btn_clarity_or_resolution_option_shape_default);
				} else {
					resolutionView
							.findViewWithTag(String.valueOf(selectedResolution))
							.setBackgroundColor(
									view.getContext()
											.getResources()
											.getColor(R.color.transparent_black));
				}

				activity.setLayout(Integer.parseInt(v.getTag().toString()));
			}
		}
	};

	/**
	 * Restarts the progress loop at once and sends SHOW_ALL only if the control bar is not already
	 * visible, so the show animation does not replay. With isAutoHide set, the controls hide 3000
	 * ms later if the HIDE conditions then hold.
	 */
	public void showSeekBar(boolean isAutoHide) {
		handler.removeMessages(HIDE_MEDIACONTROLLER);
		handler.removeMessages(SHOW_PROGRESS);
		handler.sendEmptyMessage(SHOW_PROGRESS);
		if (mediaControllBar.getVisibility() != View.VISIBLE) {
			handler.sendEmptyMessage(SHOW_ALL);
		}
		if (isAutoHide) {
			handler.sendEmptyMessageDelayed(HIDE_MEDIACONTROLLER, 3000);
		}
	}

	/**
	 * With true, the 3 s hide timer is restarted; with false, the controls are hidden immediately,
	 * but only if the bar is visible.
	 */
	public void hideSeekBar(boolean isAutoHide) {
		handler.removeMessages(HIDE_MEDIACONTROLLER);
		if (isAutoHide) {
			handler.sendEmptyMessageDelayed(HIDE_MEDIACONTROLLER, 3000);
		} else {
			if (mediaControllBar.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessage(HIDE_MEDIACONTROLLER);
			}
		}
	}

	/**
	 * Views are looked up before the animations are loaded, and both happen before any queued
	 * handler message can run on the looper. In landscape-only mode the clarity button, drawer and
	 * screen-switch button are made invisible. The saved "playerLayout" preference, default 14, is
	 * then applied through updateResolution.
	 */
	public MediaPlayerLandscape(VideoPlayerActivity activity, View rootView) {
		view = rootView;
		this.activity = activity;

		videoPosters = (ImageView) rootView.findViewById(R.id.video_posters);
		seekTime = (TextView) rootView.findViewById(R.id.seek_time);
		bufferInfo = (TextView) rootView.findViewById(R.id.buffer_info_landscape);

		initTitleBarViews();
		initMediaControllBarViews();
		initSlidingDrawer();

		initAnimation();
		
		if (activity.getCommonalityInfo().isLandscape()) {
			btnClarity.setVisibility(View.INVISIBLE);
			slidingDrawer.setVisibility(View.INVISIBLE); 
			mediaControllBar.findViewById(R.id.btn_switch_screen).setVisibility(View.INVISIBLE);
			updateResolution(Public.getSp(activity).getInt("playerLayout", 14));
		}
	}

	/**
	 * Removing everything makes SHOW_ALL a no-op. Restoring only happens if the lock button is
	 * GONE, and it resets the views to INVISIBLE rather than VISIBLE, so a later SHOW_ALL animates
	 * them in.
	 */
	public void goneSeekBar(boolean isGone) {
		if (isGone) {
			slidingDrawer.setVisibility(View.GONE);
			titleBar.setVisibility(View.GONE);
			mediaControllBar.setVisibility(View.GONE);
			btnLock.setVisibility(View.GONE);
		} else if (View.GONE == btnLock.getVisibility()) {
			slidingDrawer.setVisibility(View.INVISIBLE);
			titleBar.setVisibility(View.INVISIBLE);
			mediaControllBar.setVisibility(View.INVISIBLE);
			btnLock.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Besides wiring views, this starts the clock message and registers the battery receiver. If
	 * registration throws, the exception is printed and addListeningModule is skipped as well,
	 * because both calls share one try block.
	 */
	private void initTitleBarViews() {
		titleBar = view.findViewById(R.id.full_screen_titlebar);
		titleBar.findViewById(R.id.btn_back).setOnClickListener(onClickListener);
		title = (TextView) titleBar.findViewById(R.id.tv_title);
		btnClarity = (ImageView) view.findViewById(R.id.btn_clarity);
		btnClarity.setOnClickListener(onClickListener);
		// The adapter calls back with two indices. The option tagged with reply gets the selected
		// look and the option tagged with status is reset, and the title bar icon follows the
		// clarity name at reply.
		activity.getCommonalityInfo().getClarityAdapter()
				.addListener(new Listener<Integer, Integer>() {
					@Override
					public void onCallBack(Integer status, Integer reply) {
						ClarityAdapter clarityAdapter = activity
								.getCommonalityInfo().getClarityAdapter();
						String clarityName = (String) clarityAdapter
								.getResourcesAt(reply).get("name");

						// A name matching none of the three literals leaves the icon as it was.
						if ("标清".equals(clarityName)) {
							btnClarity
									.setImageResource(R.drawable.btn_mediacontroller_clarity_standard_selector);
						} else if ("高清".equals(clarityName)) {
							btnClarity
									.setImageResource(R.drawable.btn_mediacontroller_clarity_high_selector);
						} else if ("超清".equals(clarityName)) {
							btnClarity
									.setImageResource(R.drawable.btn_mediacontroller_clarity_super_selector);
						}

						// The popup's options only exist after the popup has been shown once.
						if (clarityView != null) {
							// The last option uses the press and default drawables; the others use
							// selectedColor and transparent black.
							if (clarityAdapter.resourcesSize() - 1 == Integer
									.parseInt(reply.toString())) {
								clarityView
										.findViewWithTag(reply.toString())
										.setBackgroundResource(
												R.drawable.btn_clarity_or_resolution_option_shape_press);
							} else {
								clarityView.findViewWithTag(reply.toString())
										.setBackgroundColor(selectedColor);
							}
							if (clarityAdapter.resourcesSize() - 1 == clarityAdapter
									.getSelectPosition()) {
								clarityView
										.findViewWithTag(status.toString())
										.setBackgroundResource(
												R.drawable.btn_clarity_or_resolution_option_shape_default);
							} else {
								clarityView.findViewWithTag(status.toString())
										.setBackgroundColor(
												view.getContext()
														.getResources()
														.getColor(
																R.color.transparent_black));
							}
						}
					}
				});
		btnResolution = (ImageView) view.findViewById(R.id.btn_resolution);
		btnResolution.setOnClickListener(onClickListener);
		systemTime = (TextView) titleBar.findViewById(R.id.system_time);
		handler.sendEmptyMessage(SYSTEM_TIME);
		battery = (TextView) titleBar.findViewById(R.id.battery);
		IntentFilter batteryLevelFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		try {
			activity.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
			activity.addListeningModule(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initMediaControllBarViews() {
		mediaControllBar = view.findViewById(R.id.full_screen_mediacontrollbar);
		videoSeekBar = (SeekBar) mediaControllBar.findViewById(
				io.vov.vitamio.R.id.mediacontroller_seekbar);

		// Live video starts with seeking disabled and a range of 7200, which is two hours when
		// progress counts seconds; replay(true) later enables it.
		if (4 == activity.getCommonalityInfo().getVideoType()) {
			videoSeekBar.setEnabled(false);
			videoSeekBar.setMax(7200);
		}
		videoSeekBar.setOnSeekBarChangeListener(mSeekListener);
		videoTime = (TextView) mediaControllBar.findViewById(R.id.media_time);
		btnBack = (Button) mediaControllBar.findViewById(R.id.btn_mediacontroller_back);
		btnBack.setOnClickListener(onClickListener);
		btnPlayOrPause = (Button) mediaControllBar
				.findViewById(R.id.btn_play_or_pause_landscape);
		btnPlayOrPause.setOnClickListener(onClickListener);
		btnNext = (Button) mediaControllBar.findViewById(R.id.btn_mediacontroller_next);
		btnNext.setOnClickListener(onClickListener);
		mediaControllBar.findViewById(R.id.btn_switch_screen)
				.setOnClickListener(onClickListener);
		btnLock = (Button) view.findViewById(R.id.btn_screen_lock);
		// The tag must exist before the first click or SHOW_ALL, since both parse it; it starts
		// unlocked.
		btnLock.setTag(false);
		btnLock.setOnClickListener(onClickListener);
		// When the activity reports a lock-direction change, the controls are shown with
		// auto-hide.
		activity.setLockScreenListener(new DirectionSensor.LockDirectionChangeListener() {
			@Override
			public void lockScreen() {
				showSeekBar(true);
			}
		});
		// 视频类型 12: 电视剧
		if (12 == activity.getCommonalityInfo().getVideoType()) {
			activity.getCommonalityInfo().getTvSeriesData()
					.addListener(new Listener<Integer, Integer>() {
						@Override
						public void onCallBack(Integer status, Integer reply) {
							// A status below 2 disables both episode buttons. Otherwise the
							// album's update-status string decides which single button is enabled.
							if (status < 2) {
								btnBack.setEnabled(false);
								btnNext.setEnabled(false);
							} else {
								if ("连载".equals(activity.getCommonalityInfo()
										.getAlbumInfo().getUpdateStatus())) {
									btnBack.setEnabled(true);
									btnNext.setEnabled(false);
								} else {
									btnBack.setEnabled(false);
									btnNext.setEnabled(true);
								}
							}
						}
					});
			// Lets the series data set both button states directly, overriding the listener above.
			activity.getCommonalityInfo().getTvSeriesData()
					.setBtnUpdateListener(new TVSeriesData.BtnUpdateListener() {
						@Override
						public void btnUpdate(boolean previous, boolean next) {
							btnBack.setEnabled(previous);
							btnNext.setEnabled(next);
						}
					});
		}
	}

	/**
	 * Opening the drawer hides the bars and lock button, and closing it shows them again and
	 * re-arms the auto-hide. The series tab is added only for type 12, followed by the recommend
	 * and more tabs with dividers between them. The newline in each label puts one character per
	 * line.
	 */
	private void initSlidingDrawer() {
		slidingDrawer = (QLSlidingDrawer) view.findViewById(R.id.slidingDrawer);
		// The open width is half of Public.screenHeight for this context.
		slidingDrawer.setOpenWidth(Public.screenHeight(view.getContext()) / 2);
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				titleBar.startAnimation(anim_title_hide);
				mediaControllBar.startAnimation(anim_controll_hide);
				btnLock.startAnimation(anim_btnlock_hide);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				titleBar.startAnimation(anim_title_show);
				mediaControllBar.startAnimation(anim_controll_show);
				btnLock.startAnimation(anim_btnlock_show);

				hideSeekBar(true);
			}
		}); 
		if (12 == activity.getCommonalityInfo().getVideoType()) {
			tvSeries = new TVSeries(activity);
			slidingDrawer.add("全\n剧", tvSeries.getContentView());
			slidingDrawer.addDivider();
		}
		recommend = new Recommend(activity);
		slidingDrawer.add("推\n荐", recommend.getContentView());
		slidingDrawer.addDivider();
		more = new More(activity);
		slidingDrawer.add("更\n多", more.getContentView());
	}

	private void initAnimation() {
		anim_title_hide = AnimationUtils.loadAnimation(activity, R.anim.media_control_translate_top_out);
		anim_title_hide.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {  
				// Disabling the title buttons as the bar slides out keeps them from being tapped
				// while hidden; the show animation re-enables them when it ends.
				btnClarity.setEnabled(false);
				btnResolution.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				titleBar.setVisibility(View.INVISIBLE);
			}
		});
		anim_title_show = AnimationUtils.loadAnimation(activity, R.anim.media_control_translate_top_in);
		anim_title_show.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				titleBar.setVisibility(View.VISIBLE);

				btnClarity.setEnabled(true);
				btnResolution.setEnabled(true);
			}
		});

		anim_controll_hide = AnimationUtils.loadAnimation(activity, R.anim.media_control_translate_out);
		anim_controll_hide.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mediaControllBar.setVisibility(View.INVISIBLE);
			}
		});
		anim_controll_show = AnimationUtils.loadAnimation(activity, R.anim.media_control_translate_in);
		anim_controll_show.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mediaControllBar.setVisibility(View.VISIBLE);
			}
		});

		anim_slidingdrawer_hide = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
		// Both drawer animations are forced to 300 ms, whatever duration the animation resources
		// declare.
		anim_slidingdrawer_hide.setDuration(300);
		anim_slidingdrawer_hide
				.setAnimationListener(new AnimationAdapter() {
					@Override
					public void onAnimationStart(Animation animation) {
						// The drawer stays disabled until anim_slidingdrawer_show ends.
						slidingDrawer.setEnabled(false);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						slidingDrawer.setVisibility(View.INVISIBLE);
					}
				});
		anim_slidingdrawer_show = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
		anim_slidingdrawer_show.setDuration(300);
		anim_slidingdrawer_show
				.setAnimationListener(new AnimationAdapter() {
					@Override
					public void onAnimationEnd(Animation animation) {
						slidingDrawer.setEnabled(true); 
						slidingDrawer.setVisibility(View.VISIBLE);
					}
				});

		anim_btnlock_hide = AnimationUtils.loadAnimation(activity, R.anim.media_control_alpha_out);
		anim_btnlock_hide.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationStart(Animation animation) {
				btnLock.setEnabled(false);
				// Stops the progress loop as the controls fade out; showSeekBar restarts it.
				handler.removeMessages(SHOW_PROGRESS);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The button is re-enabled after fading out so a tap can bring the controls back.
				btnLock.setEnabled(true);
				btnLock.setVisibility(View.INVISIBLE);
			}
		});
		anim_btnlock_show = AnimationUtils.loadAnimation(activity, R.anim.media_control_alpha_in);
		anim_btnlock_show.setAnimationListener(new AnimationAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				btnLock.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Sets the title and the initial time label by video type. Types 1, 12 and 14 read the first
	 * media's duration as a seconds string, so "95" becomes 95000 ms for generateTime. An empty or
	 * null media list shows "00:00/00:00", and other types leave both labels untouched.
	 */
	public void resetData() {
		switch (activity.getCommonalityInfo().getVideoType()) {
		case 1:
		case 12:
		case 14:
			title.setText(activity.getCommonalityInfo().getVideoInfo()
					.getName());
			if (activity.getCommonalityInfo().getVideoInfo().getVideoMedias() == null
					|| activity.getCommonalityInfo().getVideoInfo()
							.getVideoMedias().isEmpty()) {
				videoTime.setText("00:00/00:00");
			} else {
				videoTime.setText("00:00/"
						+ QLStringUtils.generateTime(Integer
								.parseInt(((VideoMedia) activity.getCommonalityInfo()
										.getVideoInfo().getVideoMedias().get(0))
										.getDuration()) * 1000));
			}
			break;
		case 4:
			title.setText(activity.getCommonalityInfo().getChannelInfo()
					.getChannelName());
			break;
		case 7:
			videoTime.setText("00:00/"
					+ QLStringUtils.generateTime(activity.getCommonalityInfo()
							.getOriginalVideo().getVideoTime()));
			title.setText(activity.getCommonalityInfo().getOriginalVideo().getVideoName());
			break;
		default:
			break;
		}

		if (videoSeekBar.getProgress() != 0) {
			videoSeekBar.setProgress(0);
		}

		// Dropping the popup forces showClaritySwitchWindow to rebuild it from the clarity list of
		// the new video.
		claritySwitchWindow = null;
		recommend.updateInfo();
		more.updateInfo();
	}

	/**
	 * true enters live replay: seeking is enabled, the time shows the live data's current/end and
	 * the clarity button is hidden. false clears progress and time, disables seeking and shows the
	 * clarity button again.
	 */
	public void replay(boolean isReplay) {
		if (isReplay) {
			videoSeekBar.setEnabled(true);
			LiveProgramsData liveProgramsData = activity.getCommonalityInfo()
					.getLiveProgramsData();
			videoTime.setText(liveProgramsData.getCurrentTime() + "/"
					+ liveProgramsData.getReplayEnd());
			btnClarity.setVisibility(View.INVISIBLE);
		} else {
			videoSeekBar.setProgress(0);
			videoSeekBar.setEnabled(false);
			videoTime.setText("");
			btnClarity.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示清晰度切换视窗
	 */
	private void showClaritySwitchWindow() {
		// Built only once per video. With no adapter or an empty one, nothing is shown. Layout
		// children beyond the resource count are set GONE. The window height is the button height
		// times the resource count, so three resources and a 40 px button give 120 px.
		if (claritySwitchWindow == null) {
			ClarityAdapter clarityAdapter = activity.getCommonalityInfo()
					.getClarityAdapter();
			if (clarityAdapter == null || clarityAdapter.isEmpty())
				return;

			clarityView = View.inflate(view.getContext(),
					R.layout.mediacontroller_popupwindow, null);
			ImageView img;
			for (int i = 0; i < ((LinearLayout) clarityView).getChildCount(); i++) {
				img = (ImageView) clarityView.findViewWithTag(String.valueOf(i));
				if (i < clarityAdapter.resourcesSize()) {
					img.setOnClickListener(clarityClickListener);
					String clarityName = (String) clarityAdapter
							.getResourcesAt(i).get("name");

					if ("标清".equals(clarityName)) {
						img.setImageResource(R.drawable.btn_mediacontroller_clarity_option_standard_selector);
					} else if ("高清".equals(clarityName)) {
						img.setImageResource(R.drawable.btn_mediacontroller_clarity_option_high_selector);
					} else if ("超清".equals(clarityName)) {
						img.setImageResource(R.drawable.btn_mediacontroller_clarity_option_super_selector);
					}
				} else {
					img.setVisibility(View.GONE);
				}
			}

			// The last visible option gets the default drawable first, so that the selected
			// option, possibly that same one, is styled afterwards.
			clarityView
					.findViewWithTag(String.valueOf(clarityAdapter
							.resourcesSize() - 1))
					.setBackgroundResource(
							R.drawable.btn_clarity_or_resolution_option_shape_default);

			if (clarityAdapter.resourcesSize() - 1 == clarityAdapter
					.getSelectPosition()) {
				clarityView
						.findViewWithTag(
								String.valueOf(clarityAdapter
										.getSelectPosition()))
						.setBackgroundResource(
								R.drawable.btn_clarity_or_resolution_option_shape_press);
			} else {
				clarityView.findViewWithTag(
						String.valueOf(clarityAdapter.getSelectPosition()))
						.setBackgroundColor(selectedColor);
			}
			claritySwitchWindow = new PopupWindow(clarityView,
					btnClarity.getWidth(), btnClarity.getHeight()
							* clarityAdapter.resourcesSize());
			claritySwitchWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							btnClarity.setBackgroundColor(Color.TRANSPARENT);
							hideSeekBar(true);
						}
					});
		}
		// Outside touches are not handled by the popup; dispatchTouchEvent dismisses it when a
		// touch falls outside its view.
		claritySwitchWindow.setOutsideTouchable(false);
		claritySwitchWindow.update();
		int loc[] = new int[2];
		btnClarity.getLocationOnScreen(loc);
		// Gravity 0 means no gravity flags, so the popup is placed at the absolute screen position
		// directly below the button.
		claritySwitchWindow.showAtLocation(clarityView, 0, loc[0], loc[1]
				+ btnClarity.getHeight());
	}

	/**
	 * 显示分辨率切换视窗
	 */
	private void showResolutionSwitchWindow() {
		// The three options get their resolution tags in code, and the window is sized to three
		// button heights. The option matching selectedResolution is styled when the window is
		// built.
		if (resolutionSwitchWindow == null) {
			// 12: 4:3, 13: 16:9, 14: 全屏
			resolutionView = View.inflate(view.getContext(),
					R.layout.mediacontroller_popupwindow, null);
			resolutionView.findViewById(R.id.btn_first).setOnClickListener(
					resolutionClickListener);
			resolutionView.findViewById(R.id.btn_first).setTag(
					String.valueOf(12));
			resolutionView.findViewById(R.id.btn_second).setOnClickListener(
					resolutionClickListener);
			resolutionView.findViewById(R.id.btn_second).setTag(
					String.valueOf(13));
			resolutionView.findViewById(R.id.btn_third).setOnClickListener(
					resolutionClickListener);
			resolutionView.findViewById(R.id.btn_third).setTag(
					String.valueOf(14));
			if (14 == selectedResolution) {
				resolutionView
						.findViewWithTag(String.valueOf(selectedResolution))
						.setBackgroundResource(
								R.drawable.btn_clarity_or_resolution_option_shape_press);
			} else {
				resolutionView
						.findViewWithTag(String.valueOf(selectedResolution))
						.setBackgroundColor(selectedColor);
			}
			resolutionSwitchWindow = new PopupWindow(resolutionView,
					btnResolution.getWidth(), btnResolution.getHeight() * 3);
			resolutionSwitchWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							btnResolution.setBackgroundColor(Color.TRANSPARENT);
							hideSeekBar(true);
						}
					});
		}
		resolutionSwitchWindow.setOutsideTouchable(false);
		resolutionSwitchWindow.update();
		int loc[] = new int[2];
		btnResolution.getLocationOnScreen(loc);
		resolutionSwitchWindow.showAtLocation(resolutionView, 0, loc[0], loc[1]
				+ btnResolution.getHeight());
	}

	/**
	 * Stores the value and swaps the button icon; any value other than 12, 13 or 14 keeps the
	 * previous icon.
	 */
	public void updateResolution(int selectedResolution) {
		this.selectedResolution = selectedResolution;
		switch (this.selectedResolution) {
		case 12:
			btnResolution
					.setImageResource(R.drawable.btn_mediacontroller_resolution_4_3_selector);
			break;
		case 13:
			btnResolution
					.setImageResource(R.drawable.btn_mediacontroller_resolution_16_9_selector);
			break;
		case 14:
			btnResolution
					.setImageResource(R.drawable.btn_mediacontroller_resolution_full_selector);
			break;
		}
	}

	public View getView() {
		return view;
	}

	/**
	 * A null bitmap hides the poster view completely instead of showing an empty image.
	 */
	public void showVideoPosters(Bitmap bitmap) {
		if (bitmap != null) {
			if (videoPosters.getVisibility() != View.VISIBLE) {
				videoPosters.setVisibility(View.VISIBLE);
			}
			videoPosters.setImageBitmap(bitmap);
		} else {
			videoPosters.setVisibility(View.GONE);
		}
	}

	/**
	 * Null or empty text hides the label but is still written to it.
	 */
	public void setTextBufferInfo(String info) {
		if (TextUtils.isEmpty(info)) {
			bufferInfo.setVisibility(View.INVISIBLE);
		} else {
			bufferInfo.setVisibility(View.VISIBLE);
		}
		bufferInfo.setText(info);
	}

	/**
	 * The lock button's visibility stands for the whole overlay, because it is the one control
	 * still shown while locked.
	 */
	public boolean isShowSeekBar() {
		return btnLock.getVisibility() == View.VISIBLE;
	}

	/**
	 * Advances only when the next button is enabled, so the episode button rules also govern
	 * automatic advance.
	 */
	public void autoNextEpisode() {
		if (btnNext.isEnabled()) {
			activity.getCommonalityInfo().getTvSeriesData().nextOne();
		}
	}

	/**
	 * One of 12, 13 or 14 once updateResolution has run; it stays 0 until then.
	 */
	private int selectedResolution;

	/**
	 * On a press, an open drawer or popup is closed first, in the order drawer, clarity popup,
	 * resolution popup, when the touch falls outside its hit rectangle. In that case false is
	 * returned without calling super, so the tap only closes it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int[] location = new int[2];
			Rect frame = new Rect();
			slidingDrawer.getLocationOnScreen(location);
			slidingDrawer.getHitRect(frame);
			if (slidingDrawer.isOpened() && !frame.contains(x, y)) {
				slidingDrawer.close();
				return false;
			}
			if (claritySwitchWindow != null && claritySwitchWindow.isShowing()
					&& clarityView != null) {
				clarityView.getLocationOnScreen(location);
				clarityView.getHitRect(frame);
				if (!frame.contains(x, y)) {
					claritySwitchWindow.dismiss();
					return false;
				}
			}
			if (resolutionSwitchWindow != null
					&& resolutionSwitchWindow.isShowing()
					&& resolutionView != null) {
				resolutionView.getLocationOnScreen(location);
				resolutionView.getHitRect(frame);
				if (!frame.contains(x, y)) {
					resolutionSwitchWindow.dismiss();
					return false;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Unregisters the battery receiver and removes pending clock and hide messages.
	 */
	@Override
	public void onDestroy() {
		if (batteryLevelRcvr != null) {
			activity.unregisterReceiver(batteryLevelRcvr);
		}
		if (null != handler) {
			handler.removeMessages(SYSTEM_TIME);
			handler.removeMessages(HIDE_MEDIACONTROLLER);
		}
	}

	/**
	 * Closes the drawer or one open popup and returns false. If none is open, it unlocks the
	 * screen when locked and returns true.
	 */
	public boolean onKeyDown() {
		if (slidingDrawer.isOpened()) {
			slidingDrawer.close();
		} else if (claritySwitchWindow != null && claritySwitchWindow.isShowing()
				&& clarityView != null) {
			claritySwitchWindow.dismiss();
		} else if (resolutionSwitchWindow != null && resolutionSwitchWindow.isShowing()
				&& resolutionView != null) {
			resolutionSwitchWindow.dismiss();
		} else {
			if (Boolean.parseBoolean(btnLock.getTag().toString())) {
				btnLock.setBackgroundResource(R.drawable.btn_full_screen_unlock_selector);
				btnLock.setTag(false);
				activity.lockScreen(false);
			}
			return true;
		}
		return false;
	}

	public int getSelectedResolution() {
		return selectedResolution;
	}

	/**
	 * Null or empty text hides the label; otherwise the label is made visible and the text
	 * written.
	 */
	public void setSeekTime(String time) {
		if (TextUtils.isEmpty(time)) {
			seekTime.setVisibility(View.GONE);
		} else if (View.GONE == seekTime.getVisibility()) {
			seekTime.setVisibility(View.VISIBLE);
		}
		seekTime.setText(time);
	}
}
