/*
 * Runs the video and audio player screen: it loads content details over HTTP according to the
 * video type and demand type held in VideoInfo, fills the portrait and landscape control panels,
 * picks a playback URL through the clarity adapter and starts playback through the shared
 * VideoPlayer. VideoPlayer callbacks and the Vitamio listeners drive the poster, loading panel,
 * start button and a 500 ms progress loop run on the handler. Drags on the video surface become
 * brightness, volume or seek changes in MediaGestureListener, and the surface's touch listener
 * commits a seek on ACTION_UP. Orientation changes swap the two panels and resize the surface
 * through setLayout, and play records are saved on completion, on leaving and when the content is
 * switched.
 */
package smc.ng.activity.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.QLStringUtils;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.Concurrent;
import com.ng.custom.util.network.QLHttpPost;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.QLNetworkTool;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import smc.ng.activity.main.serviceorder.Serviceorder;
import smc.ng.activity.player.data.ClarityAdapter;
import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.DemandInfo;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfVideoMedia;
import smc.ng.data.pojo.MediaSelfVideoPicture;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ShareVideoInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.data.pojo.VideoMedia;
import smc.ng.data.pojo.VideoPicture;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VitamioMediaPlayer;
import smc.ng.yuetv.a.R;

/**
 * 视频播放界面
 */
public class VideoPlayerActivity extends FragmentActivity {

	/**
	 * Request code checked in onActivityResult; results under it carry result code 1 (comment), 2
	 * (reply to a comment) or 12 (barrage), each with a "draft" extra.
	 */
	public static final int REQUEST_CODE = 1;

	private VideoInfo videoInfo;// 视频信息

	private VideoPlayer videoPlayer;// 视频播放器公共部分
	private VideoPlayerPortrait videoPlayerPortrait;// 视频播放器竖屏部分
	private VideoPlayerLandscape videoPlayerLandscape;// 视频播放器横屏部分
	private DirectionSensor directionSensor;// 方向传感器

	private View videoLoadingPanel;// 视频缓冲进度条
	private ImageView videoPoster;// 视频封面
	private SurfaceView videoScreen;// 播放画面
	private View videoScreenParent;
	private View btnStart;// 播放按钮

	/**
	 * Counts consecutive Vitamio errors; onError retries while it is below five and onPrepared
	 * sets it back to 0.
	 */
	private int errorCount;// 播放错误次数
	/**
	 * While true, each HANDLER_ADVANCE message posts the next one 500 ms later, so the progress
	 * bar keeps refreshing; onPlay sets it and onPause clears it.
	 */
	private boolean advance;// 正常播放标识

	/**
	 * Latches once onResume first sees a logged-in user, so the info and comment panels get the
	 * user's details only once per activity instance.
	 */
	private boolean login;

	/**
	 * True when VideoPlayer.isRelease() was false at setup. Then onDestroy does not destroy the
	 * player, leave() switches screen instead of saving a record, autoPlay does nothing, and the
	 * surface callback applies the portrait layout on its first creation.
	 */
	private boolean multiScreen;
	/**
	 * Index of the album item to start from, set by getVideoInfoFromALBUM when an item matches by
	 * name or demand id; with no match it keeps its previous value, starting at 0.
	 */
	private int palying = 0;
	private MediaGestureListener mediaGestureListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Vitamio native libraries are not ready, onCreate stops here before any view or
		// player exists; onDestroy then finds videoPlayer null and only calls super.
		if (!LibsChecker.checkVitamioLibs(this))// 检查是否加载了vitamio的so库
			return;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The no-title feature has to be requested before setContentView, which initOnCreate calls
		// next.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initOnCreate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent rebuilds the whole screen: content view, a new VideoInfo, player callbacks,
		// sensor and panels, then a fresh data load.
		initOnCreate();
	}

	private void initOnCreate() {
		// Builds the screen in a fixed order: VideoInfo and VideoPlayer come first because the
		// sensor state, the panels and initView read them, the gesture detector is created before
		// initView wires the touch listener to it, and loadData runs last so its network replies
		// find every view in place.
		setContentView(R.layout.activity_video_player);
		videoInfo = new VideoInfo(this);
		videoPlayer = new VideoPlayer(this, new VideoPlayer.OnVideoPlayerListener() {
			@Override
			public void onCreate(VitamioMediaPlayer mediaPlayer) {
				// Sends the music service's pause command as a broadcast so other music playback
				// stops when the media player is created.
				Intent intent = new Intent("com.android.music.musicservicecommand");
				intent.putExtra("command", "pause");
				sendBroadcast(intent);

				// The same four listeners are attached here and again in onSwitchScreen, so
				// buffering, prepared, completion and error handling apply to whichever media
				// player instance is active.
				mediaPlayer.setOnInfoListener(onInfoListener);
				mediaPlayer.setOnPreparedListener(onPreparedListener);
				mediaPlayer.setOnCompletionListener(onCompletionListener);
				mediaPlayer.setOnErrorListener(onErrorListener);
				mediaPlayer.setDisplay(videoScreen.getHolder());
			}

			@Override
			public void onSwitchScreen(VitamioMediaPlayer mediaPlayer) {
				if (mediaPlayer != null) {
					mediaPlayer.setOnInfoListener(onInfoListener);
					mediaPlayer.setOnPreparedListener(onPreparedListener);
					mediaPlayer.setOnCompletionListener(onCompletionListener);
					mediaPlayer.setOnErrorListener(onErrorListener);
				}
			}

			@Override
			public void onSetDataSource(VitamioMediaPlayer mediaPlayer) {
				videoLoadingPanel.setVisibility(View.VISIBLE);
				// The data source is set only when the player is not already playing this URL,
				// except for live content (type 4), whose source is always set again even if the
				// URL matches.
				if (!mediaPlayer.isPlayingDataSource(videoInfo.getUrl()) || 4 == videoInfo.getVideoType()) {
					try {
						mediaPlayer.setDataSource(videoInfo.getUrl(), videoInfo.getVideoId(), videoInfo.getVideoType());
					} catch (Exception e) {
						e.printStackTrace();
						// Reset so the player is not prepared and a tap on the start button tries
						// again. onPlay runs right after this and hides that button, so the
						// failure is shown once it has run.
						mediaPlayer.reset();
						// The view updates are posted to the handler, so they run after onPlay,
						// which is called next and hides the start button.
						handler.post(new Runnable() {
							@Override
							public void run() {
								videoLoadingPanel.setVisibility(View.INVISIBLE);
								btnStart.setVisibility(View.VISIBLE);
							}
						});
						Toast.makeText(VideoPlayerActivity.this, "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onPlay() {
				// Starting the loop: handleMessage posts HANDLER_ADVANCE again every 500 ms for as
				// long as advance stays true.
				advance = true;
				handler.sendEmptyMessage(HANDLER_ADVANCE);
				videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_media_pause);
				videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.btn_media_pause);
				btnStart.setVisibility(View.INVISIBLE);
				// The poster is hidden once playback starts, except for types 112 and 2, where it
				// stays over the surface; for albums (115, 3) the playing item's type decides, and
				// demand type 17 always hides it.
				if (videoInfo.getDemandType()==17){
					videoPoster.setVisibility(View.INVISIBLE);
				} else {
					if (115 == videoInfo.getVideoType() || 3 == videoInfo.getVideoType()) {
						AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();// 正在播放专辑单项
						if (albumItem.getType() != 112 && albumItem.getType() != 2) {
							videoPoster.setVisibility(View.INVISIBLE);
						}
					} else if (videoInfo.getVideoType() != 112 && videoInfo.getVideoType() != 2) {
						videoPoster.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onPause() {
				// Removing queued messages as well as clearing advance stops the progress loop at
				// once instead of after one more tick.
				advance = false;
				handler.removeMessages(HANDLER_ADVANCE);
				videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_media_play);
				videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.btn_media_play);
			}

			@Override
			public void onReset() {
				// Picks the poster after a reset: audio (112) uses the audio cover; an album (115)
				// uses the album cover when the playing item is audio and otherwise falls through
				// to the self-media horizontal picture used by type 2; type 3 uses the album cover
				// when its playing item is type 2 and otherwise falls to default, which only shows
				// the current poster.
				switch (videoInfo.getVideoType()) {
				case 112:
					loadVideoPoster(videoInfo.getAudioInfo().getCover());
					break;
				case 115:
					AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();// 正在播放专辑单项
					if (112 == albumItem.getType()) {// 专辑为音频专辑
						loadVideoPoster(videoInfo.getAlbumInfo().getCover());
						break;
					}
					// 否则按自媒体封面处理
				case 2:
					loadVideoPoster(videoInfo.getMediaSelfDemandInfo().getHorizontalPic());
					break;
				case 3:
					if (2 == videoInfo.getSeriesData().getPlayingAlbumItem().getType()) {
						loadVideoPoster(videoInfo.getAlbumInfo().getCover());
						break;
					}
				default:
					videoPoster.setVisibility(View.VISIBLE);
					break;
				}
				videoPlayerPortrait.reset();
				videoPlayerLandscape.reset();
				// Calling onPause last restores both play icons and stops the progress loop after
				// a reset.
				onPause();
			}

			@Override
			public void onReleaseBefore() {

			}

			@Override
			public void onRelease() {

			}

			@Override
			public void onScreen() {
				// The visible panel tells the current orientation; requesting the other one leads
				// to onConfigurationChanged, which swaps the panels.
				if (videoPlayerLandscape.getVisibility() == View.VISIBLE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}

			@Override
			public void onBarrage() {
				// The icons are picked from isBarrage() before setBarrage() is called, and both
				// panels get the same state.
				if (videoPlayer.isBarrage()) {
					videoPlayerPortrait.getBtnBarrageSwitch().setImageResource(R.drawable.btn_video_player_portrait_barrage_default);
					videoPlayerLandscape.getTopBar().getBtnBarrageSwitch().setImageResource(R.drawable.btn_video_player_barrage_default);
				} else {
					videoPlayerPortrait.getBtnBarrageSwitch().setImageResource(R.drawable.btn_video_player_portrait_barrage_press);
					videoPlayerLandscape.getTopBar().getBtnBarrageSwitch().setImageResource(R.drawable.btn_video_player_barrage_press);
				}
				videoPlayer.setBarrage();
			}

			@Override
			public void onListen() {
				// As with barrage, the icon is picked from isListen() before setListen() is
				// called.
				if (videoPlayer.isListen()) {
					videoPlayerPortrait.getBtnListenSwitch().setImageResource(R.drawable.btn_video_player_portrait_listen_default);
					videoPlayerLandscape.getTopBar().getBtnBarrageSwitch().setImageResource(R.drawable.btn_video_player_listen_default);
				} else {
					videoPlayerPortrait.getBtnListenSwitch().setImageResource(R.drawable.btn_video_player_portrait_listen_press);
					videoPlayerLandscape.getTopBar().getBtnBarrageSwitch().setImageResource(R.drawable.btn_video_player_listen_press);
				}
				videoPlayer.setListen();
			}
		});

		// Read once per initOnCreate, before initView and loadData use it.
		multiScreen = !VideoPlayer.isRelease();
		// A sensor left by an earlier initOnCreate (from onNewIntent) is unregistered before it is
		// replaced, so only one listener stays registered.
		if (directionSensor != null)
			directionSensor.unregisterListener();
		directionSensor = new DirectionSensor(this);
		// Rotation by sensor starts enabled only when the player left running is already showing
		// here; otherwise it stays locked until onPrepared sets NORMAL or playback ends.
		if (multiScreen && videoPlayer.isActivity())
			directionSensor.setState(DirectionSensor.STATE.NORMAL);
		else
			directionSensor.setState(DirectionSensor.STATE.LOCK);
		directionSensor.registerListener();

		asyncImage = new QLAsyncImage(this);
		mediaGestureListener = new MediaGestureListener();
		mGestureDetector = new GestureDetector(this, mediaGestureListener);
		videoPlayerPortrait = new VideoPlayerPortrait(this, findViewById(R.id.video_player_portrait));
		videoPlayerLandscape = new VideoPlayerLandscape(this, findViewById(R.id.video_player_landscape));
		initView();

		loadData();
	}

	/**
	 * Maps drags on the video surface to brightness, volume or seeking. The kind of adjustment is
	 * chosen on the first scroll event of a gesture and kept until ACTION_UP or ACTION_CANCEL
	 * resets adjust to ADJUST_NO.
	 */
	private class MediaGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Values of adjust; one is chosen on the first scroll of a gesture and held until the
		 * gesture ends.
		 */
		public static final int ADJUST_NO = 0;
		public static final int ADJUST_BRIGHTNESS = 1;
		public static final int ADJUST_VOLUME = 2;
		public static final int ADJUST_PROGRESS_RATE = 3;
		private int adjust = ADJUST_NO;

		/**
		 * Scale fixed on the first scroll of a gesture: the portrait surface height in portrait,
		 * the video width otherwise. Brightness moves by delta/percent and volume by
		 * delta/(percent/25).
		 */
		private float percent;

		/**
		 * Last touch point: seeded on ACTION_DOWN by the surface's touch listener and updated
		 * after each scroll, so every scroll applies only the movement since the previous event.
		 */
		private PointF move = new PointF();

		/**
		 * Set once a seek drag has started in this gesture: the first seek scroll captures the
		 * start and bounds, and ACTION_UP commits a seek only when it is set, then clears it.
		 */
		private boolean touchUp;
		/**
		 * Seek bounds and target. Units depend on the branch: seconds of the day for live rewind,
		 * epoch milliseconds for the other live modes, seconds of media time for on-demand
		 * content.
		 */
		private long beginSeconds;
		private long endSeconds;
		private long movedSeconds;

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap turns to landscape only from portrait and only while the player is on
			// this screen.
			if (videoPlayerPortrait.getVisibility() == View.VISIBLE && videoPlayer.isActivity())
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap shows the visible panel's seek bar, or hides it when it is
			// shown.
			if (e.getAction() == MotionEvent.ACTION_DOWN && videoPlayer.isActivity()) {
				if (videoPlayerPortrait.getVisibility() == View.VISIBLE) {
					if (videoPlayerPortrait.isShowSeekBar())
						videoPlayerPortrait.hideSeekBar(false);
					else
						videoPlayerPortrait.showSeekBar(true);
				} else {
					if (videoPlayerLandscape.isShowSeekBar())
						videoPlayerLandscape.hideSeekBar(false);
					else
						videoPlayerLandscape.showSeekBar(true);
				}
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// No gesture acts while the player is off this screen or the direction sensor is
			// locked.
			if (videoPlayer.isActivity() && !directionSensor.isLock()) {
				if (adjust == ADJUST_NO) {
					int centerX = 0;
					if (videoPlayerPortrait.getVisibility() == View.VISIBLE) {
						centerX = videoPlayer.getScreenWidth() / 2;
						percent = videoPlayer.getSurfaceHeightAtPortrait();
					} else {
						centerX = videoPlayer.getScreenHeight() / 2;
						percent = videoPlayer.getVideoWidth();
					}
					// The first scroll fixes the mode: mostly vertical movement picks brightness
					// on the left half and volume on the right, anything else picks seeking. In
					// portrait with a 1080 px wide screen centerX is 540, so a vertical drag
					// starting at x=300 adjusts brightness; in landscape half of getScreenHeight
					// is the centre, matching setLayout, which sizes the landscape surface as
					// screenHeight by screenWidth.
					if (Math.abs(distanceX) < Math.abs(distanceY)) {
						if (e1.getX() < centerX)
							adjust = ADJUST_BRIGHTNESS;
						else
							adjust = ADJUST_VOLUME;
					} else {
						adjust = ADJUST_PROGRESS_RATE;
					}
				}
				if (ADJUST_BRIGHTNESS == adjust) {
					// Moving up gives a positive delta; with percent 600 px, a 60 px upward move
					// raises brightness by 0.1.
					onBrightnessSlide((move.y - e2.getY()) / percent);
				} else if (ADJUST_VOLUME == adjust) {
					// Volume is 25 times more sensitive: with percent 600 px the divisor is 24, so
					// a 60 px upward move adds 2.5 volume units.
					onVolumeSlide((move.y - e2.getY()) / (percent / 25.0F));
				} else if (ADJUST_PROGRESS_RATE == adjust) {
					// For live content (type 4) seeking works only on channels with replay flag 1;
					// other live channels ignore horizontal drags.
					if (videoInfo.getVideoType() == 4) {
						if (1 == videoInfo.getChannelInfo().getReplayFlag()) {
							if (LiveProgramsData.LiveModel.rewind == videoInfo.getLiveProgramsData().getLiveModel()) {
								// Rewind mode works in seconds of the day. The first scroll takes
								// the program's begin second and duration and starts from the
								// current position; each pixel then moves 0.6 s. Example: begin
								// 72000, duration 3600, current 600 gives start 72600, a 100 px
								// drag to the right gives 72660, and the result stays within
								// [72000, 75600].
								if (!touchUp) {
									beginSeconds = videoInfo.getLiveProgramsData().getBeginSecond();
									endSeconds = beginSeconds + videoInfo.getLiveProgramsData().getDuration();
									movedSeconds = beginSeconds + videoInfo.getLiveProgramsData().getCurrentSecond();
								}
								touchUp = true;
								movedSeconds += (long) ((e2.getX() - move.x) * 0.6);
								if (movedSeconds < beginSeconds)
									movedSeconds = beginSeconds;
								else if (movedSeconds > endSeconds)
									movedSeconds = endSeconds;
								// Values past one day wrap for display, so a program running past
								// midnight at 87000 s shows 87000 − 86400 = 600 s, i.e. 00:10:00
								// rather than 24:10:00.
								long show = movedSeconds;
								if (show > 3600 * 24) {
									show -= 3600 * 24;
								}
								if (videoPlayerPortrait.getVisibility() == View.VISIBLE) {
									videoPlayerPortrait.setSeekTime(String.format("%02d", show / 3600) + ":" + String.format("%02d", show % 3600 / 60) + ":" + String.format("%02d", show % 60));
								} else {
									videoPlayerLandscape.setSeekTime(String.format("%02d", show / 3600) + ":" + String.format("%02d", show % 3600 / 60) + ":" + String.format("%02d", show % 60));
								}
							} else {
								// The other live modes use a 30-minute window ending at
								// Public.currentTimeMillis(), in milliseconds. Live mode starts at
								// the window end, any other mode at begin plus the current second
								// × 1000; each pixel moves 600 ms, so a 100 px drag to the left
								// steps back 60 s.
								if (!touchUp) {
									endSeconds = Public.currentTimeMillis();
									beginSeconds = endSeconds - 1800000L;// 30分钟
									if (LiveProgramsData.LiveModel.live == videoInfo.getLiveProgramsData().getLiveModel()) {
										movedSeconds = endSeconds;
									} else {
										movedSeconds = beginSeconds + videoInfo.getLiveProgramsData().getCurrentSecond() * 1000;
									}
								}
								touchUp=true;
								movedSeconds += (long) ((e2.getX() - move.x) * 600);
								if (movedSeconds < beginSeconds) {
									movedSeconds = beginSeconds;
								}
								else if (movedSeconds > endSeconds){
									movedSeconds = endSeconds;
								}
								if (videoPlayerPortrait.getVisibility() == View.VISIBLE) {
									videoPlayerPortrait.setSeekTime(Public.formatterTime1.format(new Date(movedSeconds)));
								} else {
									videoPlayerLandscape.setSeekTime(Public.formatterTime1.format(new Date(movedSeconds)));
								}
							}
						}
					}else {
						// On-demand content uses seconds from the player's millisecond position
						// and duration, 0.6 s per pixel, clamped to [0, duration]; ACTION_UP later
						// seeks to movedSeconds × 1000 ms.
						if (!touchUp) {
							movedSeconds = videoPlayer.getCurrentPosition() / 1000;
							endSeconds = videoPlayer.getDuration() / 1000;
						}
						touchUp = true;
						movedSeconds += (long) ((e2.getX() - move.x) * 0.6);
						if (movedSeconds<0)
							movedSeconds = 0;
						else if (movedSeconds>endSeconds)
							movedSeconds = endSeconds;
						if (videoPlayerPortrait.getVisibility() == View.VISIBLE)
							videoPlayerPortrait.setSeekTime(QLStringUtils.generateTime(movedSeconds*1000));
						else
							videoPlayerLandscape.setSeekTime(QLStringUtils.generateTime(movedSeconds*1000));
					}
				}
				// Stored after every scroll so that the next event measures its delta from here.
				move.x = e2.getX();
				move.y = e2.getY();
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Message codes handled by the handler below; removeCallbacksAndMessages in onDestroy clears
	 * both.
	 */
	private final static int HANDLER_ADVANCE = 0x03;
	private final static int HANDLER_SET_DATA_SOURCE = 0x04;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ADVANCE:// 进度
				// Progress is drawn only once the player is prepared, but the loop keeps ticking
				// while advance is true, so updates begin as soon as preparation ends.
				if (videoPlayer.isPrepared(false)) {
					if (videoPlayerPortrait.getVisibility() == View.VISIBLE) {
						videoPlayerPortrait.setProgress();
					} else {
						videoPlayerLandscape.setProgress();
					}
				}
				if (advance) {
					sendEmptyMessageDelayed(HANDLER_ADVANCE, 500);
				}
				break;
			// Retry path scheduled by onError: resets the player with onReset(false) and plays
			// again with the current URL.
			case HANDLER_SET_DATA_SOURCE:// 启动播放器
				videoPlayer.onReset(false);
				videoPlayer.onPlay();
				break;
			default:
				break;
			}
		}
	};


	private final VitamioMediaPlayer.OnPreparedListener onPreparedListener = new VitamioMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(VitamioMediaPlayer mp) {
			// A successful prepare clears the error count, so a later failure again gets five
			// retries.
			errorCount = 0;

			// A nonzero saved position from VideoInfo makes playback resume there before start.
			long playRecord = videoInfo.getPlayRecord();
			if (playRecord != 0) {
				mp.seekTo(playRecord);
				Toast.makeText(VideoPlayerActivity.this, "恢复到上次播放位置！", Toast.LENGTH_LONG).show();
			}
			// Now that the video size is known, the surface is laid out for the current
			// orientation (1 portrait, 14 immersive landscape) and setLayout sets the buffer size.
			if (videoPlayerPortrait.getVisibility() == View.VISIBLE) {
				setLayout(1);
				videoPlayerPortrait.showSeekBar(true);
			} else {
				setLayout(14);
				videoPlayerLandscape.showSeekBar(true);
			}
			// Rotation is unlocked only when media is prepared, so turning the device before that
			// changes nothing.
			directionSensor.setState(DirectionSensor.STATE.NORMAL);
			mp.start();// 开始播放

		}
	};

	private final VitamioMediaPlayer.OnInfoListener onInfoListener = new VitamioMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(VitamioMediaPlayer mp, int what, int extra) {
			// 701 and 702 show and hide the buffering panel; other info codes are ignored.
			switch (what) {
			case 701:// 开始缓冲
				videoLoadingPanel.setVisibility(View.VISIBLE);
				break;
			case 702:// 缓冲结束
				videoLoadingPanel.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			return false;
		}
	};

	private final VitamioMediaPlayer.OnErrorListener onErrorListener = new VitamioMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(VitamioMediaPlayer mp, int what, int extra) {
			// The first five errors each schedule a reconnect through HANDLER_SET_DATA_SOURCE one
			// second later, with errorCount going 1 to 5; the sixth error resets the count to 0,
			// shows the message and the start button, hides the loading panel and fully resets the
			// player.
			if (errorCount < 5) {
				errorCount++;
				Log.i("信息","尝试播放次数："+errorCount );
				btnStart.setVisibility(View.INVISIBLE);
				handler.sendEmptyMessageDelayed(HANDLER_SET_DATA_SOURCE, 1000);// 重连数据源，播放器
			} else {
				errorCount = 0;
				Toast.makeText(VideoPlayerActivity.this, "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
				btnStart.setVisibility(View.VISIBLE);
				videoLoadingPanel.setVisibility(View.INVISIBLE);
				videoPlayer.onReset(true);
				btnStart.setVisibility(View.VISIBLE);
			}
			return false;
		}
	};

	private final VitamioMediaPlayer.OnCompletionListener onCompletionListener = new VitamioMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(VitamioMediaPlayer mp) {
			// Completion does nothing while the player reports an error; live content only ends
			// its replay, while other content saves a completed record and resets.
			if (!videoPlayer.isError(false)) {
				if (videoInfo.getVideoType() == 4) {// 直播
					videoInfo.getLiveProgramsData().endReplay();
				} else {// 点播、精确点播、专辑
					// 播放记录
					PlayRecordInfo playRecordInfo = videoInfo.getPlayRecordInfo();
					// Demand type 17 marks the record and, for its album type 2, also stores the
					// album id and the current fee flag as 1 or 0.
					if (videoInfo.getDemandType()==17){
						playRecordInfo.setDemandType(17);
						if (videoInfo.getVideoType()==2){
							playRecordInfo.setSubList(videoInfo.getAlbumId());
							playRecordInfo.setFeeFlag(PlayerManager.getDemandFeeFlag()?1:0);
						}
					}
					playRecordInfo.setWatchTime(Public.currentTimeMillis());
					playRecordInfo.setComplete(true);

					// Album items (3, 115) add the playing item's cover, name, position and id, so
					// the record points to the exact episode.
					switch (videoInfo.getVideoType()) {
					case 3:// 自媒体专辑
					case 115:// 专辑
						AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();// 正在播放专辑单项
						playRecordInfo.setPoster(albumItem.getCover());
						playRecordInfo.setSeriesName(albumItem.getName());// 专辑 单项名称
						playRecordInfo.setSeriesIndex(videoInfo.getSeriesData().getPlayingPosition());// 专辑单项名称在专辑单项名称列表下标
						playRecordInfo.setSubList(albumItem.getId());
						break;
					default:
						break;
					}

					PlayRecordManager.getInstance().save(playRecordInfo);

					// The screen goes back to portrait before the reset, rotation is locked and
					// the start button is shown so the user can play again.
					if (videoPlayerLandscape.getVisibility() == View.VISIBLE)
						videoPlayer.onScreen();// 回到竖屏
					directionSensor.setState(DirectionSensor.STATE.LOCK);
					videoPlayer.onReset(true);
					btnStart.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For result codes 1, 2 and 12 the returned intent's extras are read directly.
		switch (requestCode) {
		case REQUEST_CODE:
			switch (resultCode) {
			case 1:// 留言
				// Result 1 clears commentMode so onPause pauses again, keeps the draft, and
				// reloads comments only when a comment_info extra came back.
				commentMode = false;
				videoPlayer.setCommentDraft(data.getStringExtra("draft"));
				if (!TextUtils.isEmpty(data.getStringExtra("comment_info")))
					videoInfo.getCommentData().loadData(this);
				break;
			case 2:// 回复评论
				// Result 2 parses the comment_info JSON into a CommentInfo with Gson and passes it
				// to the portrait comment panel as the updated reply.
				String commentJson = data.getStringExtra("comment_info");
				videoPlayer.setCommentDraft(data.getStringExtra("draft"));
			    videoPlayerPortrait.getCommentPanel().updateCommentReply(Public.getGson().fromJson(commentJson, CommentInfo.class));
				break;
			case 12:// 弹幕
				videoPlayer.setBarrageDraft(data.getStringExtra("draft"));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is read from the resources after super; portrait shows the portrait
		// panel with layout 1, landscape shows the landscape panel with immersive layout 14, and
		// each shows its own seek bar.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			videoPlayerPortrait.setVisibility(View.VISIBLE);
			videoPlayerLandscape.setVisibility(View.GONE);
			setLayout(1);
			videoPlayerPortrait.showSeekBar(true);
			// The demand info buttons are refreshed only for non-live content.
			if (videoInfo.getVideoType()!= 4)
				videoPlayerPortrait.getDemandInfoPanel().updateBtn();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoPlayerLandscape.setVisibility(View.VISIBLE);
			videoPlayerPortrait.setVisibility(View.GONE);
			setLayout(14);
			videoPlayerLandscape.showSeekBar(true);
			videoPlayerLandscape.getTopBar().updateBtn();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is first offered to the portrait panel; in landscape it goes to the landscape
			// panel and is consumed; otherwise leave() runs before the default back handling.
			if (videoPlayerPortrait.portraitOnKeyDown())
				return true;
			if (videoPlayerLandscape.getVisibility() == View.VISIBLE) {
				videoPlayerLandscape.onKeyBack();
				return true;
			}
			leave();
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		com.yixia.camera.util.Log.e("信息", "");
		// Playback resumes on return unless the user paused it.
		if (videoPlayer.isActivity() && !videoPlayer.isUserPause())
			videoPlayer.onPlay();
		// Live content syncs network time again, since the live seek window is built from
		// Public.currentTimeMillis().
		if (4 == videoInfo.getVideoType()) {
			Public.networkTimeSynchronous();
		}
		// login is set only the first time a logged-in user is seen, and the panels are updated
		// only for non-live content with a user info object.
		if (!login && UserManager.getInstance().isLogin()) {
			login = true;
			UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
			if (videoInfo.getVideoType() != 4 && userInfo != null) {
				if (videoPlayerPortrait.getDemandInfoPanel() != null)
					videoPlayerPortrait.getDemandInfoPanel().updateVideoInfo(userInfo, videoInfo.getVideoType());
				if (!TextUtils.isEmpty(userInfo.getUserImg()))
					videoPlayerPortrait.getCommentPanel().loadCommentPortrait(userInfo.getUserImg());
			}
		}
		super.onResume();
		MobclickAgent.onEvent(this, "VideoPlayer");
		MobclickAgent.onPageStart("VideoPlayerActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoPlayerActivity");
		MobclickAgent.onPause(this);

		// Types 2 and 112 with listen mode on break out and keep playing in the background; every
		// other case, including those types with listen off, falls through to default and pauses a
		// playing player unless comment mode is on.
		switch (videoInfo.getVideoType()) {
			case 2:
			case 112:{
				if (videoPlayer.isListen()){
					break;
				}
			}
			default:{
				if (videoPlayer.isPlaying()) {
					if (!commentMode)
						videoPlayer.onPause();
				}
				break;
			}
		}
	}

	/**
	 * While commentMode is true, onPause leaves playback running; result code 1 in
	 * onActivityResult sets it back to false.
	 */
	public void setCommentMode(boolean commentMode) {
		this.commentMode = commentMode;
	}

	private boolean commentMode;

	@Override
	protected void onDestroy() {
		if (videoPlayer == null) {
			super.onDestroy();
			return;
		}
		// Queued progress and retry messages are removed first so none of them runs after the
		// screen is gone.
		handler.removeCallbacksAndMessages(null);
		// The player is destroyed only when multiScreen is false.
		if (!multiScreen)
			videoPlayer.onDestroy();
		if (videoInfo != null) {
			if (4 == videoInfo.getVideoType()) {
			}
		}
		if (asyncImage != null)
			asyncImage.release();
		directionSensor.unregisterListener();
		// The series panel's local broadcast receiver is unregistered only if one was registered.
		if (videoPlayerPortrait.getSeriesInfoPanel().receiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(videoPlayerPortrait.getSeriesInfoPanel().receiver);
		super.onDestroy();
	}

	public void leave() {
		// With a player left running the screen is switched instead; otherwise the current
		// position is saved as a play record.
		if (multiScreen) {
			videoPlayer.switchScreen();
		} else {
			saveCurrentPosition();// 保存播放记录
		}
	}

	private void saveCurrentPosition() {
		// 播放记录
		if (videoInfo.getVideoType() != 4 && videoPlayer.isActivity()) {
			PlayRecordInfo playRecordInfo = videoInfo.getPlayRecordInfo();
			playRecordInfo.setWatchTime(Public.currentTimeMillis());
			playRecordInfo.setWatchDuration(videoPlayer.getCurrentPosition());
			playRecordInfo.setVideoDuration(videoPlayer.getDuration());

			switch (videoInfo.getVideoType()) {
				case 3:// 自媒体专辑
				case 115:// 专辑
					AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();// 正在播放专辑单项
					playRecordInfo.setPoster(albumItem.getCover());
					playRecordInfo.setSeriesName(albumItem.getName());// 专辑 单项名称
					playRecordInfo.setSeriesIndex(videoInfo.getSeriesData().getPlayingPosition());// 专辑单项名称在专辑单项名称列表下标
					break;
				default:
					break;
			}
			if (videoInfo.getDemandType()==17){
				playRecordInfo.setDemandType(17);
				if (videoInfo.getVideoType()==2){
					playRecordInfo.setSubList(videoInfo.getAlbumId());
					playRecordInfo.setFeeFlag(PlayerManager.getDemandFeeFlag()?1:0);
				}
			}
			PlayRecordManager.getInstance().save(playRecordInfo);
		}
	}

	private View mVolumeBrightnessLayout;
	private ImageView mOperationBg;
	private ImageView mOperationPercent;
	private View operationFull;
	private GestureDetector mGestureDetector;

	private void initView() {
		videoLoadingPanel = findViewById(R.id.video_loading_panel);
		View view = videoLoadingPanel.findViewById(R.id.video_loading_icon);
		// The loading icon is a square 5% of the screen width, e.g. 54 px on a 1080 px screen.
		int width = (int) (Public.getScreenWidthPixels(this) * 0.05);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = width;

		TextView textView = (TextView) videoLoadingPanel.findViewById(R.id.video_loading_text);
		textView.setPadding(30, 0, 0, 0);
		textView.setText("加载中，请稍后");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

		videoPoster = (ImageView) findViewById(R.id.video_poster);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.app_logo).getLayoutParams();
		params.setMargins(0, 24, 20, 0);
		int screenWidth = Public.getScreenWidthPixels(this);
		// The logo is one seventh of the screen width and half as tall: 154 × 77 px on a 1080 px
		// screen.
		params.width = screenWidth / 7;
		params.height = params.width / 2;

		btnStart = findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Demand type 17 with the fee flag set, and live channels with feeFlag 1, play
				// only after Serviceorder.isPay reports true, and hide the button only then; other
				// non-live and free live content hide the button and play at once.
				if (videoInfo.getDemandType()==17)  {
					if (PlayerManager.getDemandFeeFlag()) {
						Serviceorder.getInstance().isPay(VideoPlayerActivity.this, videoInfo.getVideoId(), videoInfo.getVideoType(), true, new Listener<Boolean, Void>() {
							@Override
							public void onCallBack(Boolean result, Void extra) {
								if (result) {
									btnStart.setVisibility(View.INVISIBLE);
									videoPlayer.playOrPause(false);
								}
							}
						});
					} else {
						view.setVisibility(View.INVISIBLE);
						videoPlayer.playOrPause(false);
					}
				} else if (videoInfo.getVideoType() != 4) {
					view.setVisibility(View.INVISIBLE);
					videoPlayer.playOrPause(false);
				} else if (1 == videoInfo.getChannelInfo().getFeeFlag()) {
					Serviceorder.getInstance().isPay(VideoPlayerActivity.this, videoInfo.getVideoId(), videoInfo.getVideoType(), true, new Listener<Boolean, Void>() {
						@Override
						public void onCallBack(Boolean result, Void extra) {
							if (result) {
								btnStart.setVisibility(View.INVISIBLE);
								videoPlayer.playOrPause(false);
							}
						}
					});
				} else {
					view.setVisibility(View.INVISIBLE);
					videoPlayer.playOrPause(false);
				}
			}
		});

		// When a player is left running, the poster is hidden at once, except for types 112 and 2
		// outside demand type 17.
		if (multiScreen) {
			if (videoInfo.getDemandType()==17)  {
				videoPoster.setVisibility(View.INVISIBLE);
			} else if (videoInfo.getVideoType() != 112 && videoInfo.getVideoType() != 2) {
				videoPoster.setVisibility(View.INVISIBLE);
			}
		}

		videoScreenParent = findViewById(R.id.video_screen_parent);
		// The surface parent starts at the portrait size of screen width by portrait surface
		// height.
		videoScreenParent.setLayoutParams(new RelativeLayout.LayoutParams(videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));
		videoScreenParent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the start button is visible, touches are consumed and ignored, so no
				// gesture acts before playback.
				if (btnStart.getVisibility() == View.VISIBLE)
					return true;
				// The detector sees every event first; when it reports the event handled, the
				// end-of-gesture handling below is skipped for it.
				if (mGestureDetector.onTouchEvent(event))
					return true;
				// 处理手势结束
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					// Ending the gesture frees the mode, so the next drag chooses brightness,
					// volume or seek again.
					mediaGestureListener.adjust = MediaGestureListener.ADJUST_NO;
					if (mediaGestureListener.touchUp) {
						mediaGestureListener.touchUp = false;
						videoPlayerPortrait.setSeekTime("");
						videoPlayerLandscape.setSeekTime("");
						// On-demand content seeks to the chosen second in milliseconds. In live
						// rewind, dragging to the end ends the replay; otherwise the current
						// second becomes the offset from the program's begin second and playback
						// restarts there.
						if (videoInfo.getVideoType() != 4) {
							videoPlayer.seekTo((int) mediaGestureListener.movedSeconds * 1000);
						} else if (LiveProgramsData.LiveModel.rewind == videoInfo.getLiveProgramsData().getLiveModel()) {
							// 拖到结束时间点时结束回看
							if (mediaGestureListener.endSeconds == mediaGestureListener.movedSeconds) {
								videoInfo.getLiveProgramsData().endReplay();
							} else {
								int currentSecond = (int) (mediaGestureListener.movedSeconds - videoInfo.getLiveProgramsData().getBeginSecond());
								videoInfo.getLiveProgramsData().setCurrentSecond(currentSecond);
								videoInfo.getLiveProgramsData().newPositionPlay();
							}
						} else {
							// In the other live modes, reaching the window end ends the replay
							// only in fast_rewind mode and leaves live mode as it is; otherwise
							// the current second is the offset from the window start, e.g.
							// (1,600,000 − 1,000,000) / 1000 = 600, and the URL is reset to the
							// chosen time.
							if (mediaGestureListener.movedSeconds == mediaGestureListener.endSeconds) {
								if (LiveProgramsData.LiveModel.fast_rewind == videoInfo.getLiveProgramsData().getLiveModel()) {
									videoInfo.getLiveProgramsData().endReplay();
								}
							} else {
								videoInfo.getLiveProgramsData().setCurrentSecond((int)((mediaGestureListener.movedSeconds - mediaGestureListener.beginSeconds) / 1000L));
								videoInfo.getLiveProgramsData().resetUrl(new Date(mediaGestureListener.movedSeconds), null, true);
							}
						}
					}
					mVolumeBrightnessLayout.setVisibility(View.INVISIBLE);
					break;
				// A cancelled gesture clears the mode and the seek text without seeking.
				case MotionEvent.ACTION_CANCEL:
					mediaGestureListener.adjust = MediaGestureListener.ADJUST_NO;
					if (mediaGestureListener.touchUp) {
						mediaGestureListener.touchUp = false;
						videoPlayerPortrait.setSeekTime("");
						videoPlayerLandscape.setSeekTime("");
					}
					mVolumeBrightnessLayout.setVisibility(View.INVISIBLE);
					break;
				// The down point is the base for the first scroll delta.
				case MotionEvent.ACTION_DOWN:
					mediaGestureListener.move.x = event.getX();
					mediaGestureListener.move.y = event.getY();
					break;
				}
				return true;
			}
		});
		videoScreen = (SurfaceView) findViewById(R.id.video_screen);
		videoScreen.getHolder().setFormat(PixelFormat.RGBA_8888);
		videoScreen.getHolder().addCallback(new SurfaceHolder.Callback() {
			// True only when a player was left running, so the first surfaceCreated applies the
			// portrait layout once.
			private boolean layout = multiScreen;// 悬浮播放控制权

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (layout) {
					layout = false;
					setLayout(1);
				}

				// Every new surface tells the player about the screen switch; when the player is
				// on this screen it gets the new holder, and for video types (not 112 or 2) a user
				// pause redraws the last frame so the paused picture is not blank.
				videoPlayer.onSwitchScreen();
				if (videoPlayer.isActivity()) {// 是播放画面
					videoPlayer.setDisplay(holder);
					if (videoInfo.getVideoType() != 112 && videoInfo.getVideoType() != 2) {
						if (videoPlayer.isPause() && videoPlayer.isUserPause()) {// 暂停状态
							Canvas canvas = holder.lockCanvas();
							canvas.drawBitmap(videoPlayer.getCurrentFrame(), videoScreen.getLeft(), videoScreen.getTop(), new Paint());
							holder.unlockCanvasAndPost(canvas);
						}

					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});
		mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
		operationFull = findViewById(R.id.operation_full);
		mOperationBg = (ImageView) findViewById(R.id.operation_bg);
		mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
	}

	private boolean resetData(boolean reset) {
		// Returns whether anything was played or is playing, which resetData(int, int) uses as the
		// autoplay flag; a record is saved first only for non-live, non-album types that are
		// playing or paused.
		boolean isPlaying = videoPlayer.isPlayed() ? true : videoPlayer.isPlaying();
		if ((videoPlayer.isPlaying() || videoPlayer.isPause()) && (videoInfo.getVideoType() != 4&& videoInfo.getVideoType() != 115&& videoInfo.getVideoType() != 3)) {
			saveCurrentPosition();// 保存播放记录
		}
		videoPlayer.onReset(reset);
		return isPlaying;
	}

	/**
	 * 重置播放地址并播放
	 * 
	 * @param url
	 */
	public void resetData(String url) {
		// Keeps the content, swaps in a new URL, resets the player and plays it.
		videoInfo.setUrl(url);
		resetData(false);
		videoPlayer.onPlay();
	}

	/**
	 * 重置播放地址并重新播放
	 * 
	 * @param url
	 * @param type
	 */
	public void resetData(String url, int type) {
		// As resetData(String), and also tells both panels to replay with the given type.
		videoInfo.setUrl(url);
		resetData(false);
		videoPlayer.onPlay();
		videoPlayerPortrait.replay(type);
		videoPlayerLandscape.replay(type);
	}

	/**
	 * 重置视频内容，根据视频类型
	 * 
	 * @param demandCode
	 * @param videoType
	 * @param videoId
	 * @param demandType
	 */
	public void resetData(int demandCode, int videoType, int videoId, int demandType) {
		// Known video types reload the whole content: full player reset, placeholder poster,
		// VideoInfo updated to the new ids, then loadData. Any other type is passed to
		// PlayerManager.playerToWebPlayer.
		switch (videoType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 111:
		case 112:
		case 115:
		case 1113:
			resetData(true);// 重置VideoPlaer的信息
			btnStart.setVisibility(View.INVISIBLE);
			videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
			videoPoster.setVisibility(View.VISIBLE);
			videoLoadingPanel.setVisibility(View.INVISIBLE);
			videoInfo.resetData(demandCode, videoId, videoType, demandType);
			loadData();
			break;
		default:
			PlayerManager.playerToWebPlayer(this, videoType, videoId, 0,null,0,0,null);
			break;
		}
	}

	public void resetData(int contentId, int type) {
		btnStart.setVisibility(View.INVISIBLE);
		// Switches to another album item: autoplay is set when the previous item was playing, then
		// the item is fetched by demand type 17 or by type (111 video, 112 audio, 1 and 2
		// self-media); other types fetch nothing.
		videoPlayer.setAutoPlay(resetData(false));// 重置VideoPlaer的信息
		videoInfo.setSeriesId(contentId);
		videoPlayerPortrait.getDemandInfoPanel().updateBtn();
		if (videoInfo.getDemandType()==17)  {
			getVideoInfoFromOnDemand(contentId);
		} else {
			switch (type) {
				case 111:
					getVideoInfo(contentId);
					break;
				case 112:
					getAudioIofo(contentId);
					break;
				case 1:
				case 2:
					getMediaSelf(contentId, type);// 自媒体
					break;
				default:
					break;
			}
		}
	}

	private QLAsyncImage asyncImage;

	private void setLayout(int orientation) {
		// Layout codes: 1 portrait, 12 landscape fitted to width by aspect ratio, 13 landscape
		// fitted to height, 14 immersive landscape filling the screen.
		switch (orientation) {
		case 1://竖屏
			CommonUtil.showNavKey(this, 0);//显示虚拟按键
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			videoScreen.setLayoutParams(new RelativeLayout.LayoutParams(videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));
			videoScreenParent.setLayoutParams(new RelativeLayout.LayoutParams(videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));
			break;
		case 12://横屏，按视频宽高比适配宽度
			CommonUtil.showNavKey(this, 0);//显示虚拟按键
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
			if (videoPlayer != null) {
				// Screen width is the short side here. A 640×480 video on a 1080×1920 screen gives
				// width 1080 × 640/480 = 1440 and a left margin of (1920 − 1440)/2 = 240.
				double width = videoPlayer.getVideoWidth() * 1.0 / videoPlayer.getVideoHeight();
				width *= videoPlayer.getScreenWidth();
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) width, videoPlayer.getScreenWidth());
				params2.leftMargin = (videoPlayer.getScreenHeight() - (int) width) / 2;
				videoScreen.setLayoutParams(params2);
			}
			break;
		case 14://沉浸模式
			CommonUtil.hideNavKey(this);//隐藏虚拟按键
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
			if (videoPlayer != null) {
				videoScreen.setLayoutParams(new RelativeLayout.LayoutParams(videoPlayer.getScreenHeight(), videoPlayer.getScreenWidth()));
			}
			break;
		case 13://横屏，按视频高宽比适配高度
			CommonUtil.showNavKey(this, 0);//显示虚拟按键
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
			if (videoPlayer != null) {
				// A 1280×720 video on a 1080×1920 screen gives height 1920 × 720/1280 = 1080 and a
				// top margin of (1080 − 1080)/2 = 0.
				double height = videoPlayer.getVideoHeight() * 1.0 / videoPlayer.getVideoWidth();
				height *= videoPlayer.getScreenHeight();
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(videoPlayer.getScreenHeight(), (int) height);
				params2.topMargin = (videoPlayer.getScreenWidth() - (int) height) / 2;
				videoScreen.setLayoutParams(params2);
			}
			break;
		}
		// Every non-portrait layout makes the parent fill the window and hides the portrait seek
		// bar; portrait hides the landscape seek bar.
		if (orientation != 1) {
			videoScreenParent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			videoPlayerPortrait.hideSeekBar();
		} else {
			videoPlayerLandscape.hideSeekBar();
		}
		// While the player is on this screen the surface buffer matches the video size and the
		// view scales it to the layout.
		if (videoPlayer.isActivity())
			videoScreen.getHolder().setFixedSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
	}

	private void loadData() {
		// Demand type 17: types 1 and 17 fetch the video detail, type 2 fetches an album page of
		// 10 items. Other content is chosen by video type, and album types copy the video id into
		// the album id because the album requests read getAlbumId.
		if (videoInfo.getDemandType()==17)  {
			switch (videoInfo.getVideoType()) {
				case 1:
				case 17:
					getVideoInfoFromOnDemand(videoInfo.getVideoId());
					break;
				case 2:
					videoInfo.setAlbumId(videoInfo.getVideoId());
					getVideoInfoFromALBUM(videoInfo,null,10);
					break;
				default:
					break;
			}

		} else {
			switch (videoInfo.getVideoType()) {
				case 1:
				case 2:
				case 1113:
					getMediaSelf(videoInfo.getVideoId(), videoInfo.getVideoType());// 自媒体
					break;
				case 3:
					videoInfo.setAlbumId(videoInfo.getVideoId());
					getMediaSelfAlbum();
					break;
				case 4:
					getChannelInfo();
					break;
				case 111:
					getVideoInfo(videoInfo.getVideoId());
					break;
				case 112:
					getAudioIofo(videoInfo.getVideoId());
					break;
				case 115:
					videoInfo.setAlbumId(videoInfo.getVideoId());
					getAlbumInfo();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Gets whether album info was parsed and its total; getVideoInfoFromALBUM calls it on every
	 * parsed reply without a null check, so it has to be registered before that method runs.
	 */
	private Listener<Boolean,Integer> listener;
	public void addShowModeListener(Listener<Boolean,Integer> listener) {
		this.listener = listener;
	}
	/**
	 * Fetches one album page from start 0 with pageSize items. A null listView is a first load:
	 * both panels are reset and the item list is set with the starting index; a non-null listView
	 * is paging: the items replace the list data and loading more stops.
	 */
	public void getVideoInfoFromALBUM(final VideoInfo album, final QLXListView listView, int pageSize) {
		QLHttpUtil albumInfoUtil = new SMCHttpGet(this);
		albumInfoUtil.setName("获取点播专辑内容");
		albumInfoUtil.setUseCache(false);
		albumInfoUtil.setUrl(Publics._getUrl("/actualSnatch/getVideoInfoByAlbum?url=http://api.example:2080/pms-service/album/album_video_list"));
		Map<String, Object> entity = new HashMap<>();
		entity.put("albumId", album.getAlbumId());
		entity.put("start",0);
		entity.put("limit", pageSize);
		albumInfoUtil.setEntity(entity);
		albumInfoUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						JSONObject res = QLJsonUtil.doJSONObject((Object) json.get("parameterMap"));
						if (res != null) {
							String albumJsonInfo = QLJsonUtil.doString(res.get("albumDetai"), "");
							album.setDemandType(17);
								MediaSelfAlbumInfo mediaAlbumInfo = Public.getGson().fromJson(albumJsonInfo,MediaSelfAlbumInfo.class);
							if (!TextUtils.isEmpty(albumJsonInfo) && mediaAlbumInfo != null){
								album.setMediaSelfAlbumInfo(Public.getGson().fromJson(albumJsonInfo, MediaSelfAlbumInfo.class));
								listener.onCallBack(true, mediaAlbumInfo.getTotal());
							} else {
								listener.onCallBack(false, 0);
							}

							if (listView == null){
								videoPlayerPortrait.resetData(album);
								videoPlayerLandscape.resetData(album);
							}
							// 专辑单项内容列表
							String mediaItemsJsonArray = QLJsonUtil.doString(res.get("contentList"), "[]");
							Type typeOfT = new TypeToken<List<AlbumItem>>() {

							}.getType();
							List<AlbumItem> mediaItems = Public.getGson().fromJson(mediaItemsJsonArray, typeOfT);
							// The starting item is matched by name when one is set, otherwise by
							// demand id when it is positive; the first match wins.
							if (album.getAumbleName()!=null){
								if (mediaItems.size()>0&&! TextUtils.isEmpty(album.getAumbleName())){
									for (int i=0; i< mediaItems.size(); i++){
										if (album.getAumbleName().equals(mediaItems.get(i).getName())){
											palying=i;
											break;
										}
									}
								}
							}else {
								if (album.getDemandId()>0){
									if (mediaItems.size()>0){
										for (int i = 0; i < mediaItems.size(); i++) {
											if (album.getDemandId() == mediaItems.get(i).getId()) {
												palying=i;
												break;
											}
										}
									}
								}
							}
							if (listView != null){
								com.yixia.camera.util.Log.i("信息", "stopLoadMore");
								album.getSeriesData().setDatas(mediaItems);
								listView.stopLoadMore();
							} else {
								album.getSeriesData().setDatas(mediaItems, album.isFromFavorite(), palying);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Accepts content whose status is 0 (getMediaSelf accepts 1); any other status shows a dialog
	 * that finishes the screen. An empty or "{}" parameterMap ends the reply silently.
	 */
	private void getVideoInfoFromOnDemand(int id) {
		QLHttpUtil albumInfoUtil = new SMCHttpGet(this);
		albumInfoUtil.setName("获取点播自媒体信息");
		albumInfoUtil.setUseCache(false);
		albumInfoUtil.setUrl(Publics._getUrl("/actualSnatch/getVideoDetail?url=http://api.example:2080/pms-service/video/video_detail"));
		Map<String, Object> entity = new HashMap<>();
		entity.put("id", id);
		albumInfoUtil.setEntity(entity);
		albumInfoUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						String mediaSelfJson = QLJsonUtil.doString(json.get("parameterMap"), "");
							if (TextUtils.isEmpty(mediaSelfJson)||"{}".equals(mediaSelfJson)){
								return;
							} else {
								MediaSelfDemandInfo mediaSelfDemandInfo = Public.getGson().fromJson(mediaSelfJson, MediaSelfDemandInfo.class);
								if (mediaSelfDemandInfo != null) {
									if (mediaSelfDemandInfo.getContentInfo()!=null&&mediaSelfDemandInfo.getContentInfo().getStatus().intValue() == 0) {
										if (mediaSelfDemandInfo.getContentInfo() !=null)
											videoInfo.setMediaSelfVideoInfo(mediaSelfDemandInfo.getContentInfo());
										// Types other than 1113 build the clarity list from the
										// media list and take its URL; type 1113 gets its URL from
										// parseLink using the source URL.
										if (videoInfo.getVideoType() != 1113) {
											List<Map<String, String>> demandResources = new ArrayList<Map<String, String>>();
											for (MediaSelfVideoMedia media : mediaSelfDemandInfo.getContentMediaList()) {
												Map<String, String> demandResource = new HashMap<>();
												demandResource.put("name", media.getMediausagedesc());
												demandResource.put("url", media.getVisitpath());
												demandResources.add(demandResource);
											}

											videoInfo.setClarityAdapter(demandResources);
											if (!demandResources.isEmpty())
												videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());

											// 自动播放
											autoPlay();
										} else {
											if (mediaSelfDemandInfo.getContentInfo() != null && !TextUtils.isEmpty(mediaSelfDemandInfo.getContentInfo().getSourceurl()) && VideoPlayerActivity.this != null) {
												parseLink(mediaSelfDemandInfo.getContentInfo().getSourceurl());
											}
										}
										// The first picture with a non-empty path wins; with none,
										// the poster ends as the last entry's path, and with an
										// empty list it stays null, which loadVideoPoster ignores.
										String poster = null;
										for (MediaSelfVideoPicture videoPicture : mediaSelfDemandInfo.getContentPictureList()) {
												if (!TextUtils.isEmpty(videoPicture.getVisitpath())){
													poster = videoPicture.getVisitpath();
													break;
												} else {
													poster = videoPicture.getVisitpath();
												}
										}
										loadVideoPoster(poster);
										mediaSelfDemandInfo.setHorizontalPic(poster);
										videoInfo.setMediaSelfDemandInfo(mediaSelfDemandInfo);
										// The content type is kept for looking up cached records;
										// for album type 2 it is the playing item's type.
										videoInfo.setContentType(videoInfo.getVideoType()); // 缓存记录按内容类型找（剧集面板用条目的类型）
											if (2 == videoInfo.getVideoType()) {// 专辑
												AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();
												videoInfo.setContentType(albumItem.getType());
												videoPlayerPortrait.getDemandInfoPanel().updateVideoInfo(albumItem.getType());
												videoPlayerLandscape.getTopBar().updateVideoInfo(albumItem.getType());
												if (videoPlayer.isAutoPlay())
													videoPlayer.playOrPause(false);
										} else {
												videoPlayerPortrait.resetData(videoInfo);
												videoPlayerLandscape.resetData(videoInfo);
										}
										if (videoInfo.getSeriesData().getConciseAdapter()!=null&&videoInfo.getSeriesData().getSeriesAdapter()!=null)
											videoInfo.getSeriesData().updateTextView(mediaSelfDemandInfo.getContentInfo().getName());
									} else {
										Public.showDialog(VideoPlayerActivity.this, "播放源有误", null, true, new Listener<Boolean, Void>() {
											@Override
											public void onCallBack(Boolean result, Void extra) {
												finish();
											}
										});
									}
								}
							}
						}
					}
				}
		});
	}

	/**
	 * Fetches a single video (content type 111), builds one clarity entry per media file and takes
	 * the adapter's URL when the list is not empty.
	 */
	private void getVideoInfo(int id) {
		QLHttpUtil albumInfoUtil = new SMCHttpGet(this);
		albumInfoUtil.setName("获取单个视频信息");
		albumInfoUtil.setUseCache(false);
		albumInfoUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to?portal=2"));
		Map<String, Object> entity = new HashMap<>();
		entity.put("contentId", id);
		entity.put("contentType", 111);
		albumInfoUtil.setEntity(entity);
		albumInfoUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply == null)
					return;
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (json != null) {
					String demandJson = QLJsonUtil.doString(json.get("parameterMap"), "");
					if (!TextUtils.isEmpty(demandJson)) {
						DemandInfo demand = Public.getGson().fromJson(demandJson, DemandInfo.class);
						if (demand != null) {
							List<Map<String, String>> demandResources = new ArrayList<Map<String, String>>();
							for (VideoMedia media : demand.getContentMediaList()) {
								Map<String, String> demandResource = new HashMap<>();
								demandResource.put("name", media.getMediausagedesc());
								demandResource.put("url", media.getVisitpath());
								demandResources.add(demandResource);
							}
							videoInfo.setClarityAdapter(demandResources);// 清晰度
							if (!demandResources.isEmpty())
								videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());

							// 海报图片
							List<VideoPicture> videoPictures = demand.getContentPictureList();
							// A picture with usage "主海报" wins at once; otherwise the last
							// picture's path is used.
							String poster = null;
							for (VideoPicture videoPicture : videoPictures) {
								if (videoPicture.getDpusagedesc() != null && videoPicture.getDpusagedesc().equals("主海报")) {
									poster = videoPicture.getVisitpath();
									break;
								} else {
									poster = videoPicture.getVisitpath();
								}
							}

							loadVideoPoster(poster);
							demand.setHorizontalPic(poster);
							videoInfo.setDemandInfo(demand);

							// For an album (115) the panels update by the playing item's type and
							// play at once if autoplay is set; autoPlay below runs in both cases.
							if (115 == videoInfo.getVideoType()) {// 专辑
								AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();
								videoPlayerPortrait.getDemandInfoPanel().updateVideoInfo(albumItem.getType());
								videoPlayerLandscape.getTopBar().updateVideoInfo(albumItem.getType());
								if (videoPlayer.isAutoPlay())
									videoPlayer.playOrPause(false);
							} else {
								videoPlayerPortrait.resetData(videoInfo);
								videoPlayerLandscape.resetData(videoInfo);
							}

							// 自动播放
							autoPlay();
						}
					}
				}
			}
		});
	}

	/**
	 * Fetches a single audio item (content type 112); its one source URL becomes a single clarity
	 * entry with an empty name.
	 */
	private void getAudioIofo(int id) {
		QLHttpUtil albumInfoUtil = new SMCHttpGet(this);
		albumInfoUtil.setName("获取单个音频信息");
		albumInfoUtil.setUseCache(false);
		albumInfoUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to?portal=2"));
		Map<String, Object> entity = new HashMap<>();
		entity.put("contentId", id);
		entity.put("contentType", 112);
		albumInfoUtil.setEntity(entity);
		albumInfoUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						JSONObject body = QLJsonUtil.doJSONObject((Object) json.get("parameterMap"));
						if (body != null) {
							String audioInfoJson = QLJsonUtil.doString(body.get("contentInfo"), "");
							AudioInfo audioInfo = Public.getGson().fromJson(audioInfoJson, AudioInfo.class);
							// A missing contentInfo parses to null and ends the reply with nothing
							// changed.
							if (null == audioInfo) return;

							List<Map<String, String>> demandResources = new ArrayList<Map<String, String>>();
							Map<String, String> demandResource = new HashMap<>();
							demandResource.put("name", "");
							demandResource.put("url", audioInfo.getSourceurl());
							demandResources.add(demandResource);

							videoInfo.setClarityAdapter(demandResources);// 赋值清晰度
							if (!demandResources.isEmpty())
								videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());

							loadVideoPoster(audioInfo.getCover());
							videoInfo.setAudioInfo(audioInfo);

							if (115 == videoInfo.getVideoType()) {// 专辑
								AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();
								videoPlayerPortrait.getDemandInfoPanel().updateVideoInfo(albumItem.getType());
								videoPlayerLandscape.getTopBar().updateVideoInfo(albumItem.getType());
								if (videoPlayer.isAutoPlay())
									videoPlayer.playOrPause(false);
							} else {
								videoPlayerPortrait.resetData(videoInfo);
								videoPlayerLandscape.resetData(videoInfo);
							}

							// 自动播放
							autoPlay();
						}
					}
				}
			}
		});
	}

	/**
	 * Sets the album info, resets both panels, then asks the series data to load the album's items
	 * by album id.
	 */
	private void getAlbumInfo() {
		QLHttpUtil albumInfoUtil = new SMCHttpGet(this);
		albumInfoUtil.setName("获取专辑信息");
		albumInfoUtil.setUseCache(false);
		albumInfoUtil.setUrl(Public._getUrl("/topic-service/albuminfo/get.to?portal=2"));
		Map<String, Object> entity = new HashMap<>();
		entity.put("albumId", videoInfo.getAlbumId());
		albumInfoUtil.setEntity(entity);
		albumInfoUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						JSONObject res = QLJsonUtil.doJSONObject((Object) json.get("parameterMap"));
						if (res != null) {
							String albumJsonInfo = QLJsonUtil.doString(res.get("albumInfo"), "");
							videoInfo.setAlbumInfo(Public.getGson().fromJson(albumJsonInfo, AlbumInfo.class));

							videoPlayerPortrait.resetData(videoInfo);
							videoPlayerLandscape.resetData(videoInfo);

							videoInfo.getSeriesData().getDatas(videoInfo.getAlbumId());
						}
					}
				}
			}
		});
	}

	/**
	 * Fetches self-media content by id and type; only status 1 is played, any other status shows a
	 * dialog that finishes the screen.
	 */
	private void getMediaSelf(int demandCode, int demandType) {// 默认为自媒体
		QLHttpUtil mediaSelfUtil = new SMCHttpGet(this);
		mediaSelfUtil.setName("获取自媒体信息");
		mediaSelfUtil.setUseCache(false);
		mediaSelfUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to?portal=2"));
		Map<String, Object> entity = new HashMap<>();
		entity.put("contentId", demandCode);
		entity.put("contentType", demandType);
		mediaSelfUtil.setEntity(entity);
		mediaSelfUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						String mediaSelfJson = QLJsonUtil.doString(json.get("parameterMap"), "");
							if (TextUtils.isEmpty(mediaSelfJson)||"{}".equals(mediaSelfJson)){
								return;
							} else {
								MediaSelfDemandInfo mediaSelfDemandInfo = Public.getGson().fromJson(mediaSelfJson, MediaSelfDemandInfo.class);
								if (mediaSelfDemandInfo != null) {
									if (mediaSelfDemandInfo.getContentInfo()!=null&&mediaSelfDemandInfo.getContentInfo().getStatus().intValue() == 1) {
										if (videoInfo.getVideoType() != 1113) {
											List<Map<String, String>> demandResources = new ArrayList<Map<String, String>>();
											for (MediaSelfVideoMedia media : mediaSelfDemandInfo.getContentMediaList()) {
												Map<String, String> demandResource = new HashMap<>();
												demandResource.put("name", media.getMediausagedesc());
												demandResource.put("url", media.getVisitpath());
												demandResources.add(demandResource);
											}
											videoInfo.setClarityAdapter(demandResources);
											if (!demandResources.isEmpty())
												videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
											// 自动播放
											autoPlay();
										} else {
											if (mediaSelfDemandInfo.getContentInfo() != null && !TextUtils.isEmpty(mediaSelfDemandInfo.getContentInfo().getSourceurl()) && VideoPlayerActivity.this != null) {
												parseLink(mediaSelfDemandInfo.getContentInfo().getSourceurl());
											}
										}
										// 海报图片
										String poster = null;
										// Same poster rule as in getVideoInfoFromOnDemand: the
										// first non-empty path, else the last entry's path.
										for (MediaSelfVideoPicture videoPicture : mediaSelfDemandInfo.getContentPictureList()) {
											if (!TextUtils.isEmpty(videoPicture.getVisitpath())){
												poster = videoPicture.getVisitpath();
												break;
											} else {
												poster = videoPicture.getVisitpath();
											}
										}

										loadVideoPoster(poster);
										mediaSelfDemandInfo.setHorizontalPic(poster);
										videoInfo.setMediaSelfDemandInfo(mediaSelfDemandInfo);
										// For a self-media album (3) the panels update by the
										// playing item's type and play if autoplay is set; other
										// types reset both panels.
										if (3 == videoInfo.getVideoType()) {// 自媒体专辑
											AlbumItem albumItem = videoInfo.getSeriesData().getPlayingAlbumItem();
											videoPlayerPortrait.getDemandInfoPanel().updateVideoInfo(albumItem.getType());
											videoPlayerLandscape.getTopBar().updateVideoInfo(albumItem.getType());
											if (videoPlayer.isAutoPlay())
												videoPlayer.playOrPause(false);
										} else {
											videoPlayerPortrait.resetData(videoInfo);
											videoPlayerLandscape.resetData(videoInfo);
										}
									} else {
										Public.showDialog(VideoPlayerActivity.this, "播放源有误", null, true, new Listener<Boolean, Void>() {
											@Override
											public void onCallBack(Boolean result, Void extra) {
												finish();
											}
										});
									}
								}

							}
						}
					}
				}
		});
	}

	/**
	 * Posts the URL-encoded share link to the link parsing service; an ok reply sets the source
	 * URL and runs autoPlay, anything else shows a message.
	 */
	private void parseLink(String shareVideoUrl) {

		QLHttpUtil parse = new QLHttpPost(this);
		parse.setName("解析链接");
		parse.setUseCache(false);
		parse.setUrl("http://share.example:8080/actualSnatch/getShareVideo?shareURL=" + Uri.encode(shareVideoUrl));
		parse.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply == null || TextUtils.isEmpty(reply.getReplyMsgAsString()))
					return;
				ShareVideoInfo shareVideoInfo = Public.getGson().fromJson(reply.getReplyMsgAsString(), ShareVideoInfo.class);
				if (shareVideoInfo != null && shareVideoInfo.isOk()) {
					videoInfo.setUrl(shareVideoInfo.getSourceUrl());
					// 自动播放
					autoPlay();
				} else {
					Toast.makeText(VideoPlayerActivity.this, "该视频暂时无法播放，请稍后再试···", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Requests up to 1000 items from start 1 ordered by creation time, then sets the item list
	 * starting at index 0 and not from favorites.
	 */
	private void getMediaSelfAlbum() {
		Map<String, Object> entity = new HashMap<>();
		entity.put("id", videoInfo.getAlbumId());
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("orderBy", "createTime");

		QLHttpUtil httpUtil = new SMCHttpGet(this);
		httpUtil.setName("获取自媒体专辑内容列表");
		httpUtil.setUseCache(false);
		httpUtil.setUrl(Public._getUrl("/topic-service/original/getVideoInfoByAlbum.to?portal=2"));
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply == null)
					return;
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (json != null) {
					JSONObject res = QLJsonUtil.doJSONObject((Object) json.get("parameterMap"));
					if (res != null) {

						String albumJsonInfo = QLJsonUtil.doString(res.get("albumDetai"), "");
						videoInfo.setMediaSelfAlbumInfo(Public.getGson().fromJson(albumJsonInfo, MediaSelfAlbumInfo.class));

						videoPlayerPortrait.resetData(videoInfo);
						videoPlayerLandscape.resetData(videoInfo);

						// 专辑单项内容列表
						String mediaItemsJsonArray = QLJsonUtil.doString(res.get("contentList"), "[]");
						Type typeOfT = new TypeToken<List<AlbumItem>>() {
						}.getType();
						List<AlbumItem> mediaSelfItems = Public.getGson().fromJson(mediaItemsJsonArray, typeOfT);
						videoInfo.getSeriesData().setDatas(mediaSelfItems, false, 0);
					}
				}
			}
		});
	}

	/**
	 * Runs the fee-flag and channel-detail requests together and handles both replies in one
	 * callback.
	 */
	private void getChannelInfo() {
		Map<String, Object> entity = new HashMap<>();
		entity.put("contentId", videoInfo.getVideoId());
		entity.put("sectionId", videoInfo.getSectionId());

		final QLHttpUtil pmsUtil = new SMCHttpGet(this);
		pmsUtil.setName("获取直播收费标识");
		pmsUtil.setUrl(Public._getUrl("/topic-service/pms/get.to"));
		pmsUtil.setEntity(entity);

		Map<String, Object> entity1 = new HashMap<>();
		entity1.put("id", videoInfo.getVideoId() + "");
		entity1.put("contentType", videoInfo.getVideoType());
		entity1.put("sectionId", videoInfo.getSectionId());

		final QLHttpUtil broadcastUtil = new SMCHttpGet(this);
		broadcastUtil.setName("获取直播信息");
		broadcastUtil.setUseCache(false);
		broadcastUtil.setUrl(Public.getLiveUrl("/pms-service/broadcast/broadcast_detail?portal=2"));
		broadcastUtil.setEntity(entity1);

		Concurrent broadcastAndPmsUtil = new Concurrent();
		broadcastAndPmsUtil.addHttpUtil(broadcastUtil);
		broadcastAndPmsUtil.addHttpUtil(pmsUtil);
		broadcastAndPmsUtil.startConnection(new Concurrent.ConcurrentResult() {

			@Override
			public void reply(HashMap<QLHttpUtil, QLHttpReply> replys) {
				// The fee flag defaults to 1 and is replaced only by the first product's feeFlag
				// in the pms reply.
				int feeFlag = 1;
				QLHttpReply replyPms = replys.get(pmsUtil);
				if (replyPms.getReplyMsgAsString() != null) {
					JSONObject jsonObject = QLJsonUtil.doJSONObject(replyPms.getReplyMsgAsString());
					if (jsonObject != null) {
						JSONArray products = QLJsonUtil.doJSONArray((Object) jsonObject.get("jsonObject"));
						if (!products.isEmpty()) {
							JSONObject product = QLJsonUtil.doJSONObject((Object) products.get(0));
							if (product != null) {
								feeFlag = QLJsonUtil.doInt(product.get("feeFlag"), 1);
							}
						}
					}
				}

				QLHttpReply replyBroadcast = replys.get(broadcastUtil);
				// A reply starting with "[" is treated as having no channel, and nothing more
				// happens.
				if (replyBroadcast.getReplyMsg() != null && !replyBroadcast.getReplyMsgAsString().startsWith("[")) {// 返回的是JsonObject
					videoInfo.setChannelInfo(Public.getGson().fromJson(replyBroadcast.getReplyMsg().toString(), BroadcastChannel.class));

					if (videoInfo.getChannelInfo()!=null) {
						videoInfo.getChannelInfo().setFeeFlag(feeFlag);// 设置观看费用标识
						if (TextUtils.isEmpty(videoInfo.getChannelInfo().getScreenshotURL())) {
							loadVideoPoster(videoInfo.getChannelInfo().getChannelLogo());
						} else {
							// Adding the current time as a query value makes the screenshot URL
							// differ on every load.
							loadVideoPoster(videoInfo.getChannelInfo().getScreenshotURL() + "?flag=" + System.currentTimeMillis());
						}
						videoPlayerPortrait.resetData(videoInfo);
						videoPlayerLandscape.resetData(videoInfo);

						// Clarity type 1 resolves the URL asynchronously; only its callback sets
						// the URL and starts autoPlay.
						resetClarityResources(1, new ClarityAdapter.GetVideoUrlCallBack() {
							@Override
							public void callBack(String url) {
								videoInfo.setUrl(url);
								autoPlay();
							}
						});
					}
				}
			}
		});
	}

	private void autoPlay() {
		// Does nothing when a player was left running. On Wi-Fi with auto play on and nothing
		// playing it plays, checking payment for demand type 17 with the fee flag set; with auto
		// play off it shows the start button only when the player is not on this screen. Off Wi-Fi
		// it may warn about data use and always shows the start button.
		if (!multiScreen) {
			if (QLNetworkTool.isWifiConnected(getApplicationContext())) {
				if (videoPlayer.getPrefsHelper().isWifiAutoPlay() && !videoPlayer.isPlaying()) {// 自动播放
					if (videoInfo.getDemandType()==17)  {
						if (PlayerManager.getDemandFeeFlag()) {
							Serviceorder.getInstance().isPay(VideoPlayerActivity.this, videoInfo.getVideoId(), videoInfo.getVideoType(), true, new Listener<Boolean, Void>() {
								@Override
								public void onCallBack(Boolean result, Void extra) {
									if (result) {
										videoPlayer.playOrPause(false);
									} else {
										btnStart.setVisibility(View.VISIBLE);
									}
								}
							});
						} else {
							videoPlayer.playOrPause(false);
						}
					} else {
						videoPlayer.playOrPause(false);
					}
				} else if (!videoPlayer.isActivity()) {
					btnStart.setVisibility(View.VISIBLE);
				}
			} else {
				if (videoPlayer.getPrefsHelper().isNoWifiPlayRemind())
					Toast.makeText(VideoPlayerActivity.this, "非wifi网络，请注意流量费用！", Toast.LENGTH_LONG).show();
				btnStart.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Type 1 resolves the URL through the callback, and only when the list is not empty and a
	 * callback is given; type 2 sets the adapter's URL at once. A null resource list shows "no
	 * resource"; other types do nothing.
	 */
	public void resetClarityResources(int demandType, ClarityAdapter.GetVideoUrlCallBack callback) {
		switch (demandType) {
		case 1:
			List<Map<String, String>> clarityResource = VideoMediasFilter.getBroadcastResource(videoInfo.getChannelInfo(), demandType);
			if (clarityResource == null) {
				Toast.makeText(this, "抱歉，暂无此资源", Toast.LENGTH_LONG).show();
			} else {
				videoInfo.setClarityAdapter(clarityResource);// 清晰度
				if (clarityResource.size() > 0 && callback != null)
					videoInfo.getClarityAdapter().getVideoUrl(this, callback);
			}
			break;
		case 2:
			clarityResource = VideoMediasFilter.getBroadcastResource(videoInfo.getChannelInfo(), demandType);
			if (clarityResource == null) {
				Toast.makeText(this, "抱歉，暂无此资源", Toast.LENGTH_LONG).show();
			} else {
				videoInfo.setClarityAdapter(clarityResource);// 清晰度
				if (clarityResource.size() > 0)
					videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
			}
			break;
		default:
			break;
		}
	}

	public void loadVideoPoster(String url) {
		// A null URL is ignored; otherwise the placeholder is shown while Glide loads the image.
		if (url != null) {
			videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
			setVideoPosterUrl(url);
			Publics.glideImage(this, url, videoPoster);
			// For live content any poster other than the channel logo is followed at once by a
			// nested call with the logo, which clears the stored screenshot URL; that call passes
			// the logo itself, so nesting stops after one level.
			if (4 == videoInfo.getVideoType() && !url.equals(videoInfo.getChannelInfo().getChannelLogo())) {
				videoInfo.getChannelInfo().setScreenshotURL("");
				loadVideoPoster(videoInfo.getChannelInfo().getChannelLogo());
			}
		}
	}

	private String videoPosterUrl;

	public String getVideoPosterUrl() {
		return videoPosterUrl;
	}

	public void setVideoPosterUrl(String videoPosterUrl) {
		this.videoPosterUrl = videoPosterUrl;
	}

	public VideoInfo getVideoInfo() {
		return videoInfo;
	}

	public QLAsyncImage getAsyncImage() {
		return asyncImage;
	}

	public VideoPlayer getVideoPlayer() {
		return videoPlayer;
	}

	public boolean isMultiScreen() {
		return multiScreen;
	}

	public void lockScreen(boolean lock) {
		if (lock) {
			directionSensor.setState(DirectionSensor.STATE.LOCK);
		} else {
			directionSensor.setState(DirectionSensor.STATE.NORMAL);
		}
	}

	/**
	 * 滑动改变声音大小
	 * 
	 * @param percent
	 */
	private void onVolumeSlide(float percent) {
		// The first call of a gesture finds the panel hidden, captures the current volume through
		// setVolume() and shows the volume panel.
		if (View.INVISIBLE == mVolumeBrightnessLayout.getVisibility()) {
			videoPlayer.setVolume();
			mOperationBg.setImageResource(R.drawable.video_volumn_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		// The result is clamped to [0, max] and the bar is sized to match: with a 200 px full bar,
		// max 15 and volume 7.5, the bar is 100 px.
		float newVolume = videoPlayer.getVolume() + percent;
		if (newVolume > videoPlayer.getMaxVolume())
			newVolume = videoPlayer.getMaxVolume();
		else if (newVolume < 0)
			newVolume = 0;
		videoPlayer.setVolume(newVolume);
		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width = (int) (operationFull.getLayoutParams().width * newVolume / videoPlayer.getMaxVolume());
		mOperationPercent.setLayoutParams(lp);
	}

	/**
	 * 滑动改变亮度
	 * 
	 * @param percent
	 */
	private void onBrightnessSlide(float percent) {
		// The first call of a gesture reads the window brightness; a value of 0 or below,
		// including the window's negative "no override" value, starts from 0.5.
		if (View.INVISIBLE == mVolumeBrightnessLayout.getVisibility()) {
			videoPlayer.setBrightness(getWindow().getAttributes().screenBrightness);
			if (videoPlayer.getBrightness() <= 0.00f)
				videoPlayer.setBrightness(0.50f);
			mOperationBg.setImageResource(R.drawable.video_brightness_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		// Clamped to [0.01, 1] and applied to the window; from 0.5 a +0.1 slide gives 0.6 and a
		// bar 60% of the full width.
		lpa.screenBrightness = videoPlayer.getBrightness() + percent;
		if (lpa.screenBrightness > 1.0f)
			lpa.screenBrightness = 1.0f;
		else if (lpa.screenBrightness < 0.01f)
			lpa.screenBrightness = 0.01f;
		videoPlayer.setBrightness(lpa.screenBrightness);
		getWindow().setAttributes(lpa);

		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width = (int) (operationFull.getLayoutParams().width * lpa.screenBrightness);
		mOperationPercent.setLayoutParams(lp);
	}

}
