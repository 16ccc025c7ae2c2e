/*
 * Turns touches on the video area into player actions. The OnTouchListener from getOnTouchListener
 * feeds each event to a GestureDetector that calls back into this class: a double tap in portrait
 * calls onScreen, a single tap toggles the seek bar of the portrait or landscape controller, and a
 * scroll adjusts brightness, volume or playback position. The scroll callbacks and the touch
 * listener share move (the last point), adjust (the slide type chosen for the gesture) and
 * touchUp/movedSeconds (a pending seek). On ACTION_UP the listener performs that seek or hides the
 * slide indicator, then resets adjust. Nothing is handled while videoPlayer.isActivity() is false.
 */
package smc.ng.player.concise;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ng.custom.util.QLStringUtils;

import smc.ng.data.Public;
import smc.ng.player.VideoPlayer;

/**
 * VideoPlayer手势监听类
 *
 */
public class MediaGestureListener extends GestureDetector.SimpleOnGestureListener {
    private Activity activity;
    private VideoPlayer videoPlayer;
    private GestureDetector mGestureDetector;
    private VideoPlayerPortrait videoPlayerPortrait;
    private VideoPlayerLandscape videoPlayerLandscape;
    private TextView seekTime;
    /**
     * Last touch point; each scroll step is measured from it, not from the gesture start.
     */
    private PointF move;//瞬时位移
    /**
     * True while a progress drag holds a captured starting position; ACTION_UP seeks only when it
     * is set.
     */
    private boolean touchUp;
    /**
     * Seek target in seconds, accumulated over the scroll events of one drag.
     */
    private long movedSeconds;//移动秒数
    private long endSeconds;//终点秒数
    /**
     * Not a percentage but the pixel length that slides are divided by: screen width in landscape,
     * portrait surface height in portrait.
     */
    private int percent;

    private int adjust;
    private final int ADJUST_NO = 0;
    private final int ADJUST_BRIGHTNESS = 1;
    private final int ADJUST_VOLUME = 2;
    private final int ADJUST_PROGRESS_RATE = 3;

    public MediaGestureListener(Activity activity, VideoPlayer videoPlayer, VideoPlayerPortrait videoPlayerPortrait, VideoPlayerLandscape videoPlayerLandscape, TextView seekTime) {
        this.activity = activity;
        adjust = ADJUST_NO;
        move = new PointF();
        // The detector reports to this instance and receives events only through onTouchListener.
        mGestureDetector = new GestureDetector(activity, this);
        this.videoPlayer = videoPlayer;
        this.videoPlayerPortrait = videoPlayerPortrait;
        this.videoPlayerLandscape = videoPlayerLandscape;
        this.seekTime = seekTime;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && videoPlayer.isActivity()) {
            videoPlayer.onScreen();
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (videoPlayerPortrait.isShowSeekBar()) {
                    videoPlayerPortrait.hideSeekBar(false);
                } else {
                    videoPlayerPortrait.showSeekBar(true);
                }
            } else {
                if (videoPlayerLandscape.isShowSeekBar()) {
                    videoPlayerLandscape.hideSeekBar(false);
                } else {
                    videoPlayerLandscape.showSeekBar(true);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // An inactive player gets the default behaviour and no slide is chosen.
        if (!videoPlayer.isActivity()) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        // The slide type is chosen once, on the first scroll of a gesture, and kept until
        // ACTION_UP or ACTION_CANCEL resets it.
        if (ADJUST_NO == adjust) {
            // If the orientation is neither value, middle stays 0 and percent keeps its previous
            // value.
            int middle = 0;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                middle = videoPlayer.getScreenHeight() / 2;
                percent = videoPlayer.getScreenWidth();
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                middle = videoPlayer.getScreenWidth() / 2;
                percent = videoPlayer.getSurfaceHeightAtPortrait();
            }
            // Mostly vertical drags go by the start x: 300 against a middle of 540 picks
            // brightness, 700 picks volume. Mostly horizontal drags seek.
            if (Math.abs(distanceX) < Math.abs(distanceY)) {
                if (e1.getX() < middle) {
                    adjust = ADJUST_BRIGHTNESS;
                } else {
                    adjust = ADJUST_VOLUME;
                }
            } else {
                adjust = ADJUST_PROGRESS_RATE;
            }
        }
        if (ADJUST_BRIGHTNESS == adjust) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The change is the upward movement since the last event divided by percent, so
                // 100 px up with percent 1000 passes 0.1.
                videoPlayerLandscape.onBrightnessSlide(activity, (move.y - e2.getY()) / percent);
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                videoPlayerPortrait.onBrightnessSlide(activity, (move.y - e2.getY()) / percent);
            }
        } else if (ADJUST_VOLUME == adjust) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Integer division percent/25 makes volume about 25 times more sensitive: percent
                // 1000 gives a divisor of 40, so 100 px passes 2.5.
                videoPlayerLandscape.onVolumeSlide((move.y - e2.getY()) / (percent / 25));
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                videoPlayerPortrait.onVolumeSlide((move.y - e2.getY()) / (percent / 25));
            }
        } else if (ADJUST_PROGRESS_RATE == adjust) {
            // The starting position and length, in whole seconds, are read once per drag.
            if (!touchUp) {//只在第一次滑动时获取
                movedSeconds = videoPlayer.getCurrentPosition() / 1000;
                endSeconds = videoPlayer.getDuration() / 1000;
            }
            touchUp = true;
            // Each pixel of horizontal movement moves the target by 0.6 s, so 100 px right adds 60
            // s. Each step is truncated toward zero, so a 1 px step adds nothing.
            movedSeconds += (long) ((e2.getX() - move.x) * 0.6);
            // Clamped to the range 0 through endSeconds.
            if (movedSeconds < 0) {
                movedSeconds = 0;
            } else if (movedSeconds > endSeconds) {
                movedSeconds = endSeconds;
            }
            // The text size is set only when the time label first appears.
            if (seekTime.getVisibility() != View.VISIBLE) {
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
                } else {
                    seekTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
                }
                seekTime.setVisibility(View.VISIBLE);
            }
            seekTime.setText(QLStringUtils.generateTime(movedSeconds * 1000));
        }
        // Updated after every scroll so the next step is relative to this point.
        move.x = e2.getX();
        move.y = e2.getY();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (videoPlayer.isActivity()) {
                // An event the detector reports as handled skips the bookkeeping below.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Seeds move with the down point so the first scroll step is measured from
                        // where the touch began.
                        move.x = event.getX();
                        move.y = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (ADJUST_PROGRESS_RATE == adjust) {
                            if (touchUp) {// 抬起时跳转到拖动位置
                                touchUp = false;
                                seekTime.setVisibility(View.INVISIBLE);
                                // Converts seconds to milliseconds, e.g. 90 gives 90000.
                                videoPlayer.seekTo((int) movedSeconds * 1000);
                            }
                        } else if (ADJUST_BRIGHTNESS == adjust || ADJUST_VOLUME == adjust) {
                            if (videoPlayerLandscape != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                videoPlayerLandscape.hideSlide();
                            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                videoPlayerPortrait.hideSlide();
                            }
                        }
                        // Reset so the next gesture chooses its slide type again.
                        adjust = ADJUST_NO;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled drag hides the time label without seeking.
                        if (touchUp) {
                            touchUp = false;
                            seekTime.setVisibility(View.INVISIBLE);
                        }
                        adjust = ADJUST_NO;
                        break;
                    default:
                        break;
                }
                return true;
            }
            // Returning false leaves the touch to other handlers while the player is inactive.
            return false;
        }
    };

    public View.OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }
}
