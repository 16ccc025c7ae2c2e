/*
 * Tests the video path of publishing. The chooser's first cell opens the recorder, and a finished
 * recording hands a clip path to the edit screen. The edit screen checks the title, sensitive
 * words and category before uploading the clip and cover by FTP and returning to the author page.
 * recordClip runs the recorder path, while editClip starts the edit screen directly on a clip left
 * in the cache folder. cell, saved and withText are also used by the other publish tests.
 */
package smc.ng.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ng.custom.view.gridview.TableView;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.camera.ui.record.MediaRecorderActivity;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.activity.main.publish.PublishActivity;
import smc.ng.stub.StubServer;
import smc.ng.stub.StubStore;
import smc.ng.yuetv.a.R;

/** the publish chooser, record a video and publish it through the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/**
	 * Counts cells left to right, top to bottom, and returns the child at the overall index
	 * position; with rows of 3 cells, position 4 is row 1, column 1. It throws AssertionError when
	 * there are fewer cells, and it expects every child of table to be a ViewGroup.
	 */
	static View cell(TableView table, int position) {
		int seen = 0;
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++, seen++) {
				if (seen == position) {
					return row.getChildAt(c);
				}
			}
		}
		throw new AssertionError("no cell " + position);
	}

	/** The recorder the chooser's first cell opens, on a phone with a back camera that records 480p, its preview surface made. */
	static ActivityController<MediaRecorderActivity> openRecorder() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		// a phone with a back camera that records 480p
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// The profile for camera 0 at QUALITY_480P records 640x480 at 30 fps, H264 in MPEG_4 at
		// 2000000 bps, with AAC mono audio at 44100 Hz and 96000 bps.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		PublishActivity chooser = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class));
		AppRun.tap(cell((TableView) chooser.findViewById(R.id.list), 0));
		// The recorder is built from the chooser's own intent, so it receives the same extras the
		// app would send.
		Intent intent = shadowOf(chooser).getNextStartedActivity();
		assertEquals(MediaRecorderActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MediaRecorderActivity> recorder = Robolectric.buildActivity(MediaRecorderActivity.class, intent).setup();
		AppRun.settle();
		// The preview SurfaceView is taken as the first child of the first child of the content
		// view, so this depends on the recorder's layout.
		SurfaceView surface = (SurfaceView) ((ViewGroup) ((ViewGroup) recorder.get().findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(0);
		// Each callback the recorder registered on the surface holder is told the surface was
		// created, which is how the preview surface is made here.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		return recorder;
	}

	/** Records through the chooser's first cell; the camera stand-ins write no file, so the test puts the clip where the recorder was told to. */
	static Intent recordClip() throws Exception {
		MediaRecorderActivity recorder = openRecorder().get();
		TextView record = (TextView) withText(recorder.getWindow().getDecorView(), "录制");
		AppRun.tap(record);
		// The button's label switches to the finish text once recording has started.
		assertEquals("完成", record.getText().toString());
		Thread.sleep(3100); // the shortest clip the recorder keeps
		AppRun.tap(record);
		Intent edit = shadowOf(recorder).getNextStartedActivity();
		assertEquals(MediaSelfEditActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the clip path under KEY_PATH; 20000 zero bytes are written
		// there, the exact length the upload is checked for later.
		String path = edit.getStringExtra(MediaSelfEditActivity.KEY_PATH);
		File clip = new File(path);
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[20000]);
		// A 320x240 frame registered for this path with time -1 gives the edit screen a bitmap
		// when it grabs a cover from the clip.
		ShadowMediaMetadataRetriever.addFrame(path, -1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		return edit;
	}

	/**
	 * Returns the first of the owner's stored items whose name matches exactly; if none matches it
	 * throws, so the failure shows the missing name.
	 */
	static JsonObject saved(String name) {
		for (JsonObject c : StubServer.store.byAuthor(Owner.ID)) {
			if (name.equals(StubStore.str(c, "name"))) {
				return c;
			}
		}
		throw new AssertionError("not saved: " + name);
	}

	static View withText(View view, String text) {
		return SearchTest.withText(view, text);
	}

	@Test
	public void recordedClipIsUploadedByFtpAndListedOnTheAuthorPage() throws Exception {
		Owner.signIn(RuntimeEnvironment.getApplication());
		MediaSelfEditActivity edit = AppRun.start(recordClip());
		((EditText) edit.findViewById(R.id.title_edit)).setText("古镇清晨");
		((EditText) edit.findViewById(R.id.describe_edit)).setText("石板路上的雾");
		AppRun.tap(edit.findViewById(R.id.btn_action));
		// The title is filled but no category is chosen yet, so the category check is what refuses
		// this tap.
		assertEquals("分类不能为空！", ShadowToast.getTextOfLatestToast());

		// The third category cell is saved as category 3 and the first tag cell as the tag "旅行",
		// as asserted below.
		AppRun.tap(cell((TableView) edit.findViewById(R.id.classify_list), 2));
		AppRun.tap(cell((TableView) edit.findViewById(R.id.tab_list), 0));
		AppRun.tap(edit.findViewById(R.id.btn_action));
		AppRun.settle();
		Intent home = shadowOf(edit).getNextStartedActivity();
		// The latest toast is used as the message, so a failed publish reports what the screen
		// showed.
		assertNotNull(ShadowToast.getTextOfLatestToast(), home);
		assertEquals(MediaSelfHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Owner.ID, home.getIntExtra("media_self_id", 0));
		JsonObject saved = saved("古镇清晨");
		assertEquals(3, saved.get("category").getAsInt());
		assertEquals("旅行", saved.get("tags").getAsString());
		// Exactly 20000 bytes at the stored media path shows the whole clip went up.
		assertEquals("the clip went up by FTP", 20000, new File(StubServer.store.root, saved.get("media").getAsString()).length());
		assertTrue(new File(StubServer.store.root, saved.get("cover").getAsString()).length() > 0);
		MediaSelfHomeActivity page = AppRun.start(home);
		assertNotNull(AppRun.describe(page), withText(page.getWindow().getDecorView(), "古镇清晨"));
	}

	@Test
	public void recordingStartsAfterTheRecorderIsPausedAndResumed() throws Exception {
		ActivityController<MediaRecorderActivity> recorder = openRecorder();
		// Pausing and resuming before recording checks that the record button still starts a
		// recording after that lifecycle round.
		recorder.pause().resume();
		TextView record = (TextView) withText(recorder.get().getWindow().getDecorView(), "录制");
		AppRun.tap(record);
		assertEquals("完成", record.getText().toString());
	}

	/** The intent the recorder sends, for a clip it left on the phone. */
	private static MediaSelfEditActivity editClip(String name) throws Exception {
		// The clip is 5000 zero bytes in the app's cache folder, with a frame registered so the
		// screen can make a cover.
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(clip.toPath(), new byte[5000]);
		ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), -1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfEditActivity.class);
		intent.putExtra(MediaSelfEditActivity.KEY_PATH, clip.getAbsolutePath());
		return AppRun.start(intent);
	}

	@Test
	public void publishingAsksForTitleAndCleanWordsAndReportsAnUnreachableServer() throws Exception {
		Owner.signIn(RuntimeEnvironment.getApplication());
		MediaSelfEditActivity edit = editClip("b.mp4");
		AppRun.tap(edit.findViewById(R.id.btn_action));
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.title_edit)).setText("敏感词合集");
		AppRun.tap(edit.findViewById(R.id.btn_action));
		assertEquals("您所输入的标题含敏感字\"敏感词\"请修改", ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.title_edit)).setText("晚霞");
		AppRun.tap(cell((TableView) edit.findViewById(R.id.classify_list), 0));
		String port = System.getProperty("ftp.proxyPort");
		// Setting ftp.proxyPort to 1 makes the FTP connection fail; the previous value is put back
		// in finally so later tests can upload.
		System.setProperty("ftp.proxyPort", "1"); // the FTP server can't be reached
		try {
			AppRun.tap(edit.findViewById(R.id.btn_action));
			AppRun.settle();
		} finally {
			System.setProperty("ftp.proxyPort", port);
		}
		assertEquals("无法连接到服务器，请稍后再试！", ShadowToast.getTextOfLatestToast());
		// After the failed upload, the publish button is enabled again and no activity has been
		// started.
		assertTrue("the form can be sent again", edit.findViewById(R.id.btn_action).isEnabled());
		assertNull(shadowOf(edit).getNextStartedActivity());
	}
}
