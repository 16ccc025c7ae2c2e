/*
 * Exercises the my downloads list against the stub server, with a mounted card and a connected
 * Wi-Fi network set before each test. A video is queued through Publics.downLoadVideo, or a paused
 * record is inserted straight into DownloadHelper. startService then builds DownloadService by
 * hand and registers its binder, so the download screen binds to the same instance that task reads
 * through. Each test waits with untilFinished, opens the list from the my page and drives taps and
 * edit mode. The task store persists between tests, so rows are found by label, and stop deletes
 * the three labels used here before destroying the service.
 */
package smc.ng.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.player.PlayerLocalActivity;
import smc.ng.data.Publics;
import smc.ng.data.downloader.core.DownloadManager;
import smc.ng.data.downloader.core.DownloadService;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** my downloads: listed, resumed, played offline, deleted; DownloadService started and bound as Android does. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Set by startService; null when a test never started the service, which stop checks before
	 * cleaning up.
	 */
	private ServiceController<DownloadService> service;

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void device() {
		// Set before each test so that queueing and resuming see a mounted card and a connected
		// Wi-Fi network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stop() {
		if (service != null) {
			// the task store outlives the test: drop what these tests downloaded
			DownloadManager manager = service.get().new DownloadBinder().getDownloadManager4Video();
			// Iterates a copy because tasks are deleted inside the loop, keeping the iteration
			// independent of those deletions.
			for (Downloader task : new ArrayList<Downloader>(manager.getResourceList())) {
				if (Arrays.asList("城市夜景", "山间溪流", "海边日落").contains(task.getLabel())) {
					manager.deleteResouseDownload(task);
				}
			}
			// Destroyed only after the cleanup, because the manager is reached through this
			// service's binder.
			service.destroy();
		}
	}

	/** Android creates DownloadService for the intent (started with it when it is the app's add intent) and binds it. */
	private void startService(Intent intent) {
		// create runs onCreate; startCommand follows only for a real intent, so the resume test,
		// which passes null, gets a bound service that was never started.
		service = Robolectric.buildService(DownloadService.class, intent).create();
		if (intent != null) {
			service.startCommand(0, 1);
		}
		// Registering the binder returned by onBind for this component lets later bindService
		// calls from the download screen connect to this same instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.get().onBind(intent));
	}

	/** The video task with this label (the task store outlives a test, so others may be listed too). */
	private Downloader task(String label) {
		for (Downloader task : service.get().new DownloadBinder().getDownloadManager4Video().getResourceList()) {
			if (label.equals(task.getLabel())) {
				return task;
			}
		}
		// Fails with the label instead of returning null, so a missing task names itself in the
		// failure.
		throw new AssertionError(label);
	}

	private static int row(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(((Downloader) list.getAdapter().getItem(i)).getLabel())) {
				return i;
			}
		}
		// -1 means no row carries the label; the delete test asserts exactly that after deleting.
		return -1;
	}

	private void untilFinished(Downloader task) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 seconds in all, settling between sleeps; the
		// final settle runs once more so the list reflects the last state even when the loop
		// stopped on isFinished.
		for (int i = 0; i < 100 && !task.isFinished(); i++) {
			Thread.sleep(50);
			AppRun.settle();
		}
		AppRun.settle();
	}

	private static Activity open() throws Exception {
		MainActivity main = MyRun.openMy();
		MyRun.tap(main, R.id.video_parent);
		return AppRun.next(main);
	}

	private static String status(ListView list, int index) {
		// index is a child position, which equals the adapter position only while the list is
		// scrolled to the top.
		return ((TextView) list.getChildAt(index).findViewById(R.id.status_tv)).getText().toString();
	}

	private static void tapItem(ListView list, int index) {
		AppRun.tap(list.getChildAt(index));
		AppRun.settle();
	}

	private static void deleteSelected(Activity downloads) {
		AppRun.tap(downloads.findViewById(R.id.delet_tv));
		// Advances the main looper by 200 ms of virtual time before settling, so delayed
		// main-thread work after the delete tap has run before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		AppRun.settle();
	}

	@Test
	public void downloadedVideoIsListedPlayedOfflineAndDeleted() throws Exception {
		String url = StubServer.store.url("media/sample.mp4");
		// Queued with content type 111 and video id 1001; the same pair is checked against
		// DownloadHelper at the end to prove the record is gone.
		Publics.downLoadVideo(RuntimeEnvironment.getApplication(), url, "城市夜景", StubServer.store.url("img/c1.jpg"), 111, 1001, null);
		AppRun.settle();
		assertEquals("开始缓存！", ShadowToast.getTextOfLatestToast());
		// The intent that downLoadVideo started is taken from the shadow application and handed to
		// startService, because the service must be created here by hand.
		startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		untilFinished(task("城市夜景"));
		File file = new File(task("城市夜景").getFileDirectory(), task("城市夜景").getFileName());

		Activity downloads = open();
		ListView list = (ListView) downloads.findViewById(R.id.download_list);
		int row = row(list, "城市夜景");
		assertEquals("城市夜景", ((TextView) list.getChildAt(row).findViewById(R.id.name_tv)).getText().toString());
		// The stub's sample file is 40 bytes, hence the status 大小： 40B once the download has
		// finished.
		assertEquals("大小： 40B", status(list, row));

		tapItem(list, row);
		Intent play = shadowOf(downloads).getNextStartedActivity();
		assertEquals(PlayerLocalActivity.class.getName(), play.getComponent().getClassName());
		// Playback is offline: the url extra is the local file's absolute path, not the stub's
		// url.
		assertEquals(file.getAbsolutePath(), play.getStringExtra("url"));

		TextView edit = (TextView) downloads.findViewById(R.id.btn_delete);
		// The edit button toggles its label: it reads 取消 in edit mode and returns to 编辑 after a
		// delete.
		AppRun.tap(edit);
		assertEquals("取消", edit.getText().toString());
		int count = list.getAdapter().getCount();
		// In edit mode the same tap selects the row instead of playing it.
		tapItem(list, row);
		deleteSelected(downloads);
		assertEquals("编辑", edit.getText().toString());
		assertEquals(count - 1, list.getAdapter().getCount());
		assertEquals(-1, row(list, "城市夜景"));
		assertFalse(file.exists());
		assertFalse("the record is gone too", DownloadHelper.getInstance().isDownloading(111, 1001));
	}

	@Test
	public void pausedDownloadResumesWhereItStopped() throws Exception {
		byte[] served = Files.readAllBytes(new File(StubServer.store.root, "media/sample.mp4").toPath());
		// a download paused in an earlier run: its record and the first bytes on the card
		String directory = Publics.getAppSdcardPath() + "/cache/download";
		// The url carries contentId=1002, and the record uses video id 1002 with type 111. Its
		// size is the full served length, so the 10 bytes on disk make it an unfinished download.
		Downloader paused = new Downloader(StubServer.store.url("media/sample.mp4") + "?contentId=1002", null, "山间溪流", "", directory, "paused.v");
		paused.setType("video");
		paused.setContentType(111);
		paused.setVideoId(1002);
		paused.setSize(served.length);
		DownloadHelper.getInstance().insert(paused);
		new File(directory).mkdirs();
		File file = new File(directory, "paused.v");
		FileOutputStream out = new FileOutputStream(file);
		// Only the first 10 bytes are written; the final byte comparison requires the file to end
		// up identical to the served file.
		out.write(Arrays.copyOf(served, 10));
		out.close();
		// With a null intent the service is created and bound but gets no start command, leaving
		// the paused record to be resumed from the list.
		startService(null);

		Activity downloads = open();
		ListView list = (ListView) downloads.findViewById(R.id.download_list);
		int row = row(list, "山间溪流");
		// The record starts paused, so its status reads 暂停中 until it is tapped.
		assertEquals("暂停中", status(list, row));
		// Outside edit mode, a tap on a paused row resumes it.
		tapItem(list, row);
		untilFinished(task("山间溪流"));
		// The status is read from the same child, relying on the row keeping its position while
		// the task finishes.
		assertEquals("大小： 40B", status(list, row));
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void deletingWithNothingSelectedKeepsEverything() throws Exception {
		Publics.downLoadVideo(RuntimeEnvironment.getApplication(), StubServer.store.url("media/sample.mp4"), "海边日落", "", 111, 1003, null);
		AppRun.settle();
		startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		untilFinished(task("海边日落"));
		Activity downloads = open();
		ListView list = (ListView) downloads.findViewById(R.id.download_list);
		int count = list.getAdapter().getCount();
		TextView edit = (TextView) downloads.findViewById(R.id.btn_delete);
		AppRun.tap(edit);
		// Edit mode is entered but no row is tapped, so the delete only toasts and the label stays
		// 取消.
		deleteSelected(downloads);
		assertEquals("您还没选择任何内容", ShadowToast.getTextOfLatestToast());
		assertEquals("取消", edit.getText().toString());
		assertEquals(count, list.getAdapter().getCount());
		// The record for type 111 and id 1003 is still present after the empty delete.
		assertTrue(DownloadHelper.getInstance().isDownloading(111, 1003));
	}
}
