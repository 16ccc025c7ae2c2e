/*
 * Tests the media-self feed inside MainActivity. openFeed builds the activity through Robolectric,
 * taps the fourth tab and returns the activity. item and titles read the R.id.title rows of the
 * RecyclerView on the pager's first attached page. All tests share one stub server started per
 * class. Some add works to its store; one takes a section out and puts it back in a finally block.
 * The tests cover opening the author page and the player, restoring after process death,
 * newest-first order, the sort tabs, tab edits saved through TabsManager, and the reload view.
 */
package smc.ng.mediaself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ng.custom.view.CustomFragmentTabHost;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.TabsManager;
import smc.ng.stub.StubServer;
import smc.ng.stub.StubStore;
import smc.ng.yuetv.a.R;

/** the media-self feed: MainActivity's fourth tab "悦客". */
@RunWith(RobolectricTestRunner.class)
public class MediaSelfFeedTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** MainActivity with the user's tap on the "悦客" tab. */
	static MainActivity openFeed() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		CustomFragmentTabHost host = (CustomFragmentTabHost) controller.get().findViewById(android.R.id.tabhost);
		// Tab indexes are zero-based, so 3 is the fourth tab, "悦客".
		AppRun.tap(host.getTabWidget().getChildTabViewAt(3));
		return controller.get();
	}

	/** The item of the first page's list whose title is the given one. */
	static View item(MainActivity main, String title) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager);
		// pager.getChildAt(0) is the first page view attached to the pager; it holds the list that
		// both helpers read.
		RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
			if (text != null && title.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// Only laid-out rows are searched. The method throws instead of returning null, so a
		// missing row fails with its title.
		throw new AssertionError("no item " + title);
	}

	@Test
	public void feedListsWorksAndOpensAuthorAndPlayer() throws Exception {
		MainActivity main = openFeed();
		View item = item(main, "街头美食");
		assertEquals("悦客小编", ((TextView) item.findViewById(R.id.name)).getText().toString());
		assertEquals("40次播放", ((TextView) item.findViewById(R.id.watch_count)).getText().toString());

		AppRun.tap(item.findViewById(R.id.name));
		Intent author = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), author.getComponent().getClassName());
		// Tapping the name opens author 9001 under KEY_MEDIA_ID, while tapping the whole item
		// opens the player with work id 2001.
		assertEquals(9001, author.getIntExtra(MediaSelfHomeActivity.KEY_MEDIA_ID, 0));

		AppRun.tap(item);
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(2001, player.getIntExtra("videoId", 0));
	}

	/** The list's titles from the top. */
	private static java.util.List<String> titles(MainActivity main) {
		java.util.List<String> titles = new java.util.ArrayList<String>();
		RecyclerView list = (RecyclerView) ((ViewGroup) main.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
			if (text != null) {
				titles.add(text.getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void feedIsRestoredAfterAndroidEndedTheAppInTheBackground() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		AppRun.tap(((CustomFragmentTabHost) controller.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3));
		AppRun.settle();
		Bundle saved = new Bundle();
		// Pause, save into the bundle, stop and destroy follow what Android does when it ends a
		// backgrounded app. A new controller built from the same intent is set up from that
		// bundle, so the fragments come back from saved state.
		controller.pause().saveInstanceState(saved).stop().destroy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(saved).get();
		// Settling lets the recreated page load the feed again before the item lookup.
		AppRun.settle();
		assertEquals("悦客小编", ((TextView) item(main, "街头美食").findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void newestWorkComesFirst() throws Exception {
		JsonObject work = new JsonObject();
		// newId gives a fresh id and createTime is the current time, so this is the newest work.
		// The sections array ties it to section 7052.
		work.addProperty("id", StubServer.store.newId());
		work.addProperty("type", 1);
		work.addProperty("author", 9002);
		work.addProperty("name", "刚发布的作品");
		work.addProperty("status", 1);
		work.addProperty("createTime", StubStore.now());
		JsonArray sections = new JsonArray();
		sections.add(7052);
		work.add("sections", sections);
		StubServer.store.contents.add(work);
		java.util.List<String> titles = titles(openFeed());
		// The failure message prints the whole list. The new title must be present and above 街头美食:
		// for example [刚发布的作品, 街头美食] gives 0 < 1, and a missing title gives -1, which fails.
		assertTrue(titles.toString(), titles.indexOf("刚发布的作品") >= 0 && titles.indexOf("刚发布的作品") < titles.indexOf("街头美食"));
	}

	@Test
	public void sortTabsShowOnceTheBannerScrollsAwayAndSwitchTheOrder() throws Exception {
		MainActivity main = openFeed();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		AppRun.settle();
		// instantiateItem is used to reach the fragment at position 1 and its view, which holds
		// that page's sort tabs.
		View page = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
		RecyclerView list = (RecyclerView) page.findViewById(R.id.list);
		// Scrolling by the first row's height moves the banner off screen, which is when the sort
		// tabs show.
		list.scrollBy(0, list.getChildAt(0).getHeight());
		AppRun.tap(page.findViewById(R.id.hot_list_parent));
		assertEquals(View.VISIBLE, page.findViewById(R.id.hot_list_underline).getVisibility());
		// After the hot tab is tapped, only its underline shows.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.new_list_underline).getVisibility());
	}

	@Test
	public void editedTabsAreSavedAndComeBack() throws Exception {
		MainActivity main = openFeed();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		AppRun.tap(main.findViewById(R.id.btn_add_tab));
		// The panel opens with an animation, so a second of looper time passes before its
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View panel = main.findViewById(R.id.tab_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());

		// Back goes straight to onKeyDown. It must only close the panel, with no toast shown,
		// which the null latest toast confirms.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Back closes the panel", View.INVISIBLE, panel.getVisibility());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		AppRun.tap(main.findViewById(R.id.btn_add_tab));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// In edit mode, tapping a selected tab removes it. Index 1 is 图文, and 推荐 stays at index 0.
		AppRun.tap(main.findViewById(R.id.tab_btn_editor));
		GridView selected = (GridView) panel.findViewById(R.id.tab_selected_list);
		assertEquals("图文", ((TextView) selected.getChildAt(1)).getText().toString());
		AppRun.tap(selected.getChildAt(1));
		AppRun.tap(main.findViewById(R.id.btn_add_tab));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, pager.getAdapter().getCount());
		// Closing the panel applies the edit: one page remains, and TabsManager stores the
		// remaining tab ids joined by commas, here "705".
		assertEquals("705", TabsManager.getTabsManager().getTabs(TabsManager.TabType.mediaSelf));

		// A fresh MainActivity reads the saved tabs. 图文, now unselected, sits first in the spare
		// list, and adding it back saves "705,706".
		main = openFeed();
		pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals("推荐", pager.getAdapter().getPageTitle(0));
		assertEquals(1, pager.getAdapter().getCount());
		AppRun.tap(main.findViewById(R.id.btn_add_tab));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView spare = (GridView) main.findViewById(R.id.tab_unselected_list);
		assertEquals("图文", ((TextView) spare.getChildAt(0)).getText().toString());
		AppRun.tap(spare.getChildAt(0));
		AppRun.tap(main.findViewById(R.id.btn_add_tab));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("705,706", TabsManager.getTabsManager().getTabs(TabsManager.TabType.mediaSelf));
	}

	@Test
	public void aTabWithOnlyOneSubsectionOffersReload() throws Exception {
		// The section is removed by index so it can be put back at the same place in finally,
		// leaving the store as it was for later tests.
		int at = StubServer.store.sections.indexOf(StubServer.store.section(7051));
		JsonObject banner = StubServer.store.sections.remove(at);
		try {
			View page = ((ViewGroup) openFeed().findViewById(R.id.pager)).getChildAt(0);
			// With section 7051 gone, the tab has a single subsection; the page then shows reload
			// and hides the list (GONE).
			assertEquals(View.VISIBLE, page.findViewById(R.id.reload).getVisibility());
			assertEquals(View.GONE, page.findViewById(R.id.list).getVisibility());
		} finally {
			StubServer.store.sections.add(at, banner);
		}
	}
}
