/*
 * Runs one video player screen. It fetches a title's details from the server, picks a stream URL,
 * may play an advert first, and drives an IMediaPlayer on a SurfaceView with a portrait control
 * panel and a landscape control panel. Loading starts in loadData or a resetData overload, which
 * sends a detail request; its callback fills the shared CommonalityInfo with the URL, the clarity
 * list and the poster. startPlay then checks play permission, chooses between advert and content,
 * and prepares the player asynchronously. The player listeners carry playback on: onPrepared
 * restores the saved position and applies the layout, onCompletion moves from advert to content or
 * ends, and onError retries. Surface gestures change brightness, volume or seek position, and the
 * lifecycle callbacks pause, save progress and volume, and release the player.
 */
package com.ng.activity.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ng.AndroidFactory;
import com.ng.activity.player.AdsController.ADS_VIDEO_STATE;
import com.ng.activity.player.AdsController.ADS_VIDEO_TYPE;
import com.ng.activity.player.data.CommonalityInfo;
import com.ng.activity.player.landscape.MediaPlayerLandscape;
import com.ng.activity.player.portrait.MediaPlayerPortrait;
import com.ng.data.Public;
import com.ng.data.adapter.ClarityAdapter;
import com.ng.data.manager.AccountManager;
import com.ng.helpers.PrefsHelper;
import com.ng.superuser.Superuser;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.VideoPlayLogController;
import com.jalnefen.pms.core.pojo.AlbumInfo;
import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.OriginalVideo;
import com.jalnefen.pms.core.pojo.SectionInfo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.core.pojo.VideoInfo;
import com.jalnefen.pms.core.pojo.VideoMedia;
import com.jalnefen.pms.core.pojo.VideoPicture;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ql.utils.QLStringUtils;
import org.ql.utils.QLToastUtils;
import org.ql.utils.db.MapSQLiteHelper;
import org.ql.utils.debug.QLLog;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.utils.network.QLNetworkTool;

import smc.ng.network.SMCHttpGet;
import smc.ng.yuetv.a.R;

/**
 * Most methods assume onCreate passed the Vitamio library check. When that check fails, no field
 * is created, and onPause, onResume and onDestroy each guard against the resulting null fields.
 */
@SuppressLint("HandlerLeak")
public class VideoPlayerActivity extends Activity{
		
	private QLAsyncImage asyncImage;
	private SurfaceView surfaceView;
	private AudioManager mAudioManager;
	private View foreground;
	private ImageView mOperationBg;
	private ImageView mOperationPercent;
	private View mVolumeBrightnessLayout;
	private GestureDetector mGestureDetector;
	/**
	 * Replaced by createMediaPlayer, which releases any previous instance first, and released in
	 * onDestroy.
	 */
	private IMediaPlayer player;
	
	/**
	 * Frame grabbed in onPause. The surface callback draws it once onto the new surface and then
	 * clears it.
	 */
	private Bitmap currentFrame;
	/** 最大声音 */
	private int mMaxVolume;
	/** 当前声音 */
	private int mVolume;
	/** 当前亮度 */
	private float mBrightness;
	/**
	 * Registered in startPlay on the first play outside landscape-only mode, and unregistered in
	 * onDestroy.
	 */
	private DirectionSensor directionSensor;
	private PrefsHelper prefsHelper;
	private MediaPlayerLandscape mediaPlayerLandscape;
	private MediaPlayerPortrait mediaPlayerPortrait;
	private CommonalityInfo commonalityInfo;
	private View adsLayout;
	private AdsController adsController;
	/**
	 * Set true by the surface callback. loadVideoPosters and the LOAD_VIDEO_POSTERS message wait
	 * until it is true.
	 */
	private boolean surfaceCreated;
	/**
	 * Whether resetData(int) found the player playing. videoInfoCallBack starts playback only when
	 * this is true.
	 */
	private boolean autoPlay;
	private QLHttpUtil httpUtil;
	/**
	 * Records a pause made with the button, so that onResume does not restart the player.
	 */
	private boolean userPause;
	/**
	 * Each module receives every touch event through dispatchTouchEvent and an onDestroy call.
	 */
	private List<ListeningModule> listeningModules;
	private GameDownload gameDownload;
	private boolean userSeeking;
	/**
	 * True once a horizontal seek drag has captured its start position and computed a target. On
	 * ACTION_UP the touch listener applies the seek and clears it.
	 */
	private boolean touchUp;
	/**
	 * Seek target in seconds, computed by onScroll and applied on ACTION_UP.
	 */
	private long movedSeconds;
	/**
	 * Set by resetData(int, int, int). Once set, isFree no longer looks up the section fee flag.
	 */
	private boolean resetRecommend;
	
	/**
	 * These are handler message codes. VIDEO_ADS_TIMEOUT serves both as a message code and as its
	 * own delay, so the foreground cover waits 2000 ms for adverts.
	 */
	private final int LOAD_VIDEO_POSTERS = 18;
	private final int DELAY_HIDE_OPERATION = 17;
	private final int VIDEO_ADS_TIMEOUT = 2000;
	
	/**
	 * The portrait layout. Unlike the landscape values 12 to 14, it is never saved as
	 * playerLayout.
	 */
	private static final int MINI_LAYOUT_DEFAULT = 1;
	public static final int MSG_SHOW = 1;
	public static final int MSG_HIDE = 2;
	public static final int MSG_SHOW_PROGRESS = 3;
	public static final int LAYOUT_SCALEHEIGHT = 12;
	public static final int LAYOUT_SCALEWIDTH = 13;
	public static final int LAYOUT_FULL_SCREEN = 14;
	/**
	 * Also used by onPrepared as the minimum distance in ms from the end for a saved position to
	 * be restored.
	 */
	public static final int DEFAULT_SHOWLENG = 3000;
	public static final int PLAY_MODE_HORIZONTAL_LIVE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything below runs only when the library check passes.
		if (LibsChecker.checkVitamioLibs(this)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.activity_vitamio_player);
				
			asyncImage = new QLAsyncImage(this);
			directionSensor = new DirectionSensor(this);
			commonalityInfo = new CommonalityInfo(this);
			listeningModules = new ArrayList<ListeningModule>();
			
			// The gesture listener must exist before initView, because the touch listener
			// installed there resets its adjust field.
			mediaGestureListener = new MediaGestureListener();
			mGestureDetector = new GestureDetector(this, mediaGestureListener);
			initView();
			
			// Preferences are kept per user, with uid -1 when nobody is logged in.
			UserInfo userInfo = AccountManager.getInstance().getUserInfo();
			int uid = -1;
			if (userInfo != null) {
				uid = userInfo.getId();
			}
			prefsHelper = new PrefsHelper(AndroidFactory.getApplicationContext(), uid);
						
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Restores the music volume that onDestroy saved under "volume". A stored 0 counts as
			// no saved value, and the current system volume is read instead.
			MapSQLiteHelper sql = new MapSQLiteHelper(this);
			mVolume = sql.getInt("volume", 0);
			sql.close();
			if (mVolume == 0) {
				mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
			}
			mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
			mediaPlayerPortrait = new MediaPlayerPortrait(this, this.findViewById(R.id.mediaplayer_portrait));
			mediaPlayerLandscape = new MediaPlayerLandscape(this, this.findViewById(R.id.mediaplayer_landscape));
			
			// In landscape-only mode, loadData is not called here. The surface callback creates
			// the player and calls startPlay with whatever URL commonalityInfo already holds.
			if (commonalityInfo.isLandscape()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				loadData();
			}
			// Unregistered in onDestroy.
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(networkChangeBroadcastReceiver, filter);
			
			/**
			 * 当前连接的有效性判断
			 * 只有当前不是通过wifi接入互联网才进行判断
			 */
			if (QLNetworkTool.isConnectInternet(this) && !QLNetworkTool.isWifiConnected(this)) {
				// A false status from the asynchronous IP check shows a centered long warning
				// toast. A true status shows nothing.
				Superuser.ipValid(this, new Listener<Boolean, String>() {

					@Override
					public void onCallBack(Boolean status, String ip) {
						if (!status) {
							String message = "您当前的手机访问IP为非广东联通手机网络IP，继续播放将可能扣取流量费！请谨慎使用！";
							Toast toast = Toast.makeText(VideoPlayerActivity.this, message, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}

				});
			}
		}
	}

	/**
	 * Binds the surface, its touch handling and the overlay views that setLayout and the slide
	 * methods resize.
	 */
	private void initView() {		
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceview);		
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceCreated = true;
				// A player is created once both the surface and a URL exist. In landscape-only
				// mode, one is created even without a URL, and playback starts at once.
				if (player == null && commonalityInfo.getUrl() != null) {
					createMediaPlayer();
					player.setDisplay(surfaceView.getHolder());
				}

				if (commonalityInfo.isLandscape()) {
					if (player == null) {
						createMediaPlayer();
						player.setDisplay(surfaceView.getHolder());
					}
					setLayout(Public.getSp(VideoPlayerActivity.this).getInt("playerLayout", LAYOUT_FULL_SCREEN));
					foreground.setVisibility(View.GONE);
					startPlay();
				} else if (isPortrait()) {
					setLayout(MINI_LAYOUT_DEFAULT);
				} else {
					setLayout(Public.getSp(VideoPlayerActivity.this).getInt("playerLayout", LAYOUT_FULL_SCREEN));
				}
				// The display is attached again because the holder belongs to the new surface. The
				// frame grabbed in onPause is painted so the surface is not blank until playback
				// resumes.
				if (player != null) {
					player.setDisplay(holder);
					if (currentFrame != null) {
						Canvas canvas = surfaceView.getHolder().lockCanvas();
						canvas.drawBitmap(currentFrame, surfaceView.getLeft(), surfaceView.getTop(), new Paint());
						surfaceView.getHolder().unlockCanvasAndPost(canvas);
						currentFrame = null;
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}
		});

		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Events go to the gesture detector first. Only an ACTION_UP it does not consume
				// ends a drag here.
				if (!mGestureDetector.onTouchEvent(event)) {
					// 处理手势结束
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP :
							// Clearing the mode lets the next drag choose brightness, volume or
							// seek afresh.
							mediaGestureListener.adjust = MediaGestureListener.ADJUST_NO;
							// Commits the seek. The on-demand path converts seconds to ms. Type 4
							// turns an absolute second of the day into an offset from the
							// programme's begin second, for example 37800 with begin 36000 gives
							// 1800.
							if (touchUp) {
								touchUp = false;
								mediaPlayerLandscape.setSeekTime("");
								if (commonalityInfo.getVideoType() != 4) {
									player.seekTo((int) movedSeconds * 1000);
								} else {
									int movedSec = (int) (movedSeconds - commonalityInfo.getLiveProgramsData().getBeginSecond());
									commonalityInfo.getLiveProgramsData().setCurrentSecond(movedSec);
									commonalityInfo.getLiveProgramsData().newPositionPlay();
								}
							}
							// Removing the pending message first restarts the 500 ms timer. Hiding
							// the overlay also ends the gesture, because the slide methods re-read
							// their baseline only while it is invisible.
							handler.removeMessages(DELAY_HIDE_OPERATION);
							handler.sendEmptyMessageDelayed(DELAY_HIDE_OPERATION, 500);
							break;
					}
				}
				// Always true, so the view keeps receiving the rest of each gesture.
				return true;
			}
		});
		adsLayout = findViewById(R.id.ads_layout);
		foreground = findViewById(R.id.foreground);
		mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
		mOperationBg = (ImageView) findViewById(R.id.operation_bg);
		mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
	}

	@Override
	protected void onPause() {
		if (player != null) {
			// While an advert is playing, it is paused, and a frame is grabbed only for a video
			// advert, since an image advert leaves the player unused.
			if (adsController != null && ADS_VIDEO_STATE.Playing == adsController.getAdsVideoState()) {
				adsController.pauseAdsVideo();
				if (ADS_VIDEO_TYPE.Video == adsController.getAdsVideoType()) {
					currentFrame = player.getCurrentFrame();
				}
			} else {
				currentFrame = player.getCurrentFrame();
			}			
			// The player is stopped rather than paused and its position saved. onResume starts it
			// again.
			if(player.isPlaying()){
				player.stop();				
				saveCurrentPosition();
			}
		}
		Log.i("信息", "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Type 4 resynchronises network time on every resume.
		if (commonalityInfo != null && 4 == commonalityInfo.getVideoType()) {
			Public.networkTimeSynchronous(null);
		}
		// A playing advert resumes first. The player restarts only for a video advert.
		if (adsController != null && ADS_VIDEO_STATE.Playing == adsController.getAdsVideoState()) {
			adsController.resumeAdsVideo();
			if (ADS_VIDEO_TYPE.Video == adsController.getAdsVideoType()) {
				player.start();
			}
		} else if (player != null && !userPause) {
			player.start();
		}
		if (gameDownload != null) {
			gameDownload.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Covers the case where onCreate skipped initialisation.
		if (commonalityInfo == null) {
			super.onDestroy();
			return;
		}
		if (listeningModules != null && !listeningModules.isEmpty()) {
			for (int index = 0; index < listeningModules.size(); index++) {
				listeningModules.get(index).onDestroy();
			}
		}		
		if (player != null) {
			// Mutes before stopping.
			player.setVolume(0.0f, 0.0f);
			saveCurrentPosition();
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
		// Saves the current music volume for the next onCreate.
		if (mAudioManager != null) {
			MapSQLiteHelper sql = new MapSQLiteHelper(this);
			sql.putInt("volume", mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			sql.close();
		}

		mediaPlayerPortrait.hideSeekBar(false);
		mediaPlayerLandscape.hideSeekBar(false);
		if (4 == commonalityInfo.getVideoType()) {
			commonalityInfo.getLiveProgramsData().cancelTimingRefreshAdapter();
		}
		if (adsController != null) {
			if (ADS_VIDEO_STATE.Playing == adsController.getAdsVideoState()) {
				adsController.playedAdsVideo();
			}
			adsController.deliverGif();
		}

		if (networkChangeBroadcastReceiver != null) {
			try {
				unregisterReceiver(networkChangeBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (asyncImage != null) {
			asyncImage.release();
		}
		
		// Writes a play log from the recorded start time. Type 12 logs the album id instead of the
		// video id.
		Date endTime = new Date(System.currentTimeMillis());
		if (commonalityInfo.getStartTime() != null && endTime != null) {
			int id = commonalityInfo.getVideoId();
			if (12 == commonalityInfo.getVideoType()) {
				id = commonalityInfo.getAlbumId();
			}			
			VideoPlayLogController.save(id, commonalityInfo.getVideoType(), null, null, Public.formatter.format(commonalityInfo.getStartTime()),
				Public.formatter.format(endTime), null);
		}
		
		if (directionSensor != null) {
			directionSensor.unregisterListener();
		}
		if (gameDownload != null) {
			gameDownload.onDestroy();
		}
		Log.i("信息", "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Stores the resume point under "seekto_" plus the seek key. It skips this while the advert
	 * URL is loaded, after completion, or for type 4. Positions within 10 s of either end are not
	 * kept, and any stored entry is removed: with a 600000 ms duration, 5000 ms removes the entry
	 * and 300000 ms stores it.
	 */
	private void saveCurrentPosition() {
		if ((adsController == null || !player.isPlayingDataSource(adsController.getAdsVideoUrl())) 
				&& !player.isCompletion() 
				&& commonalityInfo.getVideoType() != 4) {
			if (player != null && player.isPrepared() ) {
				long seekto = player.getCurrentPosition();
				// A position of 0 or less writes nothing.
				if(seekto > 0){
					MapSQLiteHelper helper = new MapSQLiteHelper(this);
					if (commonalityInfo.getVideoType() != 4) {
						if (seekto > 10000 && seekto < player.getDuration() - 10000) {
							helper.putLong("seekto_" + commonalityInfo.getSeekToKey(), seekto);
						} else if (helper.getInt("seekto_" + commonalityInfo.getSeekToKey(), -1) != -1) {
							helper.remove("seekto_" + commonalityInfo.getSeekToKey());
						}
					} else {
						helper.putLong("seekto_" + commonalityInfo.getSeekToKey(), seekto);
					}
					helper.close();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape-only mode always shows the landscape panel in fullscreen.
		if (commonalityInfo.isLandscape()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mediaPlayerLandscape.getView().setVisibility(View.VISIBLE);
			mediaPlayerPortrait.getView().setVisibility(View.GONE);
		} else {
			// Otherwise the new orientation decides which panel shows.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Hides the soft keyboard of the focused comment box before switching to
				// landscape.
				if (this.findViewById(R.id.edit_comment_fixed).isFocused()) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.findViewById(R.id.edit_comment_fixed)
							.getWindowToken(), 0);
				}
				mediaPlayerLandscape.getView().setVisibility(View.VISIBLE);
				mediaPlayerPortrait.getView().setVisibility(View.GONE);
				// Adverts are shown in landscape. While an advert video plays, full screen is
				// forced, and setLayout also saves it as the preferred layout.
				if (adsController != null) {
					adsController.showAds();
					if (ADS_VIDEO_STATE.Playing == adsController.getAdsVideoState()) {
						setLayout(LAYOUT_FULL_SCREEN);
					} else {
						setLayout(Public.getSp(this).get("playerLayout", LAYOUT_FULL_SCREEN));
					}
				} else {
					setLayout(Public.getSp(this).get("playerLayout", LAYOUT_FULL_SCREEN));
				}
				mediaPlayerLandscape.showSeekBar(true);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Portrait returns to the mini layout and hides the adverts.
				setLayout(MINI_LAYOUT_DEFAULT);
				mediaPlayerPortrait.getView().setVisibility(View.VISIBLE);
				mediaPlayerLandscape.getView().setVisibility(View.GONE);
				mediaPlayerPortrait.showSeekBar(true);
				if (adsController != null) {
					adsController.hideAds();
				}
			}
		}
	}
	
	/**
	 * MINI_LAYOUT_DEFAULT sizes the surface, the advert layer and the foreground to screen width
	 * by portrait surface height and leaves fullscreen. The three landscape layouts set fullscreen
	 * and resize the surface only when a player exists, since they need its video size.
	 */
	public void setLayout(int layout) {
		switch (layout) {
			case MINI_LAYOUT_DEFAULT :
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(commonalityInfo.getScreenWidth(),
					commonalityInfo.getSurfaceHeightAtPortrait()));
				adsLayout.setLayoutParams(new RelativeLayout.LayoutParams(commonalityInfo.getScreenWidth(),
					commonalityInfo.getSurfaceHeightAtPortrait()));
				foreground.setLayoutParams(new RelativeLayout.LayoutParams(commonalityInfo.getScreenWidth(),
					commonalityInfo.getSurfaceHeightAtPortrait()));
				break;
			case LAYOUT_SCALEHEIGHT :
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (player != null) {
					// Landscape layouts use screenHeight as the width and screenWidth as the
					// height. Here the height is the screen's short side and the width follows the
					// video's aspect ratio. With a 1920×1080 screen and a 1280×720 video, w = 1080
					// × 1.778 = 1920 and the left margin is 0.
					int w = (int) (commonalityInfo.getScreenWidth() * (player.getVideoWidth() * 1.0 / player.getVideoHeight()));
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, commonalityInfo.getScreenWidth());
					lp.leftMargin = (commonalityInfo.getScreenHeight() - w) / 2;
					surfaceView.setLayoutParams(lp);
				}
				break;
			case LAYOUT_SCALEWIDTH :
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (player != null) {
					// The width fills the long side. For the same numbers, h = 1920 × 0.5625 = 1080
					// and the top margin is (1080 − 1080) / 2 = 0.
					int h = (int) (commonalityInfo.getScreenHeight() * (player.getVideoHeight() * 1.0 / player.getVideoWidth()));
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(commonalityInfo.getScreenHeight(), h);
					lp.topMargin = (commonalityInfo.getScreenWidth() - h) / 2;
					surfaceView.setLayoutParams(lp);
				}
				break;
			// Stretches to the whole screen, ignoring the video's aspect ratio.
			case LAYOUT_FULL_SCREEN :
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (player != null) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(commonalityInfo.getScreenHeight(), commonalityInfo.getScreenWidth());
					surfaceView.setLayoutParams(lp);
				}
			// LAYOUT_FULL_SCREEN falls through into default, which only breaks.
			default :
				break;
		}
		// Each non-mini layout is saved as playerLayout and passed to the landscape panel, and
		// both overlays fill the parent.
		if (layout != MINI_LAYOUT_DEFAULT) {
			Public.getSp(this).put("playerLayout", layout);
			mediaPlayerLandscape.updateResolution(layout);
			adsLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			foreground.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Fixes the surface buffer to the video size, and the view scales it to the layout size.
		if (player != null) {
			surfaceView.getHolder().setFixedSize(player.getVideoWidth(), player.getVideoHeight());
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every module sees each event even after one returns false. Any false blocks normal
		// dispatch and reports the event as not handled.
		boolean result = true;
		if (listeningModules != null && !listeningModules.isEmpty()) {
			for (int index = 0; index < listeningModules.size(); index++) {
				if (!listeningModules.get(index).dispatchTouchEvent(ev)) {
					result = false;
				}
			}
		}
		return result ? super.dispatchTouchEvent(ev) : false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			// When the landscape panel is visible, Back goes first to the panel's onKeyDown. If
			// that returns true, Back leaves the activity in landscape-only mode, and otherwise
			// rotates to portrait. If it returns false, result stays true and the key is consumed
			// with no further action.
			case KeyEvent.KEYCODE_BACK :
				if (mediaPlayerLandscape.getView().getVisibility() == View.VISIBLE) {
					if (mediaPlayerLandscape.onKeyDown()) {
						if (commonalityInfo.isLandscape()) {
							result = super.onKeyDown(keyCode, event);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					}
				} else {
					result = super.onKeyDown(keyCode, event);
				}
				break;
			default :
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
	public void createMediaPlayer() {
		// Broadcasts a pause command to the music service before taking over audio.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		sendBroadcast(intent);
		if (player != null) {
			player.release();
		}
		player = MediaPlayerManager.getMediaPlayer(this, commonalityInfo.getUrl());
		// Only the info listener is set here. startPlay sets the prepared and error listeners, and
		// onPrepared sets the completion listener.
		player.setOnInfoListener(onInfoListener);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		player.setDisplay(surfaceView.getHolder());
	}
	
	public void playPermissions() {
		// The flag is cleared before the asynchronous check, so isPlayPermissions stays true until
		// the reply arrives. Types 2 and 12 are sent as 1. A true status sets the flag and calls
		// startPlay again, which now passes; a false status leaves playback stopped.
		commonalityInfo.setPlayPermissions(false);
		int ct = commonalityInfo.getVideoType();
		if (ct == 2 || ct == 12) {
			ct = 1;
		}
		Superuser.isSuper(this, commonalityInfo.getVideoId(), ct, new Listener<Boolean, Void>() {
			@Override
			public void onCallBack(Boolean status, Void reply) {
				commonalityInfo.setPlayPermissions(status);
				if (status) {
					startPlay();
				}
			}
		});
	}

	public boolean isFree() {
		SectionInfo.FeeFlag sectionFeeFlag = SectionInfo.FeeFlag.Default;
		// The section fee flag is looked up only when the intent scheme differs from the package
		// name and resetRecommend is unset. Otherwise it stays Default, and the title's fee flag
		// alone decides.
		if(!getPackageName().equals(getIntent().getScheme()) && !resetRecommend){
			sectionFeeFlag = Public.getSectionFeeFlagById(this, commonalityInfo.getSectionId());
		}
		// Not free when the fee flag is 1 with a Default section flag, or when the section flag is
		// CollectFee whatever the fee flag. For example, fee flag 0 with a Default section is
		// free.
		return !((1 == commonalityInfo.getFeeFlag()) && (SectionInfo.FeeFlag.Default == sectionFeeFlag) || (SectionInfo.FeeFlag.CollectFee == sectionFeeFlag));
	}

	public boolean isPlayPermissions() {
		// True when a permission check is still needed, that is, permission is not yet granted and
		// the title is not free.
		return !(commonalityInfo.isPlayPermissions() || isFree());
	}

	private void startPlay() {
		if (isPlayPermissions()) {
			playPermissions();
		} else {
			if (player == null) {
				createMediaPlayer();
			}

			String url;
			// An advert not yet played hides the seek bars. An image advert paints the surface
			// black, clears the posters, marks the advert playing and returns without touching
			// content.
			if (adsController != null && ADS_VIDEO_STATE.NotPlaying == adsController.getAdsVideoState()) {
				mediaPlayerPortrait.goneSeekBar(true);
				mediaPlayerLandscape.goneSeekBar(true);
				if (ADS_VIDEO_TYPE.Video != adsController.getAdsVideoType()) {
					final Canvas canvas = surfaceView.getHolder().lockCanvas();
					canvas.drawColor(Color.BLACK);
					surfaceView.getHolder().unlockCanvasAndPost(canvas);
					mediaPlayerPortrait.showVideoPosters(null);
					mediaPlayerLandscape.showVideoPosters(null);
					adsController.playingAdsVideo();
					return;
				}
				// A video advert loads the advert URL first, and onCompletion later calls
				// startPlay again for the content.
				url = adsController.getAdsVideoUrl();
			} else {
				url = commonalityInfo.getUrl();
				mediaPlayerPortrait.goneSeekBar(false);
				mediaPlayerLandscape.goneSeekBar(false);
			}
			// On the first play outside landscape-only mode, the direction sensor is registered
			// and loading text is shown.
			if (commonalityInfo.isFirstPlay() && !commonalityInfo.isLandscape()) {
				directionSensor.registerListener();
				mediaPlayerPortrait.setTextBufferInfo("视频加载中，请稍后...");
				mediaPlayerLandscape.setTextBufferInfo("视频加载中，请稍后...");
			}
			try {
				// The player is reopened for a different URL and always for type 4. With the same
				// URL it resumes the current source. The completion listener is cleared until
				// onPrepared sets it.
				if (!player.isPlayingDataSource(url) || 4 == commonalityInfo.getVideoType()) {
					player.stop();
					player.reset();
					player.setDataSource(url, commonalityInfo.getVideoId(), commonalityInfo.getVideoType());
					player.setOnCompletionListener(null);
					player.setOnPreparedListener(onPreparedListener);
					player.setOnErrorListener(onErrorListener);
					player.prepareAsync();
				}
			} catch (Exception e) {
				e.printStackTrace();
				updatePlayButton(false);
				return;
			}
			if (adsController != null) {
				// Type 4 tells the adverts at once. Other types do so only if already prepared, so
				// the advert step otherwise happens in onPrepared.
				switch (commonalityInfo.getVideoType()) {
					case 4 :
						adsController.onPlaying();
						break;
					default :
						if (player.isPrepared()) {
							adsController.onPlaying();
						}
						break;
				}
			}

			// A completed player seeks to 500 ms before starting again.
			if (player.isCompletion()) {
				if (player instanceof SystemMediaPlayer) {
					player.seekTo(500);
					player.start();
				} else {
					player.seekTo(500);
					player.start();
				}
			} else {
				player.start();
			}
			updatePlayButton(true);
		}
	}
	
	public void onPlayOrPauseButtonClick(View view) {
		if (player != null && player.isPlaying()) {
			// The manual pause flag is what onResume checks.
			userPause = true;
			player.pause();
			updatePlayButton(false);
			if (adsController != null) {
				adsController.onPause();
			}
		} else {
			userPause = false;
			startPlay();
		}
	}
	
	/**
	 * Updates the play or pause button on both panels.
	 */
	private void updatePlayButton(boolean playing) {
		if (playing) {
			((ImageView) findViewById(R.id.btn_play_or_pause_portrait)).setImageResource(R.drawable.img_pause_portrait);
			((Button) findViewById(R.id.btn_play_or_pause_landscape)).setBackgroundResource(R.drawable.btn_mediacontroller_pause_selector);
		} else {
			((ImageView) findViewById(R.id.btn_play_or_pause_portrait)).setImageResource(R.drawable.img_play_portrait);
			((Button) findViewById(R.id.btn_play_or_pause_landscape)).setBackgroundResource(R.drawable.btn_mediacontroller_play_selector);
		}
	}

	private boolean resetData() {
		// Returns true when the old player had completed or was playing, which the callers treat
		// as resume afterwards. The position is saved (except for type 4) only while playing or
		// paused; the player is then stopped and reset. Marking the next prepare as a first play
		// also re-enables the loading text and the resume toast.
		boolean playing = false;
		if (player != null) {
			if (player.isCompletion()) {
				playing = true;
			} else {
				playing = player.isPlaying();
			}

			if (player.isPlaying() || player.getState() == IMediaPlayer.STATE.PAUSED) {
				if (commonalityInfo.getVideoType() != 4) {
					saveCurrentPosition();
				}
				player.stop();
			}
			player.reset();
		}
		commonalityInfo.setFirstPlay(true);
		updatePlayButton(false);
		mediaPlayerPortrait.setTextBufferInfo("");
		mediaPlayerLandscape.setTextBufferInfo("");
		return playing;
	}

	/**
	 * Restarts with the new URL only if playback was running before.
	 */
	public void resetData(String url) {
		commonalityInfo.setUrl(url);
		if (resetData()) {
			startPlay();
		}
	}

	/**
	 * Always restarts with the new URL and passes replay to both panels.
	 */
	public void resetData(String url, boolean replay) {
		commonalityInfo.setUrl(url);
		resetData();
		startPlay();
		mediaPlayerPortrait.replay(replay);
		mediaPlayerLandscape.replay(replay);
	}

	/**
	 * Swaps to another video id with a fresh advert controller. Tag false means the advert timeout
	 * has not fired yet. The result of resetData is kept in autoPlay for videoInfoCallBack.
	 */
	public void resetData(int id) {
		foreground.setVisibility(View.VISIBLE);
		autoPlay = resetData();
		commonalityInfo.setVideoId(id);
		adsController = new AdsController(this, (View) surfaceView.getParent());
		foreground.setTag(false);
		handler.sendEmptyMessageDelayed(VIDEO_ADS_TIMEOUT, VIDEO_ADS_TIMEOUT);
		getVideoInfo(id);
	}
		
	/**
	 * Type 14 is stored as 1, and resetRecommend changes how isFree decides for the new title.
	 */
	public void resetData(int videoType, int videoId, int feeFlag) {
		foreground.setVisibility(View.VISIBLE);
		resetRecommend = true;
		resetData();
		int type = 14 == videoType ? 1 : videoType;
		commonalityInfo.setVideoType(type);
		commonalityInfo.setVideoId(videoId);
		commonalityInfo.setFeeFlag(feeFlag);
		loadData();
	}
	
	private void loadData() {
		// Adverts are set up for every type except 12 and 7, with the same 2000 ms timeout and
		// foreground tag as resetData(int).
		if (commonalityInfo.getVideoType() != 12 && commonalityInfo.getVideoType() != 7) {
			adsController = new AdsController(this, (View) surfaceView.getParent());
			foreground.setTag(false);
			handler.sendEmptyMessageDelayed(VIDEO_ADS_TIMEOUT, VIDEO_ADS_TIMEOUT);
		}
		// Types not listed send no request. The collection state is refreshed in every case.
		switch (commonalityInfo.getVideoType()) {
			case 4 :
				commonalityInfo.getLiveProgramsData().getPrograms();
				getChannelInfo(commonalityInfo.getVideoId());
				break;
			case 7 :
				getOriginalVideoInfo(commonalityInfo.getVideoId());
				break;
			case 1 :
			case 14 :
				getVideoInfo(commonalityInfo.getVideoId());
				break;
			case 12 :
				commonalityInfo.setAlbumId(commonalityInfo.getVideoId());
				getAlbumInfo(commonalityInfo.getAlbumId());
				break;
		}
		commonalityInfo.getCollectionData().setCollection();
	}

	private void getVideoInfo(int id) {		
		// Kept in the httpUtil field, whose state hideForeground, the timeout message and the
		// callbacks read. contentType is always 1 here.
		httpUtil = new SMCHttpGet(this);
		httpUtil.setName("获取单个视频信息");
		httpUtil.setUrl(Public.getUrl("/pms-service/video/video_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id + "");
		entity.put("contentType", 1);
		entity.put("open_way", Public.getOpenWay(this).toString());
		entity.put("sectionId", commonalityInfo.getSectionId());
		httpUtil.setEntity(entity);
		httpUtil.startConnection(videoInfoCallBack);
	}
	
	private void getAlbumInfo(int id) {
		// Uses a local request, so the httpUtil field is not updated.
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setName("获取专辑信息");
		httpUtil.setUrl(Public.getUrl("/pms-service/album/album_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id + "");
		entity.put("contentType", commonalityInfo.getVideoType());
		entity.put("open_way", Public.getOpenWay(this).toString());
		entity.put("sectionId", commonalityInfo.getSectionId());
		httpUtil.setEntity(entity);
		httpUtil.startConnection(albumInfoCallBack);
	}
	
	private void getOriginalVideoInfo(int id) {
		QLHttpUtil httpVideoInfo = new SMCHttpGet(this);
		httpVideoInfo.setName("获取原创视频信息");
		httpVideoInfo.setUrl(Public.getUrl("/pms-service/original/video_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id + "");
		entity.put("contentType", commonalityInfo.getVideoType());
		entity.put("open_way", Public.getOpenWay(this).toString());
		entity.put("sectionId", commonalityInfo.getSectionId());
		httpVideoInfo.setEntity(entity);
		httpVideoInfo.startConnection(originalVideoInfoCallBack);
	}
	
	/**
	 * Channel details bypass the cache and are kept in the httpUtil field.
	 */
	private void getChannelInfo(int id) {
		httpUtil = new SMCHttpGet(this);
		httpUtil.setUrl(Public.getUrl("/pms-service/broadcast/broadcast_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id + "");
		entity.put("contentType", commonalityInfo.getVideoType());
		entity.put("open_way", Public.getOpenWay(this).toString());
		entity.put("sectionId", commonalityInfo.getSectionId());
		httpUtil.setEntity(entity);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(channelInfoCallBack);
	}
	
	public void resetClarityResources(int resType, ClarityAdapter.GetVideoUrlCallBack callBack) {
		// Both cases filter the channel info by resType. Type 1 fills the clarity adapter and
		// fetches a URL asynchronously, only for a non-empty list and a non-null callback. Type 2
		// sets the URL directly from the adapter. A null list shows a no-resource toast, and other
		// values do nothing.
		switch (resType) {
			case 1 :
				List<Map<String, String>> ress = VideoMediasFilter.getBroadcastResource(commonalityInfo.getChannelInfo(), resType);
				if (ress != null) {
					commonalityInfo.setClarityAdapter(ress);
					if (ress.size() > 0 && callBack != null) {
						commonalityInfo.getClarityAdapter().getVideoUrl(this, callBack);
					}
				} else {
					QLToastUtils.showToast(this, "抱歉，暂无此资源");
				}
				break;
			case 2 :
				ress = VideoMediasFilter.getBroadcastResource(commonalityInfo.getChannelInfo(), resType);
				if (ress != null) {
					commonalityInfo.setClarityAdapter(ress);
					if (ress.size() > 0) {
						commonalityInfo.setUrl(commonalityInfo.getClarityAdapter().getVideoUrl());
					}
				} else {
					QLToastUtils.showToast(this, "抱歉，暂无此资源");
				}
				break;
		}
	}

	public void loadVideoPosters(String url) {
		// A null URL is ignored. Before the surface exists, the URL goes to the handler, which
		// retries every 500 ms.
		if (url != null) {
			if (!surfaceCreated) {
				Message msg = Message.obtain(handler, LOAD_VIDEO_POSTERS, url);
				handler.sendMessage(msg);
			} else {
				asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							mediaPlayerPortrait.showVideoPosters(bitmap);
							mediaPlayerLandscape.showVideoPosters(bitmap);
						} else {
							// For type 4, a failed screenshot falls back once to the channel logo
							// after clearing the screenshot URL. If the logo also fails, imageUrl
							// equals the logo, so the default picture is shown and the recursion
							// ends.
							if (4 == commonalityInfo.getVideoType()
									&& !commonalityInfo.getChannelInfo().getChannelLogo().equals(imageUrl)) {
								commonalityInfo.getChannelInfo().setScreenshotURL("");
								loadVideoPosters(commonalityInfo.getChannelInfo().getChannelLogo());
							} else {
								mediaPlayerPortrait.showVideoPosters(BitmapFactory.decodeResource(getResources(), R.drawable.nodata_player_welcome));
								mediaPlayerLandscape.showVideoPosters(BitmapFactory.decodeResource(getResources(), R.drawable.nodata_player_welcome));
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Locks the direction sensor or returns it to normal state.
	 */
	public void lockScreen(boolean lock) {
		if (lock) {
			directionSensor.setState(DirectionSensor.STATE.LOCK);
		} else {
			directionSensor.setState(DirectionSensor.STATE.NORMAL);
		}
	}

	public void setLockScreenListener(DirectionSensor.LockDirectionChangeListener lockListener) {
		directionSensor.setLockListener(lockListener);
	}

	public CommonalityInfo getCommonalityInfo() {
		return commonalityInfo;
	}

	public IMediaPlayer getPlayer() {
		return player;
	}

	public boolean isPortrait() {
		return mediaPlayerPortrait.getView().getVisibility() == View.VISIBLE;
	}

	public QLAsyncImage getAsyncImage() {
		return asyncImage;
	}

	public MediaPlayerPortrait getMediaPlayerPortrait() {
		return mediaPlayerPortrait;
	}

	public boolean isUserSeeking() {
		return userSeeking;
	}

	public void setUserSeeking(boolean userSeeking) {
		this.userSeeking = userSeeking;
	}
	
	private void showSeekBar(boolean delay) {
		if (isPortrait()) {
			mediaPlayerPortrait.showSeekBar(delay);
		} else {
			mediaPlayerLandscape.showSeekBar(delay);
		}
	}

	public void hideForeground() {
		// Hides the cover only when the request state is 3 and the advert timeout has not fired
		// (tag false), then cancels the pending timeout.
		if (3 == httpUtil.getState() && !Boolean.parseBoolean(foreground.getTag().toString())) {
			foreground.setVisibility(View.GONE);
			handler.removeMessages(VIDEO_ADS_TIMEOUT);
		}
	}

	public IMediaPlayer getPalyer() {
		return player;
	}
	
	/**
	 * 初始化下载游戏
	 */
	public void initGameDownload(View btnDownload) {
		gameDownload = new GameDownload(this, btnDownload);
	}
	
	/**
	 * Modules added here receive touch events and onDestroy.
	 */
	public void addListeningModule(ListeningModule listeningModule) {
		listeningModules.add(listeningModule);
	}
	
	private void onVolumeSlide(float percent) {
		// The baseline volume is read only when the overlay first appears, so the whole drag is
		// measured from it.
		if (View.INVISIBLE == mVolumeBrightnessLayout.getVisibility()) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mOperationBg.setImageResource(R.drawable.video_volumn_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		// For example, max 15, baseline 7 and percent 0.3 give 4 + 7 = 11. The result is clamped
		// to 0..max.
		int index = (int) (mMaxVolume * percent) + mVolume;
		if (index > mMaxVolume) {
			index = mMaxVolume;
		} else if (index < 0) {
			index = 0;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		// The bar width is proportional to the volume, for example 11 of 15 gives 73% of the full
		// bar.
		lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / mMaxVolume;
		mOperationPercent.setLayoutParams(lp);
	}
	
	/**
	 * 滑动改变亮光
	 */
	private void onBrightnessSlide(float percent) {
		if (View.INVISIBLE == mVolumeBrightnessLayout.getVisibility()) {
			// A brightness at or below 0, as the window default, is treated as 0.5 for the
			// baseline.
			mBrightness = getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.0f) {
				mBrightness = 0.5f;
			}
			mOperationBg.setImageResource(R.drawable.video_brightness_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		// Adds the drag fraction to the baseline and clamps to 0.01..1, for example 0.5 + 0.3 =
		// 0.8.
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}
		getWindow().setAttributes(lpa);

		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
		mOperationPercent.setLayoutParams(lp);
	}
	
	private MediaGestureListener mediaGestureListener;
	
	/**
	 * The adjust mode is chosen on the first scroll of a drag and kept until ACTION_UP resets it.
	 * initSeconds and endSeconds are captured on the first seek step of each drag.
	 */
	private class MediaGestureListener extends GestureDetector.SimpleOnGestureListener {

		public static final int ADJUST_BRIGHTNESS = 1;
		public static final int ADJUST_VOLUME = 2;
		public static final int ADJUST_PROGRESS_RATE = 3;
		public static final int ADJUST_NO = 0;
		
		private int adjust = ADJUST_NO;
		private long initSeconds;
		private long endSeconds;

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap is ignored while the pause advert shows or an advert video plays. In
			// portrait it rotates to landscape once the player is prepared. In landscape it cycles
			// SCALEHEIGHT, SCALEWIDTH, FULL_SCREEN and back.
			if (adsController == null || !adsController.isAdsPauseShow()
					&& ADS_VIDEO_STATE.Playing != adsController.getAdsVideoState()) {
				if (mediaPlayerPortrait.getView().getVisibility() == View.VISIBLE) {
					if(player != null && player.isPrepared()){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} else {
					switch (mediaPlayerLandscape.getSelectedResolution()) {
						case LAYOUT_SCALEHEIGHT :
							setLayout(LAYOUT_SCALEWIDTH);
							break;
						case LAYOUT_SCALEWIDTH :
							setLayout(LAYOUT_FULL_SCREEN);
							break;
						case LAYOUT_FULL_SCREEN :
							setLayout(LAYOUT_SCALEHEIGHT);
							break;
					}
				}
			}
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A single tap toggles the seek bar of the visible panel. It is ignored while an
			// advert plays.
			if (adsController == null || !(ADS_VIDEO_STATE.Playing == adsController.getAdsVideoState())) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					if (mediaPlayerPortrait.getView().getVisibility() == View.VISIBLE) {
						if (mediaPlayerPortrait.isShowSeekBar()) {
							mediaPlayerPortrait.hideSeekBar(false);
						} else {
							mediaPlayerPortrait.showSeekBar(true);
						}
					} else {
						if (mediaPlayerLandscape.isShowSeekBar()) {
							mediaPlayerLandscape.hideSeekBar(false);
						} else {
							mediaPlayerLandscape.showSeekBar(true);
						}
					}
				}
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// While an advert plays, scrolls are consumed without effect.
			if (adsController != null && ADS_VIDEO_STATE.Playing == adsController.getAdsVideoState()) {
				return true;
			}
			if (mediaPlayerPortrait.getView().getVisibility() == View.VISIBLE) {
				// In portrait, a rightward swipe of more than 100 dp closes the activity.
				if (e2.getX() - e1.getX() > Public.dip2px(VideoPlayerActivity.this, 100)) {
					finish();
				}
			} else {
				if (player != null && player.isPrepared()) {
					int y = (int) e2.getRawY();
					// windowWidth is the screen's long side and windowHeight half its short side.
					// With a short side of 1080, a 540 px vertical drag equals a fraction of 1.
					int windowWidth = commonalityInfo.getScreenHeight();
					int windowHeight = commonalityInfo.getScreenWidth() / 2;
					
					if (adjust == ADJUST_NO) {
						// A mostly vertical drag sets brightness on the left half and volume on
						// the right half. A mostly horizontal drag seeks.
						if (Math.abs(distanceX) < Math.abs(distanceY)) {
							if (e1.getX() < windowWidth / 2) {
								adjust = ADJUST_BRIGHTNESS;
							} else {
								adjust = ADJUST_VOLUME;
							}
						} else {
							adjust = ADJUST_PROGRESS_RATE;
						}
					}
					if (ADJUST_BRIGHTNESS == adjust) {
						// Upward movement gives a positive fraction.
						onBrightnessSlide((e1.getY() - y) / windowHeight);
					} else if (ADJUST_VOLUME == adjust) {
						onVolumeSlide((e1.getY() - y) / windowHeight);
					} else if (ADJUST_PROGRESS_RATE == adjust) {
						// Type 4 seeks only in replay. The current time is parsed as HH:MM:SS, so
						// "01:02:03" gives 3723 seconds, and it is clamped below at the
						// programme's begin second only.
						if (commonalityInfo.getVideoType() == 4) {
							if (commonalityInfo.getLiveProgramsData().isReplay()) {
								if (!touchUp) {
									String currentTime = commonalityInfo.getLiveProgramsData().getCurrentTime();
									initSeconds = Long.valueOf(currentTime.substring(0, 2)) * 60 * 60
											+ Long.valueOf(currentTime.substring(3, 5)) * 60
											+ Long.valueOf(currentTime.substring(6));
								}
								touchUp = true;
								// Each pixel of horizontal drag moves one second.
								movedSeconds = initSeconds + (long) (e2.getX() - e1.getX());
								if (movedSeconds < commonalityInfo.getLiveProgramsData().getBeginSecond()) {
									movedSeconds = commonalityInfo.getLiveProgramsData().getBeginSecond();
								}
								mediaPlayerLandscape.setSeekTime(String.format("%02d", movedSeconds / 3600) + ":" +
										String.format("%02d",(movedSeconds % 3600 / 60)) + ":" +
										String.format("%02d",movedSeconds % 60));
							}
						} else {
							// On demand, the ms position and duration become seconds, and the
							// target is clamped to 0..duration.
							if (!touchUp) {
								initSeconds = player.getCurrentPosition() / 1000;
								endSeconds = player.getDuration() / 1000;
							}
							touchUp = true;
							movedSeconds = initSeconds + (long) (e2.getX() - e1.getX());
							if (movedSeconds < 0) {
								movedSeconds = 0;
							} else if (movedSeconds > endSeconds) {
								movedSeconds = endSeconds;
							}
							mediaPlayerLandscape.setSeekTime(QLStringUtils.generateTime(movedSeconds * 1000));
						}
					}
				}				
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	private final BroadcastReceiver networkChangeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();
			QLLog.e("网络状态改变 action=" + action
					+ " lastType=" + commonalityInfo.getNetworkType());
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// A missing or unavailable network shows a disconnect toast and keeps the stored type.
			if (info == null || !info.isAvailable()) {
				QLToastUtils.showToast(VideoPlayerActivity.this,"网络连接中断");
			} else {
				int netType = info.getType();
				if (netType != commonalityInfo.getNetworkType()) {
					// On a type change, a toast appears only when connected and a previous type
					// other than -1 was recorded, so the first recording is silent. Wi-Fi shows
					// its type name, and other types show a fixed text.
					if (info.isConnected() && commonalityInfo.getNetworkType() != -1) {
						if (info.getType() == ConnectivityManager.TYPE_WIFI) {
							QLToastUtils.showToast(VideoPlayerActivity.this, "切换到" + info.getTypeName() + "网络");
						} else {
							QLToastUtils.showToast(VideoPlayerActivity.this, "切换到3G网络");
						}
					}
					commonalityInfo.setNetworkType(netType);
				}
			}
		}
	};
	
	private final IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			// Clears the posters and attaches the completion listener now that the source is
			// ready.
			mediaPlayerPortrait.showVideoPosters(null);
			mediaPlayerLandscape.showVideoPosters(null);
			player.setOnCompletionListener(onCompletionListener);
			player.setOnInfoListener(onInfoListener);
			player.setVolume(1.0f, 1.0f);
			// Starts unless an image advert is still waiting to be shown.
			if (adsController == null || ADS_VIDEO_STATE.NotPlaying != adsController.getAdsVideoState()
					|| ADS_VIDEO_TYPE.Image != adsController.getAdsVideoType()) {
				player.start();
			}

			// An advert source restores nothing. Content resumes from a saved position when it is
			// more than DEFAULT_SHOWLENG ms from the end: duration 600000 with 598500 saved
			// differs by 1500, so there is no seek. The toast appears only on a first play.
			if (adsController != null && player.isPlayingDataSource(adsController.getAdsVideoUrl())) {
			} else {
				MapSQLiteHelper helper = new MapSQLiteHelper(VideoPlayerActivity.this);
				int seekto = helper.getInt("seekto_" + commonalityInfo.getSeekToKey(), -1);
				helper.close();
				if (commonalityInfo.getVideoType() != 4
						&& seekto != -1 && Math.abs(player.getDuration() - seekto) > DEFAULT_SHOWLENG){
					player.seekTo(seekto);
					if(commonalityInfo.isFirstPlay()){
						QLToastUtils.showToast(VideoPlayerActivity.this, "恢复到上次播放位置！");
					}
				}
			}
			// The layout is reapplied here because the video size is now known.
			if(isPortrait()){
				setLayout(MINI_LAYOUT_DEFAULT);
			}else{
				setLayout(Public.getSp(VideoPlayerActivity.this).getInt("playerLayout", LAYOUT_FULL_SCREEN));
			}
			commonalityInfo.setFirstPlay(false);
			updatePlayButton(true);
			// A video advert that has just been prepared is marked playing. Otherwise landscape
			// shows the image adverts.
			if (adsController != null) {
				if (ADS_VIDEO_STATE.NotPlaying == adsController.getAdsVideoState()
						&& player.isPlayingDataSource(adsController.getAdsVideoUrl())) { // 视频广告
					adsController.playingAdsVideo();
				} else if (!isPortrait()) {	// 图片广告
					adsController.showAds();
				}
			}
		}
	};
	
	private final IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			switch (what) {
				case 701 :
					mediaPlayerPortrait.setTextBufferInfo(getResources().getString(R.string.buffering));
					mediaPlayerLandscape.setTextBufferInfo(getResources().getString(R.string.buffering));
					showSeekBar(true);
					break;
				case 702 :
					mediaPlayerPortrait.setTextBufferInfo(null);
					mediaPlayerLandscape.setTextBufferInfo(null);
					break;
			}
			// Returning false marks the info as not handled.
			return false;
		}
	};
	
	private final IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			QLLog.e("onCompletion-->");
			// When an advert video ends, it is marked played and the player reset. The startPlay
			// that follows takes the content path with a first-play state.
			if (adsController != null && ADS_VIDEO_STATE.Playing == adsController.getAdsVideoState()) {
				player.stop();
				adsController.playedAdsVideo();
				player.reset();
				commonalityInfo.setFirstPlay(true);
				startPlay();
			} else {
				// Type 4 simply starts again.
				if (commonalityInfo.getVideoType() == 4) {
					startPlay();
				} else {
					// Removes the resume point so the next play starts from the beginning.
					// Landscape-only mode closes, and the seek bar is shown. Types 2 and 12
					// advance to the next episode when that preference is on.
					MapSQLiteHelper helper = new MapSQLiteHelper(VideoPlayerActivity.this);
					helper.remove("seekto_" + commonalityInfo.getSeekToKey());
					helper.close();
					player.savePlayLog();
					updatePlayButton(false);
					if (commonalityInfo.isLandscape()) {
						finish();
					}
					if (isPortrait()) {
						mediaPlayerPortrait.showSeekBar(false);
					} else {
						mediaPlayerLandscape.showSeekBar(false);
					}
					if ((commonalityInfo.getVideoType() == 2
							|| commonalityInfo.getVideoType() == 12)
							&& prefsHelper.isAutoNextEpisode()) {
						mediaPlayerLandscape.autoNextEpisode();
					}
				}
			}
		}
	};
	
	private final IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
		// The counter belongs to this single listener, so it is shared by all sources. The first
		// three errors retry startPlay; the fourth resets the counter, shows the button as play
		// and shows a failure toast.
		private int onErrorCount = 0;
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			if (onErrorCount < 3) {
				onErrorCount++;
				startPlay();
			} else {				
				onErrorCount = 0;
				updatePlayButton(false);
				QLLog.e("MEDIA_INFO--> " + what);
				QLToastUtils.showToast(VideoPlayerActivity.this,"这个节目暂时无法播放！");
			}
			return false;
		}
	}; 
	
	@SuppressLint("MissingSuperCall")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DELAY_HIDE_OPERATION :
					mVolumeBrightnessLayout.setVisibility(View.INVISIBLE);
					break;
				case LOAD_VIDEO_POSTERS :
					// Keeps retrying in 500 ms steps until the surface exists.
					if (surfaceCreated) {
						loadVideoPosters(msg.obj.toString());
					} else {
						// the message being handled is still in use, so retry with a copy
						sendMessageDelayed(Message.obtain(msg), 500);
					}
					break;
				case VIDEO_ADS_TIMEOUT:
					// Tag true marks that the advert timeout fired. The cover hides now if the
					// request state is 3, and otherwise the detail callback hides it, since it
					// checks the tag.
					foreground.setTag(true);
					if (3 == httpUtil.getState()) {
						foreground.setVisibility(View.GONE);
					} 
					break;
			}
		}
	};
	
	private final QLHttpResult videoInfoCallBack = new QLHttpResult() {
		@Override
		public void reply(QLHttpReply reply) {
			// A null reply leaves the previous data in place.
			if (reply.getReplyMsg() != null) {
				commonalityInfo.setVideoInfo(Public.getGson().fromJson(reply.getReplyMsg().toString(), VideoInfo.class));
				commonalityInfo.getDownloadData().setDownload();
				if (commonalityInfo.getVideoInfo() != null) {
					List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
					// Entries with usage code "1" are skipped. The URL prefers HTTP, then m3u8,
					// then RTSP, and may end up null.
					for (VideoMedia res : commonalityInfo.getVideoInfo().getVideoMedias()) {
						if ("1".equals(res.getMediaUsageCode())) {
							continue;
						}
						String url = res.getHttpUrl();
						if (url == null) {
							url = res.getM3u8Url();
						}
						if (url == null) {
							url = res.getRtspUrl();
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", res.getMediaUsageDesc());
						map.put("url", url);
						ress.add(map);
					}

					// The first URL comes from the clarity adapter, and only when the list is not
					// empty.
					commonalityInfo.setClarityAdapter(ress);
					if (!ress.isEmpty()) {
						commonalityInfo.setUrl(commonalityInfo.getClarityAdapter().getVideoUrl());
					}

					// The first picture matching the main-poster label wins. Otherwise the last
					// picture is used, and with no pictures imgUrl stays null.
					List<VideoPicture> lists = commonalityInfo.getVideoInfo().getVideoPicture();
					String imgUrl = null;
					for (VideoPicture pic : lists) {
						if (pic.getDpUsageDesc() != null && pic.getDpUsageDesc().equals("主海报")) {
							imgUrl = pic.getVisitPath();
							break;
						}
						imgUrl = pic.getVisitPath();
					}
					// The portrait panel receives false only for type 12.
					if (commonalityInfo.getVideoType() != 12) {
						mediaPlayerPortrait.resetData(true);
					} else {
						mediaPlayerPortrait.resetData(false);
					}
					mediaPlayerLandscape.resetData();
					loadVideoPosters(imgUrl);
					commonalityInfo.getVideoInfo().setHorizontalPic(imgUrl);
					if (autoPlay) {
						startPlay();
					}
					if (!QLNetworkTool.isWifiConnected(getApplicationContext())
							&& prefsHelper.isNotifyFromPhoneNetword()) {
						QLToastUtils.showToast(getApplicationContext(), "当前使用3G网络，请注意流量费用");
					}
					// The cover hides either when the advert request state is 3 (with a controller
					// present) or when the timeout has fired.
					if (adsController != null
							&& 3 == adsController.getAdsHttpState()
							|| Boolean.parseBoolean(foreground.getTag().toString())) {
						foreground.setVisibility(View.GONE);
						handler.removeMessages(VIDEO_ADS_TIMEOUT);
					}
				}
			}
		}
	};
	
	private final QLHttpResult albumInfoCallBack = new QLHttpResult() {
		@Override
		public void reply(QLHttpReply reply) {
			// Album details only fill the portrait panel and the poster. Playback is not started
			// here.
			if (reply.getReplyMsg() != null) {
				commonalityInfo.setAlbumInfo(Public.getGson().fromJson(reply.getReplyMsg().toString(), AlbumInfo.class));
				if (commonalityInfo.getAlbumInfo() != null) {
					mediaPlayerPortrait.resetData(true);
					loadVideoPosters(commonalityInfo.getAlbumInfo().getHorizontalPic());
				}
			}
		}
	};
	
	private final QLHttpResult originalVideoInfoCallBack = new QLHttpResult() {
		@Override
		public void reply(QLHttpReply reply) {
			// The button is reset to play before parsing. The single clarity entry uses the MP4
			// URL, and the cover hides at once since type 7 has no adverts.
			updatePlayButton(false);
			if (reply.getReplyMsg() != null) {
				commonalityInfo.setOriginalVideo(Public.getGson().fromJson(reply.getReplyMsg().toString(), OriginalVideo.class));
				commonalityInfo.getDownloadData().setDownload();
				if (commonalityInfo.getOriginalVideo() != null) {
					List<Map<String, String>> ress = new ArrayList<Map<String, String>>();
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", "高清");
					map.put("url", commonalityInfo.getOriginalVideo().getVideoMp4());
					ress.add(map);

					commonalityInfo.setClarityAdapter(ress);
					if (!ress.isEmpty()) {
						commonalityInfo.setUrl(commonalityInfo.getClarityAdapter().getVideoUrl());
					}
					mediaPlayerPortrait.resetData(true);
					mediaPlayerLandscape.resetData();
					loadVideoPosters(commonalityInfo.getOriginalVideo().getScreenshot());
					foreground.setVisibility(View.GONE);
				}
			}
			if (!QLNetworkTool.isWifiConnected(getApplicationContext())
					&& prefsHelper.isNotifyFromPhoneNetword()) {
				QLToastUtils.showToast(getApplicationContext(), "当前使用3G网络，请注意流量费用");
			}
		}
	};
	
	private final QLHttpResult channelInfoCallBack = new QLHttpResult() {
		@Override
		public void reply(QLHttpReply reply) {
			// A reply starting with "[" is a JSON array, not a channel object, and is ignored.
			if (reply.getReplyMsg() != null && !reply.getReplyMsgAsString().startsWith("[")) {
				commonalityInfo.setChannelInfo(Public.getGson().fromJson(reply.getReplyMsg().toString(), BroadcastChannel.class));
				if (commonalityInfo.getChannelInfo() != null) {
					if (TextUtils.isEmpty(commonalityInfo.getChannelInfo().getScreenshotURL())) {
						loadVideoPosters(commonalityInfo.getChannelInfo().getChannelLogo());
					} else {
						// The timestamp query makes each screenshot request URL distinct.
						loadVideoPosters(commonalityInfo.getChannelInfo().getScreenshotURL() + "?flag="
								+ System.currentTimeMillis());
					}
					mediaPlayerPortrait.resetData(true);
					mediaPlayerLandscape.resetData();
					// The stream URL arrives through the callback. Playback is not started here.
					resetClarityResources(1, new ClarityAdapter.GetVideoUrlCallBack() {
						@Override
						public void callBack(String url) {
							commonalityInfo.setUrl(url);
							if (!QLNetworkTool.isWifiConnected(getApplicationContext())
									&& prefsHelper.isNotifyFromPhoneNetword()) {
								QLToastUtils.showToast(getApplicationContext(), "当前使用3G网络，请注意流量费用");
							}
						}
					});
					if (adsController != null
							&& 3 == adsController.getAdsHttpState()
							|| Boolean.parseBoolean(foreground.getTag().toString())) {
						foreground.setVisibility(View.GONE);
						handler.removeMessages(VIDEO_ADS_TIMEOUT);
					}
				}
			}
		}
	};

}
