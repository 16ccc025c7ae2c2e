/*
 * Robolectric tests of the home feed in MainActivity, run against the stub server that AppRun
 * starts once for the class. They cover the default tabs, adding a channel through the slide-in
 * tab panel, reordering from a saved list, removing a tab in the panel's editor, and keeping a
 * channel page's list across a state save and restore. Before each test the saved home tabs are
 * cleared. Most checks compare two things that must agree: the ViewPager's page titles and the
 * comma-separated id string that TabsManager stores. The helpers add fake-time idling around
 * AppRun's taps so animated panels finish before anything is asserted.
 */
package smc.ng.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.TabsManager;
import smc.ng.data.manager.TabsManager.TabType;
import smc.ng.yuetv.a.R;

/** home feed with editable channel tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void clearSavedTabs() {
		// the database outlives a test here; both homes keep their tabs under the same type
		TabsManager.getTabsManager().setTabs(TabType.home, "");
	}

	/**
	 * Starts a fresh MainActivity through AppRun, so it reads whatever tab string TabsManager
	 * holds at that moment.
	 */
	private static MainActivity home() throws Exception {
		return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	private static void click(View view) {
		AppRun.tap(view);
		// Two seconds of fake time let the slide finish, so later visibility checks see the panel
		// fully open or fully closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the panel slides
		AppRun.settle();
	}

	private static void tap(GridView grid, int position) {
		// The position is an index among the grid's current child views, not an adapter position;
		// the two match only while the grid shows its first item at the top.
		AppRun.tap(grid.getChildAt(position));
		AppRun.settle();
	}

	/**
	 * Joins the page titles with commas and no spaces, e.g. three pages give "推荐,电影,纪实". This
	 * matches the format of the stored id string, e.g. "5100,5101,5102", so both assertions read
	 * alike.
	 */
	private static String titles(ViewPager pager) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			out.append(i == 0 ? "" : ",").append(pager.getAdapter().getPageTitle(i));
		}
		return out.toString();
	}

	@Test
	public void channelPageIsRestoredAfterAndroidEndedTheAppInTheBackground() throws Exception {
		// Built with a controller instead of AppRun.start so the test can drive the lifecycle by
		// hand and rebuild the activity from a saved Bundle.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		AppRun.settle();
		// The count is read after settle, so the channel list has loaded before the activity is
		// torn down.
		int shown = channelPage(controller.get()).getAdapter().getItemCount();
		Bundle saved = new Bundle();
		// The state is saved between pause and stop, and the first activity is then destroyed. The
		// second one is set up from that Bundle with the same intent, so its list must come back
		// with the same number of items.
		controller.pause().saveInstanceState(saved).stop().destroy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(saved).get();
		AppRun.settle();
		assertEquals(shown, channelPage(main).getAdapter().getItemCount());
	}

	/** The list of the second tab (电影), a channel's own page. */
	private static RecyclerView channelPage(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The test relies on the pager's adapter handing back page 1's Fragment from
		// instantiateItem; that fragment's view holds the list.
		return (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.list);
	}

	@Test
	public void addedChannelIsKeptAndShownAsATab() throws Exception {
		MainActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// With nothing saved, the tabs come from the server's defaults, where 推荐 pairs with 5100
		// and 电影 with 5101. The stored string is written even though the user made no change.
		assertEquals("推荐,电影", titles(pager));
		assertEquals("5100,5101", TabsManager.getTabsManager().getTabs(TabType.home));

		click(main.findViewById(R.id.btn_add_tab));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_panel).getVisibility());
		// Back reaches onKeyDown while the panel is open. It must hide the panel and leave the
		// activity running, which the next two asserts check.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Back closes the panel", View.INVISIBLE, main.findViewById(R.id.tab_panel).getVisibility());
		assertTrue(!main.isFinishing());
		click(main.findViewById(R.id.btn_add_tab));
		// Adds the first unselected channel; the expected results below show this is 纪实 with id
		// 5102.
		tap((GridView) main.findViewById(R.id.tab_unselected_list), 0);
		// A second tap on the same button closes the panel. Only after that do the new tab and the
		// stored string show the addition.
		click(main.findViewById(R.id.btn_add_tab));

		assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_panel).getVisibility());
		assertEquals("推荐,电影,纪实", titles(pager));
		assertEquals("5100,5101,5102", TabsManager.getTabsManager().getTabs(TabType.home));
	}

	@Test
	public void savedOrderComesBackAndTheEditorRemovesATab() throws Exception {
		// the first server section stays first; an id the server no longer lists is dropped
		TabsManager.getTabsManager().setTabs(TabType.home, "5102,9999,5101");
		MainActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Traced from the saved "5102,9999,5101": 5100 is put first, 9999 is dropped and the rest
		// keep their saved order. That gives 推荐,纪实,电影, and the stored string is rewritten as
		// "5100,5102,5101".
		assertEquals("推荐,纪实,电影", titles(pager));
		assertEquals("5100,5102,5101", TabsManager.getTabsManager().getTabs(TabType.home));

		click(main.findViewById(R.id.btn_add_tab));
		GridView selected = (GridView) main.findViewById(R.id.tab_selected_list);
		// Switches the panel into editor mode, where tapping a selected channel removes it.
		AppRun.tap(main.findViewById(R.id.tab_btn_editor));
		// Position 1 is 纪实 here. Removing it leaves exactly one entry in the unselected grid.
		tap(selected, 1);
		assertEquals(1, ((GridView) main.findViewById(R.id.tab_unselected_list)).getAdapter().getCount());
		// Leaves editor mode, so the next tap on the selected grid opens a channel instead of
		// removing one.
		AppRun.tap(main.findViewById(R.id.tab_btn_editor));
		tap(selected, 1); // outside the editor a tap opens that channel
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppRun.settle();

		assertEquals("推荐,电影", titles(pager));
		// After the removal, position 1 is 电影, so the pager lands on index 1 and the stored string
		// loses 5102.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("5100,5101", TabsManager.getTabsManager().getTabs(TabType.home));
	}
}
