/*
 * Decodes local image files into Bitmaps on a pool of five threads, caching each result under a
 * key made from the path and the requested size, and hands results to a Listener through a
 * Handler. loadImage first checks the soft-reference cache and answers at once on a hit. On a miss
 * it queues a decode task, which stores the bitmap in the cache and then posts the callback. The
 * caller and pool threads share imgCache, so every access to it locks on the map. recycle frees
 * the cached bitmaps.
 */
package com.ng.custom.util.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;

import com.ng.custom.util.Listener;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片异步加载类<br>
 * 1、避免图片过大<br>
 * 2、缓存图片<br>
 * 3、配合ExecutorService实现异步加载<br>
 */
public class NativeImageLoader {

	/** 图片缓存类 **/
	private HashMap<String, SoftReference<Bitmap>> imgCache;
	/** 线程池 **/
	private ExecutorService mImageThreadPool;
	/** activity **/
	private Activity activity;
	/** 线程锁 **/
	private CopyOnWriteArrayList<Object> locker;
	/** Handler **/
	private Handler handler;

	/**
	 * 构造NativeImageLoader
	 * 
	 * @param activity
	 */
	public NativeImageLoader(Activity activity) {
		this.activity = activity;
		imgCache = new HashMap<String, SoftReference<Bitmap>>();
		// At most five decodes run at once; further tasks wait in the pool's queue.
		mImageThreadPool = Executors.newFixedThreadPool(5);
		locker = new CopyOnWriteArrayList<Object>();
		// A Handler built without a Looper binds to the constructing thread's Looper, so callbacks
		// run on that thread.
		handler = new Handler();
	}

	/**
	 * 设置返回值
	 * 
	 * @param listener
	 * @param path
	 * @param bitmap
	 */
	private void setResult(Listener<String, Bitmap> listener, String path, Bitmap bitmap) {
		// Results are dropped when the listener or bitmap is null or the activity is finishing; a
		// recycled bitmap is reported as null.
		if (listener != null && activity != null && !activity.isFinishing() && bitmap != null) {
			if (bitmap.isRecycled()) {
				listener.onCallBack(path, null);
			} else {
				listener.onCallBack(path, bitmap);
			}
		}
	}

	/**
	 * 加载本地图片
	 * 
	 * @param imagePath
	 *            图片路径
	 * @param width
	 * @param height
	 * @param listener
	 * @return 是否开启了异步加载
	 */
	public boolean loadImage(final String imagePath, final int width, final int height, final Listener<String, Bitmap> listener) {
		// For example, "/a.jpg" at 300x200 gives "/a.jpg?w=300h=200", so the same file at another
		// size gets its own entry.
		final String key = imagePath + "?w=" + width + "h=" + height;
		SoftReference<Bitmap> reference;
		synchronized (imgCache) {
			reference = imgCache.get(key);
		}
		if (reference != null) {
			Bitmap bitmap = reference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				setResult(listener, imagePath, bitmap);// 返回值
				// False means the callback was already made on this thread and no task was queued.
				return false;
			}
		}
		// 缓存中没有该图片，则开启异步线程加载图片
		Object lock = key;
		// Reuses the string instance already in locker that equals the key, so calls for the same
		// key synchronize on one object.
		if (locker.contains(lock)) {
			for (Object object : locker) {
				if (object.equals(lock)) {
					lock = object;
				}
			}
		} else {
			locker.add(key);
		}
		synchronized (lock) {
			mImageThreadPool.execute(new Runnable() {
				private Bitmap bitmap;

				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					BitmapFactory.decodeFile(imagePath, options);
					// The bounds-only decode above fills outWidth and outHeight without allocating
					// pixels.
					if (options.outWidth <= 8000 && options.outHeight <= 8000) {
						options.inJustDecodeBounds = false;
						int maxSize = Math.min(width, height);// 压缩以后的图片的高和宽均在不超过maxSize的前提下自动缩放
						if (options.outWidth > maxSize || options.outHeight > maxSize) {
							// Example: a 4000x3000 file at 300x200 gives maxSize 200 and
							// inSampleSize 4000/200 = 20.
							int scale = Math.max(options.outWidth, options.outHeight) / maxSize;
							options.inSampleSize = scale > 0 ? scale : 1;
						}
						bitmap = BitmapFactory.decodeFile(imagePath, options);
					} else {
						try {
							// Images over 8000 on a side are cropped to a centred region instead.
							// Example: 9000x6000 at 300x200 gives maxSize 200, h 133 and the rect
							// 4400,2933 to 4600,3066.
							int maxSize = Math.min(Math.min(width, height), Math.min(options.outWidth, options.outHeight));
							int h = ((int) (1.0D * height / width * maxSize));// 按目标宽高比计算截取区域的高度
							Rect rect = new Rect();
							rect.left = (options.outWidth - maxSize) / 2;
							rect.top = (options.outHeight - h) / 2;
							rect.right = (maxSize + rect.left);
							rect.bottom = (h + rect.top);
							BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(imagePath, false);
							bitmap = regionDecoder.decodeRegion(rect, options);
							regionDecoder.recycle();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bitmap != null) {
						synchronized (imgCache) {
							// Cached before the callback is posted, so a later call for the same
							// key is answered from the cache.
							imgCache.put(key, new SoftReference<Bitmap>(bitmap));
						}
						handler.post(new Runnable() {
							public void run() {
								setResult(listener, imagePath, bitmap);// 返回值
							}
						});
					}
				}
			});
			return true;
		}
	}

	/**
	 * 内存回收
	 */
	public void recycle() {
		synchronized (imgCache) {
			if (imgCache != null && imgCache.size() > 0) {
				Set<Map.Entry<String, SoftReference<Bitmap>>> set = imgCache.entrySet();
				Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, SoftReference<Bitmap>> entry = iterator.next();
					SoftReference<Bitmap> softReference = entry.getValue();
					Bitmap bitmap = softReference.get();
					if (bitmap != null && !bitmap.isRecycled()) {
						// Entries stay in the map; loadImage treats a recycled bitmap as a miss
						// and decodes it again.
						bitmap.recycle();
					}
				}
				System.gc();
			}
		}
	}
}
