/*
 * Exercises the owner's action sheet for published items. The sheet is reached either from the
 * "more" button on the owner's author page or by starting it with a content extra. Its alter
 * button leads to the edit screen and its delete button to a confirmation dialog. Results are
 * checked in two places: the intent sent back to the author page, through its action type extra,
 * and StubServer.store, where an edited item takes its new name and a deleted one is gone. Each
 * flow signs in Owner.EDITOR first.
 */
package smc.ng.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfActionActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.mediaself.MediaSelfHomeTest;
import smc.ng.stub.StubServer;
import smc.ng.stub.StubStore;
import smc.ng.yuetv.a.R;

/** the owner's action sheet on the author page: edit (in edit mode) or delete a video or album. */
@RunWith(RobolectricTestRunner.class)
public class ActionSheetTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** The owner's own author page, as the app opens it after publishing. */
	private static MediaSelfHomeActivity ownPage() throws Exception {
		Owner.signIn(RuntimeEnvironment.getApplication(), Owner.EDITOR);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfHomeActivity.class);
		// visitor false together with the editor's own id asks for the owner's view of the page
		// rather than a visitor's.
		intent.putExtra("visitor", false);
		intent.putExtra("media_self_id", Owner.EDITOR);
		return AppRun.start(intent);
	}

	/** Taps the "more" button of the item that shows the given name. */
	private static MediaSelfActionActivity sheetOf(MediaSelfHomeActivity page, String name) throws Exception {
		// MediaSelfHomeTest.work finds the list item showing name; its btn_action starts the
		// sheet, which AppRun.next then returns.
		AppRun.tap(MediaSelfHomeTest.work(page, name).findViewById(R.id.btn_action));
		return AppRun.next(page);
	}

	private static void confirmDeletion(MediaSelfActionActivity sheet) {
		AppRun.tap(sheet.findViewById(R.id.btn_delete));
		// Advances the main looper's clock by one second so that work posted with a delay after
		// the delete tap runs, making the confirmation dialog the latest one shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
		AppRun.settle();
	}

	@Test
	public void editingRenamesTheVideoAndDeletingRemovesIt() throws Exception {
		MediaSelfHomeActivity page = ownPage();
		MediaSelfActionActivity sheet = sheetOf(page, "街头美食");
		AppRun.tap(sheet.findViewById(R.id.btn_alter));
		MediaSelfEditActivity edit = AppRun.next(sheet);
		EditText title = (EditText) edit.findViewById(R.id.title_edit);
		assertEquals("街头美食", title.getText().toString());
		title.setText("老街美食");
		AppRun.tap(edit.findViewById(R.id.btn_action));
		AppRun.settle();
		Intent back = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(MediaSelfActionActivity.ACTION_ALTER, back.getIntExtra(MediaSelfActionActivity.KEY_ACTION_TYPE, -1));
		// The store holds the new name, so the edit reached the server and not only the screen.
		assertEquals("老街美食", StubServer.store.content(2001).get("name").getAsString());

		// A new page is opened and the item is looked up by its new name, which succeeds only if
		// the list was reloaded from the server.
		page = ownPage();
		confirmDeletion(sheetOf(page, "老街美食"));
		assertNull(StubServer.store.content(2001));
	}

	@Test
	public void anAlbumGetsANewCoverAndNameThenIsDeletedThroughTheAlbumEndpoints() throws Exception {
		Owner.signIn(RuntimeEnvironment.getApplication(), Owner.EDITOR);
		// the "more" button of an album item sends the album as the server listed it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfActionActivity.class);
		intent.putExtra("content", Public.getGson().fromJson(
				"{\"id\":2004,\"type\":3,\"albumname\":\"美食专辑\",\"category\":1,\"description\":\"美食视频合集\"}", MediaSelfContent.class));
		MediaSelfActionActivity sheet = AppRun.start(intent);
		AppRun.tap(sheet.findViewById(R.id.btn_alter));
		MediaSelfEditActivity edit = AppRun.next(sheet);
		((EditText) edit.findViewById(R.id.title_edit)).setText("美食合集");
		// The cover is replaced through the same camera-and-crop flow the image-text test uses,
		// which ends by handing the result back to edit through onNewIntent.
		ImgTxtTest.coverFromCamera(edit, edit.findViewById(R.id.btn_edit_cover));
		AppRun.tap(edit.findViewById(R.id.btn_action));
		AppRun.settle();
		Intent back = shadowOf(edit).getNextStartedActivity();
		// The latest toast is used as the assertion message, so a failed save reports the error
		// the screen showed.
		assertNotNull(ShadowToast.getTextOfLatestToast(), back);
		assertEquals(MediaSelfActionActivity.ACTION_ALTER, back.getIntExtra(MediaSelfActionActivity.KEY_ACTION_TYPE, -1));
		JsonObject album = StubServer.store.content(2004);
		assertEquals("美食合集", StubStore.str(album, "name"));
		assertTrue("the new cover went up by FTP", new File(StubServer.store.root, StubStore.str(album, "cover")).length() > 0);

		// The same intent starts a second sheet for deleting, because the first one has already
		// led on to the edit screen.
		sheet = AppRun.start(intent);
		confirmDeletion(sheet);
		// After a confirmed delete, the sheet itself sends the author page an intent carrying
		// ACTION_DELETE.
		back = shadowOf(sheet).getNextStartedActivity();
		assertEquals(MediaSelfActionActivity.ACTION_DELETE, back.getIntExtra(MediaSelfActionActivity.KEY_ACTION_TYPE, -1));
		assertNull(StubServer.store.content(2004));
	}
}
