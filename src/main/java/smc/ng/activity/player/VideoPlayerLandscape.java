/*
 * Runs the landscape control overlay of the video player. It builds top and bottom bars over a
 * root view and fades them in and out through a Handler: message 1 shows them and message 2 hides
 * them. It also slides a right-hand side panel in and out, keeps a screen-lock flag that blocks
 * showing the bars, and fills the shared seek bar from either the player position or the
 * live-program state. The listener on every animation sets the final visibility when each
 * animation ends. Because that listener calls the current panel listener, slidePanel must run
 * before any panel animation starts.
 */
package smc.ng.activity.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ng.custom.util.QLStringUtils;
import com.ng.custom.view.animation.AnimationAdapter;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.Date;

import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.activity.player.landscape.BottomBar;
import smc.ng.activity.player.landscape.TopBar;
import smc.ng.data.Public;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

public class VideoPlayerLandscape {

    private VideoPlayerActivity activity;
    /**
     * Taken from the activity once, in the constructor, so the activity must already hold its
     * player when this overlay is built.
     */
    private VideoPlayer videoPlayer;

    private View view;

    private SeekBar videoSeekBar;
    private TextView seekTime;

    private TopBar topBar;
    private BottomBar bottomBar;

    private View slidePanel;
    private View slidePanelColse;
    private RelativeLayout slidePanelContent;

    private View btnBarrageEdit;
    private ImageView btnLockScreen;

    private Animation slidePanelIn;
    private Animation slidePanelOut;
    private Animation btnBarrageEditIn;
    private Animation btnBarrageEditOut;
    private Animation btnLockScreenIn;
    private Animation btnLockScreenOut;

    /**
     * When true, message 1 shows nothing, the back key no longer calls onScreen, and message 2
     * leaves the lock button visible so the screen can be unlocked.
     */
    private boolean lockedScreen;
    /**
     * True from the start to the end of a panel slide animation; the back key checks it so it does
     * not restart the slide-out while a slide is running.
     */
    private boolean animing;

    public VideoPlayerLandscape(VideoPlayerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        videoPlayer = activity.getVideoPlayer();

        initView();
    }

    private void initView() {
        seekTime = (TextView) view.findViewById(R.id.seek_time);

        topBar = new TopBar(activity, this, view);
        bottomBar = new BottomBar(activity, this, view);
        // The same SeekBar object the bottom bar owns, so progress set here is what the bottom bar
        // shows.
        videoSeekBar = bottomBar.getVideoSeekBar();

        slidePanel = view.findViewById(R.id.slide_panel);
        slidePanelColse = view.findViewById(R.id.slide_panel_colse);
        slidePanelColse.setOnClickListener(onClickListener);
        slidePanelContent = (RelativeLayout) view.findViewById(R.id.slide_panel_content);

        // setPadding takes pixels, so this is a 20 px right inset whatever the screen density.
        view.findViewById(R.id.right_bar).setPadding(0, 0, 20, 0);
        btnBarrageEdit = view.findViewById(R.id.btn_barrage_edit);
        btnBarrageEdit.setOnClickListener(onClickListener);
        btnLockScreen = (ImageView) view.findViewById(R.id.btn_lock_screen);
        btnLockScreen.setOnClickListener(onClickListener);

        // Every animation gets the same listener, which tells them apart by identity in
        // onAnimationStart and onAnimationEnd.
        initAnim();
    }

    private void initAnim() {
        btnBarrageEditIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
        btnBarrageEditIn.setAnimationListener(animAdapter);
        btnBarrageEditOut = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
        btnBarrageEditOut.setAnimationListener(animAdapter);
        btnLockScreenIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
        btnLockScreenIn.setAnimationListener(animAdapter);
        btnLockScreenOut = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
        btnLockScreenOut.setAnimationListener(animAdapter);
        slidePanelIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slidePanelIn.setAnimationListener(animAdapter);
        slidePanelOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        slidePanelOut.setAnimationListener(animAdapter);
    }

    private SlidePanelListener slidePanelListener;

    /**
     * The listener is stored even when panel is null, so a later close still reports to the newest
     * listener. tag must be a View, because the slide-in end handler casts it and enables it.
     */
    public void slidePanel(View panel, View tag, SlidePanelListener listener) {
        slidePanelListener = listener;
        if (panel != null) {
            if (slidePanelContent.getChildAt(0) == panel) {//打开相同的面板
                // The panel is already attached, so only the slide-in runs, with no re-layout.
                slidePanel.startAnimation(slidePanelIn);
            } else {//打开不同的面板
                slidePanelContent.removeAllViews();
                slidePanelContent.setTag(tag);
                slidePanelContent.addView(panel);
                // A newly added panel has no size until layout runs. The slide-in waits for a
                // layout pass with a height above zero, then removes the listener so the animation
                // starts only once.
                slidePanelContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (slidePanelContent.getHeight() > 0) {
                            slidePanelContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            slidePanel.startAnimation(slidePanelIn);
                        }
                    }
                });
            }
        }
    }

    public void reset() {
        videoSeekBar.setProgress(0);
        hideSeekBar();
    }

    public void resetData(VideoInfo videoInfo) {
        topBar.updateVideoInfo(videoInfo.getVideoType());
        // The progress is cleared only outside video type 4 (the branch marked live below), and
        // only when it is not already 0.
        if (activity.getVideoInfo().getVideoType() != 4 && videoSeekBar.getProgress() != 0) {
            videoSeekBar.setProgress(0);
        }
    }

    /**
     * The argument is used as the seek bar maximum, not as a position, and only when the live
     * model is neither live nor fast_rewind.
     */
    public void replay(int progess) {
        if (LiveProgramsData.LiveModel.live == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
            if (activity.getVideoInfo().getChannelInfo().getReplayFlag() != 0) {
                videoSeekBar.setEnabled(true);
                // Live with replay allowed: the bar is enabled with a fixed maximum of 1800.
                // Without replay it turns INVISIBLE, which keeps its layout space, and resets to
                // 0.
                if (videoSeekBar.getVisibility() != View.VISIBLE) videoSeekBar.setVisibility(View.VISIBLE);
                videoSeekBar.setMax(1800);
            } else {
                if (videoSeekBar.getVisibility() == View.VISIBLE) videoSeekBar.setVisibility(View.INVISIBLE);
                videoSeekBar.setProgress(0);
            }
            bottomBar.setVideoTime("直播中");
        } else {
            videoSeekBar.setEnabled(true);
            if (LiveProgramsData.LiveModel.fast_rewind == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
                videoSeekBar.setMax(1800);
            } else {
                videoSeekBar.setMax(progess);
            }
            bottomBar.setVideoTime("回看中");
        }
    }

    public void setProgress() {
        // Skipped while the user drags the bar, so the thumb does not jump under the finger, and
        // skipped while the bar is disabled.
        if (!videoPlayer.isUserSeeking() && videoSeekBar.isEnabled()) {
            if (activity.getVideoInfo().getVideoType() != 4) {//回看、点播
                // Position is scaled to thousandths of the duration. For example, 30000 out of
                // 120000 gives 0.25 × 1000 = 250.
                videoSeekBar.setProgress((int) (videoPlayer.getCurrentPosition() * 1.0 / videoPlayer.getDuration() * 1000.0));
                bottomBar.setVideoTime(QLStringUtils.generateTime(videoPlayer.getCurrentPosition()));
                bottomBar.setVideoDuration(QLStringUtils.generateTime(videoPlayer.getDuration()));
            } else {//直播
                if (LiveProgramsData.LiveModel.rewind == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
                    LiveProgramsData liveProgramsData = activity.getVideoInfo().getLiveProgramsData();
                    videoSeekBar.setProgress(liveProgramsData.getCurrentSecond());
                    bottomBar.setVideoTime("回看中   " + liveProgramsData.getCurrentTime());
                } else {
                    if (LiveProgramsData.LiveModel.live == activity.getVideoInfo().getLiveProgramsData().getLiveModel()) {
                        // In the live model the thumb is pinned to the maximum, and it is written
                        // only when it has moved.
                        if (videoSeekBar.getProgress() != videoSeekBar.getMax()) videoSeekBar.setProgress(videoSeekBar.getMax());
                    } else {//回看
                        int currentSecond = activity.getVideoInfo().getLiveProgramsData().getCurrentSecond();
                        // The label is the wall-clock time of the replayed point: now minus max
                        // seconds plus currentSecond. With max 1800 and currentSecond 600, that is
                        // now minus 1,200,000 ms, or 20 minutes ago.
                        bottomBar.setVideoTime("回看中   " + Public.formatterTime1.format(new Date(Public.currentTimeMillis() - videoSeekBar.getMax() * 1000 + currentSecond * 1000)));
                        videoSeekBar.setProgress(currentSecond);
                    }
                }
            }
        }
    }

    /**
     * Pending hides are cleared first, so an older 3-second timer cannot hide bars that were just
     * shown. With delay, a new automatic hide is queued 3000 ms later.
     */
    public void showSeekBar(boolean delay) {
        handler.removeMessages(2);
        if (bottomBar.getVisibility() != View.VISIBLE) {
            handler.sendEmptyMessage(1);
            CommonUtil.hideNavKey(activity);
        }
        if (delay) handler.sendEmptyMessageDelayed(2, 3000L);
    }

    /**
     * With delay, only a hide 3 s later is queued. Without it, message 2 is sent at once, and only
     * if the bars are showing. Message 2 still needs playback and a hideable bottom bar.
     */
    public void hideSeekBar(boolean delay) {
        handler.removeMessages(2);
        if (delay) {
            CommonUtil.hideNavKey(activity);
            handler.sendEmptyMessageDelayed(2, 3000L);
        } else {
            if (bottomBar.getVisibility() == View.VISIBLE) handler.sendEmptyMessage(2);
        }
    }

    /**
     * Hides without the Handler and without message 2's playing and hideable checks. An open side
     * panel slides out instead of the bars, and the bottom bar's pop-up is dismissed in every
     * case.
     */
    public void hideSeekBar() {
        if (slidePanel.getVisibility() == View.VISIBLE) {
            slidePanel.startAnimation(slidePanelOut);
        } else if (getVisibility() == View.VISIBLE && isShowSeekBar()) {
            topBar.startAnimation(true);
            if (btnBarrageEdit.getVisibility() == View.VISIBLE) btnBarrageEdit.startAnimation(btnBarrageEditOut);
            btnLockScreen.startAnimation(btnLockScreenOut);
            bottomBar.startAnimation(true);
        }
        bottomBar.hidePopUp();
    }

    public boolean isShowSeekBar() {
        return bottomBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Back goes first to the bottom bar, which consumes it when it returns true. Next it closes an
     * open panel unless a slide is running. Otherwise, unless locked, it goes to the player's
     * onScreen.
     */
    public void onKeyBack() {
        if (!bottomBar.onKeyBack()) {
            if (slidePanel.getVisibility() == View.VISIBLE) {
                if (!animing) slidePanel.startAnimation(slidePanelOut);
            } else {
                if (!lockedScreen) videoPlayer.onScreen();
            }
        }
    }

    /**
     * Null or empty text hides the label. Any other text shows it if it was GONE. The text is set
     * in both cases.
     */
    public void setSeekTime(String text) {
        if (TextUtils.isEmpty(text)) {
            seekTime.setVisibility(View.GONE);
        } else {
            if (View.GONE == seekTime.getVisibility()) seekTime.setVisibility(View.VISIBLE);
        }
        seekTime.setText(text);
    }

    public int getVisibility() {
        return view.getVisibility();
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public ImageView getBtnPlay() {
        return bottomBar.getBtnPlay();
    }

    public TopBar getTopBar() {
        return topBar;
    }

    public interface SlidePanelListener {

        void slide(boolean animStart);
    }

    /**
     * Fades the barrage edit button in or out to match the player's current barrage flag.
     */
    public void animBarrageEdit() {
        if (videoPlayer.isBarrage())
            btnBarrageEdit.startAnimation(btnBarrageEditIn);
        else
            btnBarrageEdit.startAnimation(btnBarrageEditOut);
    }

    /**
     * Each slide animation tells the panel listener true at its start and false at its end.
     */
    private AnimationAdapter animAdapter = new AnimationAdapter() {

        @Override
        public void onAnimationStart(Animation animation) {
            if (animation == slidePanelIn) {
                animing = true;
                // Opening a panel hides the bars at once instead of waiting for the timer.
                hideSeekBar(false);
                slidePanelListener.slide(true);
            } else if (animation == slidePanelOut) {
                animing = true;
                slidePanelListener.slide(true);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == btnBarrageEditIn) {
                btnBarrageEdit.setVisibility(View.VISIBLE);
            } else if (animation == btnBarrageEditOut) {
                btnBarrageEdit.setVisibility(View.INVISIBLE);
            } else if (animation == btnLockScreenIn) {
                btnLockScreen.setVisibility(View.VISIBLE);
            } else if (animation == btnLockScreenOut) {
                btnLockScreen.setVisibility(View.INVISIBLE);
            } else if (animation == slidePanelIn) {
                slidePanel.setVisibility(View.VISIBLE);
                ((View) slidePanelContent.getTag()).setEnabled(true);
                animing = false;
                slidePanelListener.slide(false);
            } else if (animation == slidePanelOut) {
                slidePanel.setVisibility(View.INVISIBLE);
                // The close button was disabled on click to block repeat taps during the
                // slide-out, and it is re-enabled here.
                slidePanelColse.setEnabled(true);
                animing = false;
                slidePanelListener.slide(false);
            }
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the bars only when unlocked and not already showing. The barrage button
                // fades in only outside type 4 and with barrage on.
                case 1:
                    if (!lockedScreen) {
                        if (!isShowSeekBar()) {
                            if (activity.getVideoInfo().getVideoType() != 4 && videoPlayer.isBarrage()) btnBarrageEdit.startAnimation(btnBarrageEditIn);
                            btnLockScreen.startAnimation(btnLockScreenIn);
                            topBar.startAnimation(false);
                            bottomBar.startAnimation(false);
                        }
                    }
                    break;
                case 2:
                    // The automatic hide happens only while playing, with the bars shown, and when
                    // the bottom bar reports it can hide. A paused player keeps its controls on
                    // screen.
                    if (videoPlayer.isPlaying() && isShowSeekBar() && bottomBar.isHideable()) {
                        if (activity.getVideoInfo().getVideoType() != 4 && videoPlayer.isBarrage()) btnBarrageEdit.startAnimation(btnBarrageEditOut);
                        if (!lockedScreen) btnLockScreen.startAnimation(btnLockScreenOut);
                        topBar.startAnimation(true);
                        bottomBar.startAnimation(true);
                    }
                    break;
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_lock_screen:
                    // The icon is chosen from the state before the toggle: locking shows the
                    // locked image and unlocking shows the unlock image. The flag flips
                    // afterwards.
                    if (lockedScreen) {
                        btnLockScreen.setImageResource(R.drawable.selector_video_player_screen_unlock);
                    } else {
                        btnLockScreen.setImageResource(R.drawable.selector_video_player_screen_locked);
                    }
                    lockedScreen = !lockedScreen;
                    activity.lockScreen(lockedScreen);
                    // Locking hides the bars at once. Unlocking shows them and queues the 3-second
                    // automatic hide.
                    if (lockedScreen) {
                        hideSeekBar(false);
                    } else {
                        showSeekBar(true);
                    }
                    break;
                case R.id.slide_panel_colse:
                    slidePanelColse.setEnabled(false);
                    slidePanel.startAnimation(slidePanelOut);
                    break;
                case R.id.btn_barrage_edit:
                    Intent intent = new Intent(activity, BarrageEditActivity.class);
                    // The player's saved barrage draft goes to the editor, which is started for a
                    // result with request code 1 and a fade-in transition.
                    intent.putExtra("draft", videoPlayer.getBarrageDraft());
                    activity.startActivityForResult(intent, 1);
                    activity.overridePendingTransition(R.anim.alpha_in, 0);
                    break;
            }
        }
    };
}
