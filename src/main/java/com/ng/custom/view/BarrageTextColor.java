/*
 * Draws a filled circle in the current text color over the normal TextView content, so the
 * background drawable serves as the selection frame.
 */
package com.ng.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 弹幕颜色色块：以文字颜色画一个实心圆，背景为选中框
 */
public class BarrageTextColor extends TextView {

	private Paint paint;

	public BarrageTextColor(Context context) {
		this(context, null);
	}

	public BarrageTextColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(getCurrentTextColor());
		// The radius is 70% of half the smaller padded side; e.g. 100x80 with 10 px padding on
		// every side gives min(80, 60) / 2 * 0.7 = 21. The circle is centered on the whole view.
		float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f * 0.7f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
