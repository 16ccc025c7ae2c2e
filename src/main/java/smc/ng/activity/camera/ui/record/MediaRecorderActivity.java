/*
 * Full-screen portrait recorder: a SurfaceView previews the camera, and one button starts and
 * stops recording to an mp4 in the app's camera cache directory. The camera opens only once the
 * surface exists and permission is held, from surfaceCreated, onResume or the permission result.
 * onPause discards any recording and then releases the camera. A clip shorter than MIN_DURATION,
 * or one whose stop fails, is deleted; otherwise its path goes to the edit screen and this
 * activity finishes. A null recorder means idle.
 */
package smc.ng.activity.camera.ui.record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;

/**
 * 录制短视频：点击开始录制，再次点击结束，录制的 mp4 交给 {@link MediaSelfEditActivity}（extra "path"）上传
 */
public class MediaRecorderActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Minimum clip length in milliseconds for a recording to be kept.
	 */
	private static final int MIN_DURATION = 3000;
	private static final int REQUEST_PERMISSION = 1;

	private SurfaceHolder holder;
	private TextView btnRecord;

	private Camera camera;
	private MediaRecorder recorder;
	/**
	 * Output file of the current or last recording, set at each start.
	 */
	private String path;
	/**
	 * Wall-clock time when the recorder started, compared with the time in stopRecord.
	 */
	private long startTime;
	/**
	 * True from surfaceCreated until surfaceDestroyed; lets onResume reopen the camera when the
	 * surface survived the pause.
	 */
	private boolean surfaceReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Keeping the screen on stops the display timeout from cutting into a recording.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		int screenWidth = Public.getScreenWidthPixels(this);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		SurfaceView surfaceView = new SurfaceView(this);
		root.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1));
		holder = surfaceView.getHolder();
		holder.addCallback(this);

		btnRecord = new TextView(this);
		btnRecord.setText("录制");
		btnRecord.setTextColor(Color.WHITE);
		btnRecord.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_32px);
		btnRecord.setGravity(Gravity.CENTER);
		btnRecord.setBackgroundColor(0xccff4444);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth / 4, screenWidth / 4,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// The button is a square a quarter of the screen width, 270 px on a 1080 px screen, raised
		// by a tenth of the width, 108 px.
		params.bottomMargin = screenWidth / 10;
		btnRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A live recorder means this click finishes the recording.
				if (recorder == null) {
					startRecord();
				} else {
					stopRecord(true);
				}
			}
		});
		root.addView(btnRecord, params);

		setContentView(root);

		// On API 23 and later, missing either permission triggers a request; openCamera refuses to
		// run until the grant arrives.
		if (Build.VERSION.SDK_INT >= 23
				&& (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
			requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any denial closes the screen; empty results pass the loop, and openCamera's own
		// permission check then decides.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "需要相机和录音权限才能录制视频", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		// The surface may already exist when the grant arrives, in which case surfaceCreated ran
		// earlier and openCamera refused to open the camera then.
		if (holder.getSurface().isValid()) {
			openCamera();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (surfaceReady) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping with publish false deletes any clip in progress; this runs before the release
		// because releaseRecorder locks the camera again.
		stopRecord(false);
		releaseCamera();
	}

	private void openCamera() {
		// Returns early if the camera is already open, so surfaceCreated, onResume and the
		// permission result can each call this.
		if (camera != null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			camera = Camera.open();
			// Turns the preview 90 degrees to match the fixed portrait orientation; the file gets
			// the same turn through setOrientationHint.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startRecord() {
		if (camera == null) {
			return;
		}
		File dir = new File(Publics.getAppSdcardPath() + "/cache/camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		path = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
		try {
			// Unlocking lets MediaRecorder use the camera; releaseRecorder locks it again.
			camera.unlock();
			recorder = new MediaRecorder();
			// The calls follow MediaRecorder's required order: camera and sources, then profile,
			// output file and preview, then prepare before start.
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// Uses 480p when the device offers it, otherwise the lowest-quality profile.
			recorder.setProfile(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
					? CamcorderProfile.get(CamcorderProfile.QUALITY_480P)
					: CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			recorder.setOrientationHint(90);
			recorder.setOutputFile(path);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			btnRecord.setText("完成");
		} catch (Exception e) {
			e.printStackTrace();
			// A failure during setup removes the partial file and returns to idle with a null
			// recorder and a locked camera.
			releaseRecorder();
			new File(path).delete();
			Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 结束录制，publish 为 true 且时长足够时进入上传页面，否则删除文件
	 */
	private void stopRecord(boolean publish) {
		if (recorder == null) {
			return;
		}
		// Stopping 2500 ms after start gives ok false; stopping at 3000 ms or later gives true.
		boolean ok = System.currentTimeMillis() - startTime >= MIN_DURATION;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录制时间太短时 stop 会抛出异常，文件无效
			ok = false;
		}
		releaseRecorder();
		btnRecord.setText("录制");
		// Only a user stop (publish true) of a long enough clip opens the edit screen; a stop from
		// onPause always deletes the file, without a toast.
		if (publish && ok) {
			Intent intent = new Intent(this, MediaSelfEditActivity.class);
			intent.putExtra(MediaSelfEditActivity.KEY_PATH, path);
			startActivity(intent);
			finish();
		} else {
			new File(path).delete();
			if (publish) {
				Toast.makeText(this, "请录制最短3秒的视频", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			// Resets the recorder before release, then locks the camera back for preview and
			// releaseCamera.
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.lock();
		}
	}

}
