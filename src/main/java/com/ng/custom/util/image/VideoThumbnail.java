/*
 * Grabs one frame from a local video file and, when both target sizes are positive, scales and
 * center-crops it to width by height; any retrieval failure yields null.
 */
package com.ng.custom.util.image;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

/**
 * 本地视频缩略图
 */
public class VideoThumbnail {

	/**
	 * 取视频一帧并缩放为 width*height，失败返回null
	 */
	public static Bitmap createVideoThumbnail(String path, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// A negative time leaves the choice of frame to the retriever.
			bitmap = retriever.getFrameAtTime(-1);
		} catch (RuntimeException e) {
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		if (bitmap != null && width > 0 && height > 0) {
			// OPTIONS_RECYCLE_INPUT frees the full-size frame once the thumbnail has been made.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}
}
