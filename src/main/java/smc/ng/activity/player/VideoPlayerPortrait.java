/*
 * Drives the portrait detail screen of the video player: it sizes the controls as fractions of
 * screen width, wires the back, play, fullscreen and clarity buttons, and builds info, series,
 * recommend and comment panels chosen by demand type and video type. The bottom seek bar panel is
 * shown and hidden through a Handler that posts SHOW/HIDE messages; these start slide animations,
 * and the shared animation listener sets the panel's final visibility when each ends. For
 * on-demand content the seek bar progress is thousandths of the duration, while for live content
 * it counts seconds inside a replay window. resetData must be called with each new VideoInfo, and
 * it clears the clarity popup so the next showClaritySelectWindow rebuilds it.
 */
package smc.ng.activity.player;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLStringUtils;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.scrollview.QLScrollView;

import java.util.Date;

import smc.ng.activity.player.data.ClarityAdapter;
import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.data.LiveProgramsData.LiveModel;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.activity.player.portrait.CommentPanel;
import smc.ng.activity.player.portrait.DemandInfoPanel;
import smc.ng.activity.player.portrait.LiveInfoPanel;
import smc.ng.activity.player.portrait.RecommendPanel;
import smc.ng.activity.player.portrait.SeriesInfoPanel;
import smc.ng.data.Public;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

/**
 * 视频播放器 视频详情界面
*/

public class VideoPlayerPortrait {
	
	
	/**
	 * Root view of the detail layout; every findViewById lookup here goes through it.
	 */
	private View view;
	/**
	 * Taken from the activity once at construction; read for position, duration and playing state,
	 * and told to seek or toggle.
	 */
	private VideoPlayer videoPlayer;
	private VideoPlayerActivity activity;

	private ImageView btnPlay;
	private ImageView btnFullScreen;

	private SeekBar videoSeekBar;
	private TextView seekTime;
	private View seekBarPanel;
	private TextView videoDuration;
	private TextView videoTime;
	
	private TextView btnClarity;
	/**
	 * Built lazily on the first tap of the clarity button and set to null by resetData, so the
	 * next show rebuilds it for the new clarity list.
	 */
	private PopupWindow claritySelectWindow;
	/**
	 * Holds one TextView per clarity option except the selected one; btnClaritycClickListener
	 * rewrites these children in place.
	 */
	private LinearLayout clarityView;
	
	private QLScrollView scrollView;
	
	/**
	 * Only created for demand type 17 or the on-demand video types, so it stays null for live
	 * content and callers must check it.
	 */
	public DemandInfoPanel demandInfoPanel;
	private LiveInfoPanel liveInfoPanel;
	private RecommendPanel recommendPanel;
	private CommentPanel commentPanel;
	private SeriesInfoPanel seriesInfoPanel;
	
	private Animation btnFullScreenIn;
	private Animation btnFullScreenOut;
	private Animation bottomAnimIn;
	private Animation bottomAnimOut;
	private Animation btnBarrageEditIn;
	private Animation  btnBarrageEditOut;
	
	/**
	 * The activity must already hold its player and VideoInfo, because the constructor reads the
	 * player and initView reads the VideoInfo.
	 */
	public VideoPlayerPortrait(VideoPlayerActivity VideoPlayerActivity,View view) {
		
		activity = VideoPlayerActivity;
		this.view = view;
		videoPlayer = activity.getVideoPlayer();
		
		initView();
	}
	
	private void initView() {
		
		// Sizes are fractions of screen width; e.g. on a 1080 px screen the back button is 172 px
		// wide (1080*0.16) and 150 px high (1080/7.2).
		final int scrWidth = Public.getScreenWidthPixels(activity);
		
		//返回按钮
		View back = view.findViewById(R.id.btn_back);
		
		back.setOnClickListener(onClickListener);
		
		back.getLayoutParams().width = (int)(scrWidth * 0.16);
		back.getLayoutParams().height = (int)(scrWidth / 7.2);
		back.setPadding((int)(scrWidth * 0.03), (int)(scrWidth * 0.045), 0, (int)(scrWidth * 0.045));
		
		// On 1080 px, imgWidth is 144 and btnWidth is 129; the seek bar panel height reuses
		// btnWidth, so the panel is as tall as the buttons are wide.
		final int imgWidth = (int)(scrWidth / 7.5);
		final int btnWidth = (int)(scrWidth * 0.12);
		final int btnHeight = btnWidth;
		
		//横竖屏 切换按钮
		btnFullScreen = (ImageView) view.findViewById(R.id.btn_full_screen);
		
		btnFullScreen.setOnClickListener(onClickListener);
		
		((LayoutParams)btnFullScreen.getLayoutParams()).width = btnWidth;
			
		// On 1080 px this gives 36 px of horizontal padding on each side.
		int padding = Public.getScreenWidthPixels(activity) / 30;
		
		btnFullScreen.setPadding(padding, 0, padding, 0);
		
		btnFullScreen.setImageResource(R.drawable.btn_full_screen);
		
		//拖动条  提示 时间  
		seekTime = (TextView)view.findViewById(R.id.seek_time);
		seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_36px);
		
		//拖动条 布局
		seekBarPanel = view.findViewById(R.id.bottom_bar);
		
		seekBarPanel.getLayoutParams().height = btnHeight;
		// On 1080 px the bottom padding is about 31 px.
		seekBarPanel.setPadding(0, 0, 0, (int) (scrWidth/34.0909));
		
		//播放 暂停 按钮
		btnPlay = (ImageView) seekBarPanel.findViewById(R.id.btn_play);
		
		btnPlay.setOnClickListener(onClickListener);
		
		btnPlay.getLayoutParams().width = btnWidth;
		
		// On 1080 px this gives 36 px of left padding and 48 px of right padding.
		btnPlay.setPadding(imgWidth / 4, 0, imgWidth / 3, 0);
		
		//清晰度 按钮
		btnClarity = (TextView) view.findViewById(R.id.btn_clarity);
		
		btnClarity.setPadding(20, 0,20, 0);
	
		btnClarity.setOnClickListener(onClickListener);
		
		btnClarity.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_34px);
		
		((LayoutParams)btnClarity.getLayoutParams()).rightMargin = 20;
			
		//监听改变清晰度事件  并更新 按钮的显示
		activity.getVideoInfo().getClarityAdapter().addListener(new Listener<Integer, Integer>() {

			@Override
			public void onCallBack(Integer _obj, Integer postion) {
				
				String name = (String) activity.getVideoInfo().getClarityAdapter().getResourcesAt(postion).get("name");
				
				name = "回看".equals(name)?"看直播" : name;
				
				btnClarity.setText(name);
			}
		});
		
		//设置seekbar 的滑桨
		int size = (int)(scrWidth * 0.056);
		
		Bitmap temp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.progress_thumb);
		
		temp =  Bitmap.createScaledBitmap(temp,size ,size , true);
		
		BitmapDrawable tempDrawable = new BitmapDrawable(temp);
		
		// The target density is set to the bitmap's own density so the drawable's intrinsic size
		// equals the scaled pixel size.
		tempDrawable.setTargetDensity(temp.getDensity());
		
		//拖动 条 文字
		videoSeekBar = (SeekBar)seekBarPanel.findViewById(R.id.video_seekbar);
		
		videoSeekBar.setOnSeekBarChangeListener(mSeekListener);
		// The secondary progress is filled to max, so the buffered track always spans the whole
		// bar.
		videoSeekBar.setSecondaryProgress(videoSeekBar.getMax());
		videoSeekBar.setThumb(tempDrawable);
		videoSeekBar.setThumbOffset(0);
		
		videoDuration = (TextView)seekBarPanel.findViewById(R.id.video_duration);
		videoDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_22px);
		videoDuration.getLayoutParams().width = imgWidth;
		
		videoTime = (TextView)seekBarPanel.findViewById(R.id.video_time);
		videoTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_22px);
		videoTime.getLayoutParams().width = imgWidth;
		
	
		scrollView = (QLScrollView) view.findViewById(R.id.scroll_view);
		
		view.findViewById(R.id.btn_back).setOnClickListener(onClickListener);
		view.findViewById(R.id.btn_comment).setOnClickListener(onClickListener);
		
		scrollView.smoothScrollTo(0, 0);
		
		// Demand type 17 always gets the on-demand panel whatever its video type. Otherwise types
		// 1, 2, 3, 111, 112, 115 and 1113 get it, type 4 gets the live panel, and any other type
		// gets neither.
		if(activity.getVideoInfo().getDemandType()==17) {
			
			demandInfoPanel = new DemandInfoPanel(activity,this,view);

		}else {
			//  根据  视频类型加载登不同的详情界面
			switch (activity.getVideoInfo().getVideoType()) {
			case 1:
			case 2:
			case 3:
			case 111:
			case 112:
			case 115:
			case 1113:
				
				demandInfoPanel = new DemandInfoPanel(activity,this,view);
				
				break;
				
			case 4:// 直播
				
				liveInfoPanel = new LiveInfoPanel(activity,view);
				break;
				}
			}
		
		// The series, recommend and comment panels are created for every type.
		seriesInfoPanel = new SeriesInfoPanel(activity, this, view);
		
		recommendPanel = new RecommendPanel(activity,view);
		
		commentPanel = new CommentPanel(activity,view);
		
		// The animations are loaded last; both share animAdapter, which sets the panel's
		// visibility when they finish.
		initAnim();
	}

	//初始化 动画
	private void initAnim() {

		bottomAnimIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		bottomAnimIn.setAnimationListener(animAdapter);
		
		bottomAnimOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
		bottomAnimOut.setAnimationListener(animAdapter);
	}
	
	//重置
	public void reset() {
		
		// Progress goes back to 0. The out-animation runs only when this screen and the panel are
		// both visible, and hideSeekBar() does not check whether the video is playing.
		videoSeekBar.setProgress(0);
		if(getVisibility() == View.VISIBLE && isShowSeekBar()) {

			hideSeekBar();
		}
	}

	/**
	 * 更新播放界面的信息
	 * @param videoSourcesInfo
	 */
	public void resetData(VideoInfo videoSourcesInfo) {
		
		//根据播放类型加载相应的布局信息
		if(videoSourcesInfo.getDemandType() == 17) {
			
			demandInfoPanel.updateVideoInfo(videoSourcesInfo.getVideoType());
			
		} else {

			switch (videoSourcesInfo.getVideoType()) {
			case 1:
			case 2:
			case 3:
			case 111:
			case 112:
			case 115:
			case 1113:
				demandInfoPanel.updateVideoInfo(videoSourcesInfo.getVideoType());
				break;
			case 4:// 直播
				liveInfoPanel.updateVideoInfo();
				// replay(0) sets the seek bar for the live mode; the 0 length matters only when
				// the mode is neither live nor fast_rewind.
				replay(0);
				break;

			}
		}
		
		// The series panel is refreshed only for demand type 17 with video type 2 and is hidden
		// otherwise; types 115 and 3 refresh it again below.
		if(videoSourcesInfo.getDemandType() == 17  && videoSourcesInfo.getVideoType() == 2 ) {
			seriesInfoPanel.updateVideoInfo();
		}else{
			seriesInfoPanel.hideSeriesConcisePanel();
		}

		// Types 115 and 3 refresh the series name instead of the comments.
		if(115 == videoSourcesInfo.getVideoType() ||
				3 == videoSourcesInfo.getVideoType()) {
			
			//更新系列名称
			seriesInfoPanel.updateVideoInfo();
		} else {
			
			//评论
			commentPanel.updateVideoInfo();
		}
		
		recommendPanel.updateVideoInfo();
		
		//转为null 重新生成
		claritySelectWindow = null;
		
		switch (videoSourcesInfo.getVideoType()) {
		
		case 1:
		case 2:
		case 3:
		case 111:
		case 112:
		case 115:
		case 1113:
			
			break;
		default:
			break;
		}

		scrollView.smoothScrollTo(0, 0);
		
	}
	
	//加载直播数据进度
	public  void replay(int last) {
		
		if(LiveModel.live == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
			
			//非 0 为 可以回看
			if(activity.getVideoInfo().getChannelInfo().getReplayFlag() != 0) {
				
				videoSeekBar.setMax(1800);
				
				if(videoSeekBar.getVisibility()!=View.VISIBLE) {
					videoSeekBar.setVisibility(View.VISIBLE);
				} 
				
				videoSeekBar.setProgress(1800);
				
			}else {
				
				if(videoSeekBar.getVisibility()==View.VISIBLE) {
					
					videoSeekBar.setVisibility(View.INVISIBLE);
				} 
				
				videoSeekBar.setProgress(0); 
			}
			
			videoTime.setText("直播中");
			
		} else {
			
			if(videoSeekBar.getVisibility()!=View.VISIBLE) {
				videoSeekBar.setVisibility(View.VISIBLE);
			} 

			if(LiveModel.fast_rewind ==  activity.getVideoInfo().getLiveProgramsData().getLiveModel()){
				videoSeekBar.setMax(1800);
			} else {
				videoSeekBar.setMax(last);
			}
			
			videoTime.setText("回看中");
		}
	}

	//显示 选择 清晰度 的窗口
	private void showClaritySelectWindow() {
		
		ClarityAdapter clarityAdapter = activity.getVideoInfo().getClarityAdapter();

		// Nothing happens when there are no clarity resources.
		if(clarityAdapter == null || clarityAdapter.isEmpty()) {
			
			return;
		}

		int resSize = clarityAdapter.resourcesSize();

		if(claritySelectWindow == null) {

			clarityView = new LinearLayout(activity);

			clarityView.setOrientation(LinearLayout.VERTICAL);

			// The selected option is skipped and each view's tag keeps its adapter index; e.g.
			// with 3 resources and selection 1, the views carry tags 0 and 2.
			for(int i = 0; i < resSize ; i++) {

				if(i != clarityAdapter.getSelectPosition()) {

					TextView textView = new TextView(activity);

					textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_34px);
					textView.setTextColor(Color.WHITE);
					textView.setGravity(Gravity.CENTER);

					textView.setText((CharSequence)clarityAdapter.getResourcesAt(i).get("name"));

					textView.setTag(i);
					textView.setOnClickListener(btnClaritycClickListener);

					clarityView.addView(textView);
				}
			}

			// The list is measured with unspecified specs to learn its height before the popup
			// exists; the window is made 10 px taller than that.
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			clarityView.measure(unspecified, unspecified);

			claritySelectWindow = new PopupWindow(clarityView, LayoutParams.WRAP_CONTENT, clarityView.getMeasuredHeight() + 10, true);

			claritySelectWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.img_video_player_clarity_window));

			// Closing the popup schedules the auto-hide only while video plays, so a paused video
			// keeps its controls.
			claritySelectWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {

					if(videoPlayer.isPlaying()) {

						hideSeekBar(true);
					}
				}
			});

			claritySelectWindow.setOutsideTouchable(true);
		}

		claritySelectWindow.update();

		int[] location = new int[2]; 

		btnClarity.getLocationOnScreen(location);

		// The popup sits above the button and the seek bar: e.g. button top 800, popup 210 and
		// seek bar 40 give y = 550.
		int y = location[1] - claritySelectWindow.getHeight() - videoSeekBar.getHeight();

		claritySelectWindow.showAtLocation(btnClarity, Gravity.NO_GRAVITY, location[0], y);
	}

	/**
	 * Polling updates are skipped while the user drags, so they don't fight the thumb. On-demand
	 * progress is in thousandths: position 30000 ms of 120000 ms gives 250.
	 */
	public void setProgress(){		

		//如果用户没有发生 带动  seekbar 的动作
		if(!videoPlayer.isUserSeeking()) {

			if(activity.getVideoInfo().getDemandType() == 17) {
				videoSeekBar.setProgress((int)(videoPlayer.getCurrentPosition() * 1.0 / videoPlayer.getDuration() * 1000));

				videoTime.setText(QLStringUtils.generateTime( videoPlayer.getCurrentPosition()));
				videoDuration.setText(QLStringUtils.generateTime(videoPlayer.getDuration()));


			} else if(activity.getVideoInfo().getVideoType() != 4) {
				//根据视频播放类型加载相应进度数据
				videoSeekBar.setProgress((int)(videoPlayer.getCurrentPosition() * 1.0 / videoPlayer.getDuration() * 1000));

				videoTime.setText(QLStringUtils.generateTime( videoPlayer.getCurrentPosition()));
				videoDuration.setText(QLStringUtils.generateTime(videoPlayer.getDuration()));

			} else {
				// 直播

				if(LiveModel.rewind == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {

					LiveProgramsData liveProgramsData = activity.getVideoInfo().getLiveProgramsData();

					videoSeekBar.setProgress(liveProgramsData.getCurrentSecond());

					videoTime.setText("回看中" + "   "+ liveProgramsData.getCurrentTime());
				}  else if (LiveModel.live == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {

					if(videoSeekBar.getProgress() != videoSeekBar.getMax()) {

						videoSeekBar.setProgress(videoSeekBar.getMax());
					}

				} else {

					// Shown clock time = now - max seconds + cTime seconds; e.g. max 1800 and
					// cTime 900 shows the time 15 minutes ago.
					int cTime = activity.getVideoInfo().getLiveProgramsData().getCurrentSecond();

					videoTime.setText("回看中" + "   "
							+ Public.formatterTime1.format(new Date(Public.currentTimeMillis() - videoSeekBar.getMax() * 1000
									+ cTime * 1000)));

					videoSeekBar.setProgress(cTime);
				}
			}
		}
	}

	//拖动条  滚动 的监听
	private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
    	
    	// Written by onProgressChanged in the non-rewind live mode; onStopTrackingTouch uses it to
    	// rebuild the replay URL, so it holds the last dragged position.
    	private long second; //拖动到的时间点(毫秒)
    	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			if(!videoPlayer.isActivity()) {

				return;
			}
			
			// The pending auto-hide is cancelled during a drag; onStopTrackingTouch schedules it
			// again.
			handler.removeMessages(HIDE_SEEK_BAR);
			
			if(seekTime != null) {

				if(activity.getVideoInfo().getVideoType() != 4) {

					seekTime.setText(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()));
				} else {

					seekTime.setText(videoTime.getText());
				}

				seekTime.setVisibility(View.VISIBLE);
			}

			// While this flag is set, setProgress leaves the thumb alone.
			videoPlayer.setUserSeeking(true);
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			if(!videoPlayer.isActivity()) {
				
				
				return;
			}
			
			if(activity.getVideoInfo().getVideoType() != 4 ||
					activity.getVideoInfo().getDemandType() == 17) {
				
				// Maps thousandths back to milliseconds: duration 120000 and progress 250 give
				// 30000.
				int position = (int)(videoPlayer.getDuration() * (progress / 1000.0));
				
				if(seekTime != null) {
					
					seekTime.setText(QLStringUtils.generateTime(position));
				}
			} else {
				
				if(LiveModel.rewind ==  activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
					
					// The program's begin second-of-day plus progress, wrapped past midnight:
					// 86000 + 1000 = 87000 becomes 600, shown as 00:10:00.
					long time = progress + activity.getVideoInfo().getLiveProgramsData().getBeginSecond();
					
					if(time > 86400) {
						
						time  -= 86400;
					}
					
					if(seekTime != null) {
						
						seekTime.setText(String.format("%02d",time/3600) + ":" + String.format("%02d",(time%3600)/60) + ":" + String.format("%02d",time%60));
					}
					
				}else {
					
					// Wall-clock milliseconds: now minus the window plus the dragged seconds.
					second =  Public.currentTimeMillis() - videoSeekBar.getMax() * 1000 + progress * 1000;
					
					seekTime.setText(Public.formatterTime1.format(new Date(second)));
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(!videoPlayer.isActivity()) {
				
				return;
			}
			
			if(activity.getVideoInfo().getVideoType() != 4 ||
					activity.getVideoInfo().getDemandType() == 17) {
				
				int progress = seekBar.getProgress();

				videoPlayer.seekTo((int)(videoPlayer.getDuration() * (progress / 1000.0)));
			} else if(LiveModel.rewind == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
				
				//拖到末尾 回到直播
				if(seekBar.getProgress() == seekBar.getMax()) {
					
					activity.getVideoInfo().getLiveProgramsData().endReplay();
				} else {
				
					activity.getVideoInfo().getLiveProgramsData().setCurrentSecond(seekBar.getProgress());
					activity.getVideoInfo().getLiveProgramsData().newPositionPlay();
				}
			} else {

				// In the other live modes, dragging to the end also ends replay; otherwise the URL
				// is rebuilt from the timestamp computed during the drag.
				if(seekBar.getProgress() == seekBar.getMax()) {

					activity.getVideoInfo().getLiveProgramsData().endReplay();
				} else {

					activity.getVideoInfo().getLiveProgramsData().setCurrentSecond(seekBar.getProgress());

					activity.getVideoInfo().getLiveProgramsData().resetUrl(new Date(second), null,true);
				}
			}

			if(seekTime != null) {

				seekTime.setVisibility(View.GONE);
			}

			videoPlayer.setUserSeeking(false);

			// Schedules the auto-hide HIDE_DELAY after the drag ends.
			hideSeekBar(true);
		}
	};
	
	/**
	 * Cancels any pending hide, posts SHOW only if the panel is hidden, and with sendHide
	 * schedules a hide 3 s later.
	 */
	public void showSeekBar(boolean sendHide) {
		
		handler.removeMessages(HIDE_SEEK_BAR);
		
		if(!isShowSeekBar()) {
			
			handler.sendEmptyMessage(SHOW_SEEK_BAR);
		}

		if(sendHide){
			
			handler.sendEmptyMessageDelayed(HIDE_SEEK_BAR, HIDE_DELAY);
		}
	}
	
	/**
	 * With sendHide the hide waits 3 s; without it, a visible panel is hidden at once. Either way
	 * HIDE only animates while the video plays.
	 */
	public void hideSeekBar(boolean sendHide) {

		handler.removeMessages(HIDE_SEEK_BAR);
		
		if(sendHide){
			
			handler.sendEmptyMessageDelayed(HIDE_SEEK_BAR, HIDE_DELAY);
		} else if(seekBarPanel.getVisibility() == View.VISIBLE){
			
			handler.sendEmptyMessage(HIDE_SEEK_BAR);
		}
	}
	
	/**
	 * Starts the out-animation directly, without checking playing state or visibility.
	 */
	public void hideSeekBar() {
		
		seekBarPanel.startAnimation(bottomAnimOut);
	}
	

	
	/**
	 * A null or empty string hides the overlay label; any other text reveals it.
	 */
	public void setSeekTime(String string) {
		
		if(TextUtils.isEmpty(string)) {
			
			seekTime.setVisibility(View.GONE);
		} else if(View.GONE == seekTime.getVisibility()) {
			
			seekTime.setVisibility(View.VISIBLE);
		}
		
		seekTime.setText(string);
	}
	
	public boolean isShowSeekBar() {
		
		return seekBarPanel.getVisibility() == View.VISIBLE;
	}

	public int getVisibility(){
		
		return view.getVisibility();
	}
	
	public void setVisibility(int visibility){
		
		view.setVisibility(visibility);
	}
	
	public void visitCommentPanel(){
		commentPanel.visitCommentPanel(scrollView);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_back:

				// leave() runs before finish().
				activity.leave();
				activity.finish();

				break;
			case R.id.btn_play:	
				// The play/pause toggle is followed by a delayed hide of the controls.
				videoPlayer.playOrPause(false);
				hideSeekBar(true);
						
				break;
			case R.id.btn_full_screen:

				videoPlayer.onScreen();
				break;
			case R.id.btn_clarity:
				showClaritySelectWindow();
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * The tag gives the new selection, and the activity reloads with that resource's URL. The
	 * existing TextViews are then rewritten in adapter order, skipping the new selection; e.g.
	 * with 3 resources and tags 0 and 2, tapping 2 relabels them 0 and 1. The child count stays
	 * resourcesSize - 1, so reusing the views works.
	 */
	private OnClickListener btnClaritycClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Dismissing also triggers the popup's onDismiss, which schedules the auto-hide.
			claritySelectWindow.dismiss();

			ClarityAdapter clarityAdapter = activity.getVideoInfo().getClarityAdapter();

			clarityAdapter.setSelectPosition(Integer.parseInt(v.getTag().toString()));

			String url = (String) clarityAdapter.getResourcesAt(clarityAdapter.getSelectPosition()).get("url");
			activity.resetData(url);

			int index = 0;

			for(int i = 0, size = clarityAdapter.resourcesSize(); i < size; i++) {

				if(i != clarityAdapter.getSelectPosition()) {

					TextView textView = (TextView) clarityView.getChildAt(index);

					textView.setText((CharSequence) clarityAdapter.getResourcesAt(i).get("name"));
					
					textView.setTag(i);

					index++;
				}
			}
		}
	};

	/**
	 * Message codes for the handler; HIDE_DELAY is in milliseconds.
	 */
	private final static int SHOW_SEEK_BAR = 1;
	private final static int HIDE_SEEK_BAR = 2;
	private final static int HIDE_DELAY = 3000;
	
	/**
	 * View animations do not change visibility themselves, so it is set here when each slide ends;
	 * until then isShowSeekBar reports the old state.
	 */
	private AnimationAdapter animAdapter = new AnimationAdapter() {
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			if(bottomAnimIn == animation) {
				
				seekBarPanel.setVisibility(View.VISIBLE);
			}else {
				
				seekBarPanel.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOW_SEEK_BAR:
				
				if(!isShowSeekBar()) {
					
					seekBarPanel.startAnimation(bottomAnimIn);
				}
				
				break;
			case HIDE_SEEK_BAR:
				
				// The panel is hidden only while video plays and the panel is visible, so a paused
				// video keeps its controls.
				if(videoPlayer.isPlaying() && isShowSeekBar()) {
					
					seekBarPanel.startAnimation(bottomAnimOut);
				}
				
				break;
			default:
				break;
			}
		}
	};

	public ImageView getBtnPlay() {
		return btnPlay;
	}

	public ImageView getBtnListenSwitch() {
		return null;
	}

	public ImageView getBtnBarrageSwitch() {
		return null;
	}

	public CommentPanel getCommentPanel() {
		return commentPanel;
	}
	
    public DemandInfoPanel getDemandInfoPanel() {
        return demandInfoPanel;
    }
    
    public SeriesInfoPanel getSeriesInfoPanel() {
        return seriesInfoPanel;
    }

    /**
     * Asks the series panel first; the demand panel, when it exists, is asked only if the series
     * panel returns false.
     */
    public boolean portraitOnKeyDown() {
        return seriesInfoPanel.onKeyDown() || (demandInfoPanel != null && demandInfoPanel.onKeyDown());
    }
}
