package com.ng.custom.view.proportion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按比例确定高度的ImageView：高 = 宽 × 比例
 */
public class ProportionImageView extends ImageView {

	/** 比例的参照方式 */
	public enum ProportionType {
		/** 以另一条边（宽）为参照 */
		anotherBorder
	}

	private float heightProportion;
	private ProportionType heightProportionType = ProportionType.anotherBorder;

	public ProportionImageView(Context context) {
		super(context);
	}

	public ProportionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeightProportion(float heightProportion) {
		this.heightProportion = heightProportion;
		requestLayout();
	}

	public void setHeightProportionType(ProportionType type) {
		this.heightProportionType = type;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (heightProportion > 0 && heightProportionType == ProportionType.anotherBorder) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, (int) (width * heightProportion));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
