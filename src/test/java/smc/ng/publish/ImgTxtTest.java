/*
 * Covers image-text publishing, reached from the second cell of the publish chooser. It checks the
 * validation toasts for empty and sensitive text, a text post that lands on the owner's author
 * page, and a photo post whose picture comes through the camera and crop screens. coverFromCamera
 * is also used by ActionSheetTest to give any screen a new picture. Saved posts are read back from
 * the store through PublishVideoTest.saved, and the test checks their type number, their sections
 * and that the uploaded cover file is not empty.
 */
package smc.ng.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ng.custom.view.gridview.TableView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.publish.ImgTxtActivity;
import smc.ng.activity.main.publish.PublishActivity;
import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.stub.StubServer;
import smc.ng.stub.StubStore;
import smc.ng.yuetv.a.R;

/** publish image-text from the chooser, with its checks. */
@RunWith(RobolectricTestRunner.class)
public class ImgTxtTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	private static ImgTxtActivity open() throws Exception {
		PublishActivity chooser = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class));
		// cell counts row by row across the chooser's table, so position 1 is the second cell
		// overall.
		AppRun.tap(PublishVideoTest.cell((TableView) chooser.findViewById(R.id.list), 1));
		return AppRun.next(chooser);
	}

	@Test
	public void textIsCheckedThenPublishedAndListed() throws Exception {
		Owner.signIn(RuntimeEnvironment.getApplication());
		ImgTxtActivity page = open();
		EditText text = (EditText) page.findViewById(R.id.txt_content);
		AppRun.tap(page.findViewById(R.id.btn_publish));
		// Empty text is refused before any request is made, so the toast is already there without
		// a settle.
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		text.setText("这里有违禁词");
		AppRun.tap(page.findViewById(R.id.btn_publish));
		// The sensitive-word check quotes the offending word back inside the message.
		assertEquals("您所输入的内容含敏感字\"违禁词\"请修改", ShadowToast.getTextOfLatestToast());

		text.setText("雨后的古镇很安静");
		AppRun.tap(page.findViewById(R.id.btn_publish));
		AppRun.settle();
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Owner.ID, home.getIntExtra("media_self_id", 0));
		assertEquals(1111, StubStore.num(PublishVideoTest.saved("雨后的古镇很安静"), "type"));
	}

	/** Camera → crop → back to the screen that asked; the phone's camera app writes the photo where it was told. */
	static void coverFromCamera(Activity screen, View button) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its storage in
		AppRun.tap(button);
		PhotoActivity photo = AppRun.next(screen);
		AppRun.tap(photo.findViewById(R.id.btn_photograph));
		ShadowActivity.IntentForResult capture;
		// Skips other intents started for a result until it reaches the one with request code 0,
		// the capture checked next; if none is queued, getNextStartedActivityForResult returns
		// null and the loop ends in a NullPointerException.
		do {
			capture = shadowOf(photo).getNextStartedActivityForResult();
		} while (capture.requestCode != 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The photo is written to the path of the EXTRA_OUTPUT uri, creating its folder first: an
		// 800x600 bitmap compressed as JPEG at quality 90.
		File shot = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivering RESULT_OK for the capture intent makes the photo screen move on to the crop
		// screen.
		shadowOf(photo).receiveResult(capture.intent, Activity.RESULT_OK, null);
		PhotoTailorActivity tailor = AppRun.next(photo);
		// The crop screen is measured and laid out at 720x1280 so its views have real sizes before
		// the crop is taken.
		SearchTest.layout(tailor.getWindow().getDecorView());
		AppRun.settle();
		AppRun.tap(tailor.findViewById(R.id.btn_next));
		Intent back = shadowOf(tailor).getNextStartedActivity();
		assertEquals(screen.getClass().getName(), back.getComponent().getClassName());
		// Android hands the SINGLE_TOP intent to the screen already on top
		ReflectionHelpers.callInstanceMethod(screen, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
	}

	@Test
	public void aPhotoPostUploadsItsImageByFtp() throws Exception {
		Owner.signIn(RuntimeEnvironment.getApplication());
		ImgTxtActivity page = open();
		coverFromCamera(page, page.findViewById(R.id.img_content));
		((EditText) page.findViewById(R.id.txt_content)).setText("古镇的桥");
		AppRun.tap(page.findViewById(R.id.btn_publish));
		AppRun.settle();
		assertEquals(MediaSelfHomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		JsonObject saved = PublishVideoTest.saved("古镇的桥");
		assertEquals(1112, StubStore.num(saved, "type"));
		// hasInt checks that the saved item's sections array contains 7062, the test's only sign
		// that the post was listed there.
		assertTrue("listed in the image-text section", StubStore.hasInt(saved, "sections", 7062));
		assertTrue(new File(StubServer.store.root, StubStore.str(saved, "cover")).length() > 0);
	}
}
