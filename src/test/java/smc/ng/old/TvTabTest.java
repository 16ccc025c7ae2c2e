/*
 * Opens the live tab of the older home and checks one page per child section, each titled in
 * order. A channel row shows the programme on now and the next one, with times and progress.
 * Tapping the channel starts the player live with its channel and section ids.
 */
package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ng.activity.home.MainTabActivity;

import smc.ng.AppRun;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.yuetv.a.R;

/** O3 the older home's live tab: a page per child section of the live section, channels with their programmes. */
@RunWith(RobolectricTestRunner.class)
public class TvTabTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Test
	public void pagePerSectionListsChannelsWithNowAndNextAndPlaysLive() throws Exception {
		MainTabActivity main = OldHome.start();
		OldHome.next(); // the update offer
		View tab = OldHome.tab(main, R.id.btn_live);
		ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("央视", pager.getAdapter().getPageTitle(0));
		assertEquals("地方台", pager.getAdapter().getPageTitle(1));

		TextView name = OldHome.text(pager, "旧版一套");
		// The channel row is three levels above the name view.
		View row = (View) name.getParent().getParent().getParent();
		String now = ((TextView) row.findViewById(R.id.now_name)).getText().toString();
		// Which programme is on depends on the clock, so any of the three known names is accepted.
		assertEquals("a programme is on now", true, now.matches("朝闻天下|今日说法|新闻联播"));
		// Both times are five characters long, as in "19:00".
		assertEquals(5, ((TextView) row.findViewById(R.id.now_time)).getText().length());
		assertEquals(5, ((TextView) row.findViewById(R.id.next_time)).getText().length());
		// The progress bar holds a percentage of the current programme, between 0 and 100.
		int progress = ((ProgressBar) row.findViewById(R.id.propress)).getProgress();
		assertEquals("progress of the programme on now", true, progress >= 0 && progress <= 100);
		assertNotNull(OldHome.text(pager, "旧版二套"));

		OldHome.tapRow(pager, "旧版一套");
		Intent play = OldHome.next();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(4, play.getIntExtra("videoType", 0));
		// Live play is videoType 4 with channel 405 as videoId and section 301.
		assertEquals(405, play.getIntExtra("videoId", 0));
		assertEquals(301, play.getIntExtra("sectionId", 0));
	}
}
