// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer: the FrameLayout base of the player widget.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class GSYBaseVideoPlayer extends FrameLayout {

	public GSYBaseVideoPlayer(Context context) {
		super(context);
	}

	public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
