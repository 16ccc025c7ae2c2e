/*
 * Adds no behaviour of its own over StandardGSYVideoPlayer: each of the three constructors only
 * forwards its arguments to the superclass constructor with the same parameter list.
 */
package smc.ng.activity.main.live.player;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 直播播放器的基础控件，LiveVideoPlayer 在其上扩展
 */
public class StandardVideoPlayer extends StandardGSYVideoPlayer {

	public StandardVideoPlayer(Context context) {
		super(context);
	}

	public StandardVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StandardVideoPlayer(Context context, Boolean fullFlag) {
		super(context, fullFlag);
	}
}
