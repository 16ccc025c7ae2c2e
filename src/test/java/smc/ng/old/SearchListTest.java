/*
 * Checks the older per-type search result page by building `ListFragments` by hand over a
 * `SearchActivity` that has already searched. The page's view is added on top of the screen, then
 * the page is refreshed. A video type pages its results and plays a tapped row. A type with no
 * results removes its own tab from the screen's pager. The page's results and the screen's tabs
 * must come from the same keyword.
 */
package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.activity.search.ListFragments;
import com.ng.activity.search.pojo.ContentType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.activity.search.SearchActivity;
import smc.ng.yuetv.a.R;

/**
 * O11 the older search result page per content type (ListFragments), built as its caller built it:
 * with the search screen and a content type, shown on that screen (the current search screen builds no such page).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchListTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** The search screen after the user searched for the keyword (tabs 自媒体 and 用户). */
	private static SearchActivity searched(String keyword) throws Exception {
		// The box is given focus before Enter is sent, as a user typing into it would have it;
		// `settle` then lets the search reply build the screen's tabs.
		SearchActivity search = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.input_box));
		EditText box = (EditText) search.findViewById(R.id.input_box);
		box.setText(keyword);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppRun.settle();
		return search;
	}

	/**
	 * The keyword must be set before `refresh(true)`. `addContentView` attaches the page's view so
	 * its list lays out rows, and `settle` waits for the reply.
	 */
	private static ListFragments page(SearchActivity search, ContentType type, String keyword) {
		ListFragments page = new ListFragments(search, type);
		page.setKeyword(keyword);
		search.addContentView(page.getContentView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		page.refresh(true);
		AppRun.settle();
		return page;
	}

	/**
	 * A depth-first search that matches only visible `TextView`s with exactly this text, so a
	 * hidden "查看更多" footer counts as absent.
	 */
	private static View withText(View view, String text) {
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void videoPageLoadsMoreAndPlaysTheTappedResult() throws Exception {
		SearchActivity search = searched("风光");
		ListFragments page = page(search, new ContentType("1", "视频"), "风光");
		ListView list = (ListView) page.getContentView().findViewById(R.id.listview);
		// Counts results only, leaving out header and footer views: 18 of the 19 results come on
		// the first page.
		int rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		assertEquals("first page of 18 videos, not the album", 18, rows);

		AppRun.shownRow(list, list.getCount() - 2); // the last row, and the footer below it (a footer takes no selection)
		View more = withText(list, "查看更多");
		assertNotNull("19 found, 18 shown: load more", more);
		// Tapping the footer row loads the next page, which brings the total to 19.
		AppRun.tap((View) more.getParent());
		assertEquals(19, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		AppRun.shownRow(list, list.getCount() - 2);
		assertNull("all loaded", withText(list, "查看更多"));

		// The 19th result sits 18 rows below the headers; with one header, for example, `last` is
		// 19.
		int last = list.getHeaderViewsCount() + 18;
		assertNotNull(withText(AppRun.shownRow(list, last), "风光 第19集"));
		AppRun.tapRow(list, last);
		Intent play = shadowOf(search).getNextStartedActivity();
		assertEquals("smc.ng.activity.player.VideoPlayerActivity", play.getComponent().getClassName());
		// The tapped result plays video 3219 in section 320.
		assertEquals(3219, play.getIntExtra("videoId", 0));
		assertEquals(320, play.getIntExtra("sectionId", 0));
	}

	/** A type with no result for the keyword drops its tab from the search screen. */
	@Test
	public void emptyTypeDropsItsTab() throws Exception {
		SearchActivity search = searched("风光");
		ViewPager pager = (ViewPager) search.findViewById(R.id.view_pager);
		// The keyword first yields two tabs. Refreshing the type 7 page finds nothing, which drops
		// that tab and leaves "用户" first, with the page's own no-data view still hidden.
		assertEquals(2, pager.getAdapter().getCount());
		ListFragments page = page(search, new ContentType("7", "自媒体"), "风光");
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("用户", pager.getAdapter().getPageTitle(0));
		assertEquals(View.GONE, page.getContentView().findViewById(R.id.nodata).getVisibility());
	}
}
