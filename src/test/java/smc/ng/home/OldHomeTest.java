/*
 * Robolectric tests of the older home. HomeFragment is hosted in a bare FragmentActivity, and
 * SectionActivity is opened by an intent carrying a section id and a parent flag. The tests check
 * page counts and titles built from the stub server's sections. They also check the intents a tap
 * starts: VideoPlayerActivity with its videoId, sectionId and videoType extras, or SectionActivity
 * from the "more" button. Further tests cover the short-video page surviving an activity recreate
 * and showing more rows after its "查看更多" tap. The paging test adds videos to the shared stub store
 * and takes them out again in a finally block, so later tests see the store unchanged.
 */
package smc.ng.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.activity.main.HomeFragment;
import smc.ng.activity.main.home.ListVideoPlayerFragment;
import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.TabsManager;
import smc.ng.data.manager.TabsManager.TabType;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** the older home (HomeFragment with its tab pages) and its channel page (home.section.SectionActivity). */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {

	@BeforeClass
	public static void server() {
		// Starts the stub server once for the class; every section, video and live id asserted
		// below comes from it.
		AppRun.startServer();
	}

	@Before
	public void clearSavedTabs() {
		// the database outlives a test here; both homes keep their tabs under the same type
		TabsManager.getTabsManager().setTabs(TabType.home, "");
	}

	/**
	 * A true parent flag opens the id as a channel with subchannels, one page each; id 33 gives
	 * four pages. False opens a single section with one page, as id 341 does.
	 */
	private static Intent channel(int id, boolean parent) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionActivity.class);
		intent.putExtra(SectionActivity.SECTION_ID, id);
		intent.putExtra(SectionActivity.PARENT, parent);
		return intent;
	}

	/** Taps the list item that shows the given text. */
	private static void tap(View root, String text) {
		// text returns null when nothing visible shows the text, and the loop below then fails
		// with a NullPointerException instead of an assertion message.
		View view = RecommendTest.text(root, text);
		// Climbs from the matching TextView up to the view whose parent is the AdapterView, so the
		// tap lands on the whole row and fires the list's item click.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		int position = list.getPositionForView(view);
		AppRun.tap(view);
	}

	@Test
	public void channelWithSubchannelsShowsOneTabEachAndPlaysATappedContent() throws Exception {
		// Channel 33 opened as a parent: one tab per subchannel, four in all, and the second tab
		// is titled 短视频.
		SectionActivity channel = AppRun.start(channel(33, true));
		ViewPager pager = (ViewPager) channel.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("短视频", pager.getAdapter().getPageTitle(1));

		tap(pager.getChildAt(1), "城市夜景");
		Intent play = shadowOf(channel).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1001, play.getIntExtra("videoId", 0));
		// The player receives section 35, the subchannel that holds video 1001, not the parent
		// channel 33.
		assertEquals(35, play.getIntExtra("sectionId", 0));
	}

	@Test
	public void singleChannelShowsItsNameAndOnePage() throws Exception {
		SectionActivity channel = AppRun.start(channel(341, false));
		assertEquals("热门视频", ((TextView) channel.findViewById(R.id.name)).getText().toString());
		assertEquals(1, ((ViewPager) channel.findViewById(R.id.pager)).getAdapter().getCount());
		// The back button finishes the activity straight away; the test checks isFinishing right
		// after the tap.
		AppRun.tap(channel.findViewById(R.id.btn_back));
		assertEquals(true, channel.isFinishing());
	}

	@Test
	public void oldHomeShowsTheServersSectionsAndItsMoreButtonOpensTheChannelPage() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HomeFragment home = new HomeFragment();
		// commitNow attaches the fragment synchronously, so its view exists before settle lets the
		// server loads complete.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		AppRun.settle();

		ViewPager pager = (ViewPager) home.getView().findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount()); // 音乐 is not recommended
		assertEquals("看点", pager.getAdapter().getPageTitle(2));
		// The test takes the host manager's second fragment as the recommended page and searches
		// its view for each kind of row.
		View recommended = host.getSupportFragmentManager().getFragments().get(1).getView();
		assertNotNull("banner", RecommendTest.text(recommended, "1/2"));
		assertNotNull("body", RecommendTest.text(recommended, "三集风景短片"));
		assertNotNull("radio", RecommendTest.text(recommended, "清晨音乐"));
		TextView live = RecommendTest.text(recommended, "综合频道");
		assertNotNull("live", live);
		// Tapping the live row starts VideoPlayerActivity with videoType 4, live item 401 and its
		// section 342.
		live.performClick();
		Intent play = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(4, play.getIntExtra("videoType", 0));
		assertEquals(401, play.getIntExtra("videoId", 0));
		assertEquals(342, play.getIntExtra("sectionId", 0));

		// The recommended page's section button opens SectionActivity for channel 33 as a parent,
		// the same way the first test opens it directly.
		AppRun.tap(recommended.findViewById(R.id.btn_section));
		Intent channel = shadowOf(host).getNextStartedActivity();
		assertEquals(SectionActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals(33, channel.getIntExtra(SectionActivity.SECTION_ID, 0));
		assertEquals(true, channel.getBooleanExtra(SectionActivity.PARENT, false));
	}

	@Test
	public void oldHomePagesComeBackWhenAndroidRecreatesTheScreen() throws Exception {
		// The controller is kept so the test can recreate the activity later.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		HomeFragment home = new HomeFragment();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		AppRun.settle();
		// Tapping the 短视频 tab title switches the pager to the short-video page, so its fragment
		// and list get created.
		AppRun.tap(RecommendTest.text(home.getView(), "短视频"));
		int shown = shortVideos(host.get()).getCount();
		assertTrue(shown > 0);

		// recreate destroys the activity and builds a new one from the saved state. No new
		// transaction is committed, so the fragments must come back through the fragment manager's
		// own restore, and the list is looked up again from the new host.
		host.recreate().visible();
		AppRun.settle();
		assertEquals(shown, shortVideos(host.get()).getCount());
	}

	private static AbsListView shortVideos(FragmentActivity host) {
		// Takes the first ListVideoPlayerFragment in the host's manager. Optional.get throws if
		// there is none, which fails the test.
		return (AbsListView) host.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ListVideoPlayerFragment).findFirst().get().getView().findViewById(R.id.video_list);
	}

	@Test
	public void shortVideoPageShowsTheNextTenOnMore() throws Exception {
		List<JsonObject> added = new ArrayList<>();
		for (int n = 4; n <= 12; n++) { // section 35 holds three videos: twelve in all
			JsonObject video = new JsonObject();
			// Ids come from the store's own counter, so they don't collide with the server's fixed
			// contents.
			video.addProperty("id", StubServer.store.newId());
			video.addProperty("type", 111);
			video.addProperty("name", "短片" + n);
			video.addProperty("cover", "img/c1.jpg");
			JsonArray sections = new JsonArray();
			sections.add(35);
			video.add("sections", sections);
			added.add(video);
		}
		// The videos are added before the home is built, so the page's first request for section
		// 35 already sees all twelve.
		StubServer.store.contents.addAll(added);
		try {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			HomeFragment home = new HomeFragment();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
			AppRun.settle();
			AppRun.tap(RecommendTest.text(home.getView(), "短视频"));
			View page = host.getSupportFragmentManager().getFragments().stream()
					.filter(f -> f instanceof ListVideoPlayerFragment).findFirst().get().getView();
			AbsListView list = (AbsListView) page.findViewById(R.id.video_list);
			AppRun.shownRow(list, 10); // the last of the first ten, with the list's foot below it
			AppRun.tap(RecommendTest.text(list, "查看更多"));
			// Rows 1–3 hold the section's own three videos and the added ones fill rows 4–12. So
			// row 11 must be 短片11, which lies past the first ten and only appears after "查看更多".
			assertNotNull("the 11th video", RecommendTest.text(AppRun.shownRow(list, 11), "短片11"));
		} finally {
			// Removing the same objects restores the shared store even when an assertion above
			// fails.
			StubServer.store.contents.removeAll(added);
		}
	}
}
