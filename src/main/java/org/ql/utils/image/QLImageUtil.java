/*
 * Scales a bitmap to a target size and clips it to a rounded rectangle, returning a new ARGB_8888
 * bitmap; null input gives null.
 */
package org.ql.utils.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class QLImageUtil {

	/**
	 * 缩放到 width x height（0 为原尺寸）并切圆角 roundPx
	 */
	public Bitmap zoomBitmap(Activity activity, Bitmap bitmap, int width, int height, int roundPx) {
		if (bitmap == null) {
			return null;
		}
		// A width or height of zero or less keeps that source dimension.
		int w = width > 0 ? width : bitmap.getWidth();
		int h = height > 0 ? height : bitmap.getHeight();
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the scaled image only
		// where the mask is opaque, which leaves the corners transparent.
		canvas.drawRoundRect(new RectF(0, 0, w, h), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaled, 0, 0, paint);
		return output;
	}
}
