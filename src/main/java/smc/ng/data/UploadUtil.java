/*
 * Saves a bitmap to a cache file on a new thread, uploads it over FTP into a folder named by the
 * current day, and posts the outcome to the main thread; any failure gives false and a null path.
 */
package smc.ng.data;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ng.custom.util.Listener;
import com.ng.custom.util.ftp.FTPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 保存图片并通过FTP上传到 /logo/<yyyyMMdd>/<fileName>
 */
public class UploadUtil {

	/**
	 * 在工作线程中把图片存为JPEG并上传，结果在主线程回调：(是否成功, 上传后的路径 logo/<yyyyMMdd>/<fileName>)
	 */
	public static void saveBitmap(final Bitmap bitmap, final String fileName, final Listener<Boolean, String> listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				String path = null;
				// The day folder is fixed once, before any I/O, so the returned path and the
				// upload target always agree.
				String directory = "/logo/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
						.format(new Date(Public.currentTimeMillis()));
				FTPUtils ftp = new FTPUtils();
				try {
					File dir = new File(Publics.getAppSdcardPath() + "/cache/image");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(dir, fileName);
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(Public.bitmapToBytes(bitmap));
						out.flush();
					} finally {
						out.close();
					}

					if (Public.loginFTP(ftp)) {
						FTPUtils.RESULT result = ftp.upload(directory, file.getAbsolutePath(), fileName, null);
						if (FTPUtils.RESULT.TRANSFER_DONE == result) {
							// Success is set only when the FTP client reports TRANSFER_DONE; a
							// failed login or any other result leaves false and null.
							success = true;
							// 去掉开头的"/"
							path = directory.substring(1) + "/" + fileName;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// Runs whether the login, the write or the upload succeeded or threw.
						ftp.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				final boolean isSuccess = success;
				final String uploadedPath = path;
				// Posting to the main looper lets the listener update views directly.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onCallBack(isSuccess, uploadedPath);
						}
					}
				});
			}
		}).start();
	}

}
