/*
 * Loads bitmaps for one Activity from local paths or http(s) URLs, trying the memory cache first,
 * then a disk file named by the URL's MD5, then the network. Work runs on a five-thread pool, and
 * results return through a main-looper Handler only while the loader is not released and its
 * Activity is not finishing. The download methods read bytes the same way through getImageData and
 * save a copy. After release, every public method returns without starting work.
 */
package com.ng.custom.util.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.ng.custom.util.MD5;
import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.debug.QLLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import smc.ng.data.Public;

/**
 * 网络/本地图片异步加载类<br>
 * 1、内存缓存(LruCache)<br>
 * 2、磁盘缓存 android/data/包名/cache/image<br>
 * 3、回调在主线程，内存命中时同步回调
 */
public class QLAsyncImage {
	/** 当前类名称 **/
	private final String tag = QLAsyncImage.class.getSimpleName();
	/** 连网超时时间 **/
	private static final int TIME_OUT = 15 * 1000;

	/**
	 * Used for the disk-cache package name, for the application context the media scanner gets,
	 * and for the finishing check in isAlive.
	 */
	private Activity activity;
	/** 内存缓存 **/
	private LruCache<String, Bitmap> memoryCache;
	/** 线程池 **/
	private ExecutorService executor;
	private Handler handler;
	/** 是否已释放 **/
	private volatile boolean released;

	public QLAsyncImage(Activity activity) {
		this.activity = activity;
		// The cache holds up to an eighth of the heap limit in bytes, since sizeOf counts each
		// bitmap's bytes; a 256 MB limit allows 32 MB.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		// At most five loads or saves run together; further tasks wait in the pool's queue.
		executor = Executors.newFixedThreadPool(5);
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 加载图片
	 *
	 * @return 内存缓存中有则返回并同步回调，否则返回null并异步回调
	 */
	public Bitmap loadImage(String url, ImageCallback callback) {
		return loadImage(url, 0, 0, callback);
	}

	/**
	 * 加载图片并按宽高缩小
	 *
	 * @return 内存缓存中有则返回并同步回调，否则返回null并异步回调
	 */
	public Bitmap loadImage(final String url, final int width, final int height, final ImageCallback callback) {
		if (TextUtils.isEmpty(url) || released) {
			return null;
		}
		// Width and height are part of the key, so one URL at two sizes is cached twice, for
		// example as "u?w=100h=50"; 0 means that side is not scaled.
		final String key = url + "?w=" + width + "h=" + height;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			if (callback != null) {
				callback.imageLoaded(bitmap, url);
			}
			return bitmap;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = loadBitmap(url, width, height);
				} catch (Throwable e) {
					QLLog.e(tag, "loadImage " + url + " : " + e);
				}
				// Failures are not cached, so the next call for the key tries again.
				if (bmp != null) {
					memoryCache.put(key, bmp);
				}
				final Bitmap result = bmp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On failure the callback still runs with null, but never after release or
						// once the Activity is finishing.
						if (callback != null && isAlive()) {
							callback.imageLoaded(result, url);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * 保存图片到相册目录
	 */
	public void download(final String url, final ImageDownload callback) {
		if (released) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					byte[] data = getImageData(url);
					if (data != null) {
						String extension = QLFileUtil.getUrlDownExtension(url);
						if (TextUtils.isEmpty(extension)) {
							extension = "jpg";
						}
						// The name is the MD5 of the URL, so saving one URL twice overwrites the
						// same file in the public pictures folder.
						File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						dir.mkdirs();
						File file = new File(dir, MD5.encode(url.getBytes()) + "." + extension);
						writeFile(file, data);
						MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[] { file.getAbsolutePath() }, null, null);
						success = true;
					}
				} catch (Throwable e) {
					QLLog.e(tag, "download " + url + " : " + e);
				}
				final boolean isSuccess = success;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null && isAlive()) {
							callback.imageDownload(isSuccess);
						}
					}
				});
			}
		});
	}

	/**
	 * 保存类型：gallery 存入 Public.LOCAL_IMAGE_FOLDER（图集）
	 */
	public enum DownloadType {
		gallery
	}

	/**
	 * 以 name 为文件名保存图片，回调保存的图片（失败为 null）
	 */
	public void download(final String url, final String name, final DownloadType type, final ImageCallback callback) {
		if (released) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = getImageData(url);
					if (data != null) {
						String extension = QLFileUtil.getUrlDownExtension(url);
						// Any extension but png, in any case, is saved as jpg, whatever the bytes
						// really are.
						if (!"png".equalsIgnoreCase(extension)) {
							extension = "jpg";
						}
						File file = new File(Public.LOCAL_IMAGE_FOLDER, name + "." + extension);
						writeFile(file, data);
						MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[] { file.getAbsolutePath() }, null, null);
						// Decoded at full size and not put in the memory cache; bytes that can't
						// be decoded give null even though the file was saved.
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch (Throwable e) {
					QLLog.e(tag, "download " + url + " : " + e);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null && isAlive()) {
							callback.imageLoaded(result, url);
						}
					}
				});
			}
		});
	}

	/**
	 * 释放：停止加载，不再回调，清空内存缓存
	 */
	public void release() {
		released = true;
		// shutdownNow interrupts running tasks and drops queued ones, and removing handler
		// messages drops callbacks already posted; a callback posted later is stopped by isAlive.
		executor.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		// Evicting drops the cache's references without recycling bitmaps that views may still
		// show.
		memoryCache.evictAll();
	}

	private boolean isAlive() {
		return !released && activity != null && !activity.isFinishing();
	}

	private static boolean isNetworkUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	private File getCacheFile(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), "android/data/" + activity.getPackageName() + "/cache/image");
		return new File(dir, MD5.encode(url.getBytes()));
	}

	private Bitmap loadBitmap(String url, int width, int height) throws IOException {
		if (!isNetworkUrl(url)) {
			// Local paths are decoded straight from the file and never copied to the disk cache.
			return decodeFile(url, width, height);
		}
		File file = getCacheFile(url);
		// A cache file that won't decode falls through to a fresh download, which overwrites it.
		if (file.isFile()) {
			Bitmap bitmap = decodeFile(file.getAbsolutePath(), width, height);
			if (bitmap != null) {
				return bitmap;
			}
		}
		byte[] data = downloadData(url);
		if (data == null) {
			return null;
		}
		try {
			// A failed cache write only logs; the downloaded bytes are still decoded.
			writeFile(file, data);
		} catch (IOException e) {
			QLLog.e(tag, "缓存写入失败 : " + e);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels, and
		// sampleSize needs those before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 缩小倍数：缩小后仍不小于目标宽高
	 */
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		if (width <= 0 && height <= 0) {
			return sample;
		}
		// Doubles while the next sample still leaves each positive target covered. For a 1000x800
		// image with target 200x200, a sample of 2 gives 500x400 and 4 gives 250x200, while 8
		// would give 125x100, so 4 is returned.
		while ((width <= 0 || options.outWidth / (sample * 2) >= width) && (height <= 0 || options.outHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * 图片原始数据：磁盘缓存、本地文件或网络
	 */
	private byte[] getImageData(String url) throws IOException {
		if (!isNetworkUrl(url)) {
			return readFile(new File(url));
		}
		// Unlike loadBitmap, a download made here is not written to the disk cache.
		File file = getCacheFile(url);
		if (file.isFile()) {
			return readFile(file);
		}
		return downloadData(url);
	}

	private static byte[] downloadData(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		try {
			int code = conn.getResponseCode();
			// A status outside 200-299 gives null instead of an exception.
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return readStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return readStream(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		// Copies in 8 KB chunks until the end of the stream, so the whole image is held in memory.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void writeFile(File file, byte[] data) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 图片加载回调
	 */
	public interface ImageCallback {
		/**
		 * bitmap is null on failure; on a memory hit in loadImage, this runs on the caller's
		 * thread before loadImage returns.
		 */
		void imageLoaded(Bitmap bitmap, String url);
	}

	/**
	 * 图片保存回调
	 */
	public interface ImageDownload {
		void imageDownload(boolean isSuccess);
	}
}
