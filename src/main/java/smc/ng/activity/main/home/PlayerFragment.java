/*
 * Plays a section's videos and audio inside one page of a GestureViewPager, with a refreshable
 * list of the section's contents under the player. The first page of list results creates the
 * shared VideoInfo for item 0. Each item click or finished playback resets that VideoInfo and
 * calls loadData, which picks a detail request by content type; its reply fills in clarity URLs,
 * poster and title, and may start playback. The VideoPlayer reports back through
 * onVideoPlayerListener, which puts the prepared, completion and error listeners on each media
 * player. A handler loop refreshes the visible seek bar every half second, and orientation changes
 * swap the portrait and landscape controllers and surface layouts.
 */
package smc.ng.activity.main.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.share.ShareActivity;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.QLNetworkTool;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;
import com.ng.custom.view.proportion.ProportionImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.AndroidFactory;
import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.DemandInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfVideoMedia;
import smc.ng.data.pojo.MediaSelfVideoPicture;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.data.pojo.VideoMedia;
import smc.ng.data.pojo.VideoPicture;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VitamioMediaPlayer;
import smc.ng.player.concise.MediaGestureListener;
import smc.ng.player.concise.VideoPlayerLandscape;
import smc.ng.player.concise.VideoPlayerPortrait;
import smc.ng.yuetv.a.R;

public class PlayerFragment extends Fragment{
	public static final int SECTION_SHOW_MODE = 12;

	//data
	private boolean advance;
	/**
	 * Set by newInstance or taken from the hosting activity in onCreateView; used for toasts, the
	 * music-pause broadcast and the poster width.
	 */
	private Context context;
	/**
	 * position is this page's index in the pager, compared with its current item so only the
	 * visible page reacts to surface and configuration events; page is the list page last
	 * requested, 1 after a refresh; selectedVideo indexes the adapter's data, header rows
	 * excluded.
	 */
	private int position, page, selectedVideo;
	private GestureViewPager viewPager;
	private SectionInfo sectionInfo;
	private QLAsyncImage asyncImage;
	/**
	 * URL of the most recent poster request; loadVideoPoster's callback drops bitmaps for any
	 * other URL, so a slow load for an earlier item cannot overwrite the current poster.
	 */
	private String posterUrl;

	//view
	private ViewGroup videoScreenParent;
	/**
	 * btnSection is looked up only when the section flag is set and stays null otherwise, which is
	 * why every use of it checks the same flag.
	 */
	private View videoLoadding, btnSection, btnStart;
	private ImageView videoPoster, btnPraise;
	private TextView videoName, seekTime;
	private SurfaceView videoScreen;
	private QLXListView videoList;
	private VideoAdapter videoAdapter;

	//video player
	private VideoInfo videoInfo;
	/**
	 * Owns playback; this fragment hears its state changes through onVideoPlayerListener and
	 * destroys it in onDestroyView.
	 */
	private VideoPlayer videoPlayer;
	private VideoPlayerPortrait videoPlayerPortrait;
	private VideoPlayerLandscape videoPlayerLandscape;
	/**
	 * Gets the player, both controllers and the seek-time label; its touch listener is set on the
	 * video box.
	 */
	private MediaGestureListener mediaGestureListener;

	/**
	 * This fragment must be built here. onCreateView and the callbacks dereference context,
	 * viewPager and sectionInfo. Position and section are kept in the arguments too: a fragment
	 * the system recreates takes them from there in onCreateView, the pager from its container
	 * and the context from its activity.
	 */
	public static PlayerFragment newInstance(Context context, int position, GestureViewPager viewPager, SectionInfo sectionInfo){
		PlayerFragment fragment = new PlayerFragment();
		fragment.context = context;
		fragment.position = position;
		fragment.viewPager = viewPager;
		fragment.sectionInfo = sectionInfo;
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putSerializable("sectionInfo", sectionInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (sectionInfo == null) {
			context = getActivity();
			position = getArguments().getInt("position");
			// The container is cast to GestureViewPager, so a recreated fragment must be hosted
			// directly in that pager.
			viewPager = (GestureViewPager) container;
			sectionInfo = (SectionInfo) getArguments().getSerializable("sectionInfo");
		}
		asyncImage = new QLAsyncImage(getActivity());
		videoPlayer = new VideoPlayer(getActivity(), onVideoPlayerListener);
		View view = View.inflate(getActivity(), R.layout.pager_main_home_player, null);
		videoScreenParent = (ViewGroup) view.findViewById(R.id.video_screen_parent);
		// Until a video reports its size, the box takes the full screen width and the portrait
		// surface height; setLayout(1) applies the same size again.
		videoScreenParent.setLayoutParams(new LinearLayout.LayoutParams(videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));
		// Paired with removeGesturesView in onDestroyView.
		viewPager.addGesturesView(videoScreenParent);

//		surface 回调
		videoScreen = (SurfaceView) view.findViewById(R.id.video_screen);
		videoScreen.getHolder().setFormat(PixelFormat.RGBA_8888);
		videoScreen.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {}
			public void surfaceCreated(SurfaceHolder holder) {
				// Surfaces are created for neighbouring pages too; only the page the pager shows
				// attaches the player and may resume playback.
				if (viewPager.getCurrentItem() == position) {
					videoPlayer.onSwitchScreen();
					if (videoPlayer.isActivity()) {
						videoPlayer.setDisplay(holder);
						// Playback resumes on a recreated surface unless the user paused it.
						if (!videoPlayer.isUserPause()) {
							videoPlayer.onPlay();
						}
						// A new surface is blank, so while paused the player's last frame is drawn
						// once at the top-left corner.
						if (videoPlayer.isPause()) {
							Canvas canvas = holder.lockCanvas();
							canvas.drawBitmap(videoPlayer.getCurrentFrame(), 0, 0, new Paint());
							holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
		});
		videoPoster = (ImageView) view.findViewById(R.id.video_poster);
		btnStart = view.findViewById(R.id.btn_start);
		btnStart.setOnClickListener(onClickListener);
		seekTime = (TextView) view.findViewById(R.id.seek_time);
		videoLoadding = view.findViewById(R.id.video_loadding);
		ViewGroup.LayoutParams params = videoLoadding.getLayoutParams();
		// The loading indicator is a square 30% of the portrait surface height; a 600 px surface
		// gives 180 by 180.
		params.width = (int) (videoPlayer.getSurfaceHeightAtPortrait() * 0.3);
		params.height = params.width;

		view.findViewById(R.id.video_bar).setPadding(20, 0, 20, 0);
		videoName = (TextView) view.findViewById(R.id.video_bar).findViewById(R.id.video_name);
		videoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		videoName.setOnClickListener(onClickListener);
		btnPraise = (ImageView) view.findViewById(R.id.btn_praise);
		btnPraise.setOnClickListener(onClickListener);
		view.findViewById(R.id.btn_comment).setOnClickListener(onClickListener);
		view.findViewById(R.id.btn_share).setOnClickListener(onClickListener);

		videoAdapter = new VideoAdapter();

		videoList = (QLXListView) view.findViewById(R.id.video_list);
		videoList.setQLXViewListener(new QLXView.QLXViewListener() {
			public void onRefresh() {
				// A refresh restarts at page 1, which the reply treats as replacing the list and
				// as the moment to pick the first item; the page number is sent as the start value
				// with a fixed limit of 10.
				page = 1;
				getSectionContent(page, 10);
			}
			public void onLoadMore() {
				// Load-more increments page, and the reply appends to the list.
				page++;
				getSectionContent(page, 10);
			}
		});
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Header rows are counted once when the listener is built and subtracted from each
			// click position, so selectedVideo matches adapter indexes; with one header, row 3 is
			// item 2.
			private int headerCount = videoList.getHeaderViewsCount();
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				position = position - headerCount;
				// Clicking the item already loaded does nothing.
				if (position != selectedVideo) {
					// The record is saved before the reset, while the player still holds the old
					// position and duration.
					saveCurrentPosition();
					// A hidden poster means playback was on screen together with its seek bar.
					if (videoPoster.getVisibility() != View.VISIBLE) {
						videoPlayerPortrait.hideSeekBarAnim();
					}
					videoPlayer.onReset(true);
					selectedVideo = position;
					// The shared VideoInfo moves to the new item with a stored position of 0, and
					// loadData(false) fetches details without starting playback; the start button,
					// loading indicator and a placeholder poster stay up until the user starts it.
					videoInfo.resetData(sectionInfo.getId(), videoAdapter.getItem(position).getId(), videoAdapter.getItem(position).getType(), 0);
					loadData(false);
					videoLoadding.setVisibility(View.VISIBLE);
					if (btnStart.getVisibility() != View.VISIBLE) {
						btnStart.setVisibility(View.VISIBLE);
					}
					videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
				}
			}
		});
		videoList.setAdapter(videoAdapter);
		// The first refresh's reply creates videoInfo for item 0.
		videoList.startRefresh();
		videoPlayerPortrait = new VideoPlayerPortrait(videoPlayer, view.findViewById(R.id.video_player_portrait), seekTime);
		// Controls start hidden; onPrepared shows the seek bar of whichever controller is visible.
		videoPlayerPortrait.hideSeekBar();
		videoPlayerLandscape = new VideoPlayerLandscape(getActivity(), videoPlayer, view.findViewById(R.id.video_player_landscape), seekTime);
		mediaGestureListener = new MediaGestureListener(getActivity(), videoPlayer, videoPlayerPortrait, videoPlayerLandscape, seekTime);
		videoScreenParent.setOnTouchListener(mediaGestureListener.getOnTouchListener());

		//专题 按钮
		if (sectionInfo.isSection()) {
			btnSection = view.findViewById(R.id.btn_section);
			btnSection.setOnClickListener(onClickListener);
			RelativeLayout.LayoutParams params_ = (RelativeLayout.LayoutParams)btnSection.getLayoutParams();
			params_.setMargins(20, 0, 0, 30);
		}
		return view;
	}

	/**
	 * Acts only on the page the pager shows. Portrait shows the section button and the portrait
	 * controller and lays out with mode 1; landscape hides the section button while keeping its
	 * space, shows the landscape controller and uses mode 13. Each path then shows the chosen
	 * controller's seek bar.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (viewPager.getCurrentItem() == position) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (sectionInfo.isSection()) {
					btnSection.setVisibility(View.VISIBLE);
				}
				videoPlayerPortrait.setVisibility(View.VISIBLE);
				videoPlayerLandscape.setVisibility(View.GONE);
				setLayout(1);
				videoPlayerPortrait.showSeekBar(true);
			}
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (sectionInfo.isSection()) {
					btnSection.setVisibility(View.INVISIBLE);
				}
				videoPlayerLandscape.setVisibility(View.VISIBLE);
				videoPlayerPortrait.setVisibility(View.GONE);
				setLayout(13);
				videoPlayerLandscape.showSeekBar(true);
			}
		}
	}

	public void onDestroyView() {
		// Clearing advance stops a tick already being handled from rescheduling, and
		// removeMessages drops queued ticks, both before the player is destroyed.
		advance = false;
		handler.removeMessages(3);
		videoPlayer.onDestroy();
		viewPager.removeGesturesView(videoScreenParent);
		asyncImage.release();
		super.onDestroyView();
	}

	private void getSectionContent(int start, int limit) {
		// Replies with exactly 10 items enable load-more and shorter ones disable it. Page 1
		// replaces the adapter's list and, if no item has been loaded yet and the list is not
		// empty, selects item 0 and loads it without autoplay; later pages append. The refresh and
		// load-more indicators stop on every reply, including one that does not parse.
		QLHttpUtil http = new SMCHttpGet(getActivity());
		http.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("id", sectionInfo.getId());
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			public void reply(QLHttpReply reply) {
				JSONObject object = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (object != null) {
					// A missing jsonObject field falls back to an empty JSON array, which parses
					// to an empty list.
					String jsonString = QLJsonUtil.doString(object.get("jsonObject"), "[]");
					List<SectionContentInfo> datas = Public.getGson().fromJson(jsonString, new TypeToken<List<SectionContentInfo>>(){}.getType());
					if (datas.size() == 10) {
						videoList.setPullLoadEnable(true);
					}
					else {
						videoList.setPullLoadEnable(false);
					}
					if (page == 1) {
						videoAdapter.datas = datas;
						if (videoInfo == null && !datas.isEmpty()) {
							selectedVideo = 0;
							SectionContentInfo info = datas.get(selectedVideo);
							videoInfo = new VideoInfo(AndroidFactory.getApplicationContext(), sectionInfo.getId(), info.getId(), info.getType());
							loadData(false);
						}
					}
					else {
						videoAdapter.datas.addAll(datas);
					}
					videoAdapter.notifyDataSetChanged();
				}
				videoList.stopRefresh();
				videoList.stopLoadMore();
			}
		});
	}

	private void loadData(boolean automatic) {
		// Sets the praise icon from PraiseManager, then dispatches on content type: 1 and 2 go to
		// getMediaSelf, 111 to getVideoInfo, 112 to getAudioIofo, and any other type sends no
		// request. automatic passes through; true starts playback once details arrive.
		if (PraiseManager.getInstance().isPraise(videoInfo.getVideoId(), videoInfo.getVideoType())) {
			btnPraise.setImageResource(R.drawable.btn_video_player_praise_press);
		}
		else {
			btnPraise.setImageResource(R.drawable.btn_video_player_praise_default);
		}
		switch (videoInfo.getVideoType()) {
//		自媒体视频、专辑
		case 1:
		case 2:
			getMediaSelf(automatic);
			break;
//		点播
		case 111:
			getVideoInfo(automatic);
			break;
//		音频
		case 112:
			getAudioIofo(automatic);
			break;
		default:
			break;
		}
	}

	private void getVideoInfo(final boolean automatic) {
		// Fetches an on-demand item's detail and builds one clarity entry per media, holding its
		// usage description and path; the player URL comes from the clarity adapter only when
		// there is at least one entry. The title goes to both the name label and the landscape
		// controller.
		QLHttpUtil http = new SMCHttpGet(getActivity());
		http.setName("获取单个视频信息");
		http.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to?portal=2"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", videoInfo.getVideoId());
		entity.put("contentType", videoInfo.getVideoType());
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			public void reply(QLHttpReply reply) {
				JSONObject jsONObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (jsONObject != null) {
					String parameterMap = QLJsonUtil.doString(jsONObject.get("parameterMap"), "");
					if (!TextUtils.isEmpty(parameterMap)) {
						DemandInfo demandInfo = Public.getGson().fromJson(parameterMap, DemandInfo.class);
						if (demandInfo != null) {
							List<Map<String, String>> data = new ArrayList<Map<String, String>>();
							for (VideoMedia vm : demandInfo.getContentMediaList()) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("name", vm.getMediausagedesc());
								map.put("url", vm.getVisitpath());
								data.add(map);
							}
							videoInfo.setClarityAdapter(data);
							if (!data.isEmpty()) {
								videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
							}
							// The poster is the first picture whose usage description equals the
							// literal label; with no match the loop leaves the last picture's
							// path, and with no pictures it stays null.
							String imageUrl = null;
							List<VideoPicture> cps = demandInfo.getContentPictureList();
							for (VideoPicture cp : cps) {
								if (cp.getDpusagedesc() != null && cp.getDpusagedesc().equals("主海报")) {
									imageUrl = cp.getVisitpath();
									break;
								}
								imageUrl = cp.getVisitpath();
							}
							// A manual load (automatic false) makes the poster visible once its
							// bitmap arrives; an automatic one only swaps the image.
							loadVideoPoster(!automatic, imageUrl);
							demandInfo.setHorizontalPic(imageUrl);
							videoInfo.setDemandInfo(demandInfo);
							videoName.setText(videoInfo.getDemandInfo().getContentInfo().getName());
							videoPlayerLandscape.setVideoName(videoInfo.getDemandInfo().getContentInfo().getName());
							if (automatic) {
								videoPlayer.onPlay();
							}
						}
					}
				}
			}
		});
	}

	private void getAudioIofo(final boolean automatic) {
		// Same request as getVideoInfo, but contentInfo is read from inside parameterMap. There is
		// always exactly one clarity entry, with an empty name and the source URL, so the URL is
		// always set, and the poster is the audio cover.
		QLHttpUtil http = new SMCHttpGet(getActivity());
		http.setName("获取单个音频信息");
		http.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to?portal=2"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", videoInfo.getVideoId());
		entity.put("contentType", videoInfo.getVideoType());
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject jsObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsObject != null) {
						JSONObject parameterMap = QLJsonUtil.doJSONObject(jsObject.get("parameterMap"));
						if (parameterMap != null) {
							String contentInfo = QLJsonUtil.doString(parameterMap.get("contentInfo"), "");
							AudioInfo audioInfo = Public.getGson().fromJson(contentInfo, AudioInfo.class);
							// A missing contentInfo defaults to an empty string, which Gson parses
							// to null, so the method returns without touching the views.
							if (null == audioInfo) return;
							List<Map<String, String>> data = new ArrayList<Map<String, String>>();
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", "");
							map.put("url", audioInfo.getSourceurl());
							data.add(map);
							videoInfo.setClarityAdapter(data);
							if (!data.isEmpty()) {
								videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
							}
							loadVideoPoster(!automatic, audioInfo.getCover());
							videoInfo.setAudioInfo(audioInfo);
							videoName.setText(videoInfo.getAudioInfo().getName());
							videoPlayerLandscape.setVideoName(videoInfo.getAudioInfo().getName());
							if (automatic) {
								videoPlayer.onPlay();
							}
						}
					}
				}
			}
		});
	}

	/**自媒体信息*/
	private void getMediaSelf(final boolean automatic) {
		// Serves types 1 and 2 with the same request and clarity building as getVideoInfo. The
		// title comes from the content info for type 1 and from the album info for type 2.
		QLHttpUtil http = new SMCHttpGet(getActivity());
		http.setName("获取自媒体信息");
		http.setUrl(Public._getUrl("/topic-service/section/getContentDetail.to?portal=2"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", videoInfo.getVideoId());
		entity.put("contentType", videoInfo.getVideoType());
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject jsonObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (jsonObject != null) {
						String parameterMap = QLJsonUtil.doString(jsonObject.get("parameterMap"), "");
						if (!TextUtils.isEmpty(parameterMap)) {
							MediaSelfDemandInfo mediaSelfDemandInfo = Public.getGson().fromJson(parameterMap, MediaSelfDemandInfo.class);
							if (mediaSelfDemandInfo != null) {
								List<Map<String, String>> data = new ArrayList<Map<String, String>>();
								for (MediaSelfVideoMedia vm : mediaSelfDemandInfo.getContentMediaList()) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", vm.getMediausagedesc());
									map.put("url", vm.getVisitpath());
									data.add(map);
								}
								videoInfo.setClarityAdapter(data);
								if (!data.isEmpty()) {
									videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
								}
								// The poster is the first picture with a non-empty path; if every
								// path is empty the last one is kept, and with no pictures the URL
								// stays null.
								String imageUrl = null;
								List<MediaSelfVideoPicture> cps = mediaSelfDemandInfo.getContentPictureList();
								for (MediaSelfVideoPicture cp : cps) {
									if (!TextUtils.isEmpty(cp.getVisitpath())) {
										imageUrl = cp.getVisitpath();
										break;
									}
									imageUrl = cp.getVisitpath();
								}
								loadVideoPoster(!automatic, imageUrl);
								mediaSelfDemandInfo.setHorizontalPic(imageUrl);
								videoInfo.setMediaSelfDemandInfo(mediaSelfDemandInfo);
								switch (videoInfo.getVideoType()) {
								case 1:
									videoName.setText(videoInfo.getMediaSelfDemandInfo().getContentInfo().getName());
									videoPlayerLandscape.setVideoName(videoInfo.getMediaSelfDemandInfo().getContentInfo().getName());
									break;
								case 2:
									videoName.setText(videoInfo.getMediaSelfAlbumInfo().getName());
									videoPlayerLandscape.setVideoName(videoInfo.getMediaSelfAlbumInfo().getName());
									break;
								}
								if (automatic) {
									videoPlayer.onPlay();
								}
							}
						}
					}
				}
			}
		});
	}

	private void loadVideoPoster(final boolean isGone, String imageUrl) {
		// Requests the image at half the screen width and records the URL in posterUrl. The
		// callback applies a bitmap only if it belongs to this request and no later request has
		// replaced posterUrl; it then hides the loading indicator and, when isGone is true, makes
		// the poster visible.
		final String url = Public._addParamsToImageUrl(imageUrl, Public.getScreenWidthPixels(context)/2, 0);
		posterUrl = url;
		asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
			public void imageLoaded(Bitmap bitmap, String url_) {
				if (bitmap != null && url_.equals(url) && url.equals(posterUrl)) {
					videoLoadding.setVisibility(View.INVISIBLE);
					if (isGone && videoPoster.getVisibility() != View.VISIBLE) {
						videoPoster.setVisibility(View.VISIBLE);
					}
					videoPoster.setImageBitmap(bitmap);
				}
			}
		});
	}

//	保存播放记录 ******************************************************************************************
	private void saveCurrentPosition() {
		// Saves a play record with the current time, position and duration, only while the player
		// is active and the type is not 4; called before switching items and before the player
		// releases.
		if (videoInfo.getVideoType() != 4 && videoPlayer.isActivity()) {
			PlayRecordInfo playRecordInfo = videoInfo.getPlayRecordInfo();
			playRecordInfo.setWatchTime(Public.currentTimeMillis());
			playRecordInfo.setWatchDuration(videoPlayer.getCurrentPosition());
			playRecordInfo.setVideoDuration(videoPlayer.getDuration());
			PlayRecordManager.getInstance().save(playRecordInfo);
		}
	}

//	设置控件布局
	public void setLayout(int mode) {
		// Mode 1 is portrait: the fullscreen flag is cleared and surface and box are sized to
		// screen width by portrait surface height. Mode 13 is landscape: the window goes
		// fullscreen and the surface is sized from the video's aspect.
		switch (mode) {
		case 1:
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			videoScreen.setLayoutParams(new RelativeLayout.LayoutParams(videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));
			videoScreenParent.setLayoutParams(new LinearLayout.LayoutParams(videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));
			break;
		case 13:
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (videoPlayer != null) {
				// The landscape surface is as wide as the player's screen height and as tall as
				// that width scaled by the video's aspect, centred vertically by the top margin.
				// With getScreenWidth 1080, getScreenHeight 1920 and a 1920x800 video: height =
				// 1920 × 800/1920 = 800, topMargin = (1080 − 800)/2 = 140.
				int height = (int) (videoPlayer.getScreenHeight() * (videoPlayer.getVideoHeight() * 1.0 / videoPlayer.getVideoWidth()));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoPlayer.getScreenHeight(), height);
				params.topMargin = (videoPlayer.getScreenWidth() - height) / 2;
				videoScreen.setLayoutParams(params);
			}
			break;
		}
		// Any mode but 1 lets the box fill its parent.
		if (mode != 1) {
			videoScreenParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// With an active player, the surface buffer is fixed at the video's own size, whatever the
		// view size.
		if (videoPlayer.isActivity()) {
			videoScreen.getHolder().setFixedSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
		}
	}

//	回调 ********************************************************************************************
//	缓冲好了回调
	private VitamioMediaPlayer.OnPreparedListener onPreparedListener = new VitamioMediaPlayer.OnPreparedListener() {
		public void onPrepared(VitamioMediaPlayer mediaPlayer) {
			// Once the media is ready, the poster is hidden, a saved non-zero position is sought
			// before start with a toast, and the layout and seek bar follow whichever controller
			// is visible.
			videoPoster.setVisibility(View.INVISIBLE);
			long skip = videoInfo.getPlayRecord();
			if (skip != 0) {
				mediaPlayer.seekTo(skip);
				Toast.makeText(context, "恢复到上次播放位置！", Toast.LENGTH_LONG).show();
			}
			mediaPlayer.start();
			if (videoPlayerLandscape.getVisibility() == View.VISIBLE) {
				setLayout(13);
				videoPlayerLandscape.showSeekBar(true);
			}
			else {
				setLayout(1);
				videoPlayerPortrait.showSeekBar(true);
			}
		}
	};

	private final VitamioMediaPlayer.OnCompletionListener onCompletionListener = new VitamioMediaPlayer.OnCompletionListener() {
		public void onCompletion(VitamioMediaPlayer mediaPlayer) {
			// Autoplay continues only when the player reports no error and Wi-Fi is connected. The
			// next item wraps around: with 5 items, selectedVideo 4 goes to 0 and 2 goes to 3. The
			// finished item's record is marked complete and saved before videoInfo moves on, and
			// the next item loads with automatic true.
			if (!videoPlayer.isError(false) && QLNetworkTool.isWifiConnected(context)) {
				if (selectedVideo >= videoAdapter.datas.size() - 1) {
					selectedVideo = 0;
				}
				else {
					selectedVideo++;
				}
				videoPlayer.onReset(true);
				// 标记完成 && 保存播放记录
				PlayRecordInfo playRecordInfo = videoInfo.getPlayRecordInfo();
				playRecordInfo.setWatchTime(Public.currentTimeMillis());
				playRecordInfo.setComplete(true);
				PlayRecordManager.getInstance().save(playRecordInfo);
				videoInfo.resetData(sectionInfo.getId(), videoAdapter.getItem(selectedVideo).getId(), videoAdapter.getItem(selectedVideo).getType(), 0);
				loadData(true);
				videoLoadding.setVisibility(View.VISIBLE);
			}
			else {
				// Otherwise playback stops: a landscape view is turned back through onScreen, and
				// the poster and start button return so the user can play again.
				if (videoPlayerLandscape.getVisibility() == View.VISIBLE) {
					videoPlayer.onScreen();
					videoPlayerPortrait.hideSeekBar();
				}
				else {
					videoPlayerPortrait.hideSeekBarAnim();
				}
				videoPoster.setVisibility(View.VISIBLE);
				btnStart.setVisibility(View.VISIBLE);
				videoPlayer.onReset(true);
			}
		}
	};

//	错误
	private VitamioMediaPlayer.OnErrorListener onErrorListener = new VitamioMediaPlayer.OnErrorListener() {
		public boolean onError(VitamioMediaPlayer mediaPlayer, int what, int extra) {
			// Reports the failure, resets the player and brings back the start button; returns
			// false.
			Toast.makeText(AndroidFactory.getApplicationContext(), "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
			videoPlayer.onReset(true);
			btnStart.setVisibility(View.VISIBLE);
			return false;
		}
	};

//	视屏播放控制
	private VideoPlayer.OnVideoPlayerListener onVideoPlayerListener = new VideoPlayer.OnVideoPlayerListener() {
//		创建
		public void onCreate(VitamioMediaPlayer mediaPlayer) {
			// Each new media player first broadcasts a pause command on the stock music player's
			// command action, then gets this fragment's listeners and the surface.
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");
			context.sendBroadcast(i);
			mediaPlayer.setOnPreparedListener(onPreparedListener);
			mediaPlayer.setOnCompletionListener(onCompletionListener);
			mediaPlayer.setOnErrorListener(onErrorListener);
			mediaPlayer.setDisplay(videoScreen.getHolder());
		}

//		start
		public void onPlay() {
			// advance lets the handler loop reschedule itself, and sending message 3 runs the
			// first tick at once.
			advance = true;
			handler.sendEmptyMessage(3);
			videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_media_pause);
			videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.btn_media_pause);
		}

//		pause
		public void onPause() {
			// Clears advance and drops any queued tick, which ends the progress loop.
			advance = false;
			handler.removeMessages(3);
			videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_media_play);
			videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.btn_media_play);
		}

//		reset
		public void onReset() {
			// Resets both controllers, then runs the pause path so the progress loop stops too.
			videoPlayerPortrait.reset();
			videoPlayerLandscape.reset();
			onPause();
		}

//		转换横竖屏
		public void onScreen() {
			// Requests the orientation opposite to the controller now on screen.
			if (videoPlayerLandscape.getVisibility() == View.VISIBLE) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

//		转换播放器
		public void onSwitchScreen(VitamioMediaPlayer mediaPlayer) {
			// Puts this fragment's listeners back on the handed-over player; if it is idle, the
			// page returns to poster-and-start state, its play record is reset and the player
			// draws on this page's surface.
			if (mediaPlayer != null) {
				mediaPlayer.setOnPreparedListener(onPreparedListener);
				mediaPlayer.setOnCompletionListener(onCompletionListener);
				mediaPlayer.setOnErrorListener(onErrorListener);
				if (mediaPlayer.isIdle()) {
					videoPlayerPortrait.hideSeekBarAnim();
					videoPoster.setVisibility(View.VISIBLE);
					btnStart.setVisibility(View.VISIBLE);
					videoInfo.resetPlayRecordInfo();
					mediaPlayer.setDisplay(videoScreen.getHolder());
				}
			}
		}

//		释放此时activity的播放器状态
		public void onReleaseBefore() {
			// Saves the position while the player still has its position and duration.
			saveCurrentPosition();
		}

//		释放activity的播放器状态
		public void onRelease() {
			// After release, the page shows the poster and start button and the controls reset.
			videoPoster.setVisibility(View.VISIBLE);
			btnStart.setVisibility(View.VISIBLE);
			onReset();
		}

//		弹幕
		public void onBarrage() {}

//		听节目
		public void onListen() {}

//		setDataSource
		public void onSetDataSource(VitamioMediaPlayer mediaPlayer) {
			// The data source is set only when the player isn't already playing this URL; a
			// failure is handled the same way as onError.
			if (!mediaPlayer.isPlayingDataSource(videoInfo.getUrl())) {
				try {
					mediaPlayer.setDataSource(videoInfo.getUrl(), videoInfo.getVideoId(), videoInfo.getVideoType());
				} catch (Exception e) {
					Toast.makeText(AndroidFactory.getApplicationContext(), "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
					videoPlayer.onReset(true);
					btnStart.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_start:
				// Ignored while the loading indicator is up; otherwise the button hides itself and
				// toggles playback.
				if (videoLoadding.getVisibility() != View.VISIBLE) {
					v.setVisibility(View.INVISIBLE);
					videoPlayer.playOrPause(false);
				}
				break;
			case R.id.btn_section:
				Intent intent_s = new Intent(getContext(), SectionActivity.class);
				intent_s.putExtra("parent", sectionInfo.isSectionParent());
				intent_s.putExtra("id", sectionInfo.getSectionId());
				startActivity(intent_s);
				break;
			case R.id.btn_praise:
				// A praise already recorded only shows a toast; otherwise the pressed icon is set
				// before PraiseManager.praiseContent is called.
				if (PraiseManager.getInstance().isPraise(videoInfo.getVideoId(), videoInfo.getVideoType())) {
					Toast.makeText(getContext(), "此视频已点赞！", Toast.LENGTH_SHORT).show();
				}
				else {
					btnPraise.setImageResource(R.drawable.btn_video_player_praise_press);
					PraiseManager.getInstance().praiseContent(getContext(), videoInfo.getVideoId(), videoInfo.getVideoType());
				}
				break;
			case R.id.btn_comment:
			case R.id.video_name:
				// The comment button and the title both hand playback over with switchScreen and
				// open the full player for the same item.
				videoPlayer.switchScreen();
				PlayerManager.play(getContext(), videoInfo.getVideoType(), videoInfo.getSectionId(), videoInfo.getVideoId(), null);
				break;
			case R.id.btn_share:
				// Share opens only when VideoInfo can build a ShareInfo; it is passed as JSON and
				// the screen slides in from the bottom.
				ShareInfo shareInfo = videoInfo.getShareInfo(getContext());
				if (shareInfo != null) {
					Intent intent = new Intent(getActivity(), ShareActivity.class);
					intent.putExtra("share_info", Public.getGson().toJson(shareInfo));
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
				}
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
//			定时器
			case 3:
				// Each tick updates the visible controller's progress only while the player is
				// active and playing; ticks repeat every 500 ms as long as advance is true, even
				// when nothing plays.
				if (videoPlayer.isActivity() && videoPlayer.isPlaying()) {
					if (videoPlayerPortrait.getVisibility() == View.VISIBLE) {
						videoPlayerPortrait.setProgress();
					}
					else {
						videoPlayerLandscape.setProgress();
					}
				}
				if (advance) {
					sendEmptyMessageDelayed(3, 500);
				}
				break;
			}
		}
	};

	/**
	 * Shows section contents as rows of cover and name; getSectionContent replaces or appends to
	 * datas, and the click and completion handlers read it through getItem.
	 */
	private class VideoAdapter extends BaseAdapter {
		/**
		 * Covers are requested at 38% of the screen width, matching the image's 3.8 share of the
		 * 3.8 + 6.2 row weights; a 1080 px screen gives 410.
		 */
		private int imgWidth = (int) (Public.getScreenWidthPixels(getActivity()) * 0.38);
		private List<SectionContentInfo> datas;
		public VideoAdapter() {
			datas = new ArrayList<SectionContentInfo>();
		}

		public int getCount() {
			return datas.size();
		}

		public SectionContentInfo getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Map<String, View> views = null;
			// A row is built when there is no recycled view or it lacks the tag map; the map holds
			// the image and name views so a reused row skips the lookups.
			if (null == convertView || null == (views = (HashMap<String, View>)convertView.getTag())) {
				view = View.inflate(getActivity(), R.layout.item_home_section, null);
				view.setPadding(20, 30, 20, 30);
				view.findViewById(R.id.text_parent).setPadding(20, 0, 0, 0);
				ProportionImageView img = (ProportionImageView) view.findViewById(R.id.img);
				((LinearLayout.LayoutParams)img.getLayoutParams()).weight = 3.8f;
				// A height proportion of 0.5625 is 9/16.
				img.setHeightProportion(0.5625f);
				((LinearLayout.LayoutParams)view.findViewById(R.id.text_parent).getLayoutParams()).weight = 6.2f;
				TextView name = (TextView) view.findViewById(R.id.name);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
				views = new HashMap<String, View>();
				views.put("img", img);
				views.put("name", name);
				view.setTag(views);
			}
			else {
				view = convertView;
			}
			final SectionContentInfo info = datas.get(position);
			final ImageView img_ = (ImageView) views.get("img");
			// Each bind first shows a centred placeholder; a loaded cover switches the image to
			// FIT_XY.
			img_.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img_.setImageResource(R.drawable.img_nodata_loading_small);

			final String imgUrlStr = info.getCover();
			final String imageUrl = Public._addParamsToImageUrl(imgUrlStr, imgWidth, 0);
			// The row's current URL is tagged on the image for the callback's check.
			img_.setTag(R.id.img, imageUrl);
			asyncImage.loadImage(imageUrl, new QLAsyncImage.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl_) {
					// Recycled rows may receive callbacks for an earlier URL. Only a bitmap
					// matching the row's current URL is applied.
					if (imageBitmap != null && (imageUrl.equals(imageUrl_)) && imageUrl.equals(img_.getTag(R.id.img))) {
						img_.setScaleType(ImageView.ScaleType.FIT_XY);
						img_.setImageBitmap(imageBitmap);
					}
				}
			});
			TextView name = (TextView) views.get("name");
			name.setText(info.getName());
			return view;
		}
	}
}
