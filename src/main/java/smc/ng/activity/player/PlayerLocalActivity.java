/*
 * Plays one video, taken from the launching intent's "url" extra, on a SurfaceView, with a
 * portrait and a landscape control bar that share one VideoPlayer. VideoPlayer reports its life
 * cycle through onVideoPlayerListener. That listener attaches the Vitamio prepared, completion and
 * error listeners, supplies the data source, and starts or stops a 500 ms progress tick on the
 * handler. Orientation flips are requested in onScreen and applied in onConfigurationChanged,
 * which swaps the visible control bar and calls setLayout to resize the surface. When playback
 * ends or fails the player is reset, and completion also finishes the activity.
 */
package smc.ng.activity.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLNetworkTool;

import smc.ng.AndroidFactory;
import smc.ng.data.Public;
import smc.ng.player.VideoPlayer;
import smc.ng.player.VitamioMediaPlayer;
import smc.ng.player.concise.MediaGestureListener;
import smc.ng.player.concise.VideoPlayerLandscape;
import smc.ng.player.concise.VideoPlayerPortrait;
import smc.ng.yuetv.a.R;

public class PlayerLocalActivity extends Activity {

    /**
     * One player instance, shared by both control bars and the gesture listener built in onCreate.
     */
    private VideoPlayer videoPlayer;
    private QLAsyncImage asyncImage;

    private ViewGroup videoScreenParent;
    private SurfaceView videoScreen;
    private ImageView videoPoster;
    private View btnStart;
    private TextView seekTime;

    private VideoPlayerLandscape videoPlayerLandscape;
    private VideoPlayerPortrait videoPlayerPortrait;
    private MediaGestureListener mediaGestureListener;

    private View videoLoadding;

    /**
     * True while playing. Message 3 reschedules itself only while this is set, so clearing it ends
     * the progress tick.
     */
    private boolean advance;
    /**
     * Stream address from the intent's "url" extra, handed to setDataSource when the player asks
     * for it in onSetDataSource.
     */
    private String resouse;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_loacl);
        resouse = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        asyncImage = new QLAsyncImage(this);

        videoPlayer = new VideoPlayer(this, onVideoPlayerListener);

        videoScreenParent = (ViewGroup) findViewById(R.id.video_screen_parent);
        // The parent starts at the portrait size the player computes; setLayout(1) restores this
        // same size later.
        videoScreenParent.setLayoutParams(new LinearLayout.LayoutParams(
                videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));

        videoScreen = (SurfaceView) findViewById(R.id.video_screen);
        videoScreen.getHolder().setFormat(PixelFormat.RGBA_8888);
        videoScreen.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Each new surface first goes through videoPlayer.onSwitchScreen. Only an active
                // player is then bound to it and resumed, and only if the user did not pause it.
                videoPlayer.onSwitchScreen();

                if (videoPlayer.isActivity()) {
                    videoPlayer.setDisplay(surfaceHolder);
                    if (!videoPlayer.isUserPause()) {
                        videoPlayer.onPlay();
                    }
                    if (videoPlayer.isPause()) {
                        // 暂停时把当前帧画回新的画面
                        Canvas canvas = surfaceHolder.lockCanvas();
                        canvas.drawBitmap(videoPlayer.getCurrentFrame(), videoScreen.getLeft(), videoScreen.getTop(), new Paint());
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        });

        videoPoster = (ImageView) findViewById(R.id.video_poster);
        btnStart = findViewById(R.id.btn_start);
        btnStart.setOnClickListener(onClickListener);
        seekTime = (TextView) findViewById(R.id.seek_time);

        videoLoadding = findViewById(R.id.video_loading_panel);
        View videoLoaddingIcon = videoLoadding.findViewById(R.id.video_loading_icon);
        // The loading icon is a square 5% of the screen width, for example 54 px on a 1080 px wide
        // screen.
        int loaddingIconSize = (int) (Public.getScreenWidthPixels(this) * 0.05);
        LinearLayout.LayoutParams ivLP = (LinearLayout.LayoutParams) videoLoaddingIcon.getLayoutParams();
        ivLP.width = loaddingIconSize;
        ivLP.height = loaddingIconSize;

        TextView videoLoaddingText = (TextView) videoLoadding.findViewById(R.id.video_loading_text);
        videoLoaddingText.setPadding(30, 0, 0, 0);
        videoLoaddingText.setText("加载中，请稍后");
        videoLoaddingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

        // The portrait bar starts with its seek bar hidden; onPrepared or a rotation back to
        // portrait shows it again.
        videoPlayerPortrait = new VideoPlayerPortrait(videoPlayer, findViewById(R.id.video_player_portrait), seekTime);
        videoPlayerPortrait.hideSeekBar();

        videoPlayerLandscape = new VideoPlayerLandscape(this, videoPlayer, findViewById(R.id.video_player_landscape), seekTime);

        // Touches on the video area go to one gesture listener that knows both bars and the shared
        // seek-time label.
        mediaGestureListener = new MediaGestureListener(this, videoPlayer, videoPlayerPortrait, videoPlayerLandscape, seekTime);
        videoScreenParent.setOnTouchListener(mediaGestureListener.getOnTouchListener());
        videoPlayerLandscape.setVideoName(title);
        // Runs last, once the views, both control bars and the gesture listener exist.
        videoPlayer.onScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground calls playOrPause(false) and clears the start button and
        // poster from the video area.
        videoPlayer.playOrPause(false);
        videoPlayerPortrait.hideSeekBar(true);
        btnStart.setVisibility(View.GONE);
        videoPoster.setVisibility(View.INVISIBLE);
    }

    private VitamioMediaPlayer.OnPreparedListener onPreparedListener = new VitamioMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(VitamioMediaPlayer mp) {
            // Once prepared, playback starts and the layout follows whichever bar is visible: 14
            // fills the screen in landscape, 1 restores the portrait size. That bar's seek bar is
            // then shown.
            videoPoster.setVisibility(View.INVISIBLE);
            mp.start();
            if (videoPlayerLandscape.getVisibility() == View.VISIBLE) {
                setLayout(14);
                videoPlayerLandscape.showSeekBar(true);
            } else {
                setLayout(1);
                videoPlayerPortrait.showSeekBar(true);
            }
        }
    };

    //设置播放器监听
    private final VitamioMediaPlayer.OnCompletionListener onCompletionListener = new VitamioMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(VitamioMediaPlayer vitamioMediaPlayer) {
            // Both branches reset the player, and the activity finishes afterwards; only the UI
            // set before closing differs. With no error on Wi-Fi the loading panel is shown;
            // otherwise the poster and start button return and the bars are hidden to suit the
            // orientation.
            if (!videoPlayer.isError(false) && QLNetworkTool.isWifiConnected(PlayerLocalActivity.this)) {
                videoPlayer.onReset(true);
                videoLoadding.setVisibility(View.VISIBLE);
            } else {
                if (videoPlayerLandscape.getVisibility() == View.VISIBLE) {
                    videoPlayer.onScreen();
                    videoPlayerPortrait.hideSeekBar();
                } else {
                    videoPlayerPortrait.hideSeekBarAnim();
                }
                videoPoster.setVisibility(View.VISIBLE);
                btnStart.setVisibility(View.VISIBLE);
                videoPlayer.onReset(true);
            }
            PlayerLocalActivity.this.finish();
        }
    };

    private VitamioMediaPlayer.OnErrorListener onErrorListener = new VitamioMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(VitamioMediaPlayer mediaPlayer, int i, int i1) {
            // Every error code is handled the same way: a long toast through the application
            // context, a reset, and the start button shown again.
            Toast.makeText(AndroidFactory.getApplicationContext(), "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
            videoPlayer.onReset(true);
            btnStart.setVisibility(View.VISIBLE);
            // Returning true reports the error to the player as handled.
            return true;
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 3 is the progress tick. It updates whichever bar is visible, but only while
            // the player is active and playing, and it re-sends itself every 500 ms while advance
            // is true.
            switch (msg.what) {
                case 3: // 刷新播放进度
                    if (videoPlayer.isActivity() && videoPlayer.isPlaying()) {
                        if (videoPlayerPortrait.getVisibility() == View.VISIBLE) {
                            videoPlayerPortrait.setProgress();
                        } else {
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

    private VideoPlayer.OnVideoPlayerListener onVideoPlayerListener = new VideoPlayer.OnVideoPlayerListener() {
        @Override
        public void onCreate(VitamioMediaPlayer mp) {
            // 暂停系统音乐播放
            Intent service = new Intent("com.android.music.musicservicecommand");
            service.putExtra("command", "pause");
            sendBroadcast(service);
            // The same three listeners and the surface holder are set again in onSwitchScreen.
            mp.setOnPreparedListener(onPreparedListener);
            mp.setOnCompletionListener(onCompletionListener);
            mp.setOnErrorListener(onErrorListener);
            mp.setDisplay(videoScreen.getHolder());
        }

        @Override
        public void onSwitchScreen(VitamioMediaPlayer videoPlayer) {
            // The parameter shadows the videoPlayer field, so every call in this method goes to
            // the VitamioMediaPlayer passed in; a null player is ignored.
            if (videoPlayer != null) {
                videoPlayer.setOnPreparedListener(onPreparedListener);
                videoPlayer.setOnCompletionListener(onCompletionListener);
                videoPlayer.setOnErrorListener(onErrorListener);
                // An idle player puts the screen back in its not-started state: the portrait seek
                // bar is animated away, the poster and start button are shown, and the display is
                // reattached.
                if (videoPlayer.isIdle()) {
                    videoPlayerPortrait.hideSeekBarAnim();
                    videoPoster.setVisibility(View.VISIBLE);
                    btnStart.setVisibility(View.VISIBLE);
                    videoPlayer.setDisplay(videoScreen.getHolder());
                }
            }
        }

        @Override
        public void onSetDataSource(VitamioMediaPlayer mp) {
            try {
                mp.setDataSource(resouse);
            } catch (Exception e) {
                e.printStackTrace();
                // Reset so the player is not prepared and a tap on the start button tries again.
                // onPlay and onResume run right after this, so the failure is shown once they
                // have run.
                mp.reset();
                // The Handler is created with the activity on the main thread, so this reset runs
                // there after the work already queued; the toast below is shown at once.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.onReset(true);
                        btnStart.setVisibility(View.VISIBLE);
                    }
                });
                Toast.makeText(AndroidFactory.getApplicationContext(), "这个节目暂时无法播放！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPlay() {
            // Starting playback starts the progress tick and shows the pause icon on both bars.
            advance = true;
            handler.sendEmptyMessage(3);
            videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_media_pause);
            videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.btn_media_pause);
        }

        @Override
        public void onPause() {
            // removeMessages drops a tick that is already queued, so no progress update runs after
            // a pause.
            advance = false;
            handler.removeMessages(3);
            videoPlayerPortrait.getBtnPlay().setImageResource(R.drawable.btn_media_play);
            videoPlayerLandscape.getBtnPlay().setImageResource(R.drawable.btn_media_play);
        }

        @Override
        public void onReset() {
            // Both bars are cleared before onPause stops the progress tick and restores the play
            // icons.
            videoPlayerPortrait.reset();
            videoPlayerLandscape.reset();
            onPause();
        }

        @Override
        public void onRelease() {
            videoPoster.setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.VISIBLE);
            // Release chains downward: poster and start button are shown, then onReset clears the
            // bars, then onPause stops the tick.
            onReset();
        }

        @Override
        public void onReleaseBefore() {
        }

        @Override
        public void onScreen() {
            // Requests the orientation opposite to the visible bar. The actual swap of bars and
            // layout happens in onConfigurationChanged after the system rotates.
            if (videoPlayerLandscape.getVisibility() == View.VISIBLE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onListen() {

        }

        @Override
        public void onBarrage() {

        }
    };

    /**
     * 1：竖屏；13：横屏按视频比例；14：横屏铺满
     */
    public void setLayout(int layout) {
        switch (layout) {
            case 1:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//清除全屏标记
                // Portrait: the window leaves fullscreen, and the surface and its parent both go
                // back to the player's portrait width and height.
                videoScreen.setLayoutParams(new RelativeLayout.LayoutParams(
                        videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));
                videoScreenParent.setLayoutParams(new LinearLayout.LayoutParams(
                        videoPlayer.getScreenWidth(), videoPlayer.getSurfaceHeightAtPortrait()));

                break;
            case 14:
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);//添加全屏标记
                if (videoPlayer != null) {
                    // Width and height are used swapped: getScreenWidth serves as the portrait
                    // width in case 1, so here the surface spans the rotated screen.
                    RelativeLayout.LayoutParams fullLP = new RelativeLayout.LayoutParams(
                            videoPlayer.getScreenHeight(), videoPlayer.getScreenWidth());
                    videoScreen.setLayoutParams(fullLP);
                }
                break;
            case 13:
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);//添加全屏标记
                if (videoPlayer != null) {
                    // Keeps the video's aspect ratio across the screen's long side and centres it
                    // vertically. For a 1280x536 video on 1920x1080 values, ratio 0.41875 gives
                    // height 804 and top margin (1080 - 804) / 2 = 138.
                    double ratio = videoPlayer.getVideoHeight() * 1.0 / videoPlayer.getVideoWidth();
                    int videoHeight = (int) (videoPlayer.getScreenHeight() * ratio);
                    RelativeLayout.LayoutParams dLP = new RelativeLayout.LayoutParams(
                            videoPlayer.getScreenHeight(), videoHeight);
                    dLP.topMargin = (videoPlayer.getScreenWidth() - videoHeight) / 2;
                    videoScreen.setLayoutParams(dLP);
                }
                break;
        }
        // Both fullscreen layouts, and any value other than 1, 13 or 14, stretch the parent to
        // fill its container.
        if (layout != 1) {
            videoScreenParent.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (videoPlayer.isActivity()) {
            // For an active player the surface buffer is fixed at the video's own size, and the
            // view scales it to the layout set above.
            videoScreen.getHolder().setFixedSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This runs in place only when the activity handles orientation changes itself; otherwise
        // Android recreates the activity. The visible bar is swapped before setLayout because
        // onPrepared and onScreen choose by it. Any other orientation value leaves the views
        // unchanged.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoPlayerPortrait.setVisibility(View.VISIBLE);
            videoPlayerLandscape.setVisibility(View.GONE);
            setLayout(1);
            videoPlayerPortrait.showSeekBar(true);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoPlayerLandscape.setVisibility(View.VISIBLE);
            videoPlayerPortrait.setVisibility(View.GONE);
            setLayout(14);
            videoPlayerLandscape.showSeekBar(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In landscape the activity is finished explicitly before the default back
                // handling; in portrait only the default handling runs.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_start:
                    // Taps are ignored while the loading panel is visible. Otherwise the button
                    // and poster are hidden and playOrPause(false) is called.
                    if (videoLoadding.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.INVISIBLE);
                        videoPoster.setVisibility(View.INVISIBLE);
                        videoPlayer.playOrPause(false);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The tick is stopped before the player is destroyed, so no queued progress update reaches
        // it.
        advance = false;
        handler.removeMessages(3);
        videoPlayer.onDestroy();
        asyncImage.release();
        super.onDestroy();
    }
}
