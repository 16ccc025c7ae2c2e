/*
 * Robolectric tests that host ContentFragment in a bare FragmentActivity, built by newInstance
 * from a list URL and a ListVideoPlayer, and check the rows the stub returns for that URL. A
 * picture work added to the stub's store opens DownloadActivity with the cover's full URL, and the
 * rows of an image-and-text list open the author's home from the portrait and the content itself
 * from the row. Rows are matched by their visible text among the rows the list has laid out.
 */
package smc.ng.mediaself;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.section.ContentFragment;
import smc.ng.activity.photo.DownloadActivity;
import smc.ng.player.concise.ListVideoPlayer;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/**
 * the generic content list. Nothing creates ContentFragment, so the test hosts it the way its
 * factory allows: a list URL and a list player of the hosting activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest {

	@BeforeClass
	public static void server() {
		// Started once for the class; the lists loaded from the URLs below come from this stub and
		// its store.
		AppRun.startServer();
	}

	static FragmentActivity host(String url) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ContentFragment fragment = ContentFragment.newInstance(url, new ListVideoPlayer(activity, null));
		// commitNow adds the fragment at once into the activity's content view, and settle lets
		// its list load from the URL.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		AppRun.settle();
		return activity;
	}

	static View row(FragmentActivity activity, String text) {
		// Only children the list has laid out are searched; a row further down would not be found
		// and the call throws.
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (MediaSelfHomeTest.shows((ViewGroup) list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A picture work of an author, put in the server's store as the publish step would. */
	static int picture(int author, String name) {
		JsonObject work = new JsonObject();
		// A new id from the store, so the work does not clash with contents already in it.
		int id = StubServer.store.newId();
		work.addProperty("id", id);
		work.addProperty("type", 1112);
		work.addProperty("author", author);
		work.addProperty("name", name);
		work.addProperty("description", name);
		work.addProperty("cover", "img/c2.jpg");
		work.addProperty("status", 1);
		// Appended to the store's contents, so later requests that list this author's works can
		// return it.
		StubServer.store.contents.add(work);
		return id;
	}

	@Test
	public void pictureOpensToBeSaved() throws Exception {
		// The picture belongs to author 9002, the same userId the hosted URL asks for with type=1.
		picture(9002, "一张照片");
		FragmentActivity activity = host("/topic-service/original/getVideoInfoList.to?portal=2&userId=9002&type=1");
		AppRun.tap(row(activity, "一张照片").findViewById(R.id.img));
		Intent save = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), save.getComponent().getClassName());
		// photo_path is the stub's full URL for the cover, not the relative path stored with the
		// work.
		assertEquals(StubServer.store.url("img/c2.jpg"), save.getStringExtra("photo_path"));
	}

	@Test
	public void listsTheUrlsContentsAndOpensTheirAuthor() throws Exception {
		FragmentActivity activity = host("/topic-service/original/getImgAndText.to?portal=2&userId=9002");
		View row = row(activity, "第一天到达古镇，天气晴。");
		// Tapping the portrait opens the author's home, with the author's id as media_self_id.
		AppRun.tap(row.findViewById(R.id.user_portrait));
		Intent author = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), author.getComponent().getClassName());
		assertEquals(9002, author.getIntExtra("media_self_id", 0));

		ListView list = (ListView) activity.findViewById(R.id.list_view);
		AppRun.tap(row);
		Intent open = shadowOf(activity).getNextStartedActivity();
		// Tapping the rest of the row opens the content itself; 2003 is the id the stub lists for
		// this row.
		assertEquals(2003, open.getIntExtra("videoId", 0));
	}
}
