package com.ng.custom.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * ViewFlow的圆点指示器
 */
public class CircleFlowIndicator extends View {

	private ViewFlow viewFlow;
	private float radius;
	private int position;
	private Paint activePaint, inactivePaint;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activePaint.setColor(0xFFFFFFFF);
		inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inactivePaint.setColor(0x66FFFFFF);
	}

	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	/** ViewFlow翻页后调用 */
	void onSwitched(View view, int position) {
		this.position = position;
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// 圆点间距为一个直径
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * 2 * radius) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * 2 * radius;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		int active = position % count;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * 4 * radius, cy, radius, i == active ? activePaint : inactivePaint);
		}
	}
}
