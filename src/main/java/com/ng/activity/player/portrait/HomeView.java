/*
 * Runs the portrait-mode panel below the player, made of a control bar (clarity, download,
 * favourite, share and game-download buttons) and an info bar whose content depends on the
 * activity's video type. The constructor registers this module with the activity and builds both
 * inner bars from the parent layout. updateVideoInfo then fills the texts from the activity's
 * shared info object. Later changes reach the bars through listeners on that shared data (clarity,
 * download, collection, live programs). A touch-down passed to dispatchTouchEvent folds the
 * slide-in share bar away when it lands outside that bar.
 */
package com.ng.activity.player.portrait;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.activity.player.AnimationAdapter;
import com.ng.activity.player.ListeningModule;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.activity.player.data.LiveProgramsData;
import com.ng.data.Public;
import com.ng.data.adapter.ClarityAdapter;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.AlbumInfo;
import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.OriginalVideo;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.VideoInfo;

import java.util.Date;

import org.ql.utils.QLToastUtils;
import org.ql.utils.image.QLAsyncImage;
import org.ql.views.horizontallistview.QLListView;
import org.ql.views.horizontallistview.QLScrollView;

import smc.ng.weibo.android.WeiboType;
import smc.ng.yuetv.a.R;

public class HomeView extends ListeningModule {

	/**
	 * Source of all shared playback data (getCommonalityInfo), of async image loading and of the
	 * portrait/free flags used below.
	 */
	private VideoPlayerActivity activity;
	
	/**
	 * Hosts both bars; the share and info-switch clicks scroll it, and shareBarRecycling uses its
	 * screen position to place the share bar's hit rect.
	 */
	private QLScrollView scrollView;
	
	private ControllBar controllBar;
	private VideoInfoBar videoInfoBar;
	
	/**
	 * Root views of the two bars, read for their heights when sizing the share bar and suffix
	 * image, and slid left while the share bar is open.
	 */
	private View controllBarView , videoInfoBarView;
	
	/**
	 * These views are looked up before ControllBar is built because its layout callbacks read
	 * them. The share-bar callback also reads videoInfoBar.liveInfoView, which is only set by the
	 * next line; that works because the callback runs on a later layout pass, not during
	 * construction.
	 */
	public HomeView(VideoPlayerActivity activity,View parent) {
		this.activity = activity ;
		this.activity.addListeningModule(this);
		
		
		this.scrollView = (QLScrollView) parent.findViewById(R.id.scrollview);
		controllBarView = parent.findViewById(R.id.controll_bar);
		videoInfoBarView = parent.findViewById(R.id.video_info_view);

		this.controllBar = new ControllBar(parent);
		this.videoInfoBar = new VideoInfoBar(parent);
	}
	
	/**
	 * 更新视频信息
	 */
	public void updateVideoInfo(){
		// Types 1 and 14 read a VideoInfo, 4 a live channel, 7 an OriginalVideo and 12 an
		// AlbumInfo. Any other type leaves the texts as they were and goes straight to the fee and
		// favourite handling below.
		switch (activity.getCommonalityInfo().getVideoType()) {
		case 14:
		case 1:
			// Only for type 1: if the share button was hidden (ControllBar hides it for type 14
			// and shows the game button), the share button is restored and the game button hidden.
			if(1 == activity.getCommonalityInfo().getVideoType()
					&& View.GONE == controllBar.btnShare.getVisibility()){
				controllBar.btnDownloadGame.setVisibility(View.GONE);
				controllBar.btnShare.setVisibility(View.VISIBLE);
			}
			VideoInfo videoInfo = activity.getCommonalityInfo().getVideoInfo();
			videoInfoBar.videoName.setText(videoInfo.getName());
			videoInfoBar.updateTime.setText("更新时间:"+videoInfo.getCreateTime());
			videoInfoBar.playCount.setText("已播放:"+videoInfo.getPlayCount());
			videoInfoBar.upCount.setText(String.valueOf(videoInfo.getUpCount()));
			videoInfoBar.downCount.setText(String.valueOf(videoInfo.getDownCount()));
			videoInfoBar.videoDetails.setText(videoInfo.getDescription());
			videoInfoBar.videoCopyright.setText("版权:"+videoInfo.getCopyRight());
			break;
		/** 直播 */
		case 4:
			final BroadcastChannel channelInfo = activity.getCommonalityInfo().getChannelInfo();
			// The logo arrives asynchronously; a null bitmap is ignored, so the live icon keeps
			// whatever it showed before.
			activity.getAsyncImage().load(channelInfo.getChannelLogo() ,new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					if(null != imageBitmap){
						videoInfoBar.liveIcon.setImageBitmap(imageBitmap);
					}
				}
			});
			videoInfoBar.videoName.setText(channelInfo.getChannelName());
			// The shown date is the device clock shifted by Public.timeDifference, formatted with
			// the shared date formatter.
			videoInfoBar.liveDate.setText(Public.formatterDate.format(new Date(System.currentTimeMillis() + Public.timeDifference)));
			videoInfoBar.liveName.setText("正在直播:"+channelInfo.getProgramPlaying());
			break;
		case 7:
			OriginalVideo originalInfo = activity.getCommonalityInfo().getOriginalVideo();
			videoInfoBar.videoName.setText(originalInfo.getVideoName());
			videoInfoBar.updateTime.setText("更新时间:"+Public.formatterDate.format(originalInfo.getCreateTime()));
			videoInfoBar.playCount.setText("已播放:"+originalInfo.getPlayCount());
			videoInfoBar.upCount.setText(String.valueOf(originalInfo.getUpCount()));
			videoInfoBar.downCount.setText(String.valueOf(originalInfo.getDownCount()));
			videoInfoBar.videoDetails.setText(originalInfo.getDescription());
			videoInfoBar.videoCopyright.setText("版权:"+originalInfo.getCopyright());
			break;
		case 12:
			AlbumInfo albumInfo = activity.getCommonalityInfo().getAlbumInfo();
			videoInfoBar.videoName.setText(albumInfo.getAlbumName());
			videoInfoBar.updateTime.setText("首播时间:"+Public.formatterDate.format(albumInfo.getCreateTime()));
			videoInfoBar.playCount.setText("已播放:"+albumInfo.getPlayCount());
			videoInfoBar.upCount.setText(String.valueOf(albumInfo.getUpCount()));
			videoInfoBar.downCount.setText(String.valueOf(albumInfo.getDownCount()));
			// Builds the description followed by a blank line and one labelled line each for
			// director, artist, area and episode total. For example, description "A" and director
			// "B" give "A\n\n导演 : B\n主演 : ...".
			StringBuilder details = new StringBuilder(albumInfo.getDescription()+"\n");
			details.append("\n导演 : "+albumInfo.getDirector());
			details.append("\n主演 : "+albumInfo.getArtist());
			details.append("\n地区 : "+albumInfo.getArea());
			details.append("\n集数 : "+albumInfo.getTotal());
			videoInfoBar.videoDetails.setText(details);
			videoInfoBar.videoCopyright.setText("版权:"+albumInfo.getCopyright());
			break;
		default:
			break;
		}
		/** 免费标识处理 */
		if(activity.isFree()){
			videoInfoBar.feeFlag.setVisibility(View.GONE);
		}else{
			videoInfoBar.feeFlag.setVisibility(View.VISIBLE);
		}
		/** 收藏状态处理 */
		if(activity.getCommonalityInfo().getCollectionData().isCollection()){
			controllBar.btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_press);
		}else{
			controllBar.btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_default);
		}
	}
	
	/************************************以下为视频播放控制*********************************/
	
	/**
	 * 控制栏
	 */
	private class ControllBar{
		
		/**
		 * Views looked up by id in the constructor; btnDownloadGame is shown only for type 14.
		 */
		private ImageView btnDownload,btnCollection,btnShare;
		private TextView btnClarity;
		private TextView btnDownloadGame;
		
		/**
		 * shareAppBar is the sliding share panel; imgControllBarSuffix is shown beside it while it
		 * is open.
		 */
		private View shareAppBar,imgControllBarSuffix;
		
		/**
		 * The "beside" animations move the control and info bars; the "self" animations move the
		 * share bar itself.
		 */
		private TranslateAnimation besideMoveLeft,besideMoveRight,selfMoveLeft,selfMoveRight;
		
		/**
		 * Each button is wired to the shared clickListener below, and the clarity, download and
		 * collection buttons also follow listeners on the activity's data objects.
		 */
		public ControllBar(View parent){
			btnClarity = (TextView) parent.findViewById(R.id.btn_clarity);
			btnClarity.setOnClickListener(clickListener);
			activity.getCommonalityInfo().getClarityAdapter().addListener(new Listener<Integer, Integer>(){
				@Override
				public void onCallBack(Integer status, Integer reply) {
					// reply is a resource index in the clarity adapter; the button shows that
					// resource's "name" entry.
					btnClarity.setText((CharSequence)activity.getCommonalityInfo().getClarityAdapter().getResourcesAt(reply).get("name"));
				}
			});
			
			btnDownload = (ImageView) parent.findViewById(R.id.btn_download);
			btnDownload.setOnClickListener(clickListener);
			activity.getCommonalityInfo().getDownloadData().addListener(new Listener<Integer, Boolean>() {
				@Override
				public void onCallBack(Integer status, Boolean reply) {
					// A true reply shows the pressed icon and disables the button, so no further
					// download can be started from it until a false reply restores it.
					if(reply){
						btnDownload.setImageResource(R.drawable.btn_mediacontroller_download_press);
						btnDownload.setEnabled(false);
					}else{
						btnDownload.setImageResource(R.drawable.btn_mediacontroller_download_default);
						btnDownload.setEnabled(true);
					}
				}
			});
			
			btnCollection = (ImageView) parent.findViewById(R.id.btn_collectionicon);
			btnCollection.setOnClickListener(clickListener);
			activity.getCommonalityInfo().getCollectionData().addListener(new Listener<ResultInfo, Boolean>() {
				@Override
				public void onCallBack(ResultInfo status, Boolean reply) {
					// A true reply pairs with removal: success shows the default icon and "已取消收藏",
					// and failure restores the pressed icon. A false reply pairs with adding, with
					// the icons the other way round. On failure the server message is shown, or
					// "操作失败" when it is null. Toasts appear only in portrait.
					if(reply){
						if(status.isSuccess()){
							btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_default);
							if(activity.isPortrait()){
								QLToastUtils.showToast(activity, "已取消收藏");
							}
						}else{
							if(activity.isPortrait()){
								QLToastUtils.showToast(activity, (null == status.getMsg())? "操作失败" : status.getMsg());
							}
							btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_press);
						}
					}else{
						if(status.isSuccess()){
							btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_press);
							if(activity.isPortrait()){
								QLToastUtils.showToast(activity, "已加入收藏夹");
							}
						}else{
							btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_default);
							if(activity.isPortrait()){
								QLToastUtils.showToast(activity, (null == status.getMsg())? "操作失败" : status.getMsg());
							}
						}
					}
				}
			});
			
			btnShare = (ImageView) parent.findViewById(R.id.btn_share);
			btnShare.setOnClickListener(clickListener);
			btnDownloadGame = (TextView) parent.findViewById(R.id.btn_download_game);
			/** 游戏 */
			if(14 == activity.getCommonalityInfo().getVideoType()){
				btnShare.setVisibility(View.GONE);
				btnDownloadGame.setVisibility(View.VISIBLE);
				activity.initGameDownload(btnDownloadGame);
			}
			
			shareAppBar = parent.findViewById(R.id.share_app_bar);
			// One-shot layout callback, removed on first call, that makes the share bar as tall as
			// the two bars. For live type it subtracts the live info view, which starts visible
			// for that type. For example, heights 60 + 300 - 200 give 160.
			shareAppBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					shareAppBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) shareAppBar.getLayoutParams();
					if(4 == activity.getCommonalityInfo().getVideoType()){
						p.height = controllBarView.getHeight() + videoInfoBarView.getHeight() - videoInfoBar.liveInfoView.getHeight();
					}else{
						p.height = controllBarView.getHeight() + videoInfoBarView.getHeight();
					}
					shareAppBar.setLayoutParams(p);
				}
			});
			shareAppBar.findViewById(R.id.btn_share_wx).setOnClickListener(clickListener);
			shareAppBar.findViewById(R.id.btn_share_friend).setOnClickListener(clickListener);
			shareAppBar.findViewById(R.id.btn_share_tencent).setOnClickListener(clickListener);
			shareAppBar.findViewById(R.id.btn_share_sina).setOnClickListener(clickListener);
			
			imgControllBarSuffix = parent.findViewById(R.id.img_control_bar_suffix);
			imgControllBarSuffix.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					imgControllBarSuffix.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imgControllBarSuffix.getLayoutParams();
					// Sets a 1px top margin and makes the image 3dp shorter than the control bar.
					p.topMargin = 1;
					p.height = controllBarView.getHeight() - Public.dip2px(activity, 3);
					imgControllBarSuffix.setLayoutParams(p);
				}
			});
			
			// Slide distance of 55dp, for example 110px at a density of 2.
			int offSetX = Public.dip2px(activity, 55);
			
			// fillAfter keeps both bars shifted left after the 150ms slide until besideMoveRight
			// brings them back.
			besideMoveLeft = new TranslateAnimation(0,-offSetX,0,0);
			besideMoveLeft.setDuration(150);
			besideMoveLeft.setFillAfter(true);
			
			besideMoveRight = new TranslateAnimation(-offSetX,0,0,0);
			besideMoveRight.setDuration(150);
			besideMoveRight.setFillAfter(true);
	
			// Slides the share bar in from offSetX to its laid-out place. The suffix shows at the
			// start, but the bar is marked VISIBLE only at the end, and shareBarRecycling checks
			// exactly that flag.
			selfMoveLeft = new TranslateAnimation(offSetX,0,0,0);
			selfMoveLeft.setDuration(150);
			selfMoveLeft.setAnimationListener(new AnimationAdapter() {
				@Override
				public void onAnimationStart(Animation animation) {
					imgControllBarSuffix.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					shareAppBar.setVisibility(View.VISIBLE);
				}
			});
			
			// Without fillAfter the view snaps back after the slide, but both views are already
			// INVISIBLE from the start callback.
			selfMoveRight = new TranslateAnimation(0,offSetX,0,0);
			selfMoveRight.setDuration(150);
			selfMoveRight.setAnimationListener(new AnimationAdapter() {
				@Override
				public void onAnimationStart(Animation animation) {
					imgControllBarSuffix.setVisibility(View.INVISIBLE);
					shareAppBar.setVisibility(View.INVISIBLE);
				}
			});
		}
		
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				/** 清晰度切换 */
				case R.id.btn_clarity:
					// With fewer than two resources a toast is shown and nothing changes.
					ClarityAdapter clarityAdapter = activity.getCommonalityInfo().getClarityAdapter();
					
					if(null != clarityAdapter){
						if(2 > clarityAdapter.resourcesSize()){
							QLToastUtils.showToast(activity, "没有可切换的清晰度");
							break;
						}
					}
					// Advances cyclically. For example, with 3 resources and index 2 selected, the
					// next index 3 equals the size and wraps to 0, and the stream is then reset to
					// that resource's "url".
					int position = clarityAdapter.getSelectPosition() + 1;
					if(position == clarityAdapter.resourcesSize()){
						position = 0;
					}
					clarityAdapter.setSelectPosition(position);
					activity.resetData((String) clarityAdapter.getResourcesAt(position).get("url"));
					break;
				/** 下载 */
				case R.id.btn_download :
					// Downloads are refused for live type 4.
					if(4 == activity.getCommonalityInfo().getVideoType()){
						QLToastUtils.showToast(activity, "本节目不提供下载");
						break;
					}
					// The title is the shown name; for album type 12 the current episode's
					// VideoInfo name is appended after a space.
					StringBuilder title = new StringBuilder(videoInfoBar.videoName.getText().toString());
					if(12 == activity.getCommonalityInfo().getVideoType()){
						title.append(" ").append(activity.getCommonalityInfo().getVideoInfo().getName());
					}
					int videoID;
					// The download id comes from the OriginalVideo for type 7 and from VideoInfo
					// otherwise.
					if(7 == activity.getCommonalityInfo().getVideoType()){
						videoID = activity.getCommonalityInfo().getOriginalVideo().getId();
					}else{
						videoID = activity.getCommonalityInfo().getVideoInfo().getId();
					}
					activity.getCommonalityInfo().getDownloadData().downloadVideo(activity.getCommonalityInfo().getUrl() , title.toString(), videoID);
					break;
				case R.id.btn_collectionicon:
					// The icon flips before the request is sent; the collection listener then
					// keeps or reverts it based on the result.
					if(activity.getCommonalityInfo().getCollectionData().isCollection()){
						btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_default);
					}else{
						btnCollection.setImageResource(R.drawable.btn_mediacontroller_collectionicon_press);
					}
					activity.getCommonalityInfo().getCollectionData().collection();
					break;
				case R.id.btn_share:
					// The info section is collapsed and the view scrolled to the top first, so the
					// bars match the collapsed heights the share bar was sized from before it
					// slides in.
					if(videoInfoBar.videoInfoState){
						videoInfoBar.videoInfoSwitch.performClick();
					}
					if(0 != scrollView.getScrollY()){
						scrollView.scrollTo(0, 0);
					}
					btnShare.setImageResource(R.drawable.btn_mediacontroller_share_press);
					controllBarView.startAnimation(besideMoveLeft);
					videoInfoBarView.startAnimation(besideMoveLeft);
					shareAppBar.startAnimation(selfMoveLeft);
					break;
				/** 微信分享  */
				case R.id.btn_share_wx:
					activity.getCommonalityInfo().getShareContent().shareToWinxin(activity , false);
					break;
				/** 朋友圈分享  */
				case R.id.btn_share_friend:
					activity.getCommonalityInfo().getShareContent().shareToWinxin(activity , true);
					break;
				/** 腾讯微博分享  */
				case R.id.btn_share_tencent:
					activity.getCommonalityInfo().getShareContent().shareToWeibo(activity , WeiboType.TENCENT_WEIBO);
					break;
				/** 新浪微博分享  */
				case R.id.btn_share_sina:
					activity.getCommonalityInfo().getShareContent().shareToWeibo(activity , WeiboType.SINA_WEIBO);
					break;

				default:
					break;
				}
			}
		};
		
		/**
		 *	触摸分享栏回收 
		 */
		private boolean shareBarRecycling(int rawX ,int rawY) {
			// Returns false only when the share bar is visible and the touch falls outside it; it
			// then slides the bars back and resets the share icon. Every other case returns true.
			if(View.VISIBLE == shareAppBar.getVisibility()){
				int[] location = new int[2];
				scrollView.getLocationOnScreen(location);
				Rect rect = new Rect();
				shareAppBar.getHitRect(rect);
				// getHitRect is relative to the parent, so it is shifted down by the scroll view's
				// screen top to compare with raw screen coordinates.
				rect.offset(0, location[1]);
				if(!rect.contains(rawX, rawY)){
					controllBarView.startAnimation(besideMoveRight);
					videoInfoBarView.startAnimation(besideMoveRight);
					shareAppBar.startAnimation(selfMoveRight);
					btnShare.setImageResource(R.drawable.btn_mediacontroller_share_default);
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * 视频信息栏
	 */
	private class VideoInfoBar{
		/**
		 * true while the details or live section is expanded; it starts false except for live type
		 * 4.
		 */
		private boolean videoInfoState;
		
		/**
		 * Which of these fields get bound depends on the video type; fields for another type stay
		 * null.
		 */
		private TextView videoName,updateTime,playCount,upCount,downCount,videoDetails,videoCopyright,programsInfo;
		private ImageView videoInfoSwitch,liveIcon,feeFlag;
		private TextView liveDate,liveName;
		
		private View videoDetailsView,liveInfoView;
		
		private LinearLayout weekList;
		
		private QLListView liveList;
		private WeekListView weekListView;
		
		@SuppressWarnings("deprecation")
		public VideoInfoBar(View parent){
			videoName = (TextView) parent.findViewById(R.id.video_name);
			feeFlag = (ImageView) parent.findViewById(R.id.fee_flag_icon);
			((View) parent.findViewById(R.id.play_count).getParent()).setVisibility(View.GONE);
			videoInfoSwitch = (ImageView) parent.findViewById(R.id.btn_video_info_switch);
			videoInfoSwitch.setOnClickListener(clickListener);
			
			// Types 1, 14, 12 and 7 bind the same detail views; type 4 builds the live section
			// instead. Other types bind only the name, fee flag and switch.
			switch (activity.getCommonalityInfo().getVideoType()) {
			case 1 :
			/** 游戏 */
			case 14:
				updateTime = (TextView) parent.findViewById(R.id.update_time);
				updateTime.setVisibility(View.VISIBLE);
				videoDetailsView = parent.findViewById(R.id.video_details_view);
				playCount = (TextView) parent.findViewById(R.id.play_count);
				upCount = (TextView) parent.findViewById(R.id.praise_count);
				downCount = (TextView) parent.findViewById(R.id.unpraise_count);
				videoDetails = (TextView) parent.findViewById(R.id.video_details);
				videoCopyright = (TextView) parent.findViewById(R.id.video_copyright);
				break;
			case 12 :
				videoDetailsView = parent.findViewById(R.id.video_details_view);
				updateTime = (TextView) parent.findViewById(R.id.update_time);
				updateTime.setVisibility(View.VISIBLE);
				playCount = (TextView) parent.findViewById(R.id.play_count);
				upCount = (TextView) parent.findViewById(R.id.praise_count);
				downCount = (TextView) parent.findViewById(R.id.unpraise_count);
				videoDetails = (TextView) parent.findViewById(R.id.video_details);
				videoCopyright = (TextView) parent.findViewById(R.id.video_copyright);
				break;
			case 7 :
				videoDetailsView = parent.findViewById(R.id.video_details_view);
				updateTime = (TextView) parent.findViewById(R.id.update_time);
				updateTime.setVisibility(View.VISIBLE);
				playCount = (TextView) parent.findViewById(R.id.play_count);
				upCount = (TextView) parent.findViewById(R.id.praise_count);
				downCount = (TextView) parent.findViewById(R.id.unpraise_count);
				videoDetails = (TextView) parent.findViewById(R.id.video_details);
				videoCopyright = (TextView) parent.findViewById(R.id.video_copyright);
				break;
			/** 直播 */
			case 4 :
				// Live type starts expanded, so the switch shows its "collapse" drawable and
				// videoInfoState is true.
				videoInfoSwitch.setImageResource(R.drawable.btn_mediacontroller_video_info_recycling);
				
				liveIcon = (ImageView)parent.findViewById(R.id.live_icon);
				liveIcon.setVisibility(View.VISIBLE);
				liveDate = (TextView) parent.findViewById(R.id.live_date);
				liveDate.setVisibility(View.VISIBLE);
				liveName = (TextView) parent.findViewById(R.id.live_name);
				liveName.setVisibility(View.VISIBLE);
				
				liveInfoView = parent.findViewById(R.id.live_info_view);
				liveInfoView.setVisibility(View.VISIBLE);
				videoInfoState = true;
				
				weekList = (LinearLayout) parent.findViewById(R.id.live_week_list);
				((HorizontalScrollView)weekList.getParent()).setSmoothScrollingEnabled(true);
				// The day tabs are added into weekList, whose parent HorizontalScrollView is
				// scrolled by all the week-centring code below.
				weekListView = new WeekListView();
				weekListView.setWeekDatas();
				
				programsInfo = (TextView)parent.findViewById(R.id.programs_info);
				programsInfo.setText("暂无节目预告");
				
				liveList = (QLListView) parent.findViewById(R.id.live_list);
				liveList.setVisibility(View.VISIBLE);
				liveList.setOnItemClickListener(activity.getCommonalityInfo().getLiveProgramsData().onItemClickListener);
				liveList.setAdapter(activity.getCommonalityInfo().getLiveProgramsData().getAdapter());
				liveList.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Empty adapters are skipped, so getChildAt below always has a child to
						// read.
						if(0 == view.getCount()){
							return ;
						}
						// 列表到达顶部或底部时更新列表状态
						if(2 == liveList.getState()){
							// Only state 2 is checked. If the first row is at index 0 with its top
							// not clipped, the state becomes 1; otherwise, if the last row is
							// fully inside the list, it becomes 3.
							if(view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0){
								liveList.setState(1);
							}else if(view.getLastVisiblePosition() == totalItemCount - 1 && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight()){
								liveList.setState(3);
							}
						}
					}
				});
				liveList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						liveList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) liveList.getLayoutParams();
						// Five rows of 15sp text plus 10dp plus 15px each; at density 1 and font
						// scale 1 that is (15+10+15)*5 = 200px.
						p.height = (Public.sp2px(activity, 15) + Public.dip2px(activity, 10) + 15) * 5;
						liveList.setLayoutParams(p);
					}
				});
				scrollView.setListView(liveList);
				
				activity.getCommonalityInfo().getLiveProgramsData().setRefreshListener(new LiveProgramsData.RefreshListener(){
					@Override
					public void refresh(boolean isEmptyList) {
						// An empty list shows the "暂无节目预告" text; a non-empty one hides it if it is
						// showing.
						if(isEmptyList){
							programsInfo.setVisibility(View.VISIBLE);
						}else{
							if(View.VISIBLE == programsInfo.getVisibility()){
								programsInfo.setVisibility(View.INVISIBLE);
							}
						}
					}
					@Override
					public void refresh(int position) {
						// Selecting a program row also puts the list back into state 2, which
						// re-arms the edge checks in onScroll.
						liveList.setSelection(position);
						liveList.setState(2);
					}

					@SuppressWarnings("deprecation")
					@Override
					public void refreshWeek(final int position) {
						// Before layout the scroll view's width is 0, so scrolling and the click
						// wait for the first layout pass with a non-zero width. The click then
						// runs the day tab's own listener, which also updates LiveProgramsData.
						if(0 == ((HorizontalScrollView)weekList.getParent()).getWidth()){
							weekList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									if(0 != ((HorizontalScrollView)weekList.getParent()).getWidth()){
										weekList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
										((HorizontalScrollView)weekList.getParent()).smoothScrollTo(position * Public.dip2px(activity, 100) - Public.screenWidth(activity) /2 + Public.dip2px(activity, 50), 0);
										weekList.getChildAt(position).findViewById(R.id.text).performClick();
									}
								}
							});
						}else{
							((HorizontalScrollView)weekList.getParent()).smoothScrollTo(position * Public.dip2px(activity, 100) -  Public.screenWidth(activity) /2 + Public.dip2px(activity, 50), 0);
							weekList.getChildAt(position).findViewById(R.id.text).performClick();
						}
					}
				});
				
				break;

			}
		}
		
		/**
		 * Toggles the details section (or the live section for type 4) between GONE and VISIBLE
		 * and swaps the switch icon.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_video_info_switch:
					int visibility = View.GONE;
					if(videoInfoState){
						videoInfoSwitch.setImageResource(R.drawable.btn_mediacontroller_video_info_open);
						// When collapsing, scrolls so the grandparent of the name view sits at the
						// top of the scroll view.
						scrollView.scrollTo(0 , ((View)videoName.getParent().getParent()).getTop());
					}else{
						videoInfoSwitch.setImageResource(R.drawable.btn_mediacontroller_video_info_recycling);
						visibility = View.VISIBLE;
					}
					videoInfoState = !videoInfoState;
					
					switch (activity.getCommonalityInfo().getVideoType()) {
					/** 直播 */
					case 4 :
						liveInfoView.setVisibility(visibility);
						break;
					default :
						videoDetailsView.setVisibility(visibility);
						break;
					}
					break;
				}
			}
		};
		
		/**
		 * Builds the day tabs and tracks which one is highlighted.
		 */
		private class WeekListView{
			public WeekListView(){}
			/**
			 * Index of the highlighted tab; starts at 0, and its background is cleared on the next
			 * tab click.
			 */
			private int position = 0 ;
			
			/**
			 * 设置Item数据
			 */
			public void setWeekDatas() {
				// One tab per entry of the week string array, inserted in array order.
				String[] week = activity.getResources().getStringArray(R.array.week);
				
				for (int i = 0; i < week.length; i++) {
					weekList.addView(getWeekView(i ,week[i]), i);
				}
			}
			
			/**
			 * The click centres the tab's 100dp slot. For example, at density 1 on a 480px screen,
			 * position 3 scrolls to 300 - 240 + 50 = 110px.
			 */
			private View getWeekView(final int position , String weekName){
				View view = View.inflate(activity, R.layout.item_mediacontroller_live_week, null);
				final TextView text = (TextView) view.findViewById(R.id.text);
				text.setText(weekName);
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((HorizontalScrollView)weekList.getParent()).smoothScrollTo(position * Public.dip2px(activity, 100) - Public.screenWidth(activity) /2 + Public.dip2px(activity, 50), 0);
						// Clears the first child's background in the previously selected tab,
						// stores the new index, highlights this tab's text and tells
						// LiveProgramsData the chosen day.
						RelativeLayout parent = (RelativeLayout)weekList.getChildAt(WeekListView.this.position);
				        parent.getChildAt(0).setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00)); 
						WeekListView.this.position = position;
						text.setBackgroundResource(R.drawable.img_mediacontroller_live_week);
						activity.getCommonalityInfo().getLiveProgramsData().setSelectedPosition(position);
					}
				});
				return view;
			}
		}
	}
	
	/*******************************************回收**************************************/
	
	/** 触摸分享栏回收 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is examined; it returns false just when the touch folded an open share
		// bar away.
		switch (ev.getAction()) {
		/** 触摸分享栏回收 */
		case MotionEvent.ACTION_DOWN:
			if(controllBar.shareBarRecycling((int) ev.getRawX(), (int) ev.getRawY())){
				return true;
			}else{
				return false;
			}
		}
		// Every other action returns true.
		return true;
	}
	

	@Override
	public void onDestroy() {
	}



}
