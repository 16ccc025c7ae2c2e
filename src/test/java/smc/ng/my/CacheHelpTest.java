/*
 * Drives the my page of MainActivity against the stub server, which is started once for the class.
 * One test seeds files under the app's external cache folders, taps the cache row and checks which
 * files are removed, which toast appears and that the size label is emptied. Another removes the
 * card first and checks that nothing is deleted. The last follows the help row to HelpActivity and
 * checks that the answer quotes the my page's download row label.
 */
package smc.ng.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.my.help.HelpActivity;
import smc.ng.yuetv.a.R;

/** clear the cache and the help page, from the my page. */
@RunWith(RobolectricTestRunner.class)
public class CacheHelpTest {

	@BeforeClass
	public static void server() {
		// Runs once before every test of the class, so the server is up before any screen is
		// opened.
		AppRun.startServer();
	}

	private static File cached(String folder, String name, int size) throws Exception {
		// The path is external storage, then android/data/<package>/cache/<folder>. For example,
		// the first test writes cache/image/a.jpg, and folder other is the control that must
		// survive.
		File dir = new File(Environment.getExternalStorageDirectory(),
				"android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/cache/" + folder);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// Writes size zero bytes, so a 2048 call leaves a 2 KB file; only the file's existence
		// matters to the asserts.
		out.write(new byte[size]);
		out.close();
		return file;
	}

	@Test
	public void clearingTheCacheDeletesImagesAndNetworkReplies() throws Exception {
		// Storage must be mounted before the files are written and before the tap; with the card
		// removed, the clear path only toasts, as the second test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File image = cached("image", "a.jpg", 2048);
		File reply = cached("network", "b", 1024);
		File kept = cached("other", "c", 10);
		MainActivity main = MyRun.openMy();
		TextView size = (TextView) main.findViewById(R.id.cache_size);
		MyRun.tap(main, R.id.cache_parent);
		// The clear completes later, so this settles up to 20 times until the latest toast reads
		// 清理完成; if it never does, the assert below reports the actual toast.
		for (int i = 0; i < 20 && !"清理完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
			AppRun.settle();
		}
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		assertFalse(image.exists());
		assertFalse(reply.exists());
		assertTrue("only the image and network caches are cleared", kept.exists());
		// After clearing, the cache size label is left empty rather than showing zero.
		assertEquals("", size.getText().toString());
	}

	@Test
	public void withoutAnSdCardNothingIsCleared() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File image = cached("image", "a.jpg", 2048);
		// The card is removed after the file is written, so a.jpg stays on disk while the app sees
		// no card; the tap must then only toast SD卡不存在.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity main = MyRun.openMy();
		MyRun.tap(main, R.id.cache_parent);
		assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(image.exists());
	}

	@Test
	public void helpRowOpensTheHelpPage() throws Exception {
		MainActivity main = MyRun.openMy();
		MyRun.tap(main, R.id.help_parent);
		Activity help = AppRun.next(main);
		assertEquals(HelpActivity.class, help.getClass());
		assertTrue(AppRun.describe(help).contains("如何缓存视频？"));
		// The expected quote is built from the my page's own row label, so the check still holds
		// if that label's text changes.
		String row = ((TextView) main.findViewById(R.id.video_text)).getText().toString();
		assertTrue("the answer names the my page's row " + row, AppRun.describe(help).contains("“我的-" + row + "”"));
	}
}
