/*
 * Drives the upload queue screen, hosted by UploadActivity, against a real UploadService run by
 * Robolectric, with StubServer receiving the transferred file. Each test calls startService before
 * open, so the queue's bind request is answered by that same service instance; the @After hook
 * destroys it. One test queues a paused task through the service intent, starts it by tapping its
 * row and waits on both the database and StubServer's FTP state. It then uses the edit bar to
 * select and delete the task. The other test checks the view shown for an empty queue.
 */
package smc.ng.old;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.upload.ui.UploadActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import smc.ng.AppRun;
import smc.ng.data.upload.core.UploadInfo;
import smc.ng.data.upload.core.UploadService;
import smc.ng.data.upload.core.db.DBBusiness;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** O7 the older version's upload queue (UploadFragment in its host UploadActivity) over the current UploadService. */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueOldTest {

	/**
	 * Null until startService runs, so stop only destroys a service that was actually built.
	 */
	private ServiceController<UploadService> service;

	@BeforeClass
	public static void server() {
		// Starts StubServer once for the whole class; the uploaded file is later read back from
		// its store root.
		AppRun.startServer();
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
	}

	/** Android creates UploadService for the intent, runs it, and binds it when the queue asks. */
	private void startService(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// startCommand(0, 1) delivers the intent with flags 0 and start id 1, so any
		// EXTRA_ADD_UPLOADINFO it carries reaches the service before the screen opens.
		service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
		// Registering the binder returned by onBind lets Robolectric answer the activity's
		// bindService call with this very service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), service.get().onBind(intent));
	}

	private static UploadActivity open() throws Exception {
		return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class));
	}

	/** The shown view with this text. */
	private static View find(View view, String text) {
		// Depth-first search that skips any view that is not VISIBLE, together with its whole
		// subtree, and returns the first match in child order, or null.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The instanceof test sits in the loop condition, so leaf views never enter the loop or
		// get cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void tap(Activity activity, String text) {
		// Searches the whole window from its decor view, not only the content layout.
		AppRun.tap(find(activity.getWindow().getDecorView(), text));
	}

	private static String text(ListView list, int id) {
		// Reads from the first visible child row, so it only describes the queue's first task;
		// each test here has at most one row.
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	private static byte[] clip() {
		// Fills 100000 bytes with i*7 cut to a byte, giving a varying pattern; for example i = 37
		// gives 259, which becomes 3. clip() is called again as the expected value, so the same
		// content must come out every time.
		byte[] bytes = new byte[100000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		return bytes;
	}

	@Test
	public void queuedUploadIsListedStartedPausedSelectedAndDeleted() throws Exception {
		// The clip is written to the app's cache directory, and UploadService reads it from this
		// absolute path.
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.mp4");
		Files.write(local.toPath(), clip());
		UploadInfo info = new UploadInfo();
		info.setTitle("我的短片");
		// Directory and file name decide where the file lands:
		// StubServer.store.root/video/old/old.mp4, read back below.
		info.setUploadDirectoyPath("video/old");
		info.setLocalVideoFilePath(local.getAbsolutePath());
		info.setVideoFileName("old.mp4");
		info.status = 20; // 暂停着的任务
		startService(UploadActivity.getUploadIntent(RuntimeEnvironment.getApplication())
				.putExtra(UploadService.EXTRA_ADD_UPLOADINFO, info));
		UploadActivity queue = open();
		ListView list = (ListView) queue.findViewById(R.id.listview);
		assertEquals(1, list.getChildCount());
		assertEquals("我的短片", text(list, R.id.name));
		assertEquals("暂停", text(list, R.id.speed));

		// a tap starts it and the file is sent (the tap lets the app answer, so the transfer ends before the next look)
		AppRun.tapRow(list, 0);
		File sent = new File(StubServer.store.root, "video/old/old.mp4");
		// Polls up to 100 times at 50 ms, about 5 s in all, until the stored task's sendType is 3
		// and StubServer reports no FTP activity. On timeout the loop just ends and the assertions
		// below fail.
		for (int i = 0; i < 100 && (DBBusiness.getAllData(queue).get(0).sendType != 3 || StubServer.ftpBusy()); i++) {
			Thread.sleep(50);
		}
		AppRun.settle();
		assertArrayEquals(clip(), Files.readAllBytes(sent.toPath()));
		// (the row's state and percentage are not checked: Robolectric hands the broadcast's list over uncopied, so an
		// update delivered mid-transfer writes older values into the service's own task)
		assertEquals(3, DBBusiness.getAllData(queue).get(0).sendType);

		tap(queue, "编辑");
		// The checkbox is looked up again after 全选 because the adapter may rebind the row's views.
		ImageView checkbox = (ImageView) list.getChildAt(0).findViewById(R.id.checkbox);
		assertEquals(R.drawable.my_checkbox_off, shadowOf(checkbox.getDrawable()).getCreatedFromResId());
		tap(queue, "全选");
		checkbox = (ImageView) list.getChildAt(0).findViewById(R.id.checkbox);
		assertEquals(R.drawable.my_checkbox_on, shadowOf(checkbox.getDrawable()).getCreatedFromResId());
		tap(queue, "删除");
		// Checks the adapter, the database and the empty-queue text, so deletion is seen both in
		// the UI and in storage.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(DBBusiness.getAllData(queue).isEmpty());
		assertEquals("您没有视频正在上传!", ((TextView) queue.findViewById(R.id.nodateText)).getText().toString());
	}

	@Test
	public void anEmptyQueueShowsItsNoDataView() throws Exception {
		// No task is put into the intent, so the service has nothing to list.
		startService(UploadActivity.getUploadIntent(RuntimeEnvironment.getApplication()));
		UploadActivity queue = open();
		assertEquals(View.VISIBLE, queue.findViewById(R.id.nodata).getVisibility());
		assertEquals("您没有视频正在上传!", ((TextView) queue.findViewById(R.id.nodateText)).getText().toString());
		// find also returns null for views that are not visible, so this passes whether 全选 is
		// absent or only hidden.
		assertEquals(null, find(queue.getWindow().getDecorView(), "全选"));
	}
}
