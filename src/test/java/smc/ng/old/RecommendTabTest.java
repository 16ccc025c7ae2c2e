package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ng.activity.home.MainTabActivity;

import smc.ng.AppRun;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.yuetv.a.R;

/** O2 the older home's recommended tab: banner, notices, live screenshots and the recommend blocks. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	private static String shownText(View switcher) {
		return ((TextView) ((TextSwitcher) switcher).getCurrentView()).getText().toString();
	}

	/** Whether the notice switcher was given this text (it goes to the child it shows next). */
	private static boolean given(View switcher, String text) {
		TextSwitcher s = (TextSwitcher) switcher;
		return text.equals(((TextView) s.getChildAt(0)).getText().toString()) || text.equals(((TextView) s.getChildAt(1)).getText().toString());
	}

	/** Draws a frame of the screen, as the display does while a view scrolls. */
	private static void frame(MainTabActivity main) {
		main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void bannerNoticesLiveAndBlocksShowAndPlay() throws Exception {
		MainTabActivity main = OldHome.start();
		OldHome.next(); // the update offer
		View page = OldHome.current(main);
		assertEquals("loaded: the mask is gone", View.GONE, page.findViewById(R.id.mask_loadding).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.scroll_view).getVisibility());
		TextView ad = (TextView) page.findViewById(R.id.ad_text);
		View notice = page.findViewById(R.id.tv_info);
		assertEquals("旧版焦点：江河", ad.getText().toString());
		assertEquals("周末直播安排", shownText(notice));

		OldHome.later(4600); // the banner turns (a frame drawn while it scrolls), and the notice with it
		frame(main);
		OldHome.later(500);
		frame(main);
		assertEquals("旧版焦点：归途", ad.getText().toString());
		assertTrue("the notice turned to the next one", given(notice, "新栏目上线"));

		// pulled down and let go: the page reloads, its blocks now laid out by the styles the first load fetched
		// (on the first load the styles may answer after the blocks, which are then all pairs)
		View scroll = page.findViewById(R.id.scroll_view);
		int[] ys = {500, 560, 620, 1600, 1600}; // below the banner, which keeps its own touches
		for (int k = 0; k < ys.length; k++) {
			int action = k == 0 ? android.view.MotionEvent.ACTION_DOWN : k == ys.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, k * 50, action, 100, ys[k], 0));
		}
		AppRun.settle();

		// the blocks laid out by section 3024's styles 1,2,-3: one landscape, a pair, a poster with two pictures
		ViewGroup blocks = (ViewGroup) page.findViewById(R.id.recommend_items);
		assertEquals(3, blocks.getChildCount());
		assertNotNull(blocks.getChildAt(0).findViewById(R.id.img));
		assertNotNull(blocks.getChildAt(1).findViewById(R.id.right));
		assertNotNull(blocks.getChildAt(2).findViewById(R.id.right2));
		AppRun.tap(blocks.getChildAt(1).findViewById(R.id.left));
		Intent play = OldHome.next();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(6102, play.getIntExtra("videoId", 0));
		assertEquals(3024, play.getIntExtra("sectionId", 0));

		TextView live = OldHome.text(page, "旧版一套");
		AppRun.tap(((View) live.getParent()).findViewById(R.id.live_img));
		play = OldHome.next();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(4, play.getIntExtra("videoType", 0));
		assertEquals(405, play.getIntExtra("videoId", 0));
		assertEquals(816, play.getIntExtra("sectionId", 0));

		AppRun.tap(OldHome.text(page, "更多"));
		OldHome.later(600);
		assertNotNull("more opens the 直播 tab", OldHome.text(OldHome.current(main), "直播"));
	}

	@Test
	public void swipingBackOnABlockWithOneEntryKeepsShowingIt() throws Exception {
		MainTabActivity main = OldHome.start();
		OldHome.next(); // the update offer
		View blocks = OldHome.current(main).findViewById(R.id.recommend_items);
		View block = OldHome.text(blocks, "旧版焦点：江河"); // the only entry of its group
		while (!block.isClickable()) {
			block = (View) block.getParent();
		}
		int[] xs = {100, 160, 160}; // a finger moved 60 px to the right
		for (int k = 0; k < xs.length; k++) {
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			block.dispatchTouchEvent(MotionEvent.obtain(0, k * 50, action, xs[k], 40, 0));
		}
		AppRun.settle();
		assertNotNull(OldHome.text(block, "旧版焦点：江河"));
	}
}

