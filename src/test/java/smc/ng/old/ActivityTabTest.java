package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ng.activity.home.MainTabActivity;

import smc.ng.AppRun;
import smc.ng.activity.main.homemediaSelf.WebPlayerActivity;
import smc.ng.yuetv.a.R;

/** O5 the older home's activity tab: the pictures of section 882, refreshed, and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Test
	public void picturesListedAndAdvertTopicOpenThroughTheWebPlayerForumStaysInert() throws Exception {
		MainTabActivity main = OldHome.start();
		OldHome.next(); // the update offer
		View tab = OldHome.tab(main, R.id.btn_chanel);
		ListView list = (ListView) tab.findViewById(R.id.listView);
		int header = list.getHeaderViewsCount();
		assertEquals(3, list.getCount() - header - list.getFooterViewsCount());

		AppRun.tapRow(list, header); // 夏日影展, an advert
		Intent advert = OldHome.next();
		assertEquals(WebPlayerActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals("http://www.example/event/summer", advert.getStringExtra("web_url"));

		AppRun.tapRow(list, header + 1); // 观众论坛, a forum: no forum screen here
		assertNull(OldHome.next());

		AppRun.tapRow(list, header + 2); // 纪录片专题, a topic
		Intent topic = OldHome.next();
		assertEquals(WebPlayerActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(true, topic.getStringExtra("web_url").contains("topic/?id=6123"));

		// pulled down from the top past the header's height, then let go
		list.setSelection(0);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 500, 0));
		AppRun.settle();
		assertEquals("refreshed, still the three", 3, list.getCount() - header - list.getFooterViewsCount());
		assertEquals(View.GONE, tab.findViewById(R.id.mask_loadding).getVisibility());
	}
}
