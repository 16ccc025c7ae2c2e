/*
 * Tests the search screen in its three entry modes. The plain intent shows hot words and two
 * result tabs, with media-self first and users second. Intents with KEY_VOD_CONTENTTYOE and
 * KEY_PUBLICS give a single results page instead. Views are measured and laid out at 720x1280
 * before their rows are searched, because a ListView adds row children only during layout. Results
 * are checked by their visible text and by the intent started when a row is tapped.
 */
package smc.ng.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.search.SearchActivity;
import smc.ng.yuetv.a.R;

/** search by keyword: hot words, result tabs, tap to play or open an author. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** The search button of tab 4 (悦客) sends the plain intent. */
	private static SearchActivity open(Intent intent) throws Exception {
		SearchActivity search = AppRun.start(intent);
		// a phone puts the focus in the screen's first input box as it opens (Robolectric's activity keeps its own)
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.input_box));
		return search;
	}

	static View withText(View view, String text) {
		// Only visible TextViews match, so hidden views with the same text are passed over; the
		// search is depth-first and returns the first match or null.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void layout(View view) {
		// Measures at a fixed 720x1280 with EXACTLY specs and then lays out at the same bounds;
		// withText and tapRow rely on this to find rows.
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 1280);
	}

	/**
	 * Lays out the whole root, then taps the first row that contains text anywhere inside it, and
	 * settles so the activity start that follows is recorded.
	 */
	private static void tapRow(ListView list, String text) {
		layout(list.getRootView());
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				AppRun.tap(list.getChildAt(i));
				AppRun.settle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void hotWordSearchesAndTappingAUserOpensTheAuthorPage() throws Exception {
		Owner.signIn(RuntimeEnvironment.getApplication(), Owner.EDITOR); // someone other than the author found
		SearchActivity search = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		ListView hot = (ListView) search.findViewById(R.id.hot_word_list);
		layout(hot.getRootView());
		View word = withText(hot, "美食");
		assertNotNull("hot words shown first", word);
		// The tap goes to the sibling view with id left in the hot word's row, not to the word's
		// own TextView.
		AppRun.tap(((View) word.getParent()).findViewById(R.id.left));
		AppRun.settle();

		assertEquals(View.VISIBLE, search.findViewById(R.id.result_panel).getVisibility());
		ViewPager pager = (ViewPager) search.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("自媒体", pager.getAdapter().getPageTitle(0));
		layout(pager.getRootView());
		assertNotNull(withText(pager, "街头美食"));
		View page = withText(pager, "街头美食");
		// Walks up from the match to the pager's direct child, the result page, so that page's own
		// nodata view can be checked.
		while (page.getParent() != pager) {
			page = (View) page.getParent();
		}
		assertEquals("no nothing-found text under a filled list", View.GONE, page.findViewById(R.id.nodata).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.nodata).getVisibility());

		EditText box = (EditText) search.findViewById(R.id.input_box);
		box.setText("旅行者");
		// Enter in the input box submits the search, just as with the hot word.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppRun.settle();
		// Page 1 is the user list; switching to it and laying out again builds its rows.
		pager.setCurrentItem(1);
		AppRun.settle();
		layout(pager.getRootView());
		View userPage = withText(pager, "旅行者");
		// Climbs from the matched name to the ListView that holds it, so tapRow can tap the whole
		// row.
		while (!(userPage instanceof ListView)) {
			userPage = (View) userPage.getParent();
		}
		tapRow((ListView) userPage, "旅行者");
		Intent author = shadowOf(search).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), author.getComponent().getClassName());
		assertEquals(9002, author.getIntExtra("media_self_id", 0));
		// The signed-in editor is 9001 while the tapped author is 9002, so the page opens as a
		// visitor.
		assertTrue(author.getBooleanExtra("visitor", false));
	}

	/** Tab 2's search button: live channels, one page. */
	@Test
	public void liveSearchFindsChannels() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("KEY_VOD_CONTENTTYOE", 4);
		intent.putExtra("KEY_PUBLICS", true);
		SearchActivity search = open(intent);
		EditText box = (EditText) search.findViewById(R.id.input_box);
		box.setText("频道");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppRun.settle();
		ViewPager pager = (ViewPager) search.findViewById(R.id.view_pager);
		// With these extras the pager holds a single page of results.
		assertEquals(1, pager.getAdapter().getCount());
		layout(pager.getRootView());
		assertNotNull(AppRun.describe(search), withText(pager, "综合频道"));
	}

	/** Tab 1's search button: on-demand only, one page without tabs; a result plays; Enter on an empty box only warns. */
	@Test
	public void onDemandSearchHasOnePageAndPlaysTheTappedResult() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("KEY_VOD_CONTENTTYOE", 1);
		intent.putExtra("KEY_PUBLICS", true);
		SearchActivity search = open(intent);
		EditText box = (EditText) search.findViewById(R.id.input_box);
		// Enter on an empty box only shows a warning and creates no pages.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		ViewPager pager = (ViewPager) search.findViewById(R.id.view_pager);
		assertEquals("nothing searched", 0, pager.getAdapter().getCount());

		box.setText("江河");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppRun.settle();
		assertEquals(1, pager.getAdapter().getCount());
		// With a single page, the tab indicator stays hidden.
		assertEquals(View.GONE, search.findViewById(R.id.indicator).getVisibility());
		layout(pager.getRootView());
		View row = withText(pager, "纪录片：江河");
		// Climbs until the parent is a ListView, so that the list holding the row is known.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		tapRow((ListView) row.getParent(), "纪录片：江河");
		Intent play = shadowOf(search).getNextStartedActivity();
		assertEquals("smc.ng.activity.player.VideoPlayerActivity", play.getComponent().getClassName());
		// The started player intent carries the tapped result's id as videoId, 3001 here.
		assertEquals(3001, play.getIntExtra("videoId", 0));
	}
}
