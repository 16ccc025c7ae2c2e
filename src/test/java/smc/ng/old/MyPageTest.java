/*
 * Drives the older "my" tab from end to end under Robolectric. The test signs in and saves two
 * favourites and one reservation through the managers. It also writes a PNG into the local image
 * folder and records a finished one-byte video in the download database, and only then starts the
 * home and opens the tab. The three pager pages are used in order: favourites, then reservations,
 * then downloads. One delete button serves all pages, so each delete needs a selected row first
 * and `confirm()` right after it. Deletions on the downloads page happen after a delay, so the
 * main looper is idled before their results are checked.
 */
package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.ng.activity.home.MainTabActivity;

import smc.ng.AppRun;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.ReserveManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** O6 the older my page: favourites, reservations and downloaded pictures; edit mode, delete, play. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

	/**
	 * Starts the server once for the class, before any manager call in the test needs a reply.
	 */
	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/**
	 * Counts only the entries whose "userId" equals `user`, so records saved under other accounts
	 * are ignored; with two favourites saved and one deleted it returns 1.
	 */
	private static int stored(Iterable<JsonObject> store, int user) {
		int n = 0;
		for (JsonObject o : store) {
			n += o.get("userId").getAsInt() == user ? 1 : 0;
		}
		return n;
	}

	/** Confirms the delete question. */
	private static void confirm() {
		// Confirms whichever alert dialog was shown last, so it must follow the tap that opened
		// the delete question; with no dialog shown the lookup has nothing to tap.
		AppRun.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void favouritesReservationsAndPicturesAreListedPlayedAndDeleted() throws Exception {
		// After sign-in, the logged-in user's id is what the favourites and the reservation below
		// are saved under, and what `stored` later filters on.
		OldHome.login("13900000186");
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		// The two favourites differ in video id (6104, 6105), title and image; the 6105 one is
		// later tapped and must reach the player as videoId.
		FavoriteManager.getInstance().saveFavorite(RuntimeEnvironment.getApplication(), false, 0, 0, 0,
				new FavoriteInfo(user.getId(), 0, 3024, 6104, 1, "旧版推荐：海港", "", "img/c2.jpg"), null);
		FavoriteManager.getInstance().saveFavorite(RuntimeEnvironment.getApplication(), false, 0, 0, 0,
				new FavoriteInfo(user.getId(), 0, 3024, 6105, 1, "旧版推荐：山城", "", "img/c3.jpg"), null);
		ReserveInfo reserve = new ReserveInfo();
		reserve.setChannelid(405);
		reserve.setSectionid(301);
		reserve.setChannelname("旧版一套");
		reserve.setChannelimg("img/logo.png");
		reserve.setReservecontent("新闻联播");
		reserve.setReservetime("2030-01-01 19:00:00");
		// Channel 405 and section 301 reappear as videoId and sectionId when the reservation row
		// is tapped.
		ReserveManager.getInstance().saveReserve(RuntimeEnvironment.getApplication(), reserve, user, null);
		// Lets the saves above complete before the home loads its lists.
		AppRun.settle();
		File pictures = new File(Public.LOCAL_IMAGE_FOLDER);
		pictures.mkdirs();
		// A real 40×30 PNG, so the pictures page finds a decodable image; its row shows the name
		// without ".png".
		FileOutputStream out = new FileOutputStream(new File(pictures, "海报.png"));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File video = new File(Publics.getAppSdcardPath() + "/cache/download", "海港.v");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[1]);
		Downloader done = new Downloader("http://v.example/c2.mp4", null, "旧版缓存：海港", video.getParent(), video.getName());
		done.setType("video");
		done.setSize(1);
		done.setCurLength(1);
		done.setFinished(true);
		// Inserted and then updated, with size and current length both 1 and the finished flag
		// set, so the downloads page lists it as finished.
		DownloadHelper.getInstance().insert(done);
		DownloadHelper.getInstance().update(done); // a video downloaded earlier, finished

		// `next()` takes the update offer off the queue of started activities, so the later
		// `next()` calls return the player and gallery intents.
		MainTabActivity main = OldHome.start();
		OldHome.next(); // the update offer
		View tab = OldHome.tab(main, R.id.btn_more);
		ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
		View delete = tab.findViewById(R.id.delete);
		assertEquals(3, pager.getAdapter().getCount());

		// favourites: tap plays; "more" selects a row and enables delete, which the stub then carries out
		View favourites = pager.getChildAt(0);
		OldHome.tapRow(favourites, "旧版推荐：山城");
		Intent play = OldHome.next();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(6105, play.getIntExtra("videoId", 0));
		// Playing a row leaves the delete button disabled; only a selection enables it.
		assertTrue(!delete.isEnabled());
		// The row is the grandparent of its title view; its "more" button selects it.
		View row = (View) OldHome.text(favourites, "旧版推荐：海港").getParent().getParent();
		AppRun.tap(row.findViewById(R.id.more));
		assertTrue("edit mode: delete enabled", delete.isEnabled());
		AppRun.tap(delete);
		confirm();
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		// The favourites store drops from 2 to 1 for this user, and only the deleted title leaves
		// the list.
		assertEquals(1, stored(StubServer.store.favorites, user.getId()));
		assertNull(OldHome.text(favourites, "旧版推荐：海港"));
		assertNotNull(OldHome.text(favourites, "旧版推荐：山城"));

		// reservations: tap plays the channel live
		AppRun.tap(OldHome.text(tab, "预约"));
		View reservations = pager.getChildAt(1);
		OldHome.tapRow(reservations, "新闻联播");
		play = OldHome.next();
		// videoType 4 together with the reservation's channel and section means the channel plays
		// live.
		assertEquals(4, play.getIntExtra("videoType", 0));
		assertEquals(405, play.getIntExtra("videoId", 0));
		assertEquals(301, play.getIntExtra("sectionId", 0));

		// downloads: the finished video is deleted, row and file; the downloaded picture opens the gallery in local mode
		AppRun.tap(OldHome.text(tab, "下载"));
		View downloads = pager.getChildAt(2);
		row = (View) OldHome.text(downloads, "旧版缓存：海港").getParent().getParent();
		// On the downloads page the status icon selects the row, which is what enables delete
		// here.
		AppRun.tap(row.findViewById(R.id.status));
		AppRun.tap(delete);
		confirm();
		// Idles one second so the delayed deletion runs before the file is checked.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(!video.exists());
		// With its only video gone, the page shows its empty message.
		assertNotNull(OldHome.text(downloads, "您还没有下载的视频！"));
		AppRun.tap(OldHome.text(downloads, "图片"));
		OldHome.tapRow(downloads, "海报");
		Intent gallery = OldHome.next();
		assertEquals("com.ng.activity.GalleryActivity", gallery.getComponent().getClassName());
		// The gallery is asked to show item 1 for the one downloaded picture.
		assertEquals(1, gallery.getIntExtra("currentItem", 0));

		// a picture's status icon selects it for deleting
		row = (View) OldHome.text(downloads, "海报").getParent().getParent();
		AppRun.tap(row.findViewById(R.id.status));
		assertTrue("the redrawn row keeps its size", ((TextView) row.findViewById(R.id.length)).getText().toString().startsWith("尺寸:"));
		AppRun.tap(delete);
		confirm();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // 删除在 500 ms 后进行
		// Both the picture file and its row must be gone.
		assertTrue(!new File(pictures, "海报.png").exists());
		assertNull(OldHome.text(downloads, "海报"));
	}
}
