/*
 * Creates a FilterPopupWindow on a plain activity, with a listener that stores the QueryInfo it
 * receives. The first test passes JSON with two tag filters and one year filter and shows the
 * drop-down. It lays out the content at 720 px wide and checks that there is one row per filter,
 * each starting with a checked 全部 button that does not notify the listener. It then taps a tag and
 * checks that the tag's value and filter name reach the listener and that the popup closes. The
 * second test passes empty data and checks that a toast is shown and no popup window is created.
 */
package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ng.activity.bbs.FilterPopupWindow;
import com.ng.activity.bbs.pojo.QueryInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.yuetv.a.R;

/** O12 the older filter drop-down (FilterPopupWindow): nothing in the program opens it, so the test is its caller. */
@RunWith(RobolectricTestRunner.class)
public class FilterPopupTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer(); // the app's start syncs its clock over the network
	}

	/**
	 * A one-element array lets the listener lambda store the picked item in a field that the tests
	 * can read.
	 */
	private final QueryInfo[] picked = new QueryInfo[1];
	private final Activity host = Robolectric.setupActivity(Activity.class);
	private final FilterPopupWindow filter = new FilterPopupWindow(host, info -> picked[0] = info);

	@Test
	public void oneRowPerFilterWithAllFirstAndAPickReachesTheListener() {
		filter.setData("{\"tapfilter\":[{\"name\":\"动作\",\"value\":\"1\"},{\"name\":\"喜剧\",\"value\":\"2\"}],"
				+ "\"timefilter\":[{\"name\":\"2024\",\"value\":\"2024\"}]}");
		filter.showAsDropDown(host.getWindow().getDecorView(), 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		// The popup content is measured and laid out by hand at 720 px so that the radio buttons
		// get a width before they are tapped, which the width assertion below checks.
		content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		content.layout(0, 0, 720, content.getMeasuredHeight());
		ViewGroup rows = (ViewGroup) content.findViewById(R.id.ly_content);
		assertEquals("tags and year", 2, rows.getChildCount());
		RadioGroup tags = (RadioGroup) rows.getChildAt(0).findViewById(R.id.radioGroup);
		// The three buttons are 全部 followed by the two tag filters.
		assertEquals(3, tags.getChildCount());
		RadioButton all = (RadioButton) tags.getChildAt(0);
		assertEquals("全部", all.getText().toString());
		assertTrue(all.isChecked());
		// Checking 全部 as the default must not call the listener, so picked is still null.
		assertNull("the default check reports nothing", picked[0]);

		RadioButton comedy = (RadioButton) tags.getChildAt(2);
		assertEquals("喜剧", comedy.getText().toString());
		assertTrue(comedy.getWidth() > 0);
		AppRun.tap(comedy);
		assertEquals("2", picked[0].getValue());
		assertEquals("tags", picked[0].getFilterName());
		assertFalse(popup.isShowing());
	}

	@Test
	public void noFiltersToastsInsteadOfAnEmptyDropDown() {
		filter.setData("");
		filter.showAsDropDown(host.getWindow().getDecorView(), 0, 0);
		assertEquals("此处不提供二次过滤", ShadowToast.getTextOfLatestToast());
		// No popup window exists at all, which shows that the empty data stopped the drop-down
		// before it was shown.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
