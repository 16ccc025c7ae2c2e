/*
 * Plays one video at a time inline inside a list or pager item by moving a single shared
 * TextureView, screenshot overlay, seek-time label and portrait control bar from item to item.
 * onStart binds these widgets to the item's screen_panel, builds a VideoInfo and fetches content
 * details over HTTP. Each fetch fills in the play URL and calls videoPlayer.onPlay; the player's
 * callbacks then set the data source, size the screen once prepared and drive a 500 ms progress
 * loop. releaseWidget detaches everything and sets position back to -1, which is how the class
 * marks that no item is bound. Play records are saved when leaving an item, on completion and
 * before release.
 */
package smc.ng.player.concise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpPost;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gesture.GestureView;
import com.ng.custom.view.gesture.GestureViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.DemandInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfVideoMedia;
import smc.ng.data.pojo.MediaSelfVideoPicture;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ShareVideoInfo;
import smc.ng.data.pojo.VideoMedia;
import smc.ng.data.pojo.VideoPicture;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VitamioMediaPlayer;
import smc.ng.yuetv.a.R;

public class ListVideoPlayer {
	
	private Activity activity;
	private GestureViewPager viewPager;
	
	private VideoPlayerPortrait videoPlayerPortrait;
	private TextView seekTime;
	private TextureView screen;
	private ViewGroup screenPanel;
	private ImageView screenshot;
	
	/**
	 * Index of the item the widgets are bound to. -1 means none; it is set in the constructor and
	 * by releaseWidget, and onStart reads it to tell a new item from a repeat tap on the same one.
	 */
	private int position;
	private GestureView gestureView;
	/**
	 * Root view of the bound item; releaseWidget checks it for null to decide whether anything is
	 * attached.
	 */
	private View screenParent;
	private View btnStart;
	private ImageView videoPoster;
	private MediaGestureListener mediaGestureListener;
	private VideoPlayer videoPlayer;
	private VideoInfo videoInfo;
	
	private VitamioMediaPlayer.OnPreparedListener onPreparedListener = new VitamioMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(VitamioMediaPlayer player) {
			// For types 112 and 2 a snapshot of the poster, taken from its drawing cache, is laid
			// over the screen. Destroying the cache first makes getDrawingCache rebuild it from
			// the poster as it is now.
			if (112 == videoInfo.getVideoType() || 2 == videoInfo.getVideoType()) {
				videoPoster.destroyDrawingCache();
				if (!videoPoster.isDrawingCacheEnabled()) {
					videoPoster.setDrawingCacheEnabled(true);
				}
				screenshot.setImageBitmap(videoPoster.getDrawingCache());
				screenshot.setVisibility(View.VISIBLE);
			}
			videoPoster.setVisibility(View.INVISIBLE);
			
			// Fills the panel height, derives the width from the video aspect ratio, then centres
			// horizontally. A 1280x720 video in a 1080x600 panel gives width 600*1280/720 = 1066
			// and leftMargin (1080-1066)/2 = 7.
			int width = (int)(screenPanel.getHeight() * ((1.0 * videoPlayer.getVideoWidth()) / videoPlayer.getVideoHeight()));
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(width, screenPanel.getHeight());
			lps.leftMargin = (screenPanel.getWidth() - width) / 2;
			screen.setLayoutParams(lps);
			
			// A nonzero stored position resumes from there before start is called.
			long playRecord = videoInfo.getPlayRecord();
			if (playRecord != 0) {
				player.seekTo(playRecord);
				Toast.makeText(activity, "恢复到上次播放位置！", Toast.LENGTH_LONG).show();
			}
			
			player.start();
			videoPlayerPortrait.showSeekBar(true);
			// Sets the texture buffer to the video's own pixel size; the layout params above
			// decide how large it is shown.
			screen.getSurfaceTexture().setDefaultBufferSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
		}
	};
	
	private final VitamioMediaPlayer.OnCompletionListener onCompletionListener = new VitamioMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(VitamioMediaPlayer player) {
			// Only a run that ended without error is saved as complete, but the widgets are
			// detached from the item in either case.
			if (!videoPlayer.isError(false)) {
				PlayRecordInfo playRecordInfo = videoInfo.getPlayRecordInfo();
				playRecordInfo.setWatchTime(Public.currentTimeMillis());
				playRecordInfo.setComplete(true);
				PlayRecordManager.getInstance().save(playRecordInfo);
			}
        	
        	releaseWidget();
        }
    };
    
    private VitamioMediaPlayer.OnErrorListener onErrorListener = new VitamioMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(VitamioMediaPlayer player, int what, int extra) {
			// Only shows a toast; no player or widget state is reset here.
			Toast.makeText(activity, "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
			return false;
		}
	};
	
	/**
	 * Keeps the message-3 progress loop running; onPlay sets it and onPause clears it.
	 */
	private boolean advance;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3: {
					// Progress is refreshed only while the player is active and playing. The
					// message re-posts itself every 500 ms while advance is true, so onPause must
					// both clear the flag and remove pending messages to stop the loop.
					if (videoPlayer.isActivity() && videoPlayer.isPlaying()) {
						videoPlayerPortrait.setProgress();
					}
					
					if (advance) {
						sendEmptyMessageDelayed(3, 500);
					}
				} break;
			}
		}
	};
	
	public ListVideoPlayer(final Activity activity, GestureViewPager viewPager) {
		this.activity = activity;
		this.viewPager = viewPager;
		position = -1;
		videoPlayer = new VideoPlayer(activity, new VideoPlayer.OnVideoPlayerListener() {
			@Override public void onCreate(VitamioMediaPlayer vitamioMediaPlayer) {
				// Broadcasts the music service pause command so other audio stops when a player is
				// created, then hooks this class's prepared, completion and error listeners.
				Intent intent = new Intent("com.android.music.musicservicecommand");
				intent.putExtra("command", "pause");
				activity.sendBroadcast(intent);
				
				vitamioMediaPlayer.setOnPreparedListener(onPreparedListener);
				vitamioMediaPlayer.setOnCompletionListener(onCompletionListener);
				vitamioMediaPlayer.setOnErrorListener(onErrorListener);
			}

			@Override public void onSwitchScreen(VitamioMediaPlayer vitamioMediaPlayer) {
				// Runs when the screen changes hands, so the listeners are attached again. A
				// player that has played is saved as complete and returned to poster and start
				// button; an idle one gets a fresh play record instead.
				if (null != vitamioMediaPlayer) {
					vitamioMediaPlayer.setOnPreparedListener(onPreparedListener);
					vitamioMediaPlayer.setOnCompletionListener(onCompletionListener);
					vitamioMediaPlayer.setOnErrorListener(onErrorListener);
					if (vitamioMediaPlayer.isPlayed()) {
						PlayRecordInfo playRecordInfo = videoInfo.getPlayRecordInfo();
						playRecordInfo.setWatchTime(Public.currentTimeMillis());
						playRecordInfo.setComplete(true);
						PlayRecordManager.getInstance().save(playRecordInfo);
						
						btnStart.setVisibility(View.VISIBLE);
						videoPoster.setVisibility(View.VISIBLE);
						videoPlayer.onReset(true);
					} else if (vitamioMediaPlayer.isIdle()) {
						videoInfo.resetPlayRecordInfo();
						
						btnStart.setVisibility(View.VISIBLE);
						videoPoster.setVisibility(View.VISIBLE);
						videoPlayer.onReset(true);
					}
				}
			}

			@Override public void onSetDataSource(VitamioMediaPlayer vitamioMediaPlayer) {
				// Skips setting the source when the player already plays this URL, so coming back
				// to the same stream does not reload it. Errors here are only printed.
				if (!vitamioMediaPlayer.isPlayingDataSource(videoInfo.getUrl())) {
					try {
						vitamioMediaPlayer.setDataSource(videoInfo.getUrl(), videoInfo.getVideoId(), videoInfo.getVideoType());
						vitamioMediaPlayer.setSurface(new Surface(screen.getSurfaceTexture()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onScreen() {
				// Takes the landscape title from the detail object that matches the type. Type
				// 1113 uses the content description, and an unlisted type passes a null title.
				String title = null;
				switch (videoInfo.getVideoType()) {
					case 111: {
						DemandInfo demandInfo = videoInfo.getDemandInfo();
						title = demandInfo.getContentInfo().getName();
					} break;
					case 1:
					case 2: {
						MediaSelfDemandInfo demandInfo = videoInfo.getMediaSelfDemandInfo();
						title = demandInfo.getContentInfo().getName();
					} break;
					case 1113: {
						MediaSelfDemandInfo demandInfo = videoInfo.getMediaSelfDemandInfo();
						title = demandInfo.getContentInfo().getDescription();
					} break;
					case 112: {
						AudioInfo audioInfo = videoInfo.getAudioInfo();
						title = audioInfo.getName();
					} break;
				}
				
				videoPlayer.switchScreen();
				Intent intent = new Intent(activity, VideoPlayerLandscapeConciseActivity.class);
				intent.putExtra("video_name", title);
				activity.startActivity(intent);
			}

			@Override public void onListen() {
			}
			
			@Override public void onBarrage() {
			}

			@Override
			public void onPlay() {
				advance = true;
				handler.sendEmptyMessage(3);
				videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_media_pause);
				// For types other than 112 and 2, the paused-frame screenshot fades out once
				// playback resumes. For those two types the poster snapshot set in onPrepared
				// stays visible.
				if (112 != videoInfo.getVideoType() && 
						2 != videoInfo.getVideoType() && 
						screenshot.getVisibility() == View.VISIBLE) {
					Animation fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
					fadeOutAnim.setAnimationListener(new AnimationAdapter() {
						@Override public void onAnimationEnd(android.view.animation.Animation animation) {
							screenshot.setVisibility(View.INVISIBLE);
						}
					});
					screenshot.startAnimation(fadeOutAnim);
				}
			}

			@Override
			public void onPause() {
				advance = false;
				handler.removeMessages(3);
				videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_media_play);
			}

			@Override
			public void onReset() {
				// Also runs onPause, so a reset stops the progress loop as well.
				videoPlayerPortrait.reset();
				onPause();
			}
			
			@Override
			public void onRelease() {
				onReset();
				releaseWidget();
			}
			
			@Override
			public void onReleaseBefore() {
				// Saves the position while the player is still active, before it is released.
				saveCurrentPosition();
			}
		});

		initView();

		mediaGestureListener = new MediaGestureListener(activity, videoPlayer, videoPlayerPortrait, null, seekTime);
    }

	private void initView() {
		screen = new TextureView(activity);
		// -1 is MATCH_PARENT, so the texture fills the panel until onPrepared replaces these
		// params.
		screen.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		screen.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
			
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
					int width, int height) {
				// Keeps the buffer at the video's size whenever the view is resized during
				// playback.
				if (videoPlayer.isActivity()) {
					surface.setDefaultBufferSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
				}
			}
			
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning false means the TextureView does not release the SurfaceTexture itself
				// when it is destroyed.
				return false;
			}
			
			@Override
			public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
				// Fires each time the TextureView is attached to a new panel. An active player
				// gets the new surface. A pause not caused by the user resumes playback, while a
				// user pause shows the current frame in the screenshot view, except for types 112
				// and 2.
				videoPlayer.onSwitchScreen();
				if (videoPlayer.isActivity()) {
					videoPlayer.setSurface(new Surface(surface));
					surface.setDefaultBufferSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
					if (videoPlayer.isPause()) {
						if (!videoPlayer.isUserPause()) {
							videoPlayer.onPlay();
						} else if (112 != videoInfo.getVideoType() && 2 != videoInfo.getVideoType()) {
							screenshot.setImageBitmap(videoPlayer.getCurrentFrame());
							screenshot.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		
		screenshot = new ImageView(activity);
		screenshot.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		screenshot.setScaleType(ImageView.ScaleType.FIT_CENTER);
		screenshot.setVisibility(View.INVISIBLE);
		
		seekTime = new TextView(activity);
		// -2 is WRAP_CONTENT, so the label sizes to its text and sits centred over the video.
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(-2, -2);
		lps.addRule(RelativeLayout.CENTER_IN_PARENT);
		seekTime.setLayoutParams(lps);
		seekTime.setTextColor(Color.WHITE);
		seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		seekTime.setBackgroundColor(Color.BLACK);
		seekTime.setVisibility(View.INVISIBLE);
		
		View view = View.inflate(activity, R.layout.video_player_portrait_concise, null);
		// The control bar starts with its seek bar hidden; onPrepared shows it and releaseWidget
		// hides it again.
		videoPlayerPortrait = new VideoPlayerPortrait(videoPlayer, view, seekTime);
		videoPlayerPortrait.hideSeekBar();
		
		view = View.inflate(activity, R.layout.video_player_landscape_concise, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		view.setVisibility(View.INVISIBLE);
	}
	
	public void onStart(int position, View view, GestureView gestureView, int videoId, int videoType, int playerType) {
		// A new position first saves the old item's place and detaches the widgets. This must
		// happen before this.position is assigned, because releaseWidget resets it to -1. The same
		// position only resumes playback.
		if (position != this.position) {
			if (videoPlayer.isActivity()) {
				saveCurrentPosition();
			}
			releaseWidget();
			
			this.position = position;
			this.gestureView = gestureView;
			// Registers the item view with both gesture hosts so that its touches reach
			// mediaGestureListener.
			this.gestureView.addGesturesView(view);
			if (null != viewPager) {
				viewPager.addGesturesView(view);
			}
			view.setOnTouchListener(mediaGestureListener.getOnTouchListener());
			screenParent = view;
			screenPanel = (ViewGroup)view.findViewById(R.id.screen_panel);
			// Moves the shared views into this item's panel. Android allows a view only one
			// parent, so releaseWidget must remove them from the previous panel before this runs.
			screenPanel.addView(screen);
			screenPanel.addView(screenshot);
			screenPanel.addView(seekTime);
			screenPanel.addView(videoPlayerPortrait.getView());
			btnStart = view.findViewById(R.id.btn_start);
			videoPoster = (ImageView)view.findViewById(R.id.video_poster);
			
			videoInfo = new VideoInfo(activity, videoId, videoType, playerType);
			// Each type loads its details differently; an unlisted type fetches nothing, so onPlay
			// is never reached for it.
			switch (videoInfo.getVideoType()) {
				case 111: getVideoInfo(); break;
				case 112: getAudioIofo(); break;
				case 1:
				case 2:
				case 1113: {
					getMediaSelf();
				} break;
			}
		} else {
			videoPlayer.onPlay();
		}
	}
	
	private void releaseWidget() {
		// Does nothing when no item is bound, so a second call in a row is a no-op.
		if (null != screenParent) {
			position = -1;
			screenParent.setOnTouchListener(null);
			gestureView.removeGesturesView(screenParent);
			gestureView = null;
			if (null != viewPager) {
				viewPager.removeGesturesView(screenParent);
			}
			screenParent = null;
			screenPanel.removeView(screen);
			screenPanel.removeView(screenshot);
			screenPanel.removeView(seekTime);
			screenPanel.removeView(videoPlayerPortrait.getView());
			screenPanel = null;
			// Restores FIT_CENTER if the poster was switched to FIT_XY, then shows the poster and
			// start button again before dropping the references.
			if (ImageView.ScaleType.FIT_XY == videoPoster.getScaleType()) {
				videoPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			videoPoster.setVisibility(View.VISIBLE);
			videoPoster = null;
			btnStart.setVisibility(View.VISIBLE);
			btnStart = null;
			// Resets the player, then calls the static VideoPlayer.release and hides the seek bar,
			// leaving the shared views ready for the next onStart.
			videoPlayer.onReset(true);
			VideoPlayer.release();
			videoPlayerPortrait.hideSeekBar();
		}
	}
	
	/**单点视频详情**/
	private void getVideoInfo() {
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setName("获取单个视频信息");
		httpUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to?portal=2"));
		// The detail request is keyed by content id and type. The reply's parameterMap string is
		// parsed into DemandInfo, and any missing piece makes the reply return without playing.
		Map keyValues = new HashMap();
		keyValues.put("contentId", videoInfo.getVideoId());
		keyValues.put("contentType", videoInfo.getVideoType());
		httpUtil.setEntity(keyValues);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				JSONObject jo = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if(null == jo) {
					return;
				}
				String parameterMap = QLJsonUtil.doString(jo.get("parameterMap"), "");
				if(TextUtils.isEmpty(parameterMap)) {
					return;
				}
				DemandInfo demandInfo = Public.getGson().fromJson(parameterMap, DemandInfo.class);
				if(null == demandInfo) {
					return;
				}
				// Each media entry becomes a name/url map. The play URL is taken from the adapter
				// only when the list has at least one entry.
				List<Map<String, String>> clarityAdapter = new ArrayList<Map<String, String>>();
				List<VideoMedia> vms = demandInfo.getContentMediaList();
				for (VideoMedia vm : vms) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", vm.getMediausagedesc());
					map.put("url", vm.getVisitpath());
					clarityAdapter.add(map);
				}
				videoInfo.setClarityAdapter(clarityAdapter);
				if (!clarityAdapter.isEmpty()) {
					videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
				}
				List<VideoPicture> vps = demandInfo.getContentPictureList();
				String hp = null;
				// Takes the path of the first picture labelled 主海报; failing that, the last
				// picture's path. With no pictures hp stays null.
				for (VideoPicture vp : vps) {
					if (null != vp.getDpusagedesc() 
							&& vp.getDpusagedesc().equals("主海报")) {
						hp = vp.getVisitpath();
						break;
					}
					hp = vp.getVisitpath();
				}
				demandInfo.setHorizontalPic(hp);
				
				videoInfo.setDemandInfo(demandInfo);
				videoPlayer.onPlay();
			}
		});
	}
	
	/**单点音频详情**/
	private void getAudioIofo() {
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setName("获取单个音频信息");
		httpUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to?portal=2"));
		Map keyValues = new HashMap();
		keyValues.put("contentId", videoInfo.getVideoId());
		keyValues.put("contentType", videoInfo.getVideoType());
		httpUtil.setEntity(keyValues);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if(null == reply) return;
				JSONObject jo = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if(null == jo) return;
				// Here parameterMap is read as an object, and its contentInfo is parsed into
				// AudioInfo. The single clarity entry has an empty name and the audio source URL.
				JSONObject jsonObject = QLJsonUtil.doJSONObject((Object) jo.get("parameterMap"));
				if(null == jsonObject) return;
				String contentInfo = QLJsonUtil.doString(jsonObject.get("contentInfo"), "");
				AudioInfo audioInfo = Public.getGson().fromJson(contentInfo, AudioInfo.class);
				if(null == audioInfo) return;
				List<Map<String, String>> clarityAdapter = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", "");
				map.put("url", audioInfo.getSourceurl());
				clarityAdapter.add(map);
				videoInfo.setClarityAdapter(clarityAdapter);
				if (!clarityAdapter.isEmpty()) {
					videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
				}
				videoInfo.setAudioInfo(audioInfo);
				videoPlayer.onPlay();
			}
		});
	}
	
	/**自媒体/链接媒体详情**/
	private void getMediaSelf() {
		Map keyValues = new HashMap();
		keyValues.put("contentId", videoInfo.getVideoId());
		keyValues.put("contentType", videoInfo.getVideoType());
		QLHttpUtil httpUtil = new SMCHttpGet(activity);
		httpUtil.setName("获取自媒体信息");
		httpUtil.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to?portal=2"));
		httpUtil.setEntity(keyValues);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (null == reply) return;
				JSONObject jo = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (null == jo) return;
				String parameterMap = QLJsonUtil.doString(jo.get("parameterMap"), "");
				if (TextUtils.isEmpty(parameterMap)) return;
				MediaSelfDemandInfo demandInfo = Public.getGson().fromJson(parameterMap, MediaSelfDemandInfo.class);
				if (null == demandInfo) return;
				
				// Content that is missing or has a status other than 1 shows an error toast and
				// detaches the widgets.
				if (null == demandInfo.getContentInfo() 
						|| 1 != demandInfo.getContentInfo().getStatus().intValue()) {
					Toast.makeText(activity, "播放源有误", Toast.LENGTH_SHORT).show();
					releaseWidget();
					return;
				}
				
				// Types other than 1113 play from their media list, and only when that list is not
				// empty. Type 1113 resolves its source URL through parseLink, which calls onPlay
				// only after its own request returns.
				if (1113 != videoInfo.getVideoType()) {
					List<Map<String, String>> clarityAdapter = new ArrayList<Map<String, String>>();
					List<MediaSelfVideoMedia> vms = demandInfo.getContentMediaList();
					for (MediaSelfVideoMedia vm : vms) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", vm.getMediausagedesc());
						map.put("url", vm.getVisitpath());
						clarityAdapter.add(map);
					}
					videoInfo.setClarityAdapter(clarityAdapter);
					if (!clarityAdapter.isEmpty()) {
						videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
						videoPlayer.onPlay();
					}
				} else {
					if (null != demandInfo.getContentInfo() 
							&& !TextUtils.isEmpty(demandInfo.getContentInfo().getSourceurl()) 
							&& null != activity) {
						parseLink(demandInfo.getContentInfo().getSourceurl());
					}
				}
				
				List<MediaSelfVideoPicture> vps = demandInfo.getContentPictureList();
				String hp = null;
				// Uses the first non-empty picture path; if all are empty, hp ends as the last
				// picture's path, and it stays null when there are no pictures.
				for (MediaSelfVideoPicture vp : vps) {
					if (!TextUtils.isEmpty(vp.getVisitpath())) {
						hp = vp.getVisitpath();
						break;
					}
					hp = vp.getVisitpath();
				}
				demandInfo.setHorizontalPic(hp);
				videoInfo.setMediaSelfDemandInfo(demandInfo);
			}
		});
	}
	
	/**链接媒体解析**/
	private void parseLink(String link) {
		// the link is a query parameter value, so it must be encoded
		String encodedLink = link;
		try {
			// If encoding fails, the raw link is sent unchanged.
			encodedLink = URLEncoder.encode(link, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		QLHttpUtil httpUtil = new QLHttpPost(activity);
		httpUtil.setName("解析链接");
		// With caching off, every resolve makes a fresh request. An empty reply returns silently,
		// while a reply that is missing or not ok shows a toast and does not play.
		httpUtil.setUseCache(false);
		httpUtil.setUrl("http://share-parser.example:8080/actualSnatch/getShareVideo?shareURL=" + encodedLink);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (null == reply) return;
				String replyString = reply.getReplyMsgAsString();
				if (TextUtils.isEmpty(replyString)) return;
				ShareVideoInfo shareVideoInfo = Public.getGson().fromJson(reply.getReplyMsgAsString(), ShareVideoInfo.class);
				if (null == shareVideoInfo || !shareVideoInfo.isOk()) {
					Toast.makeText(activity, "该视频暂时无法播放，请稍后再试···", Toast.LENGTH_SHORT).show();
					return;
				}
				videoInfo.setUrl(shareVideoInfo.getSourceUrl());
				videoPlayer.onPlay();
			}
		});
	}
	
	/**保存当前播放位置**/
	private void saveCurrentPosition() {
		// Type 4 is never recorded, and nothing is saved unless the player is active. Position and
		// duration are read from the player at the time of the call.
		if (4 != videoInfo.getVideoType()
				&& videoPlayer.isActivity()) {
			PlayRecordInfo playRecordInfo = videoInfo.getPlayRecordInfo();
			playRecordInfo.setWatchTime(Public.currentTimeMillis());
			playRecordInfo.setWatchDuration(videoPlayer.getCurrentPosition());
			playRecordInfo.setVideoDuration(videoPlayer.getDuration());
			PlayRecordManager.getInstance().save(playRecordInfo);
		}
	}

	public void switchScreen(int position, int videoId, int videoType, int playerType) {
		// Moving to a different item saves and detaches first. Then the player gives up the
		// screen, and PlayerManager.play opens the item by id and type.
		if (this.position != position) {
			if (videoPlayer.isActivity()) {
				saveCurrentPosition();
			}
			releaseWidget();
			VideoPlayer.release();
		}
		videoPlayer.switchScreen();
		PlayerManager.play(activity, playerType, videoId, videoType, null);
	}
	
	public boolean isReleaseWidget() {
		// True before any onStart and after each releaseWidget.
		return -1 == position ? true : false;
	}
	
	public int getPosition() {
		return position;
	}

	public void endPlay() {
		// Saving must come first, because releaseWidget resets the player and the position would
		// be lost.
		saveCurrentPosition();
		releaseWidget();
	}
}
