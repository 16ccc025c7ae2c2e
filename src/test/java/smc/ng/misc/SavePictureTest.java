/*
 * Opens the photo download screen with a picture URL in the photo_path extra, taps its save button
 * and checks the result. A served picture is copied byte for byte as a single .jpg in the public
 * Pictures directory, and the button turns into a disabled "已保存". A missing picture leaves the
 * button enabled with its original label.
 */
package smc.ng.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.activity.photo.DownloadActivity;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** save a picture to the device. */
@RunWith(RobolectricTestRunner.class)
public class SavePictureTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** Opens the picture as the media-self item's image click does and taps "保存". */
	private static TextView save(String url) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class);
		intent.putExtra("photo_path", url);
		DownloadActivity a = AppRun.start(intent);
		TextView btn = (TextView) a.findViewById(R.id.btn_save);
		assertEquals("保存", btn.getText().toString());
		AppRun.tap(btn);
		AppRun.settle();
		return btn;
	}

	@Test
	public void savedPictureLandsInPictures() throws Exception {
		TextView btn = save(StubServer.store.url("img/c2.jpg"));
		assertEquals("已保存", btn.getText().toString());
		assertTrue(!btn.isEnabled());
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// Exactly one file is expected, which relies on the Pictures directory being empty when
		// this test starts.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		assertArrayEquals(Files.readAllBytes(new File(StubServer.store.root, "img/c2.jpg").toPath()),
				Files.readAllBytes(saved[0].toPath()));
	}

	@Test
	public void missingPictureLetsTheUserTryAgain() throws Exception {
		TextView btn = save(StubServer.store.url("img/none.jpg"));
		// A picture that cannot be fetched leaves the label unchanged and the button enabled, so
		// the user can tap again.
		assertEquals("保存", btn.getText().toString());
		assertTrue(btn.isEnabled());
	}
}
