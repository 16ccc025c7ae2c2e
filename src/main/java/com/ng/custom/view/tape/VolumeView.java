package com.ng.custom.view.tape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * 音量柱状图：新音量从右侧加入，旧的向左移出
 */
public class VolumeView extends View {

	/** 柱宽、间距(px) */
	private static final int BAR_WIDTH = 6, BAR_SPACE = 4;

	private LinkedList<Float> volumes = new LinkedList<Float>();
	private Paint paint;

	public VolumeView(Context context) {
		this(context, null);
	}

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFFFAA00);
	}

	/**
	 * @param volume 0~1
	 */
	public void addVolume(float volume) {
		volumes.add(volume);
		int max = getWidth() / (BAR_WIDTH + BAR_SPACE) + 1;
		while (volumes.size() > max && max > 1) {
			volumes.removeFirst();
		}
		invalidate();
	}

	public void clearVolumes() {
		volumes.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		float centerY = height / 2f;
		float right = getWidth();
		for (int i = volumes.size() - 1; i >= 0 && right > 0; i--) {
			float v = Math.max(0.02f, Math.min(1f, volumes.get(i)));
			float half = v * height / 2f;
			canvas.drawRect(right - BAR_WIDTH, centerY - half, right, centerY + half, paint);
			right -= BAR_WIDTH + BAR_SPACE;
		}
	}
}
