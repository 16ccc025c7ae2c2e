// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: adds the cover/thumb, loading and error panels, channel name and volume dialog fields the app's player uses.
package com.shuyu.gsyvideoplayer.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {

	/** 封面所在的容器 */
	protected ViewGroup mThumbImageViewLayout;
	protected View mThumbImageView;
	protected ImageView mCoverImageView;
	protected View videoLoadingPanel;
	protected View errorPanel;
	protected TextView channelNameView;

	/**
	 * Never created in this stub, which does not override showVolumeDialog, so the full-screen
	 * volume gesture shows no dialog, unlike StandardGSYVideoPlayer.
	 */
	protected Dialog volumeDialog;
	protected ProgressBar volumeProgressBar;
	protected Drawable volumeProgressDrawable;

	protected boolean mThumbPlay;
	protected boolean mShowPauseCover;

	public StandardGSYVideoPlayer(Context context) {
		super(context);
	}

	public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
		super(context, fullFlag);
	}

	/**
	 * 没有自带布局：控件都在代码里建
	 */
	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		int match = ViewGroup.LayoutParams.MATCH_PARENT;
		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		mThumbImageViewLayout = (ViewGroup) findOrAdd("thumb", new FrameLayout(context), this, new FrameLayout.LayoutParams(match, match), 1);
		mCoverImageView = (ImageView) findOrAdd("cover", new ImageView(context), mTopContainer, new LinearLayout.LayoutParams(wrap, wrap), -1);
		channelNameView = (TextView) findOrAdd("channel_name", new TextView(context), mTopContainer, new LinearLayout.LayoutParams(wrap, wrap), -1);
		ProgressBar loading = new ProgressBar(context);
		loading.setVisibility(View.GONE);
		videoLoadingPanel = findOrAdd("video_loading_panel", loading, this, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER), -1);
		TextView error = new TextView(context);
		error.setText("播放出错");
		error.setVisibility(View.GONE);
		errorPanel = findOrAdd("error_panel", error, this, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER), -1);
		mThumbImageViewLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mThumbPlay) {
					mStartButton.performClick();
				}
			}
		});
	}

	/**
	 * 按状态显示封面、加载和出错面板，再换播放按钮
	 */
	@Override
	protected void setStateAndUi(int state) {
		super.setStateAndUi(state);
		boolean stopped = state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_ERROR || state == CURRENT_STATE_AUTO_COMPLETE;
		mThumbImageViewLayout.setVisibility(stopped ? View.VISIBLE : View.INVISIBLE);
		if (state == CURRENT_STATE_PREPAREING) {
			videoLoadingPanel.setVisibility(View.VISIBLE);
		} else if (state != CURRENT_STATE_NORMAL) {
			videoLoadingPanel.setVisibility(View.INVISIBLE);
		}
		if (state != CURRENT_STATE_ERROR) {
			errorPanel.setVisibility(View.GONE);
		}
		refreshStartButton();
	}

	protected void refreshStartButton() {
		mStartButton.setImageResource(mCurrentState == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}

	@Override
	protected void dismissVolumeDialog() {
		if (volumeDialog != null && volumeDialog.isShowing()) {
			volumeDialog.dismiss();
		}
	}

	@Override
	protected void dismissPopupWindows() {
		dismissVolumeDialog();
	}

	public void setThumbImageView(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mThumbImageViewLayout.removeAllViews();
		mThumbImageView = view;
		mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void clearThumbImageView() {
		mThumbImageViewLayout.removeAllViews();
		mThumbImageView = null;
	}

	public void setThumbPlay(boolean thumbPlay) {
		mThumbPlay = thumbPlay;
	}

	/**
	 * Only stored; this stub shows no frame when paused, while StandardGSYVideoPlayer keeps a
	 * cover of the current frame over the paused video.
	 */
	public void setShowPauseCover(boolean showPauseCover) {
		mShowPauseCover = showPauseCover;
	}
}
