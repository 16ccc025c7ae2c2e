// Stand-in for GSYVideoPlayer's GSYVideoPlayer: a small player view over the shared android.media.MediaPlayer and a TextureView (state, set-up, full screen, volume gesture).
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.GSYBaseVideoPlayer;

import java.io.File;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer implements TextureView.SurfaceTextureListener {

	public static final int CURRENT_STATE_NORMAL = 0;
	public static final int CURRENT_STATE_PREPAREING = 1;
	public static final int CURRENT_STATE_PLAYING = 2;
	public static final int CURRENT_STATE_PAUSE = 5;
	public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
	public static final int CURRENT_STATE_ERROR = 7;

	/** 全屏播放器在content里的id */
	private static final int FULLSCREEN_ID = 0x00ff5301;

	protected int mCurrentState = CURRENT_STATE_NORMAL;

	protected String mUrl;
	protected Object[] mObjects;
	/**
	 * Stored and copied to the full-screen player only; this stub never caches, while
	 * GSYVideoPlayer with cacheWithPlay true caches the video as it plays.
	 */
	protected boolean mCache;
	protected File mCachePath;

	protected boolean mIfCurrentIsFullscreen;
	/**
	 * Read by nothing in this stub: starting never checks Wi-Fi or calls showWifiDialog, whereas
	 * GSYVideoPlayer asks before playing on a non-Wi-Fi network when this is true.
	 */
	protected boolean mNeedShowWifiTip = true;
	protected boolean mHadPlay;
	protected long mSeekOnStart;

	protected int mShrinkImageRes = -1;
	protected int mEnlargeImageRes = -1;

	/**
	 * These six options only hold values here and none of them is ever read, so their setters
	 * change no behaviour, unlike in GSYVideoPlayer.
	 */
	protected boolean mRotateViewAuto = true;
	protected boolean mLockLand;
	protected boolean mNeedLockFull;
	protected boolean mShowFullAnimation = true;
	protected float mSeekRatio = 1;
	protected int mDismissControlTime = 2500;

	protected StandardVideoAllCallBack mVideoAllCallBack;
	/**
	 * Only copied to the full-screen player; this stub has no lock button, so the listener is
	 * never called.
	 */
	protected LockClickListener mLockClickListener;

	protected AudioManager mAudioManager;
	protected int mGestureDownVolume;
	private float mDownY;
	private boolean mChangeVolume;

	protected ViewGroup mTextureViewContainer;
	protected TextureView mTextureView;
	private Surface mSurface;

	protected ImageView mStartButton;
	protected ImageView mFullscreenButton;
	protected View mBackButton;
	protected TextView mTitleTextView;
	protected ViewGroup mTopContainer;
	protected ViewGroup mBottomContainer;

	/** 全屏播放器对应的普通播放器 */
	private GSYVideoPlayer mNormalPlayer;

	public GSYVideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public GSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GSYVideoPlayer(Context context, Boolean fullFlag) {
		super(context);
		mIfCurrentIsFullscreen = fullFlag;
		init(context);
	}

	/**
	 * 布局资源；为0时控件全部在代码里建
	 */
	public abstract int getLayoutId();

	/**
	 * 载入getLayoutId()，找出各控件；布局里没有的控件在代码里补上
	 */
	protected void init(Context context) {
		mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		if (getLayoutId() != 0) {
			View.inflate(context, getLayoutId(), this);
		}
		int match = ViewGroup.LayoutParams.MATCH_PARENT;
		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		mTextureViewContainer = (ViewGroup) findOrAdd("surface_container", new FrameLayout(context), this,
				new FrameLayout.LayoutParams(match, match), 0);
		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		mTopContainer = (ViewGroup) findOrAdd("layout_top", top, this, new FrameLayout.LayoutParams(match, wrap, Gravity.TOP), -1);
		LinearLayout bottom = new LinearLayout(context);
		bottom.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		mBottomContainer = (ViewGroup) findOrAdd("layout_bottom", bottom, this, new FrameLayout.LayoutParams(match, wrap, Gravity.BOTTOM), -1);
		ImageView back = new ImageView(context);
		back.setImageResource(android.R.drawable.ic_menu_revert);
		mBackButton = findOrAdd("back", back, mTopContainer, new LinearLayout.LayoutParams(wrap, wrap), -1);
		mTitleTextView = (TextView) findOrAdd("title", new TextView(context), mTopContainer, new LinearLayout.LayoutParams(wrap, wrap), -1);
		mFullscreenButton = (ImageView) findOrAdd("fullscreen", new ImageView(context), mBottomContainer, new LinearLayout.LayoutParams(wrap, wrap), -1);
		mStartButton = (ImageView) findOrAdd("start", new ImageView(context), this, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER), -1);

		if (mIfCurrentIsFullscreen) {
			if (getShrinkImageRes() != -1) {
				mFullscreenButton.setImageResource(getShrinkImageRes());
			}
		} else if (getEnlargeImageRes() != -1) {
			mFullscreenButton.setImageResource(getEnlargeImageRes());
		}
		mStartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickStartIcon();
			}
		});
		mFullscreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIfCurrentIsFullscreen) {
					backFromWindowFull(getContext());
				} else {
					startWindowFullscreen(getContext(), true, true);
				}
			}
		});
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIfCurrentIsFullscreen) {
					backFromWindowFull(getContext());
				}
			}
		});
		mTextureViewContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return touchSurface(v, event);
			}
		});
	}

	/**
	 * 按id名在布局里找控件，找不到就把made加到parent里
	 *
	 * @param index 加入的位置，-1为最后
	 */
	protected View findOrAdd(String idName, View made, ViewGroup parent, ViewGroup.LayoutParams params, int index) {
		int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
		View view = id != 0 ? findViewById(id) : null;
		if (view == null) {
			view = made;
			parent.addView(view, index, params);
		}
		return view;
	}

	/**
	 * 播放按钮的默认处理：播放中暂停，暂停中继续；
	 * 其它状态下普通播放器开始播放，全屏播放器回到普通播放器去点它的播放按钮（由页面决定能否播放）
	 */
	private void clickStartIcon() {
		// None of the click callbacks (onClickStartIcon, onClickStop, onClickResume) are fired
		// here, while GSYVideoPlayer reports each of them to mVideoAllCallBack.
		if (mCurrentState == CURRENT_STATE_PLAYING) {
			if (GSYVideoManager.instance().getMediaPlayer() != null) {
				GSYVideoManager.instance().getMediaPlayer().pause();
			}
			setStateAndUi(CURRENT_STATE_PAUSE);
		} else if (mCurrentState == CURRENT_STATE_PAUSE) {
			if (GSYVideoManager.instance().getMediaPlayer() != null) {
				GSYVideoManager.instance().getMediaPlayer().start();
			}
			setStateAndUi(CURRENT_STATE_PLAYING);
		} else if (mNormalPlayer != null) {
			GSYVideoPlayer normal = mNormalPlayer;
			backFromWindowFull(getContext());
			normal.mStartButton.performClick();
		} else if (!mIfCurrentIsFullscreen) {
			startPlayLogic();
		}
	}

	/**
	 * 全屏时在右半边上下滑动调节音量
	 */
	private boolean touchSurface(View v, MotionEvent event) {
		if (!mIfCurrentIsFullscreen) {
			return false;
		}
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				// Only the right half changes volume; the left half and horizontal swipes do
				// nothing here, where GSYVideoPlayer also adjusts brightness and seeks.
				mChangeVolume = event.getX() > v.getWidth() / 2;
				mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = event.getY() - mDownY;
				if (mChangeVolume && v.getHeight() > 0 && max > 0) {
					int volume = mGestureDownVolume + (int) (-deltaY * 3 * max / v.getHeight());
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
					int percent = (int) (mGestureDownVolume * 100 / max + -deltaY * 3 * 100 / v.getHeight());
					showVolumeDialog(-deltaY, Math.max(0, Math.min(100, percent)));
					if (mVideoAllCallBack != null && isCurrentMediaListener()) {
						mVideoAllCallBack.onTouchScreenSeekVolume(mUrl, mObjects);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dismissVolumeDialog();
				break;
		}
		return true;
	}

	/**
	 * 显示音量框，子类实现
	 */
	protected void showVolumeDialog(float deltaY, int volumePercent) {
	}

	protected void dismissVolumeDialog() {
	}

	protected void dismissPopupWindows() {
	}

	/**
	 * 设置播放地址；当前控件正在播放（或准备）时不变，返回false
	 */
	public boolean setUp(String url, boolean cacheWithPlay, Object... objects) {
		return setUp(url, cacheWithPlay, null, objects);
	}

	public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Object... objects) {
		if (isCurrentMediaListener() && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE
				|| mCurrentState == CURRENT_STATE_PREPAREING)) {
			return false;
		}
		mUrl = url;
		mCache = cacheWithPlay;
		mCachePath = cachePath;
		mObjects = objects;
		if (objects != null && objects.length > 0 && objects[0] instanceof String) {
			mTitleTextView.setText((String) objects[0]);
		}
		setStateAndUi(CURRENT_STATE_NORMAL);
		return true;
	}

	public void setSeekOnStart(long seekOnStart) {
		mSeekOnStart = seekOnStart;
	}

	public void startPlayLogic() {
		prepareVideo();
	}

	/**
	 * 停掉别的播放器，本控件接管共用的MediaPlayer并开始准备
	 */
	protected void prepareVideo() {
		GSYVideoManager manager = GSYVideoManager.instance();
		GSYVideoPlayer last = manager.listener();
		manager.setListener(this);
		if (last != null && last != this) {
			last.setStateAndUi(CURRENT_STATE_NORMAL);
		}
		addTextureView();
		setStateAndUi(CURRENT_STATE_PREPAREING);
		manager.prepare(mUrl);
	}

	protected void showWifiDialog() {
		new AlertDialog.Builder(getContext())
				.setMessage("当前非wifi网络，是否继续播放？")
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startPlayLogic();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	protected void setStateAndUi(int state) {
		mCurrentState = state;
	}

	protected boolean isCurrentMediaListener() {
		return GSYVideoManager.instance().listener() == this;
	}

	/**
	 * 没有进度条，不用进度定时器
	 */
	protected void cancelProgressTimer() {
	}

	public long getCurrentPositionWhenPlaying() {
		if ((mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)
				&& GSYVideoManager.instance().getMediaPlayer() != null) {
			return GSYVideoManager.instance().getMediaPlayer().getCurrentPosition();
		}
		return 0;
	}

	public void onPrepared() {
		if (mCurrentState != CURRENT_STATE_PREPAREING) {
			return;
		}
		android.media.MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
		player.start();
		if (mSeekOnStart > 0) {
			player.seekTo((int) mSeekOnStart);
			mSeekOnStart = 0;
		}
		mHadPlay = true;
		setStateAndUi(CURRENT_STATE_PLAYING);
		if (mVideoAllCallBack != null) {
			mVideoAllCallBack.onPrepared(mUrl, mObjects);
		}
	}

	public void onAutoCompletion() {
		GSYVideoManager.instance().setListener(null);
		GSYVideoManager.instance().releaseMediaPlayer();
		setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
		if (mVideoAllCallBack != null) {
			mVideoAllCallBack.onAutoComplete(mUrl, mObjects);
		}
	}

	public void onError(int what, int extra) {
		GSYVideoManager.instance().setListener(null);
		GSYVideoManager.instance().releaseMediaPlayer();
		setStateAndUi(CURRENT_STATE_ERROR);
		if (mVideoAllCallBack != null) {
			mVideoAllCallBack.onPlayError(mUrl, mObjects);
		}
	}

	/**
	 * 停止并释放共用的播放器，正在播放的控件回到初始状态
	 */
	public static void releaseAllVideos() {
		GSYVideoManager manager = GSYVideoManager.instance();
		GSYVideoPlayer listener = manager.listener();
		manager.setListener(null);
		manager.releaseMediaPlayer();
		if (listener != null) {
			listener.setStateAndUi(CURRENT_STATE_NORMAL);
		}
	}

	protected void addTextureView() {
		mTextureViewContainer.removeAllViews();
		mTextureView = new TextureView(getContext());
		mTextureView.setSurfaceTextureListener(this);
		mTextureViewContainer.addView(mTextureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mSurface = new Surface(surface);
		if (isCurrentMediaListener()) {
			GSYVideoManager.instance().setDisplay(mSurface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (isCurrentMediaListener()) {
			GSYVideoManager.instance().setDisplay(null);
		}
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	public boolean isIfCurrentIsFullscreen() {
		return mIfCurrentIsFullscreen;
	}

	/**
	 * 建一个同类的全屏播放器盖在activity的content上，接过播放
	 */
	public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
		Activity activity = CommonUtil.scanForActivity(context);
		CommonUtil.hideSupportActionBar(context, actionBar, statusBar);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View old = content.findViewById(FULLSCREEN_ID);
		if (old != null) {
			content.removeView(old);
		}
		dismissPopupWindows();
		GSYVideoPlayer full;
		try {
			full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		full.setId(FULLSCREEN_ID);
		full.mNormalPlayer = this;
		full.mUrl = mUrl;
		full.mObjects = mObjects;
		full.mCache = mCache;
		full.mCachePath = mCachePath;
		full.mVideoAllCallBack = mVideoAllCallBack;
		full.mLockClickListener = mLockClickListener;
		full.mNeedShowWifiTip = mNeedShowWifiTip;
		full.mHadPlay = mHadPlay;
		full.mTitleTextView.setText(mTitleTextView.getText());
		// Added at once with no rotation or transition animation, both of which GSYVideoPlayer may
		// apply on entering full screen.
		content.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		full.setStateAndUi(mCurrentState);
		if (isCurrentMediaListener()) {
			GSYVideoManager.instance().setListener(full);
			full.addTextureView();
		}
		if (mVideoAllCallBack != null) {
			mVideoAllCallBack.onEnterFullscreen(mUrl, mObjects);
		}
		return full;
	}

	/**
	 * 去掉全屏播放器，播放交回普通播放器
	 *
	 * @return 是否有全屏播放器
	 */
	public static boolean backFromWindowFull(Context context) {
		Activity activity = CommonUtil.scanForActivity(context);
		if (activity == null) {
			return false;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View view = content.findViewById(FULLSCREEN_ID);
		if (!(view instanceof GSYVideoPlayer)) {
			return false;
		}
		GSYVideoPlayer full = (GSYVideoPlayer) view;
		GSYVideoPlayer normal = full.mNormalPlayer;
		full.dismissPopupWindows();
		if (full.isCurrentMediaListener()) {
			GSYVideoManager.instance().setListener(normal);
		}
		content.removeView(full);
		// Only the full-screen window flag is cleared; an action bar hidden on entry stays hidden,
		// whereas GSYVideoPlayer shows it again.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (normal != null) {
			normal.resolveNormalVideoShow(full, content, full);
			if (normal.mVideoAllCallBack != null) {
				normal.mVideoAllCallBack.onQuitFullscreen(normal.mUrl, normal.mObjects);
			}
		}
		return true;
	}

	/**
	 * 退出全屏后恢复普通播放器：取回全屏时的地址和状态，重新挂上画面
	 */
	protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
		if (gsyVideoPlayer != null) {
			mUrl = gsyVideoPlayer.mUrl;
			mObjects = gsyVideoPlayer.mObjects;
			mCache = gsyVideoPlayer.mCache;
			mCachePath = gsyVideoPlayer.mCachePath;
			mHadPlay = gsyVideoPlayer.mHadPlay;
			setStateAndUi(gsyVideoPlayer.mCurrentState);
			if (isCurrentMediaListener()) {
				addTextureView();
			}
		}
	}

	public int getShrinkImageRes() {
		return mShrinkImageRes;
	}

	public int getEnlargeImageRes() {
		return mEnlargeImageRes;
	}

	public View getStartButton() {
		return mStartButton;
	}

	public View getFullscreenButton() {
		return mFullscreenButton;
	}

	public View getBackButton() {
		return mBackButton;
	}

	public TextView getTitleTextView() {
		return mTitleTextView;
	}

	public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
		mVideoAllCallBack = callBack;
	}

	public void setLockClickListener(LockClickListener lockClickListener) {
		mLockClickListener = lockClickListener;
	}

	public void setNeedShowWifiTip(boolean needShowWifiTip) {
		mNeedShowWifiTip = needShowWifiTip;
	}

	public void setRotateViewAuto(boolean rotateViewAuto) {
		mRotateViewAuto = rotateViewAuto;
	}

	public void setLockLand(boolean lockLand) {
		mLockLand = lockLand;
	}

	public void setNeedLockFull(boolean needLockFull) {
		mNeedLockFull = needLockFull;
	}

	public void setShowFullAnimation(boolean showFullAnimation) {
		mShowFullAnimation = showFullAnimation;
	}

	public void setSeekRatio(float seekRatio) {
		mSeekRatio = seekRatio;
	}

	public void setDismissControlTime(int dismissControlTime) {
		mDismissControlTime = dismissControlTime;
	}
}
