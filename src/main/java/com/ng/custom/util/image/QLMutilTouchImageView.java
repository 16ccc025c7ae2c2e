/*
 * An image view that fits its bitmap centered, then lets the user pinch-zoom between 1x and 4x of
 * that fit and drag the zoomed image. Two matrices are kept: baseMatrix, rebuilt from bitmap and
 * view size on layout or on a new bitmap, and suppMatrix, which holds the user's scale and
 * translation. Their product is applied as the image matrix. After every change, center() shifts
 * suppMatrix so a smaller image stays centered and a larger one leaves no gap at an edge, and an
 * optional ViewPager parent is kept from intercepting drags while the image is zoomed.
 */
package com.ng.custom.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 多点触控缩放、拖动的ImageView
 */
public class QLMutilTouchImageView extends ImageView {
	/** 最大放大倍数 **/
	private static final float MAX_SCALE = 4f;

	/** 图片适应控件居中的矩阵 **/
	private final Matrix baseMatrix = new Matrix();
	/** 用户缩放、拖动的矩阵 **/
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch matrix holding baseMatrix followed by suppMatrix, rebuilt in center() and passed to
	 * setImageMatrix.
	 */
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	private Bitmap bitmap;
	private boolean zoomable = true;
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	/** 放大后拖动图片时不让它翻页 **/
	private ViewPager scrollParent;

	public QLMutilTouchImageView(Context context) {
		super(context);
		init();
	}

	public QLMutilTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamp the step so the zoom relative to the fitted size stays in [1, MAX_SCALE];
				// e.g. at scale 3.5 a factor of 1.5 would give 5.25, so the factor becomes 4 / 3.5
				// ≈ 1.14.
				if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				} else if (scale * factor < 1f) {
					factor = 1f / scale;
				}
				// Scaling about the pinch focus keeps the point under the fingers in place;
				// center() then pulls the edges back into the view.
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				center();
				return true;
			}
		});
	}

	/**
	 * 设置图片
	 *
	 * @param bitmap
	 * @param resetSupp
	 *            是否重置缩放、拖动
	 * @param zoomable
	 *            是否可缩放
	 */
	public void setImageRotateBitmapResetBase(Bitmap bitmap, boolean resetSupp, boolean zoomable) {
		this.bitmap = bitmap;
		this.zoomable = zoomable;
		super.setImageBitmap(bitmap);
		// When resetSupp is false, the user's zoom and offset carry over to the new bitmap and
		// center() re-clamps them.
		if (resetSupp) {
			suppMatrix.reset();
		}
		setBaseMatrix();
		center();
	}

	public void setScrollParent(ViewPager scrollParent) {
		this.scrollParent = scrollParent;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// baseMatrix depends on the view size, so it is rebuilt whenever layout changes that size.
		if (changed) {
			setBaseMatrix();
			center();
		}
	}

	private void setBaseMatrix() {
		baseMatrix.reset();
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF dst = new RectF(0, 0, getWidth(), getHeight());
		baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
	}

	private float getScale() {
		// suppMatrix only ever receives postScale and postTranslate, so MSCALE_X is its uniform
		// zoom factor.
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 图片小于控件时居中，大于时不留空白
	 */
	private void center() {
		if (bitmap != null) {
			displayMatrix.set(baseMatrix);
			displayMatrix.postConcat(suppMatrix);
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			displayMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			int width = getWidth();
			int height = getHeight();
			// Example: in a view 1080 wide, an image 800 wide with its left edge at 50 gives dx =
			// (1080 - 800) / 2 - 50 = 90, which centers it.
			if (rect.width() <= width) {
				dx = (width - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < width) {
				dx = width - rect.right;
			}
			if (rect.height() <= height) {
				dy = (height - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < height) {
				dy = height - rect.bottom;
			}
			suppMatrix.postTranslate(dx, dy);
		}
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When zooming is off or there is no bitmap, normal ImageView handling applies; otherwise
		// every event is consumed.
		if (!zoomable || bitmap == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			if (scrollParent != null) {
				// The parent loses interception only at a scale above 1, so at fit size a swipe
				// still turns the page.
				scrollParent.requestDisallowInterceptTouchEvent(getScale() > 1f);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指作为拖动起点
			int index = event.getActionIndex() == 0 ? 1 : 0;
			// Picks whichever of the first two pointers stays down, so the next single-finger move
			// does not jump.
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging is skipped during a pinch or while several fingers are down; lastX and
			// lastY are updated after each move, so each step translates by the finger's delta
			// only.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				center();
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
