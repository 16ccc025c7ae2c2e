/*
 * Opens the older home, consumes the update offer that its start launches, and switches to the
 * channel tab. It then taps each board in its grid by label. A section board starts
 * SectionActivity with its section id and the parent flag, and a link board starts
 * WebPlayerActivity with its URL. The game centre board only shows a toast and starts nothing. The
 * live TV board switches the host to its 直播 tab.
 */
package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ng.activity.home.MainTabActivity;

import smc.ng.AppRun;
import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.activity.main.homemediaSelf.WebPlayerActivity;
import smc.ng.yuetv.a.R;

/** O4 the older home's channel tab: the boards of board/board_list and where each leads. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTabTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Test
	public void boardsOpenTheirSectionLinkTvTabOrReportTheGameCentreUnavailable() throws Exception {
		MainTabActivity main = OldHome.start();
		OldHome.next(); // the update offer
		View tab = OldHome.tab(main, R.id.btn_news);
		GridView grid = (GridView) tab.findViewById(R.id.gridView);
		// The adapter reports six cells for four boards because the grid is padded to fill two
		// rows of three.
		assertEquals("four boards, padded to two rows of three", 6, grid.getAdapter().getCount());

		OldHome.tapRow(grid, "纪录片");
		Intent section = OldHome.next();
		assertEquals(SectionActivity.class.getName(), section.getComponent().getClassName());
		assertEquals(5102, section.getIntExtra(SectionActivity.SECTION_ID, 0));
		assertEquals(true, section.getBooleanExtra(SectionActivity.PARENT, false));

		OldHome.tapRow(grid, "悦TV官网");
		Intent link = OldHome.next();
		assertEquals(WebPlayerActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://www.example/yuetv", link.getStringExtra("web_url"));

		OldHome.tapRow(grid, "游戏中心");
		assertEquals("游戏中心暂不可用", ShadowToast.getTextOfLatestToast());
		// A null next intent shows that the game centre tap started no activity.
		assertNull(OldHome.next());

		OldHome.tapRow(grid, "电视直播");
		// The move to the live tab takes effect after a delay, so the test waits 600 ms before
		// reading the current tab.
		OldHome.later(600);
		assertNotNull("the TV list is the 直播 tab", OldHome.text(OldHome.current(main), "直播"));
	}
}
