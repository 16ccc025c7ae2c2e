/*
 * On a worker thread, creates the cache/camera directory under the app's storage path, with mkdirs
 * adding any missing parents; MediaRecorderActivity records into the same directory.
 */
package smc.ng.activity.camera.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

import smc.ng.data.Publics;

/**
 * 应用启动时准备录像缓存目录（与 MyApplication 中 VCamera 的缓存路径相同），完成后自动停止
 */
public class AssertService extends IntentService {

	public AssertService() {
		super("AssertService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File dir = new File(Publics.getAppSdcardPath() + "/cache/camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

}
