/*
 * Tests the channel page inside MainActivity's pager and SecationActivity, opened from that page's
 * topic tabs or with the same extras the recommended page's "more" button sends. The player
 * intents must carry the section of the list where the tap happened. The same video 3002 reports
 * 5120 on the channel page and 51210 inside the topic. A SecationActivity must list only its own
 * section, and for a topic with nothing in it, it must stay open with an empty list. Saved home
 * tabs are cleared before each test, so the pager starts with the server's defaults.
 */
package smc.ng.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.main.homemediaSelf.section.SecationActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.TabsManager;
import smc.ng.data.manager.TabsManager.TabType;
import smc.ng.yuetv.a.R;

/** a channel page of the home feed and the section page it and the recommended page open. */
@RunWith(RobolectricTestRunner.class)
public class SectionTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void clearSavedTabs() {
		// the database outlives a test here; both homes keep their tabs under the same type
		TabsManager.getTabsManager().setTabs(TabType.home, "");
	}

	/** The list item (a direct child of a RecyclerView) that shows the given text. */
	private static View item(View root, String text) {
		// Asserts the text is shown, naming it in the failure message, then climbs until the
		// view's parent is the RecyclerView. Taps therefore hit the whole item.
		View view = RecommendTest.text(root, text);
		assertNotNull(text, view);
		while (!(view.getParent() instanceof RecyclerView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	@Test
	public void channelPageListsItsContentPlaysItAndOpensItsTopics() throws Exception {
		MainActivity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		shadowOf(main).getNextStartedActivity(); // the update offer
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		AppRun.settle();
		View page = ((ViewPager) main.findViewById(R.id.pager)).getChildAt(1);

		// Video 3002 also appears on the recommended page under 5111. Here the intent must carry
		// 5120, the channel list's section.
		AppRun.tap(item(page, "电影：归途"));
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(3002, play.getIntExtra("videoId", 0));
		assertEquals(5120, play.getIntExtra("sectionId", 0));

		// The search for the topic title is limited to tab_layout, so another view showing 动作
		// can't be matched; tapping it opens a SecationActivity.
		AppRun.tap(RecommendTest.text(page.findViewById(R.id.tab_layout), "动作"));
		Activity topic = AppRun.next(main);
		assertEquals(SecationActivity.class, topic.getClass());
		assertEquals("动作", ((TextView) topic.findViewById(R.id.secation_title)).getText().toString());
		AppRun.tap(item(topic.findViewById(R.id.list), "电影：归途"));
		// Inside the topic, the same video reports the topic's section 51210.
		assertEquals(51210, shadowOf(topic).getNextStartedActivity().getIntExtra("sectionId", 0));
	}

	@Test
	public void moreOnTheRecommendedPageListsThatSection() throws Exception {
		// These extras match what the "more" button sends from the recommended page, as
		// RecommendTest asserts. The offset tag and offset value are passed through as they stand.
		Intent more = new Intent(RuntimeEnvironment.getApplication(), SecationActivity.class);
		more.putExtra(SecationActivity.KEY_BANNER_ID, 5111);
		more.putExtra(SecationActivity.KEY_TABTITLE, "热播");
		more.putExtra(SecationActivity.KEY_FROMRECOMMEND, true);
		more.putExtra(SecationActivity.KEY_RECPARTCOFFTAG, "0x88");
		more.putExtra(SecationActivity.KEY_RECPARTCOFF, 0);
		SecationActivity section = AppRun.start(more);
		String shown = AppRun.describe(section);
		assertTrue(shown, shown.contains("纪录片：江河") && shown.contains("电影：归途"));
		// 纪实系列 comes from the server but lies outside section 5111, so it must not be listed.
		assertFalse("not in this section", shown.contains("纪实系列"));
	}

	@Test
	public void aTopicWithoutSubsectionsStaysOpenWithAnEmptyList() throws Exception {
		Intent topic = new Intent(RuntimeEnvironment.getApplication(), SecationActivity.class);
		topic.putExtra(SecationActivity.KEY_BANNER_ID, 51210);
		topic.putExtra(SecationActivity.KEY_TABTITLE, "动作精选");
		// Opened with the flag for coming from a section page, not from the recommended page.
		topic.putExtra(SecationActivity.KEY_FROMSECATION, true);
		SecationActivity section = AppRun.start(topic);
		assertFalse(section.isFinishing());
		String shown = AppRun.describe(section);
		// The page shows its title and the list's 没有更多了 footer, and no items from other sections.
		assertTrue(shown, shown.contains("动作精选") && shown.contains("没有更多了"));
		assertFalse("no items of other sections", shown.contains("电影：归途"));
	}
}
