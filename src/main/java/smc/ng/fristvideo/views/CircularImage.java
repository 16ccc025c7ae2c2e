/*
 * An ImageView that clips its drawing to the largest circle fitting inside its padded content
 * area, used for round avatars. The clip path is rebuilt on every draw from the current size and
 * padding.
 */
package smc.ng.fristvideo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按内容区内切圆裁剪
 */
public class CircularImage extends ImageView {

	/**
	 * The path is reused across draws to avoid allocating one per frame, which is why it is reset
	 * first.
	 */
	private Path path = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft(), top = getPaddingTop();
		float width = getWidth() - left - getPaddingRight();
		float height = getHeight() - top - getPaddingBottom();
		// No content area (for example, padding larger than the view): nothing is drawn at all.
		if (width <= 0 || height <= 0) {
			return;
		}
		path.reset();
		// Example: padding 10 all round and a 200×100 content area give centre (110, 60) and
		// radius 50, so a wide area yields a circle centred horizontally.
		path.addCircle(left + width / 2, top + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
		// save/restore limits the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
