/*
 * Checks the reservations list reached from the my page. reserve saves a reservation on channel
 * 401 through ReserveManager to the stub, and stored counts the stub's reservations for the user,
 * so deletion is checked both on screen and on the server. Each test uses its own account and logs
 * out afterwards.
 */
package smc.ng.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.ReserveManager;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** my reservations: listed, several deleted at once. */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void logout() {
		MyRun.logout();
	}

	private static void reserve(UserInfo user, String programme, String time) {
		ReserveInfo info = new ReserveInfo();
		info.setChannelid(401);
		info.setSectionid(5042);
		info.setChannelname("综合频道");
		info.setChannelimg("img/logo.png");
		info.setReservecontent(programme);
		info.setReservetime(time);
		// No listener is given; the settle after it lets the stub store the reservation before the
		// next one is saved.
		ReserveManager.getInstance().saveReserve(RuntimeEnvironment.getApplication(), info, user, null);
		AppRun.settle();
	}

	private static int stored(UserInfo user) {
		int n = 0;
		for (JsonObject r : StubServer.store.reserves) {
			// The stub's records use the key userid, and only this user's records are counted.
			n += r.get("userid").getAsInt() == user.getId() ? 1 : 0;
		}
		return n;
	}

	private static Activity open() throws Exception {
		MainActivity main = MyRun.openMy();
		MyRun.tap(main, R.id.reserve_parent);
		return AppRun.next(main);
	}

	@Test
	public void reservationsAreListedAndSeveralDeletedAtOnce() throws Exception {
		UserInfo user = MyRun.login("13900000431");
		// Three programmes are saved in time order, so the middle one, 午间新闻, is expected at row 1.
		reserve(user, "早间新闻", "2030-01-01 07:00:00");
		reserve(user, "午间新闻", "2030-01-01 12:00:00");
		reserve(user, "晚间新闻", "2030-01-01 19:00:00");
		Activity reserves = open();
		ListView list = (ListView) reserves.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("午间新闻", ((TextView) list.getChildAt(1).findViewById(R.id.program_name)).getText().toString());

		TextView edit = (TextView) reserves.findViewById(R.id.btn_delete);
		AppRun.tap(edit);
		AppRun.settle();
		// Rows 0 and 2 are selected, so only 午间新闻 remains after the delete.
		AppRun.tap(list.getChildAt(0));
		AppRun.tap(list.getChildAt(2));
		AppRun.tap(edit);
		AppRun.settle();
		assertEquals("删除预约成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("编辑", edit.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("午间新闻", ((ReserveInfo) list.getAdapter().getItem(0)).getReservecontent());
		assertEquals(1, stored(user));
		// out of edit mode a row opens its channel again
		AppRun.tapRow(list, 0);
		// Out of edit mode, tapping a row finishes the reservations screen.
		assertTrue(reserves.isFinishing());
	}

	@Test
	public void noReservationsShowTheEmptyPanel() throws Exception {
		MyRun.login("13900000432");
		Activity reserves = open();
		assertEquals(View.VISIBLE, reserves.findViewById(R.id.empty_panel).getVisibility());
		// With no reservations the adapter is never set, so it is null rather than empty.
		assertTrue(((ListView) reserves.findViewById(R.id.list)).getAdapter() == null);
	}
}
