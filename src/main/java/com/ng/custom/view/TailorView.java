/*
 * A crop overlay: it computes where a bitmap sits when scaled to fit and centered in the view,
 * keeps a crop rectangle inside that area, and lets the user drag it or resize it from a corner,
 * keeping height/width at the set ratio when that ratio is positive. tailored, alterProportion and
 * any size change reset the rectangle to the largest fitting box within 80% of the image area.
 * tailorBitmap then decodes the photo file, rotates it and maps the rectangle into bitmap pixels
 * by axis ratios, which assumes the displayed bitmap has the rotated photo's shape.
 */
package com.ng.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪框：覆盖在图片上，可拖动、拖角缩放；比例为高/宽，0为自由比例
 */
public class TailorView extends View {

	/** 裁剪原图时的最长边 */
	private static final int MAX_SIDE = 1280;
	/** 拖动时的移动/四个角 */
	private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

	private double proportion;
	private int bitmapWidth, bitmapHeight;
	/** 图片显示区域 */
	private RectF imageRect = new RectF();
	/** 裁剪框 */
	private RectF tailorRect = new RectF();
	private Paint shadePaint, linePaint;
	/**
	 * Corner hit radius of 24 dp and smallest box side of 48 dp, both converted with the display
	 * density in the constructor.
	 */
	private float touchRadius, minSize;
	private int mode = NONE;
	private float lastX, lastY;

	public TailorView(Context context) {
		this(context, null);
	}

	public TailorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		touchRadius = 24 * density;
		minSize = 48 * density;
		shadePaint = new Paint();
		shadePaint.setColor(0x99000000);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
	}

	/**
	 * 设置显示的图片（与底图同样居中缩放）和裁剪比例
	 */
	public void tailored(double proportion, Bitmap bitmap) {
		// A null bitmap keeps the previously stored dimensions.
		if (bitmap != null) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
		}
		alterProportion(proportion);
	}

	/**
	 * 改变裁剪比例（高/宽），0为自由
	 */
	public void alterProportion(double proportion) {
		this.proportion = proportion;
		computeImageRect();
		float w = imageRect.width() * 0.8f, h = imageRect.height() * 0.8f;
		if (proportion > 0) {
			// Fits the largest box of the ratio into 80% of the image area; e.g. a 1000x600 area
			// gives 800x480, and with ratio 1 the test 800 <= 480 fails, so the box becomes
			// 480x480.
			if (w * proportion <= h) {
				h = (float) (w * proportion);
			} else {
				w = (float) (h / proportion);
			}
		}
		float cx = imageRect.centerX(), cy = imageRect.centerY();
		tailorRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
		invalidate();
	}

	private void computeImageRect() {
		int width = getWidth(), height = getHeight();
		// Before layout or without a bitmap, the whole view counts as the image area.
		if (bitmapWidth <= 0 || bitmapHeight <= 0 || width <= 0 || height <= 0) {
			imageRect.set(0, 0, width, height);
			return;
		}
		// Same fit-center scale as the picture beneath; e.g. a 1080x1920 view and a 2000x1500
		// bitmap give scale 0.54, an area 1080x810 with its top at 555.
		float scale = Math.min(width * 1f / bitmapWidth, height * 1f / bitmapHeight);
		float w = bitmapWidth * scale, h = bitmapHeight * scale;
		imageRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-centers and resets the box whenever the view size changes, including the first
		// layout.
		alterProportion(proportion);
	}

	/**
	 * 从原图文件按旋转方向裁剪出框内的部分
	 * @param direction 顺时针旋转90度的次数
	 */
	public Bitmap tailorBitmap(String photoPath, int direction) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, options);
		int sample = 1;
		// Doubles the sample size until the longer side divided by it is at most MAX_SIDE; e.g.
		// 4000x3000 gives 4000, 2000, then 1000, so the sample is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
		// direction counts quarter turns, so multiples of 4 need no rotation.
		if (direction % 4 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90 * direction);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		// Bitmap pixels per view unit on each axis; e.g. a bitmap 1000 px wide in an area 800 wide
		// gives 1.25, so a box 80 from the area's left edge starts at x 100.
		float scaleX = bitmap.getWidth() / imageRect.width();
		float scaleY = bitmap.getHeight() / imageRect.height();
		int x = Math.max(0, (int) ((tailorRect.left - imageRect.left) * scaleX));
		int y = Math.max(0, (int) ((tailorRect.top - imageRect.top) * scaleY));
		// Clamped so the region never runs past the bitmap's right or bottom edge.
		int w = Math.min(bitmap.getWidth() - x, (int) (tailorRect.width() * scaleX));
		int h = Math.min(bitmap.getHeight() - y, (int) (tailorRect.height() * scaleY));
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		// 框外变暗
		canvas.drawRect(0, 0, width, tailorRect.top, shadePaint);
		canvas.drawRect(0, tailorRect.bottom, width, height, shadePaint);
		canvas.drawRect(0, tailorRect.top, tailorRect.left, tailorRect.bottom, shadePaint);
		canvas.drawRect(tailorRect.right, tailorRect.top, width, tailorRect.bottom, shadePaint);
		canvas.drawRect(tailorRect, linePaint);
		// Corner handles are drawn at a third of the touch radius.
		float r = touchRadius / 3;
		canvas.drawCircle(tailorRect.left, tailorRect.top, r, linePaint);
		canvas.drawCircle(tailorRect.right, tailorRect.top, r, linePaint);
		canvas.drawCircle(tailorRect.left, tailorRect.bottom, r, linePaint);
		canvas.drawCircle(tailorRect.right, tailorRect.bottom, r, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mode = hitTest(x, y);
			lastX = x;
			lastY = y;
			// Returning false for a touch outside the box and its corners leaves the gesture to
			// other views.
			return mode != NONE;
		case MotionEvent.ACTION_MOVE:
			if (mode == MOVE) {
				// The offset is clamped so the box stays inside the image area; e.g. with 10 left
				// to the right edge, a move of 30 to the right becomes 10.
				float dx = Math.max(imageRect.left - tailorRect.left, Math.min(x - lastX, imageRect.right - tailorRect.right));
				float dy = Math.max(imageRect.top - tailorRect.top, Math.min(y - lastY, imageRect.bottom - tailorRect.bottom));
				tailorRect.offset(dx, dy);
			} else if (mode != NONE) {
				resize(x, y);
			}
			lastX = x;
			lastY = y;
			invalidate();
			break;
		default:
			// Any other action, such as up or cancel, ends the drag.
			mode = NONE;
			break;
		}
		return true;
	}

	private int hitTest(float x, float y) {
		boolean left = Math.abs(x - tailorRect.left) < touchRadius;
		boolean right = Math.abs(x - tailorRect.right) < touchRadius;
		boolean top = Math.abs(y - tailorRect.top) < touchRadius;
		boolean bottom = Math.abs(y - tailorRect.bottom) < touchRadius;
		// Corners are checked before the body and in this order, so on a box smaller than two
		// touch radii the left and top corners win.
		if (left && top) return LEFT_TOP;
		if (right && top) return RIGHT_TOP;
		if (left && bottom) return LEFT_BOTTOM;
		if (right && bottom) return RIGHT_BOTTOM;
		return tailorRect.contains(x, y) ? MOVE : NONE;
	}

	/**
	 * 以拖动角的对角为固定点缩放
	 */
	private void resize(float x, float y) {
		boolean isLeft = mode == LEFT_TOP || mode == LEFT_BOTTOM;
		boolean isTop = mode == LEFT_TOP || mode == RIGHT_TOP;
		// The corner opposite the dragged one stays fixed.
		float anchorX = isLeft ? tailorRect.right : tailorRect.left;
		float anchorY = isTop ? tailorRect.bottom : tailorRect.top;
		float maxW = isLeft ? anchorX - imageRect.left : imageRect.right - anchorX;
		float maxH = isTop ? anchorY - imageRect.top : imageRect.bottom - anchorY;
		// Each side is at least minSize and at most the room from the anchor to the image edge,
		// and the room wins when it is the smaller.
		float w = Math.min(maxW, Math.max(minSize, isLeft ? anchorX - x : x - anchorX));
		float h = Math.min(maxH, Math.max(minSize, isTop ? anchorY - y : y - anchorY));
		if (proportion > 0) {
			// With a ratio, height follows width, and if that overflows, height is capped and
			// width recomputed; e.g. ratio 2, width 300 and room 500 give height 500 and width
			// 250.
			h = (float) (w * proportion);
			if (h > maxH) {
				h = maxH;
				w = (float) (h / proportion);
			}
		}
		tailorRect.set(isLeft ? anchorX - w : anchorX, isTop ? anchorY - h : anchorY,
				isLeft ? anchorX : anchorX + w, isTop ? anchorY : anchorY + h);
	}
}
