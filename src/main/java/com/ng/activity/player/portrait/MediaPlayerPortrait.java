/*
 * Drives the portrait layout of the video player: it builds the detail sub-views, a swipe-to-close
 * poster, the play/pause and rotate buttons, and a seek bar whose parent container slides in and
 * out. A Handler works as a small state machine. Message 1 slides the controls in and message 2
 * slides them out. Message 3 refreshes progress and time, repeating every 500 ms while this view
 * is visible. For video type 4 the bar counts seconds and seeking goes through the live programme
 * data; for other types progress is thousandths of the player duration.
 */
package com.ng.activity.player.portrait;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.activity.player.AnimationAdapter;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.activity.player.data.LiveProgramsData;
import com.ng.data.Public;
import com.jalnefen.pms.core.pojo.VideoMedia;

import org.ql.utils.QLStringUtils;
import org.ql.utils.QLToastUtils;

import smc.ng.yuetv.a.R;

public class MediaPlayerPortrait {

	private VideoPlayerActivity activity;
	private View view;

	private ImageView videoPosters;
	private ImageView btnPlayOrPause;
	private SeekBar videoSeekBar;
	private TextView seekTime, bufferInfo, videoTime;

	private HomeView homeView;
	private TVSeriesView tvSeriesView;
	private RecommendView recommendView;
	private CommentView commentView;

	/**
	 * The slide animations' listeners switch the container between VISIBLE and INVISIBLE, and the
	 * handler and showSeekBar test those two states to decide whether to show or hide.
	 */
	private Animation media_control_translate_out, media_control_translate_in;

	/**
	 * @return the view
	 */
	public View getView() {
		return view;
	}

	public MediaPlayerPortrait(VideoPlayerActivity activity, View parent) {
		this.activity = activity;

		view = parent.findViewById(R.id.mediaplayer_portrait);
		initViews(parent);

		media_control_translate_out = AnimationUtils.loadAnimation(activity,
				R.anim.media_control_translate_out);
		// 设置动画监听器
		media_control_translate_out
				.setAnimationListener(new AnimationAdapter() {

					@Override
					public void onAnimationStart(Animation animation) {
						// Removing message 3 ends the 500 ms refresh chain while the controls
						// slide away; showSeekBar starts it again.
						handler.removeMessages(3);
					}

					// The container becomes INVISIBLE only after the slide ends, so it stays drawn
					// during the animation, and INVISIBLE rather than GONE is the state that
					// message 1 will slide back in.
					@Override
					public void onAnimationEnd(Animation animation) {
						((View) videoSeekBar.getParent())
								.setVisibility(View.INVISIBLE);
					}
				});

		media_control_translate_in = AnimationUtils.loadAnimation(activity,
				R.anim.media_control_translate_in);
		// 设置动画监听器
		media_control_translate_in
				.setAnimationListener(new AnimationAdapter() {

					// The container is made visible before sliding in, so it can be seen during
					// the animation and message 2 can hide it again afterwards.
					@Override
					public void onAnimationStart(Animation animation) {
						((View) videoSeekBar.getParent())
								.setVisibility(View.VISIBLE);
					}
				});
	}

	private void initViews(View parent) {
		homeView = new HomeView(activity, parent);
		// The series view is only built for video type 12, and resetData applies the same test
		// before calling it.
		if (12 == activity.getCommonalityInfo()
				.getVideoType())
			tvSeriesView = new TVSeriesView(activity, parent);
		recommendView = new RecommendView(activity, parent);
		commentView = new CommentView(activity, parent);

		final View container = parent
				.findViewById(R.id.mediaplayer_container);
		container.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// The listener is removed on its first call, so the container height is
						// set once, to the portrait surface height taken from the activity.
						container.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this); // 只执行一次

						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container
								.getLayoutParams();
						lp.height = activity.getCommonalityInfo()
								.getSurfaceHeightAtPortrait();
						container.setLayoutParams(lp);
					}
				});

		videoPosters = (ImageView) parent
				.findViewById(R.id.video_posters);
		videoPosters.setOnTouchListener(new View.OnTouchListener() {
			private float oldX;

			// Returning true consumes the whole gesture so ACTION_UP follows ACTION_DOWN here. A
			// rightward drag longer than 100 dp closes the activity; with 100 dp equal to 300 px,
			// a drag from x=50 to x=400 closes it.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();
					break;

				case MotionEvent.ACTION_UP:
					if (event.getX() - oldX > Public.dip2px(activity, 100.0f))
						activity.finish();
					break;
				}
				return true;
			}
		});

		// 播放、暂停按钮
		btnPlayOrPause = (ImageView) parent.findViewById(R.id.btn_play_or_pause_portrait);
		btnPlayOrPause.setOnClickListener(btnClickListener);

		// 进度条
		videoSeekBar = (SeekBar) parent.findViewById(io.vov.vitamio.R.id.mediacontroller_seekbar);
		// Type 4 starts disabled with a range of 7200, one step per second; replay(true) enables
		// it.
		if (4 == activity.getCommonalityInfo()
				.getVideoType()) {
			videoSeekBar.setEnabled(false);
			videoSeekBar.setMax(7200);
		}
		videoSeekBar.setOnSeekBarChangeListener(mSeekListener);

		// 滚动显示的时间
		seekTime = (TextView) parent.findViewById(R.id.seek_time);
		// 缓冲信息
		bufferInfo = (TextView) parent.findViewById(R.id.buffer_info_portrait);
		// 视频时长
		videoTime = (TextView) parent.findViewById(R.id.media_time);

		// 横竖屏切换按钮
		parent.findViewById(R.id.btn_switch_screen).setOnClickListener(
				btnClickListener);
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_switch_screen:// 横竖切换
				// Rotation to landscape is only allowed once the player is prepared; otherwise a
				// toast asks the user to start playback first.
				if (activity.getPlayer() != null
						&& activity.getPlayer().isPrepared())
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else
					QLToastUtils.showToast(activity, "请先点击播放");
				break;

			case R.id.btn_play_or_pause_portrait:// 播放/暂停
				activity.onPlayOrPauseButtonClick(v);
				// A play/pause press also shows the controls and schedules them to hide after 3
				// seconds.
				showSeekBar(true);
				break;
			}
		}
	};
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			if (activity.getPlayer() != null
					&& activity.getPlayer().isPrepared()) {
				// Cancelling the pending message 2 keeps the controls from sliding away during the
				// drag.
				handler.removeMessages(2);
				if (seekTime != null) {
					if (4 != activity
							.getCommonalityInfo().getVideoType())
						seekTime.setText(QLStringUtils.generateTime(activity
								.getPlayer().getCurrentPosition()));
					else {
						// 取当前时间部分（HH:mm:ss）
						CharSequence time = videoTime.getText();
						// For type 4 videoTime holds current/end text, so its first eight
						// characters are the current HH:mm:ss; shorter text is shown whole.
						seekTime.setText(time.length() >= 8 ? time.subSequence(0, 8) : time);
					}
					seekTime.setVisibility(View.VISIBLE);
				}
				// While this flag is set, message 3 leaves the bar alone so the thumb stays where
				// the user drags it.
				activity.setUserSeeking(true);
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (activity.getPlayer() != null
					&& activity.getPlayer().isPrepared()) {
				if (4 != activity.getCommonalityInfo()
						.getVideoType()) {
					// Progress is read as thousandths of the duration: with a 600000 ms duration,
					// progress 250 gives 150000 ms.
					int newposition = (int) (activity.getPlayer().getDuration() * (progress / 1000.0));
					if (seekTime != null)
						seekTime.setText(QLStringUtils
								.generateTime(newposition));
				} else {
					// For type 4 progress is a count of seconds, and values above 86400 lose one
					// day; progress 3725 is shown as 01:02:05.
					long second = progress;
					// 超过一天的秒数时折回
					if (second > 86400)
						second -= 86400;
					if (seekTime != null)
						seekTime.setText(String.format("%02d", second / 3600)
								+ ":"
								+ String.format("%02d", (second % 3600) / 60)
								+ ":" + String.format("%02d", second % 60));
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (activity.getPlayer() != null
					&& activity.getPlayer().isPrepared())
			{
				if (4 != activity.getCommonalityInfo()
						.getVideoType()) {
					activity.getPlayer().seekTo(
							(int) (activity.getPlayer().getDuration() * (bar
									.getProgress() / 1000.0)));
					if (seekTime != null)
						seekTime.setVisibility(View.GONE);
				} else {
					// Type 4 does not seek the player directly: the chosen second is stored in the
					// live programme data, which then plays from that position.
					activity.getCommonalityInfo().getLiveProgramsData()
							.setCurrentSecond(bar.getProgress());
					activity.getCommonalityInfo().getLiveProgramsData()
							.newPositionPlay();
					if (seekTime != null)
						seekTime.setVisibility(View.GONE);
				}
				// Clearing the flag lets message 3 update the bar again.
				activity.setUserSeeking(false);
			}
		}
	};

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			case 1://显示
				if (View.INVISIBLE == ((View) videoSeekBar.getParent())
						.getVisibility())
					((View) videoSeekBar.getParent())
							.startAnimation(media_control_translate_in);
				break;
			case 2://隐藏
				// Controls only slide out while playback is running, so when paused they stay on
				// screen.
				if (activity.getPlayer() != null
						&& activity.getPlayer().isPlaying()
						&& ((View) videoSeekBar.getParent()).getVisibility() == View.VISIBLE)
					((View) videoSeekBar.getParent())
							.startAnimation(media_control_translate_out);
				break;
			case 3:
				if (activity.getPlayer() != null) {
					// Nothing is updated while the user drags, while the bar is disabled, or
					// before the player is prepared, but the refresh still reschedules itself
					// below.
					if (!activity.isUserSeeking() && videoSeekBar.isEnabled()
							&& activity.getPlayer().isPrepared()) {
						if (4 != activity
								.getCommonalityInfo().getVideoType()) {
							// Position over duration is scaled to 0..1000: 30000 ms of 120000 ms
							// gives progress 250.
							videoSeekBar
									.setProgress((int) (activity.getPlayer()
											.getCurrentPosition() * 1.0 / activity
											.getPlayer().getDuration() * 1000.0));
							videoTime.setText(QLStringUtils
									.generateTime(activity.getPlayer()
											.getCurrentPosition())
									+ "/"
									+ QLStringUtils
											.generateTime(activity
													.getPlayer().getDuration()));
						} else {
							LiveProgramsData liveProgramsData = activity
									.getCommonalityInfo().getLiveProgramsData();
							videoSeekBar.setProgress(liveProgramsData
									.getCurrentSecond());
							videoTime.setText(liveProgramsData.getCurrentTime()
									+ "/" + liveProgramsData.getReplayEnd());
						}
					}
					// The chain stops once this view is not visible or the activity is finishing.
					if (view.getVisibility() == View.VISIBLE
							&& !activity.isFinishing())
						sendEmptyMessageDelayed(3, 500);
				}
			}
		}
	};

	/**
	 * Pending hide and refresh messages are cleared first so only one refresh chain runs. Progress
	 * is refreshed at once and the controls slide in if they are INVISIBLE. A button press also
	 * schedules a hide after 3 seconds.
	 */
	public void showSeekBar(boolean frombtn) {
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler.sendEmptyMessage(3);
		if (View.INVISIBLE == ((View) videoSeekBar.getParent()).getVisibility())
			handler.sendEmptyMessage(1);
		if (frombtn)
			handler.sendEmptyMessageDelayed(2, 3000);
	}

	/**
	 * From a button the hide is delayed 3 seconds; otherwise it is sent at once, and only when the
	 * controls are visible. Message 2 still checks that playback is running.
	 */
	public void hideSeekBar(boolean frombtn) {
		handler.removeMessages(2);
		if (frombtn)
			handler.sendEmptyMessageDelayed(2, 3000);
		else if (((View) videoSeekBar.getParent()).getVisibility() == View.VISIBLE)
			handler.sendEmptyMessage(2);
	}

	/**
	 * Leaving GONE restores INVISIBLE, not VISIBLE, because messages only slide in an INVISIBLE
	 * container; while GONE, showSeekBar cannot bring it back.
	 */
	public void goneSeekBar(boolean gone) {
		if (gone)
			((View) videoSeekBar.getParent()).setVisibility(View.GONE);
		else if (View.GONE == ((View) videoSeekBar.getParent()).getVisibility())
			((View) videoSeekBar.getParent()).setVisibility(View.INVISIBLE);
	}

	public boolean isShowSeekBar() {
		return ((View) videoSeekBar.getParent()).getVisibility() == View.VISIBLE;
	}

	public void resetData(boolean updateViews) {
		switch (activity.getCommonalityInfo().getVideoType()) {// 视频片长在这里赋值
		case 1:
		case 12:
		case 14:
			if (activity.getCommonalityInfo().getVideoInfo() != null) {
				// The first media's duration string is parsed as whole seconds and multiplied by
				// 1000, so "90" becomes 90000 ms. A non-numeric string makes parseInt throw
				// NumberFormatException. When video info is null the label keeps its old text.
				if ((activity.getCommonalityInfo().getVideoInfo()
						.getVideoMedias() != null)
						&& (!activity.getCommonalityInfo().getVideoInfo()
								.getVideoMedias().isEmpty()))
					videoTime.setText("00:00/"
							+ QLStringUtils.generateTime(Integer
									.parseInt(((VideoMedia) activity.getCommonalityInfo()
											.getVideoInfo().getVideoMedias()
											.get(0)).getDuration()) * 1000));
				else
					videoTime.setText("00:00/00:00");
			}
			break;
		case 7:
			videoTime.setText("00:00/"
					+ QLStringUtils.generateTime(activity
							.getCommonalityInfo().getOriginalVideo()
							.getVideoTime()));
			break;
		}
		// Progress goes back to zero and the controls are shown with no timed hide.
		if (videoSeekBar.getProgress() != 0)
			videoSeekBar.setProgress(0);

		showSeekBar(false);

		if (updateViews) {
			homeView.updateVideoInfo();
			if (12 == activity.getCommonalityInfo()
					.getVideoType())
				tvSeriesView.updateInfo();
			recommendView.updateInfo();
			commentView.updateInfo();
		}
	}

	/**
	 * True enables seeking and shows the live programme's current time against its replay end;
	 * false zeroes and disables the bar and blanks the time label.
	 */
	public void replay(boolean replay) {
		if (replay) {
			videoSeekBar.setEnabled(true);
			LiveProgramsData liveProgramsData = activity.getCommonalityInfo()
					.getLiveProgramsData();
			videoTime.setText(liveProgramsData.getCurrentTime() + "/"
					+ liveProgramsData.getReplayEnd());
		} else {
			videoSeekBar.setProgress(0);
			videoSeekBar.setEnabled(false);
			videoTime.setText("");
		}
	}

	/**
	 * A null bitmap hides the poster with GONE, taking it out of the layout.
	 */
	public void showVideoPosters(Bitmap bitmap) {
		if (bitmap != null) {
			if (videoPosters.getVisibility() != View.VISIBLE)// 不可见时设置可见
				videoPosters.setVisibility(View.VISIBLE);
			videoPosters.setImageBitmap(bitmap);
		} else
			// 如果图片为空就隐藏图片控件
			videoPosters.setVisibility(View.GONE);
	}

	/**
	 * Empty or null text hides the label with INVISIBLE, which keeps its space; the text is set in
	 * both cases.
	 */
	public void setTextBufferInfo(String info) {
		if (TextUtils.isEmpty(info))
			bufferInfo.setVisibility(View.INVISIBLE);
		bufferInfo.setText(info);
		if (!TextUtils.isEmpty(info))
			bufferInfo.setVisibility(View.VISIBLE);
	}

}
