/*
 * When heightProportion is positive and the type is anotherBorder, the height is forced to width
 * times the ratio during measuring; otherwise measuring is normal. Both setters request a new
 * layout so a change is applied. getChildAtVisibility picks out a child by visibility, for example
 * the one that is VISIBLE.
 */
package org.ql.views.proportion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;

/**
 * 按比例确定高度的ImageSwitcher：高 = 宽 × 比例（比例为 0 时按常规测量）
 */
public class ProportionImageSwitcher extends ImageSwitcher {

	/** 比例的参照方式 */
	public enum ProportionType {
		/** 以另一条边（宽）为参照 */
		anotherBorder
	}

	/**
	 * Ratio of height to width; zero or a negative value turns proportional sizing off.
	 */
	private float heightProportion;
	/**
	 * anotherBorder is the only type, and only it enables the forced height.
	 */
	private ProportionType heightProportionType = ProportionType.anotherBorder;

	public ProportionImageSwitcher(Context context) {
		super(context);
	}

	public ProportionImageSwitcher(Context context, AttributeSet attrs) {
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

	/**
	 * 第一个可见性为 visibility 的子视图，没有时为 null
	 */
	public View getChildAtVisibility(int visibility) {
		// Scans the children in index order and returns the first match.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() == visibility) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (heightProportion > 0 && heightProportionType == ProportionType.anotherBorder) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// A width spec size of 720 with a ratio of 0.5625 forces an exact height of 405 px,
			// truncated; the incoming height spec is ignored.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width * heightProportion), MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
