/*
 * Builds the live-TV tab: a top bar, a video player sized to a 16:9 frame at screen width, and a
 * paged list of sections with a tab indicator. The view is inflated once and cached, so later
 * onCreateView calls reuse it after detaching it from any old parent. Section names come from an
 * HTTP request whose reply fills the pager adapter, with a favorites page in front. The player
 * gets its stream through a URL listener registered with the ChannelInfoManager singleton. That
 * singleton is asked for channel info at start, on reload and on resume after a reservation, and
 * fee-flagged channels start only after Serviceorder confirms payment.
 */
package smc.ng.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smc.ng.activity.main.live.ChannelInfoManager;
import smc.ng.activity.main.live.LivePagerAdapter;
import smc.ng.activity.main.live.player.LiveListener;
import smc.ng.activity.main.live.player.LiveVideoPlayer;
import smc.ng.activity.main.live.player.SwitchVideoModel;
import smc.ng.activity.main.serviceorder.Serviceorder;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.activity.search.SearchActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.live.SectionInfo;
import smc.ng.yuetv.a.R;

/**
 * 直播频道
 */
public class LiveFragment extends Fragment {

	/**直播栏目适配器*/
	private LivePagerAdapter adapter;
	/**
	 * Title显示栏指示器
	 */
	private TabPageIndicator indicator;

	/**
	 * Inflated root view, kept across onCreateView calls so the setup below runs only once per
	 * fragment instance.
	 */
	private View                view;

	private GestureViewPager viewPager;
	/**
	 * 视频播放类
	 */
	public static LiveVideoPlayer liveVideoPlayer;
	/**
	 * 是否已开始播放
	 */
	private boolean isPlay;
	/**
	 * 是否已暂停
	 */
	private boolean isPause;
	/**
	 * 视频播放横竖屏切换类
	 */
	private OrientationUtils orientationUtils;
	/**
	 * 视频信息类
	 */
	private VideoInfo videoInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// initView must run first because it looks up liveVideoPlayer, which initLiveVideoPlayer
		// then configures.
		if (view == null) {
			view = View.inflate(getContext(), R.layout.activity_detail_more_type, null);
			initView();
			initLiveVideoPlayer();
		}

		// A cached view may still be attached to the container from an earlier creation, and a
		// view can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		int screenWidthPixels = Public.getScreenWidthPixels(getContext());
		/**视频播放单元*/
		liveVideoPlayer = (LiveVideoPlayer) view.findViewById(R.id.detail_player);
		// Height is 0.5625 of the width, a 16:9 frame; a 1080-pixel-wide screen gives (int) 607.5
		// = 607 pixels.
		liveVideoPlayer.getLayoutParams().height = (int) (screenWidthPixels * 0.5625);

		View top_bar = view.findViewById(R.id.top_bar);
		// At 1080 pixels wide the bar is 1080 / 7.2 = 150 pixels high.
		top_bar.getLayoutParams().height = (int) (screenWidthPixels / 7.2);
		TextView title = (TextView) top_bar.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		title.setText("电视");
		ImageView btn_search = (ImageView) view.findViewById(R.id.btn_search);
		btn_search.setVisibility(View.GONE);
		// Width is 4% of the screen plus the 24-pixel padding on each side: at 1080 that is 43 +
		// 48 = 91 pixels.
		btn_search.getLayoutParams().width = (int) (screenWidthPixels * 0.04) + 48;
		btn_search.setPadding(24,0,24,0);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent search_intent = new Intent(LiveFragment.this.getActivity(), SearchActivity.class);
				search_intent.putExtra("KEY_VOD_CONTENTTYOE", 4);
				search_intent.putExtra("KEY_PUBLICS", true);
				startActivity(search_intent);
			}
		});

		viewPager = (GestureViewPager) view.findViewById(R.id.pager);

		viewPager.setOffscreenPageLimit(2);
		adapter = new LivePagerAdapter(getActivity().getSupportFragmentManager(), viewPager);
		viewPager.setAdapter(adapter);

		viewPager.setOffscreenPageLimit(0);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		indicator.setTextConfig(Public.textSize_30px, true);
		indicator.setMargin(screenWidthPixels / 36);
		// The indicator reads its tabs from the pager's adapter, so it is bound after setAdapter;
		// it is refreshed again once sections arrive.
		indicator.setViewPager(viewPager);
		// At 1080 pixels wide the indicator is 135 pixels high, and the margin above it is 1080 /
		// 36 = 30 pixels.
		indicator.getLayoutParams().height = screenWidthPixels / 8;
		indicator.setVisibility(View.VISIBLE);

		// 加载中
		View listview_loading = view.findViewById(R.id.listview_loading);
		// This listener switches between the loading view and the pager; the section request
		// reports its outcome back through it.
		final Listener<Boolean, Boolean> loadListener = Publics.getLoadListener(listview_loading, viewPager);
		// 重新加载
		listview_loading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks act only when the listener's tag reads "reload". They call it with true
				// before re-requesting, while the reply path calls it with false. The section list
				// and channel info are then requested again with the same arguments as at start.
				if ("reload".equals(loadListener.getTag())) {
					loadListener.onCallBack(true, null);
					getSectionSubsectionList(5041, loadListener);
					videoInfo = new VideoInfo(getContext(), 4973, 2, 4);
					PlayerManager.setFavoriteFeeflag(0);
					ChannelInfoManager.getInstance().getLiveChannelInfo(PlayerManager.getDemandFeeFlag(), getContext(), videoInfo);
				}
			}
		});

		getSectionSubsectionList(5041, loadListener);
	}

	/**
	 * 初始化视频播放控件
	 */
	private void initLiveVideoPlayer() {
		/**创建频道信息*/
		videoInfo = new VideoInfo(getContext(), 4973, 2, 4);

		// The fee flag is reset to 0 before every default-channel request; onResume sets it from a
		// reservation instead.
		PlayerManager.setFavoriteFeeflag(0);
		/**获取频道播放地址*/
		ChannelInfoManager.getInstance().getLiveChannelInfo(PlayerManager.getDemandFeeFlag(), getContext(), videoInfo);
		/**添加地址获取监听*/
		ChannelInfoManager.getInstance().addUrlListener(new Listener<VideoInfo, List<SwitchVideoModel>>() {

			@Override
			public void onCallBack(VideoInfo t, List<SwitchVideoModel> u) {
				// A null VideoInfo leaves the player untouched. Otherwise the player gets the
				// switchable source list and its loading view is hidden.
				if (t != null) {
					liveVideoPlayer.setUp(u, t, false, "");
					liveVideoPlayer.showOrHindLoading(View.INVISIBLE,0);
					/*
					 *  判断是否无线网络自动播放，条件成立开始播放直播	
					 */
					if (Publics.isWifiAutoPlaying()) {
						// Auto-play needs the Wi-Fi auto-play setting. For fee-flagged channels,
						// startPlayer runs only when the payment check calls back with true.
						if (ChannelInfoManager.getInstance().isFeeflag()) {
							Serviceorder.getInstance().isPay((Activity) getContext(), t.getVideoId(), t.getVideoType(), true, new Listener<Boolean,Void>() {

								@Override
								public void onCallBack(Boolean t, Void u) {
										if (t) {
											liveVideoPlayer.startPlayer();
										}
								}
							});
						} else{
							liveVideoPlayer.startPlayer();
						}
					}
				}
			}

		});

		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.img_nodata_loading_small);

		// Placeholder image used as the player's cover.
		liveVideoPlayer.setThumbImageView(imageView);

		resolveNormalVideoUI();
		// The orientation helper starts disabled; onPrepared enables it, so rotating the device
		// before playback does nothing.
		orientationUtils = new OrientationUtils(getActivity(), liveVideoPlayer);

		orientationUtils.setEnable(false);

		liveVideoPlayer.setRotateViewAuto(true);
		liveVideoPlayer.setLockLand(false);
		liveVideoPlayer.setNeedLockFull(true);
		liveVideoPlayer.setShowFullAnimation(false);
		liveVideoPlayer.setSeekRatio(1f);
		liveVideoPlayer.setThumbPlay(true);
		liveVideoPlayer.setShowPauseCover(true);
		//设置控制条显示后自动消失时间 单位 ms
		liveVideoPlayer.setDismissControlTime(7000);
		/**设置播放开始的监听*/
		liveVideoPlayer.getStartButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Manual start applies the same payment gate as auto-play. It first stores the
				// manager's current VideoInfo in the field and checks that one.
				if (ChannelInfoManager.getInstance().isFeeflag()) {
					videoInfo = ChannelInfoManager.getInstance().getVideoInfo();
					Serviceorder.getInstance().isPay((Activity) getContext(), videoInfo.getVideoId(), videoInfo.getVideoType(), true, new Listener<Boolean, Void>() {

						@Override
						public void onCallBack(Boolean t, Void u) {
								if (t) {
									liveVideoPlayer.startPlayer();
								}
						}
					});
				} else {
					liveVideoPlayer.startPlayer();
				}
			}

		});

		liveVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rotates the activity before entering window fullscreen; onQuitFullscreen below
				// reverses it with backToProtVideo.
				orientationUtils.resolveByClick();
				//第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
				liveVideoPlayer.startWindowFullscreen(getActivity(), true, true);
			}

		});

		liveVideoPlayer.setStandardVideoAllCallBack(new LiveListener() {

			@Override
			public void onPrepared(String url, Object... objects) {
				super.onPrepared(url, objects);
				//开始播放了才能旋转和全屏
				orientationUtils.setEnable(true);
				// From now on onConfigurationChanged reacts to rotation.
				isPlay = true;
			}

			@Override
			public void onAutoComplete(String url, Object... objects) {
				super.onAutoComplete(url, objects);
			}

			@Override
			public void onClickStartError(String url, Object... objects) {
				super.onClickStartError(url, objects);
			}

			@Override
			public void onQuitFullscreen(String url, Object... objects) {
				super.onQuitFullscreen(url, objects);
				if (orientationUtils != null) {
					orientationUtils.backToProtVideo();
				}
			}

		});

		liveVideoPlayer.setLockClickListener(new LockClickListener() {

			@Override
			public void onClick(View view, boolean lock) {
				// While the screen lock is on, the orientation helper ignores device rotation.
				if (orientationUtils != null) {
					//配合下方的onConfigurationChanged
					orientationUtils.setEnable(!lock);
				}
			}

		});
	}

	/**
	 * 获取栏目列表
	 * 
	 * @param catalogid
	 * @param listener
	 */
	private void getSectionSubsectionList(int catalogid, final Listener<Boolean, Boolean> listener) {
		// Requests the subsections of the given section, from 0 with limit 10000, with caching
		// disabled.
		QLHttpUtil qlHttpUtil = new SMCHttpGet(getActivity());
		qlHttpUtil.setUrl(Public.getLiveUrl("/pms-service/section/subsection_list?portal=2"));

		qlHttpUtil.setName("获取子频道栏目列表");

		Map<String, Object> hashtable = new HashMap<String, Object>();
		hashtable.put("start", 0);
		hashtable.put("limit", 10000);
		hashtable.put("id", catalogid);
		qlHttpUtil.setEntity(hashtable);
		qlHttpUtil.setUseCache(false);

		qlHttpUtil.startConnection(new QLHttpResult() {
			// Kept as a field of the result object so the final listener call can read it even
			// when the reply was empty.
			private List<SectionInfo> infoList;

			@Override
			public void reply(QLHttpReply reply) {
				boolean flag = false;
				// A null reply leaves infoList null, so the listener receives false.
				if (reply.getReplyMsg() != null) {
					Gson gson = Public.getGson();
					infoList = gson.fromJson(reply.getReplyMsg().toString(), new TypeToken<List<SectionInfo>>() {
					}.getType());
					List<SectionInfo> sectionInfos = new ArrayList<SectionInfo>();

					// 收藏栏目
					SectionInfo info = new SectionInfo();
					info.setSectionName("收藏");

					// The favorites section goes first only when the server returned at least one
					// section; for example, 3 sections give 4 pages with favorites at index 0.
					if (infoList != null && infoList.size() > 0) {
						sectionInfos.add(info);
						for (int i = 0; i < infoList.size(); i++) {
							sectionInfos.add(infoList.get(i));
						}
					}

					if (sectionInfos != null && sectionInfos.size() > 0) {
						adapter.setSectionInfos(sectionInfos);
						adapter.notifyDataSetChanged();
						// Index 1 is the first server section, so the pager opens just past the
						// favorites page.
						viewPager.setCurrentItem(1, true);
						indicator.notifyDataSetChanged();
					}
				}
				if (listener != null) {
					// The second argument is true only when sections were parsed; otherwise it is
					// flag, which stays false.
					listener.onCallBack(false, infoList != null && infoList.size() > 0 ? true : flag);
				}
			}
		});
	}

	private void resolveNormalVideoUI() {
		//隐藏标题和返回按钮
		liveVideoPlayer.getTitleTextView().setVisibility(View.GONE);
		liveVideoPlayer.getBackButton().setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//如果旋转了就全屏
		super.onConfigurationChanged(newConfig);
		// Rotation matters only while playing and not paused. Landscape enters fullscreen unless
		// already in it; any other orientation leaves fullscreen and re-enables the helper.
		if (isPlay && !isPause) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (!liveVideoPlayer.isIfCurrentIsFullscreen()) {
				liveVideoPlayer.startWindowFullscreen(getActivity(), true, true);
				}
		} else {
				if (liveVideoPlayer.isIfCurrentIsFullscreen()) {
					StandardGSYVideoPlayer.backFromWindowFull(getActivity());
				}
			if (orientationUtils != null) {
				orientationUtils.setEnable(true);
			}
		}
	}
	}

	@Override
	public void onPause() {
		super.onPause();
		// isPause blocks rotation-driven fullscreen until onResume clears it.
		isPause = true;
		orientationUtils.setEnable(false);
		orientationUtils.setRotateWithSystem(true);
		// Releases every GSY player when the fragment pauses.
		GSYVideoPlayer.releaseAllVideos();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;

		// A pending reservation on the singleton switches the player to the reserved section and
		// channel with their fee flag. The reservation is cleared afterwards even when reserveInfo
		// is null, so it is acted on once.
		if (ChannelInfoManager.getInstance().isReserve) {
			ReserveInfo reserveInfo = ChannelInfoManager.getInstance().reserveInfo;
			if (reserveInfo != null) {
				videoInfo = new VideoInfo(getContext(), reserveInfo.getSectionid(), reserveInfo.getChannelid(), 4);

				PlayerManager.setFavoriteFeeflag(reserveInfo.getFeeflag());
				ChannelInfoManager.getInstance().getLiveChannelInfo(PlayerManager.getDemandFeeFlag(), getContext(), videoInfo);
			}
			ChannelInfoManager.getInstance().setReserve(false, null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tears down all players, the player cache, the cover image and the orientation listener.
		GSYVideoPlayer.releaseAllVideos();
		GSYVideoManager.clearAllDefaultCache(getContext());
		liveVideoPlayer.releaseasyncImage();
		if (orientationUtils != null) {
			orientationUtils.setEnable(false);
		}
		orientationUtils.setRotateWithSystem(true);
		orientationUtils.releaseListener();
	}

}
