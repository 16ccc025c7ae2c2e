/*
 * Full-screen landscape activity that takes an existing VideoPlayer, sizes a SurfaceView to the
 * video's aspect ratio and attaches the VideoPlayerLandscape overlay and a gesture listener.
 * Playback callbacks drive a progress loop on the handler: onPlay starts it, onPause stops it, and
 * the advance flag decides whether it posts itself again every 500 ms. Once the surface exists,
 * the player's display is attached and playback resumes unless the user had paused it. The back
 * key and the player's onScreen callback both call switchScreen, and onScreen also finishes the
 * activity.
 */
package smc.ng.player.concise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.player.VideoPlayer;
import smc.ng.player.VitamioMediaPlayer;
import smc.ng.yuetv.a.R;

public class VideoPlayerLandscapeConciseActivity extends Activity {

	private VideoPlayer videoPlayer;
	private VideoPlayerLandscape videoPlayerLandscape;
	private View screenParent;
	private SurfaceView screen;
	private MediaGestureListener mediaGestureListener;
	/**
	 * True while playing; the progress loop only reposts itself while this is set.
	 */
	private boolean advance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 加載通用視頻播放界面 */
		setContentView(R.layout.activity_video_player_landscape_concise);

		videoPlayer = new VideoPlayer(this, new VideoPlayer.OnVideoPlayerListener() {

			@Override
			public void onSetDataSource(VitamioMediaPlayer m) {

			}

			@Override
			public void onSwitchScreen(VitamioMediaPlayer m) {
				// The completion listener is attached to the player passed on each screen switch.
				if (null != m) {
					/* 設置播放完成監聽 */
					m.setOnCompletionListener(onCompletionListener);
				}
			}

			@Override
			public void onReset() {

			}

			@Override
			public void onRelease() {

			}

			@Override
			public void onReleaseBefore() {

			}

			@Override
			public void onPlay() {
				// The flag is set before the first post so the loop keeps going after it runs.
				advance = true;
				// 開啟進度更新
				handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
				videoPlayerLandscape.getBtnPlay().setImageResource(
						R.drawable.btn_media_pause);
			}

			@Override
			public void onPause() {
				advance = false;
				// 關閉進度更新
				handler.removeMessages(MSG_UPDATE_PROGRESS);
				videoPlayerLandscape.getBtnPlay().setImageResource(
						R.drawable.btn_media_play);
			}

			@Override
			public void onListen() {
				
			}

			@Override
			public void onCreate(VitamioMediaPlayer m) {

			}

			@Override
			public void onBarrage() {

			}

			@Override
			public void onScreen() {
				// Hands playback back through switchScreen, then closes this screen.
				videoPlayer.switchScreen();
				finish();
			}
		});
		screenParent = findViewById(R.id.screen_parent);
		screen = ((SurfaceView) findViewById(R.id.screen));
		screen.getHolder().setFormat(PixelFormat.RGBA_8888);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) screen.getLayoutParams();
		// 按視頻高寬比調整畫面高度
		double scale = videoPlayer.getVideoHeight() * 1.0 / videoPlayer.getVideoWidth();
		lp.height = (int) (videoPlayer.getScreenWidth() * scale);

		screen.getHolder().setFixedSize(videoPlayer.getVideoWidth(),
				videoPlayer.getVideoHeight());
		screen.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				// Called before the isActivity check, so it runs on every surface creation.
				videoPlayer.onSwitchScreen();

				if (!videoPlayer.isActivity())
					return;

				/* SurfaceView 准备完成後，在播放 */
				videoPlayer.setDisplay(holder);
				if (videoPlayer.isActivity()&& !videoPlayer.isUserPause()) {
					videoPlayer.onPlay();
				}

				// When paused, the current frame is drawn once so the surface shows a still
				// picture instead of staying blank.
				if (videoPlayer.isPause()) {
					/* 如果用戶暫停了，畫面不動 */
					Canvas c = holder.lockCanvas();
					c.drawBitmap(videoPlayer.getCurrentFrame(),
							0, 0, new Paint());
					holder.unlockCanvasAndPost(c);
				}

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}
		});


		TextView seekTime = (TextView) findViewById(R.id.seek_time);

		videoPlayerLandscape = new VideoPlayerLandscape(this, videoPlayer,
				findViewById(R.id.video_player_landscape), seekTime);

		videoPlayerLandscape.setVideoName(getIntent().getStringExtra("video_name"));

		// Schedules the first auto-hide 3 s after opening.
		videoPlayerLandscape.hideSeekBar(true);
		
		// 監聽用戶滑動
		mediaGestureListener = new MediaGestureListener(this, videoPlayer,
				null , videoPlayerLandscape,
				seekTime);
		screenParent.setOnTouchListener(mediaGestureListener
				.getOnTouchListener());
	}

	@Override
	protected void onPause() {

		/* 暫停時，如果視頻在播放，關閉之 */
		if (videoPlayer.isPlaying()) {
			videoPlayer.onPause();
		}

		super.onPause();
	}

	private VitamioMediaPlayer.OnCompletionListener onCompletionListener = new VitamioMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(VitamioMediaPlayer m) {

			/* 回到小屏幕模式 */
			videoPlayer.onScreen();
		}
	};

	private static final int MSG_UPDATE_PROGRESS = 3;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PROGRESS:
				// The bar is only redrawn once the player reports it is prepared, but the loop
				// keeps reposting while advance is set.
				if (videoPlayer.isPrepared(false)) {
					videoPlayerLandscape.setProgress();
				}
				if (advance)
					sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Key code 4 is Android's back key; playback is switched back before the default handling
		// runs.
		case 4:	// 返回鍵
			videoPlayer.switchScreen();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
