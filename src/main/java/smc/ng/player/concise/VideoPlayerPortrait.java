/*
 * Drives the portrait bottom control bar of the video player: it sizes the bar's views from the
 * screen width, slides the bar in and out, shows playback position on the seek bar, and turns
 * swipe deltas into volume or brightness shown on one shared percent indicator. Show and hide
 * requests go through the handler, where message 1 slides the bar in and message 2 slides it out,
 * usually 3000 ms later. The animation listener sets the bar's final visibility and clears the
 * animIning and hiding flags. While the user drags the seek bar, the pending hide is cancelled and
 * the seekTime overlay shows the target time; on release the player seeks and the hide is armed
 * again.
 */
package smc.ng.player.concise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.custom.util.QLStringUtils;
import com.ng.custom.view.animation.AnimationAdapter;

import smc.ng.data.Public;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

/**
 * 处理视频播放底部的动画
 */
public class VideoPlayerPortrait {
    private VideoPlayer videoPlayer;
    /**
     * Set when an out animation starts and cleared in the listener when animOut ends.
     */
    protected boolean hiding;
    /**
     * True from starting animIn until it ends; message 2 does nothing while it is set, so a hide
     * cannot cut an entrance short.
     */
    private boolean animIning;//动画执行中

    private View view;
    private TextView seekTime;//显示播放时间

    private View volumeBrightnessLayout;//音量、亮度
    private View operationFull;
    private ImageView operationBg;
    private ImageView operationPercent;
    private View bottomBar;
    private ImageView btnPlay;
    private TextView videoTime;//播放时间
    private SeekBar videoSeekBar;
    private TextView videoDuration;//总视频时长

    /**
     * Both animations share animAdapter, which tells them apart by identity.
     */
    private Animation animIn;
    private Animation animOut;

    /**
     * @param view     播放窗体
     * @param seekTime 播放时间
     **/
    public VideoPlayerPortrait(VideoPlayer videoPlayer, View view, TextView seekTime) {
        this.videoPlayer = videoPlayer;
        this.view = view;
        this.seekTime = seekTime;

        // All sizes scale with the screen width; for 1080 px the bar is 129 px high, each time
        // label is 144 px wide and the full-screen button padding is 36 px.
        int screenWidth = Public.getScreenWidthPixels(view.getContext());
        int barHeight = (int) (screenWidth * 0.12);
        int timePadding = (int) (screenWidth / 7.5);
        int fullPadding = screenWidth / 30;

        volumeBrightnessLayout = view.findViewById(R.id.operation_volume_brightness);
        operationFull = view.findViewById(R.id.operation_full);
        operationBg = (ImageView) view.findViewById(R.id.operation_bg);
        operationPercent = (ImageView) view.findViewById(R.id.operation_percent);

        bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.getLayoutParams().height = barHeight;
        // For 1080 px the bottom padding is 31 px.
        bottomBar.setPadding(0, 0, 0, (int) (screenWidth / 34.0909));

        btnPlay = (ImageView) bottomBar.findViewById(R.id.btn_play);
        btnPlay.setOnClickListener(onClickListener);
        btnPlay.getLayoutParams().width = barHeight;
        // Side padding is a quarter of the time width, 36 px on a 1080 px screen.
        btnPlay.setPadding(timePadding / 4, 0, timePadding / 4, 0);

        videoTime = (TextView) bottomBar.findViewById(R.id.video_time);
        videoTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
        videoTime.getLayoutParams().width = timePadding;

        // The thumb is scaled to a square about 5.6% of screen width, 60 px for 1080 px; the
        // drawable then takes the bitmap's density so it keeps that size.
        int thumbWidth = (int) (screenWidth * 0.056);
        Bitmap btm = BitmapFactory.decodeResource(view.getResources(), R.drawable.progress_thumb);
        btm = Bitmap.createScaledBitmap(btm, thumbWidth, thumbWidth, true);
        Drawable thumb = new BitmapDrawable(btm);
        ((BitmapDrawable) thumb).setTargetDensity(btm.getDensity());
        videoSeekBar = (SeekBar) bottomBar.findViewById(R.id.video_seekbar);
        videoSeekBar.setOnSeekBarChangeListener(mSeekListener);
        // Filling the secondary progress to the maximum paints the whole track in the secondary
        // colour.
        videoSeekBar.setSecondaryProgress(videoSeekBar.getMax());
        videoSeekBar.setThumb(thumb);
        videoSeekBar.setThumbOffset(0);

        videoDuration = (TextView) bottomBar.findViewById(R.id.video_duration);
        videoDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
        videoDuration.getLayoutParams().width = timePadding;

        ImageView btnOnScreen = (ImageView) bottomBar.findViewById(R.id.btn_full_screen);
        btnOnScreen.setOnClickListener(onClickListener);
        btnOnScreen.getLayoutParams().width = barHeight;
        btnOnScreen.setPadding(fullPadding, 0, fullPadding, 0);
        btnOnScreen.setImageResource(R.drawable.btn_full_screen);

        animIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_bottom);
        animIn.setAnimationListener(animAdapter);
        animOut = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_bottom);
        animOut.setAnimationListener(animAdapter);
    }

    /**
     * 复位
     **/
    public void reset() {
        // Clears only the elapsed label and the bar; the duration label keeps its text.
        videoTime.setText("");
        videoSeekBar.setProgress(0);
    }


    /**
     * 设置进度
     **/
    public void setProgress() {
        // Progress is kept in thousandths, the scale the seek listener divides by 1000.0; position
        // 30000 of duration 120000 gives 250.
        videoSeekBar.setProgress((int) (videoPlayer.getCurrentPosition() * 1.0 / videoPlayer.getDuration() * 1000));
        videoTime.setText(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()));
        videoDuration.setText(QLStringUtils.generateTime(videoPlayer.getDuration()));
    }

    //显示底部
    public void showSeekBar(boolean outTime) {
        // Cancelling the pending hide first stops an earlier timer from hiding a bar that was just
        // shown.
        handler.removeMessages(2);
        // Only INVISIBLE triggers the slide-in; a GONE bar is not shown here.
        if (View.INVISIBLE == bottomBar.getVisibility()) {
            handler.sendEmptyMessage(1);
        }
        if (outTime) {
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    //隐藏底部
    public void hideSeekBar(boolean outTime) {
        // In both branches message 2 still does nothing while the player is paused or the bar is
        // sliding in.
        handler.removeMessages(2);
        if (outTime) {
            handler.sendEmptyMessageDelayed(2, 3000);
        } else {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 滑动改变音量
     *
     * @param percent 向上或向下滑动方向
     */
    public void onVolumeSlide(float percent) {
        // The first step of a gesture, with the indicator hidden, calls the player's no-argument
        // setVolume and switches the indicator to the volume background.
        if (View.INVISIBLE == volumeBrightnessLayout.getVisibility()) {
            videoPlayer.setVolume();
            operationBg.setImageResource(R.drawable.video_volumn_bg);
            volumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        // The swipe delta is added to the current volume and clamped to 0..max.
        float volume = videoPlayer.getVolume() + percent;
        if (volume > videoPlayer.getMaxVolume()) {// 判断上限
            volume = videoPlayer.getMaxVolume();
        } else if (volume < 0) {// 判断下限
            volume = 0;
        }
        videoPlayer.setVolume(volume);

        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        // Indicator width is proportional to volume; volume 7 of max 15 with a 300 px full width
        // gives 140 px.
        lp.width = (int) (volume * operationFull.getLayoutParams().width / videoPlayer.getMaxVolume());
        operationPercent.setLayoutParams(lp);
    }

    /**
     * 隐藏亮度 音量
     **/
    public void hideSlide() {
        volumeBrightnessLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 滑动改变亮度
     */
    public void onBrightnessSlide(Activity activity, float percent) {
        // On the first step the stored brightness is taken from the window; a value of 0 or below,
        // including the "no override" -1, starts from 0.5.
        if (View.INVISIBLE == volumeBrightnessLayout.getVisibility()) {
            videoPlayer.setBrightness(activity.getWindow().getAttributes().screenBrightness);
            if (videoPlayer.getBrightness() <= 0.00f) {
                videoPlayer.setBrightness(0.5f);
            }
            operationBg.setImageResource(R.drawable.video_brightness_bg);
            volumeBrightnessLayout.setVisibility(View.VISIBLE);
        }

        WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
        lpa.screenBrightness = videoPlayer.getBrightness() + percent;
        // Clamped to 0.01..1.0, so the screen never goes fully dark; 0.95 plus 0.1 becomes 1.0.
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        videoPlayer.setBrightness(lpa.screenBrightness);
        activity.getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        // Brightness is already 0..1, so the width is that share of the full bar; 0.5 of 300 px
        // gives 150 px.
        lp.width = (int) (lpa.screenBrightness * operationFull.getLayoutParams().width);
        operationPercent.setLayoutParams(lp);
    }

    /**
     * 隐藏
     **/
    public void hideSeekBarAnim() {
        // Unlike message 2, this ignores whether the video is playing or an entrance is running.
        hiding = true;
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.startAnimation(animOut);
        }
    }

    /**
     * 隐藏
     **/
    public void hideSeekBar() {
        // Hides at once, with no animation and without touching the flags.
        bottomBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 判断底部是否显示
     **/
    public boolean isShowSeekBar() {
        return bottomBar.getVisibility() == View.VISIBLE;
    }

    public void setVideoTime(final String time) {
        videoTime.setText(time);
    }

    public ImageView getBtnPlay() {
        return btnPlay;
    }

    /**
     * These act on the whole player view, not just the bottom bar.
     */
    public int getVisibility() {
        return view.getVisibility();
    }

    public void setVisibility(int visibility) {
        this.view.setVisibility(visibility);
    }

    public View getView() {
        return view;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_play:
                    // After toggling play, the bar is set to auto-hide in 3 s.
                    videoPlayer.playOrPause(false);
                    hideSeekBar(true);
                    break;
                case R.id.btn_full_screen:
                    videoPlayer.onScreen();
                    break;
            }
        }
    };

    /**
     * 处理进度条
     **/
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Each callback does nothing unless the player reports isActivity().
            if (videoPlayer.isActivity()) {
                // Cancels the pending hide so the bar stays up during the drag.
                handler.removeMessages(2);
                seekTime.setText(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()));
                seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
                seekTime.setVisibility(View.VISIBLE);
                videoPlayer.setUserSeeking(true);
            }
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (videoPlayer.isActivity()) {
                // Only previews the target time; progress 500 with duration 600000 shows 300000.
                seekTime.setText(QLStringUtils.generateTime((long) (videoPlayer.getDuration() * (progress / 1000.0))));
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            if (videoPlayer.isActivity()) {
                // The actual seek happens only on release, then the overlay hides and the 3 s
                // auto-hide is armed.
                videoPlayer.seekTo((int) (videoPlayer.getDuration() * (seekBar.getProgress() / 1000.0)));
                seekTime.setVisibility(View.GONE);
                videoPlayer.setUserSeeking(false);
                handler.sendEmptyMessageDelayed(2, 3000);
            }
        }
    };

    //动画进入和移除
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://动画进入
                    // Skips when already visible, so the entrance is not restarted.
                    if (bottomBar.getVisibility() != View.VISIBLE) {
                        animIning = true;
                        bottomBar.startAnimation(animIn);
                    }
                    break;
                case 2://动画移除
                    // Keeps the bar while the video is paused or still sliding in.
                    if (bottomBar.getVisibility() == View.VISIBLE && videoPlayer.isPlaying() && !animIning) {
                        hiding = true;
                        bottomBar.startAnimation(animOut);
                    }
                    break;
            }
        }
    };
    //动画移除、进入监听
    private AnimationAdapter animAdapter = new AnimationAdapter() {
        public void onAnimationEnd(Animation animation) {
            // Visibility changes only when an animation ends; any animation other than animIn
            // counts as the exit.
            if (animIn == animation) {
                bottomBar.setVisibility(View.VISIBLE);
                animIning = false;
            } else {
                bottomBar.setVisibility(View.INVISIBLE);
                hiding = false;
            }
        }
    };
}
