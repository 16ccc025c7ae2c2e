/*
 * Robolectric tests of startup: the application's static setup, the guide pager that leads to
 * MainActivity, a touch that catches a swipe in flight, the tab bar with its update prompt, and
 * the back-key exit. server() starts the stub server once per class, and settle waits for the
 * replies it gives. Each test builds its own activities. Touches are made as MotionEvents sent to
 * the window's decor view, and frame() draws the window so that the pager's scrolling advances,
 * since a draw calls computeScroll.
 */
package smc.ng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ng.custom.view.viewflow.ViewFlow;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.activity.main.GuideActivity;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.my.update.UpdateRemindActivity;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

/** app start, guide pages and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		// Runs before any test, so the activities' network requests get answers.
		AppRun.startServer();
	}

	@Test
	public void applicationInitialisesInTheMainProcess() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertNotNull(AndroidFactory.getApplicationContext());
		assertTrue(Public.textSize_36px > Public.textSize_20px);
		// coverWidth must be half the screen width in pixels, for example 480 on a screen 960
		// pixels wide.
		assertEquals(Public.getScreenWidthPixels(RuntimeEnvironment.getApplication()) / 2, Public.coverWidth);
	}

	@Test
	public void lastGuideImageOpensMainActivity() throws Exception {
		Intent launcher = AppRun.launcherIntent();
		assertEquals(GuideActivity.class.getName(), launcher.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
		ViewFlow flow = (ViewFlow) guide.findViewById(R.id.view_flow);
		// The guide holds three images, and only the last one, index 2, starts MainActivity.
		assertEquals(3, flow.getAdapter().getCount());

		AppRun.tap(flow.getSelectedView());
		// Image 0 is still selected here, so this checks that a tap on the first image starts
		// nothing.
		assertNull("the first image opens nothing", shadowOf(guide).getNextStartedActivity());

		flow.setSelection(2);
		AppRun.tap(flow.getSelectedView());
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The guide finishes itself once it starts MainActivity, so Back does not return to it.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void aFingerThatCatchesASwipingGuideHoldsThePageItTouches() throws Exception {
		Activity guide = Robolectric.buildActivity(GuideActivity.class, AppRun.launcherIntent()).setup().get();
		ViewFlow flow = (ViewFlow) guide.findViewById(R.id.view_flow);
		flow.setSelection(1);
		// Lets 100 ms of looper time pass so the pager reaches the middle page before the gesture
		// begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View screen = guide.getWindow().getDecorView();
		int[] at = new int[2];
		flow.getLocationInWindow(at);
		// The finger starts at mid height and 90% of the flow's width from its left edge, in
		// window coordinates: a flow 1000 wide at x 0 starts at 900.
		float y = at[1] + flow.getHeight() / 2f, right = at[0] + flow.getWidth() * 0.9f;
		long down = SystemClock.uptimeMillis();
		touch(screen, down, MotionEvent.ACTION_DOWN, right, y);
		for (int step = 1; step <= 6; step++) {
			// Each move goes a further 10% of the width to the left, so with width 1000 the finger
			// passes 800, 700, and so on down to 300.
			touch(screen, down, MotionEvent.ACTION_MOVE, right - flow.getWidth() * 0.1f * step, y);
		}
		touch(screen, down, MotionEvent.ACTION_UP, right - flow.getWidth() * 0.6f, y); // swiped towards the third image
		// Only 30 ms pass, so the pager is still sliding when the next finger lands.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		frame(screen);

		float finger = at[0] + flow.getWidth() / 2f;
		// Notes which page lies under the middle point before the touch, to check afterwards that
		// the touch held the slide where it stood.
		View touched = pageUnder(flow, finger - at[0]);
		down = SystemClock.uptimeMillis();
		touch(screen, down, MotionEvent.ACTION_DOWN, finger, y); // caught before it settles
		frame(screen);
		// While the finger is held, the selection stays at 1 and the same page stays under it.
		assertEquals(1, flow.getSelectedItemPosition());
		assertTrue(touched == pageUnder(flow, finger - at[0]));

		touch(screen, down, MotionEvent.ACTION_UP, finger, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		frame(screen);
		frame(screen);
		// After release and a second of looper time, the frames let the pager finish the swipe the
		// first finger began, and the third image is selected.
		assertEquals(2, flow.getSelectedItemPosition());
	}

	private static void touch(View screen, long down, int action, float x, float y) {
		// Advances the clock by about one frame, so the events of a gesture carry increasing times
		// from which the pager can measure speed.
		SystemClock.sleep(16);
		// Every event of one gesture shares the down time, and recycle hands the event back to the
		// pool after dispatch.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		screen.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Draws the window once, as the screen's next frame does. */
	private static void frame(View screen) {
		// The drawing goes to a throwaway bitmap of the window's size; only the side effects of
		// draw matter.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The image shown at x of the flow. */
	private static View pageUnder(ViewFlow flow, float x) {
		// Treats the pages as laid side by side, one width apart: scrollX 1500, x 500 and width
		// 1000 give index 2.
		int index = (int) ((flow.getScrollX() + x) / flow.getWidth());
		// Returns null when the point lies beyond the last child.
		return index < flow.getChildCount() ? flow.getChildAt(index) : null;
	}

	@Test
	public void mainActivityShowsItsTabsAndOffersTheNewerClient() throws Exception {
		MainActivity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		assertEquals(5, tabs.getTabCount());
		// Index 2 is the publish tab, whose label is not checked.
		String[] names = { "首页", "电视", null, "悦客", "我的" };
		for (int i = 0; i < 5; i++) {
			if (names[i] != null) {
				assertEquals(names[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_text)).getText().toString());
			}
		}

		// The first activity MainActivity starts must be the update prompt, and the values below
		// must mark it as optional.
		Intent update = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateRemindActivity.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getStringExtra("updateUrl").endsWith("apk/app.apk"));
		// The default is true, so a missing extra fails this check.
		assertEquals(false, update.getBooleanExtra("forceUpdate", true));
		assertEquals("修复若干问题", update.getStringExtra("message"));
	}

	@Test
	public void publishTabOnlyToastsAndBackTwiceStartsTheExit() throws Exception {
		MainActivity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		AppRun.tap(tabs.getChildTabViewAt(2));
		AppRun.settle();
		assertEquals("功能维护 敬请期待", ShadowToast.getTextOfLatestToast());
		// The publish tab only shows a toast, and the selection stays on the first tab.
		assertTrue(tabs.getChildTabViewAt(0).isSelected());

		// The exit animation is set on the parent of the tab content, so the checks below read it
		// there.
		View content = (View) main.findViewById(R.id.realtabcontent).getParent();
		// The first Back only warns; it consumes the key and starts no animation.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(content.getAnimation());

		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNotNull("the TV-off animation runs before the process ends", content.getAnimation());
		content.clearAnimation(); // its end would end the process (and this test run)
	}
}
