package smc.ng.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.main.homemediaSelf.WebPlayerActivity;
import smc.ng.activity.main.homemediaSelf.section.SecationActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.TabsManager;
import smc.ng.data.manager.TabsManager.TabType;
import smc.ng.yuetv.a.R;

/** recommended page of the home feed. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void clearSavedTabs() {
		// the database outlives a test here; both homes keep their tabs under the same type
		TabsManager.getTabsManager().setTabs(TabType.home, "");
	}

	/** The shown view whose text is the given one, or null. */
	public static TextView text(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = text(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void groupsShowTheirContentsWhichPlayOnTapAndMoreOpensTheSection() throws Exception {
		MainActivity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		shadowOf(main).getNextStartedActivity(); // the update offer
		ListView list = (ListView) main.findViewById(R.id.list_view);
		assertEquals("three banners, three dots", 3, ((ViewGroup) list.findViewById(R.id.home_adpoint_ll)).getChildCount());
		list.setSelection(list.getHeaderViewsCount());
		AppRun.settle();

		TextView group = text(list, "热播");
		assertNotNull(AppRun.describe(main), group);
		TextView cell = text(list, "电影：归途");
		AppRun.tap(((View) cell.getParent()));
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(3002, play.getIntExtra("videoId", 0));
		assertEquals(5111, play.getIntExtra("sectionId", 0));

		View row = (View) group.getParent().getParent();
		AppRun.tap(row.findViewById(R.id.top_enter));
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(SecationActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(5111, more.getIntExtra(SecationActivity.KEY_BANNER_ID, 0));
		assertEquals("热播", more.getStringExtra(SecationActivity.KEY_TABTITLE));
		assertTrue(more.getBooleanExtra(SecationActivity.KEY_FROMRECOMMEND, false));

		// back at the top as a finger scrolls (setSelection(0) would stop below the list's headers, which
		// are not selectable, as Robolectric's window is not in touch mode); the screen keeps the window's
		// own size: laid out at another size, the list's next pass left the banner's header off the window
		while (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0) {
			list.scrollListBy(-list.getHeight() / 2);
			AppRun.settle();
		}
		Gallery banner = (Gallery) list.findViewById(R.id.ViewFlowGallery);
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)); // a finger on it holds the banner
		AppRun.settle();
		banner.setSelection(2); // and turns it to its third picture, the advert
		AppRun.settle();
		AppRun.tap(banner.getSelectedView());
		Intent advert = shadowOf(main).getNextStartedActivity();
		assertEquals(WebPlayerActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals("http://portal.example/activity/vip", advert.getStringExtra("web_url"));
	}
}
