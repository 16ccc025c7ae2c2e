/*
 * Opens the older gallery activity with content type 6 through the player's dispatch from a plain
 * host activity. It drives the gallery while wait moves the main looper's clock forward so that
 * animations and timed slides run. The signed-in test plays the slideshow of gallery 6001 to the
 * related page and opens 海边日出 from it. It then downloads one picture and then the whole gallery,
 * adds and removes a favourite, sends a comment, and finds the comment on a fresh open. Finally it
 * opens the local mode over the saved files. The signed-out test checks that the favourite button
 * and an empty comment leave the store unchanged.
 */
package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ng.activity.GalleryActivity;

import smc.ng.AppRun;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.stub.StubServer;
import smc.ng.stub.StubStore;
import smc.ng.yuetv.a.R;

/** O8 the older version's picture gallery, opened as the player's dispatch opens content type 6. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets its own host activity.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void tearDown() {
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		}
	}

	private GalleryActivity open(int id) throws Exception {
		PlayerManager.play(host, 6, id, 0, 320);
		return AppRun.next(host);
	}

	/** Lets the bars' and pages' animations (and timed slides) run. */
	private static void wait(int ms) {
		// idleFor moves the main looper's clock forward so that delayed posts and animations run,
		// and settle then lets the network work finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		AppRun.settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void picturesSlideSaveFavouriteCommentRelatedAndLocal() throws Exception {
		OldHome.login("13911190801");
		GalleryActivity g = open(6001);
		// The ordinal shows the current position and the total as "1 / 3".
		assertEquals("1 / 3", text(g, R.id.ordinal));
		assertEquals("古镇风光", text(g, R.id.title));
		assertEquals("点击数:66", text(g, R.id.click_number));

		// slideshow to the last picture, then the related galleries come in
		AppRun.tap(g.findViewById(R.id.btn_slide));
		// The first slide comes within 1600 ms of the tap, each later slide within another 3600
		// ms, and one more interval after the last picture brings in the related page.
		wait(1600);
		assertEquals("2 / 3", text(g, R.id.ordinal));
		wait(3600);
		assertEquals("3 / 3", text(g, R.id.ordinal));
		wait(3600);
		GridView related = (GridView) g.findViewById(R.id.recommend_list);
		assertEquals(View.VISIBLE, g.findViewById(R.id.recommend_page).getVisibility());
		assertEquals("海边日出", ((TextView) Old.child(related, 1).findViewById(R.id.title)).getText().toString());
		// The related gallery opens in the same activity, and its ordinal restarts at "1 / 2".
		AppRun.tapRow(related, 1);
		wait(700);
		assertEquals("海边日出", text(g, R.id.title));
		assertEquals("1 / 2", text(g, R.id.ordinal));

		// download mode: this picture, then the whole gallery, into the pictures folder
		AppRun.tap(g.findViewById(R.id.btn_download));
		wait(700);
		// In download mode the favourite button saves the current picture and the more button
		// saves the whole gallery; the toasts come asynchronously, so Old.until keeps polling for
		// them.
		AppRun.tap(g.findViewById(R.id.btn_collection));
		Old.until(() -> "《海边日出1》已下载至相册".equals(ShadowToast.getTextOfLatestToast()));
		AppRun.tap(g.findViewById(R.id.btn_moreicon));
		Old.until(() -> "《海边日出》图集已下载至相册".equals(ShadowToast.getTextOfLatestToast()));
		String[] saved = new File(Public.LOCAL_IMAGE_FOLDER).list();
		Arrays.sort(saved);
		// Each file is named after its picture title plus ".jpg"; the two names show that the
		// second download did not add duplicates of the first picture.
		assertEquals("[海边日出1.jpg, 海边日出2.jpg]", Arrays.toString(saved));
		// A second tap leaves download mode, so the favourite button below works as a favourite
		// button again.
		AppRun.tap(g.findViewById(R.id.btn_download));
		wait(700);

		AppRun.tap(g.findViewById(R.id.btn_collection));
		assertEquals("已加入收藏夹", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.store.favorites.stream().anyMatch(f -> StubStore.num(f, "contentId") == 6002));
		// A second favourite tap removes the favourite, and the store no longer holds an entry for
		// 6002.
		AppRun.tap(g.findViewById(R.id.btn_collection));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(StubServer.store.favorites.stream().anyMatch(f -> StubStore.num(f, "contentId") == 6002));

		// more page: a comment with an emoticon
		AppRun.tap(g.findViewById(R.id.btn_moreicon));
		wait(700);
		// The first emoticon in the list inserts "/哈" before the typed text.
		AppRun.tap(Old.child(g.findViewById(R.id.expression_list), 0).findViewById(R.id.share_app_logo));
		((EditText) g.findViewById(R.id.edit_comments)).append("好看");
		AppRun.tap(g.findViewById(R.id.btn_published));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// A successful send clears the comment box.
		assertEquals("", text(g, R.id.edit_comments));
		JsonObject sent = StubServer.store.comments.get(StubServer.store.comments.size() - 1);
		assertEquals("/哈好看", StubStore.str(sent, "content"));

		// listed back on the gallery's comments
		GalleryActivity again = open(6002);
		AppRun.tap(again.findViewById(R.id.btn_moreicon));
		wait(700);
		assertEquals("/哈好看", Old.shownText(again.findViewById(R.id.comments_list), R.id.send_content));

		// local mode: the saved pictures
		PlayerManager.playGallery(host, 1);
		GalleryActivity local = AppRun.next(host);
		assertEquals("1 / 2", text(local, R.id.ordinal));
		assertTrue(text(local, R.id.title).startsWith("海边日出"));
		assertEquals(View.GONE, local.findViewById(R.id.operation_bar).getVisibility());
	}

	@Test
	public void signedOutFavouriteAndEmptyCommentSendNothing() throws Exception {
		GalleryActivity g = open(6001);
		int favorites = StubServer.store.favorites.size();
		AppRun.tap(g.findViewById(R.id.btn_collection));
		// The tag stays false when signed out, which means the favourite was not set.
		assertFalse((Boolean) g.findViewById(R.id.btn_collection).getTag());
		assertEquals(favorites, StubServer.store.favorites.size());

		AppRun.tap(g.findViewById(R.id.btn_moreicon));
		wait(700);
		int comments = StubServer.store.comments.size();
		AppRun.tap(g.findViewById(R.id.btn_published));
		assertEquals(comments, StubServer.store.comments.size());
	}
}
