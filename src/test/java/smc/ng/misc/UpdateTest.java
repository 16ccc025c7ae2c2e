/*
 * Runs the client update flow from the about screen's check row against the stub catalogue, whose
 * "client" entry holds version and forceupdate. The main test carries out the prompt's start
 * requests by hand. It builds ClientUpdateService and registers its binder for bindService, then
 * sets up the progress activity. Next it feeds the download intent to DownloadService and waits
 * for the APK task. It then expects 100%, the dialog finishing, and a view intent for a package
 * archive whose file matches the served APK. Other tests check the exit-only forced prompt and the
 * up-to-date toast.
 */
package smc.ng.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.my.update.AboutActivity;
import smc.ng.activity.my.update.ClientUpdateActivity;
import smc.ng.activity.my.update.ClientUpdateService;
import smc.ng.activity.my.update.UpdateRemindActivity;
import smc.ng.data.downloader.core.Core;
import smc.ng.data.downloader.core.DownloadService;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** client update: the check, the prompt, the APK download with progress, the install intent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void stopEngine() {
		Core.terminate();
		// Restores version 2 and forceupdate 0, which the forced and same-version tests change, so
		// later tests see an optional update.
		StubServer.store.catalogue.getAsJsonObject("client").addProperty("version", 2);
		StubServer.store.catalogue.getAsJsonObject("client").addProperty("forceupdate", 0);
	}

	/**
	 * Runs the check with external storage mounted and returns the next activity the about screen
	 * started.
	 */
	private static UpdateRemindActivity checkFromAbout() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutActivity about = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
		AppRun.tap(about.findViewById(R.id.chForUp_layout));
		AppRun.settle();
		return AppRun.next(about);
	}

	@Test
	public void updateFromAboutDownloadsTheApkAndAsksToInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UpdateRemindActivity remind = checkFromAbout();
		assertEquals("修复若干问题", ((TextView) remind.findViewById(R.id.message)).getText().toString());
		// With forceupdate 0 the negative button reads cancel; in the forced test it reads exit.
		assertEquals("取消", ((TextView) remind.findViewById(R.id.btn_negative)).getText().toString());
		AppRun.tap(remind.findViewById(R.id.btn_positive));
		assertTrue(remind.isFinishing());

		// Android runs what the prompt asked for: the download service, the progress dialog and its service.
		Intent download = shadowOf(remind).getNextStartedService();
		assertEquals("smc.ng.downloader.clientupdate", download.getAction());
		Intent dialog = shadowOf(remind).getNextStartedActivity();
		assertEquals(ClientUpdateActivity.class.getName(), dialog.getComponent().getClassName());
		ClientUpdateService updates = Robolectric.buildService(ClientUpdateService.class).create().get();
		// The binder is registered before the progress activity is set up, so the binding that
		// activity asks for resolves to this service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientUpdateService.class),
				updates.onBind(new Intent(dialog).setAction(ClientUpdateService.ACTION_BIND)));
		Activity progress = Robolectric.buildActivity(ClientUpdateActivity.class, dialog).setup().get();
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

		// The transfer runs on the engine's threads; the screen then takes its messages in order.
		Downloader apk = Core.getInstance().getDownloadManager4Update().getResourceList().get(0);
		// Polls up to 200 times 50 ms, about 10 seconds, while the transfer runs on the engine's
		// threads; the settle afterwards lets the progress screen handle its queued messages.
		for (int i = 0; i < 200 && !apk.isFinished(); i++) {
			Thread.sleep(50);
		}
		AppRun.settle();
		assertEquals("100%", ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
		assertTrue("the dialog closes when the APK is in", progress.isFinishing());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install URI's path is read as a file and compared with apk/app.apk under the stub
		// root.
		assertArrayEquals(Files.readAllBytes(new File(StubServer.store.root, "apk/app.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void forcedUpdateOffersOnlyExit() throws Exception {
		StubServer.store.catalogue.getAsJsonObject("client").addProperty("forceupdate", 1);
		UpdateRemindActivity remind = checkFromAbout();
		assertEquals("退出", ((TextView) remind.findViewById(R.id.btn_negative)).getText().toString());
	}

	@Test
	public void sameVersionIsReportedUpToDate() throws Exception {
		// With version 1 in the catalogue, the check shows the up-to-date toast and starts no
		// prompt.
		StubServer.store.catalogue.getAsJsonObject("client").addProperty("version", 1);
		AboutActivity about = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
		AppRun.tap(about.findViewById(R.id.chForUp_layout));
		AppRun.settle();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}
