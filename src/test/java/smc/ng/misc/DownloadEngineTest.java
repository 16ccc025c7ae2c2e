/*
 * Exercises the download engine by feeding DownloadService the start intents the app would send,
 * then polling the Downloader task until it finishes or fails. Core.terminate() runs before and
 * after every test, and setup also marks external storage as mounted and the active network as
 * connected Wi-Fi. The video test goes through Publics.downLoadVideo and the task DB in
 * DownloadHelper. The flow tests build a Downloader themselves and send it as the "data" extra of
 * the "smc.ng.downloader.flow" action. Downloaded bytes are compared with the file the stub server
 * serves from its root.
 */
package smc.ng.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.data.Publics;
import smc.ng.data.downloader.core.Core;
import smc.ng.data.downloader.core.DownloadService;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.stub.StubServer;

/** the download engine: start intents, task DB, transfer with resume, completion, errors. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/**
	 * The engine is reset here as well as after each test, so the resource lists read with get(0)
	 * below hold only this test's task.
	 */
	@Before
	public void wifi() {
		Core.terminate();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stopEngine() {
		Core.terminate();
	}

	/** Android runs the service the app asked for. */
	private static void run(Intent start) {
		// Creates the service with the given intent and delivers it to onStartCommand with flags 0
		// and start id 1; this is how the engine receives its work in these tests.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
	}

	/**
	 * Polls at most 200 times with 50 ms sleeps, about 10 seconds, because the transfer runs on
	 * the engine's own threads. It stops early on STATE_FINISHED or STATE_FAILED. After a timeout
	 * it returns anyway, so the caller's state assertion reports the failure. The final settle
	 * comes after the wait so that main-thread results such as toasts are in place.
	 */
	private static void await(Downloader task) throws InterruptedException {
		for (int i = 0; i < 200 && task.getState() != Downloader.STATE_FINISHED && task.getState() != Downloader.STATE_FAILED; i++) {
			Thread.sleep(50);
		}
		AppRun.settle();
	}

	private static byte[] served(String path) throws Exception {
		return Files.readAllBytes(new File(StubServer.store.root, path).toPath());
	}

	@Test
	public void videoCacheIsSavedRecordedAndAnnounced() throws Exception {
		// A one-element array lets the anonymous receiver count broadcasts; exactly one broadcast
		// on this action is expected for one finished download.
		final int[] announced = {0};
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				announced[0]++;
			}
		}, new IntentFilter("0x88"));
		String url = StubServer.store.url("media/sample.mp4");
		Publics.downLoadVideo(app, url, "样片", StubServer.store.url("img/c1.jpg"), 1, 7001, null);
		assertEquals("开始缓存！", ShadowToast.getTextOfLatestToast());
		run(shadowOf(app).getNextStartedService());

		// The engine lists the video task once the service has started; get(0) relies on the list
		// having been empty before.
		Downloader task = Core.getInstance().getDownloadManager4Video().getResourceList().get(0);
		await(task);
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, announced[0]);
		Downloader saved = DownloadHelper.getInstance().isFinished(1, 7001);
		assertNotNull("the task DB marks it finished", saved);
		assertEquals("样片", saved.getLabel());
		assertArrayEquals(served("media/sample.mp4"), Files.readAllBytes(new File(saved.getFileDirectory(), saved.getFileName()).toPath()));

		// The same content again is refused; after a restart the finished video stays listed, finished.
		Publics.downLoadVideo(app, url, "样片", null, 1, 7001, null);
		assertEquals("已在下载队列", ShadowToast.getTextOfLatestToast());
		// No new service start means the duplicate was refused before it reached the engine.
		assertNull(shadowOf(app).getNextStartedService());
		Core.terminate();
		// After terminate, a start intent with no extras reloads tasks from the task DB. The
		// finished video must come back in the resource list as STATE_FINISHED, while the
		// completed list stays empty.
		run(new Intent(app, DownloadService.class)); // as the downloads list starts it
		Downloader reloaded = null;
		for (Downloader d : Core.getInstance().getDownloadManager4Video().getResourceList()) {
			// Keeps the last task with video id 7001. If none matches, reloaded stays null and the
			// state check below throws a NullPointerException.
			reloaded = d.getVideoId() == 7001 ? d : reloaded;
		}
		assertEquals(Downloader.STATE_FINISHED, reloaded.getState());
		assertTrue(Core.getInstance().getDownloadManager4Video().getCompletedList().isEmpty());
	}

	@Test
	public void partialFileIsResumedFromItsLength() throws Exception {
		byte[] whole = served("media/sample.mp3");
		File dir = new File(app.getCacheDir(), "flow");
		dir.mkdirs();
		// What is on disk is kept and only the rest is asked for (a range from its length).
		byte[] kept = new byte[5000];
		Files.write(new File(dir, "part.mp3").toPath(), kept);
		Downloader task = new Downloader(StubServer.store.url("media/sample.mp3"), null, "音频", dir.getPath(), "part.mp3");
		run(new Intent("smc.ng.downloader.flow").setPackage(app.getPackageName()).putExtra("data", task));
		Downloader running = Core.getInstance().getDownloadManager4Flow().getResourceList().get(0);
		await(running);
		assertEquals(Downloader.STATE_FINISHED, running.getState());
		assertEquals(whole.length, running.getSize());
		byte[] expected = whole.clone();
		System.arraycopy(kept, 0, expected, 0, kept.length);
		assertArrayEquals(expected, Files.readAllBytes(new File(dir, "part.mp3").toPath()));
	}

	@Test
	public void missingFileFailsWithTheServersAnswer() throws Exception {
		File dir = app.getCacheDir();
		Downloader task = new Downloader(StubServer.store.url("media/none.mp4"), null, "缺失", dir.getPath(), "none.v");
		run(new Intent("smc.ng.downloader.flow").setPackage(app.getPackageName()).putExtra("data", task));
		Downloader running = Core.getInstance().getDownloadManager4Flow().getResourceList().get(0);
		await(running);
		assertEquals(Downloader.STATE_FAILED, running.getState());
		// The task records the server's error as its message. The task DB must hold no finished
		// entry for that URL.
		assertEquals("服务器响应异常", running.getConnMessage());
		assertFalse(running.isFinished());
		assertNull(DownloadHelper.getInstance().isFinished(running.getResourceUrl()));
	}
}
