/*
 * Robolectric tests of the programme guide activity, opened with the intent
 * PlayerManager.playLiveProgram starts for 综合频道 (channel 401 in section 5042). The stub lists 25
 * programmes for every weekday, one on each full hour plus the next day's 0:00, and the tests
 * check that listing, that it survives rotation and a restore from saved state, and the
 * reservation rules, which depend on login and on whether a programme has started. The static
 * helpers here (listShowing, state, title, clearOfTheHour, upcoming) are shared with
 * LivePlayerTest, which drives the same guide data inside the player. Login state lives in the
 * shared UserManager, so each reservation test sets it through LiveLogin first.
 */
package smc.ng.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import smc.ng.AppRun;
import smc.ng.activity.main.live.LiveProgramActivity;
import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** the programme guide of a channel by weekday (reached from a live section's programme button). */
@RunWith(RobolectricTestRunner.class)
public class LiveProgramTest {

	@BeforeClass
	public static void server() {
		// Started once for the class; every programme list and reservation the tests check comes
		// from this stub's store.
		AppRun.startServer();
	}

	/** The guide as the programme button of 综合频道 (401, section 央视 5042) opens it. */
	private static LiveProgramActivity openGuide() throws Exception {
		return AppRun.start(guideIntent());
	}

	private static Intent guideIntent() {
		// playLiveProgram only asks the bare activity to start the guide; the intent is taken from
		// the shadow so tests can build the guide themselves, also through an ActivityController.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerManager.playLiveProgram(from, "综合频道", 5042, 401, "logo", 0);
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * Depth-first search of the view tree for the ListView whose adapter is this very instance
	 * (compared with ==, not equals); returns null when no list in the tree uses it.
	 */
	static ListView listShowing(View view, ListAdapter adapter) {
		if (view instanceof ListView && ((ListView) view).getAdapter() == adapter) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listShowing(((ViewGroup) view).getChildAt(i), adapter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void clickTab(Activity activity, int index) {
		// The indicator's first child holds one tab per weekday, 0 being Sunday.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.live_program_indicator)).getChildAt(0);
		// For index 0 the detour goes through tab 1; for any other index it goes through tab 0.
		AppRun.tap(tabs.getChildAt(index == 0 ? 1 : 0)); // 先换到别的一天：点已选中的标签不算选中
		AppRun.settle();
		AppRun.tap(tabs.getChildAt(index));
		AppRun.settle();
	}

	static String state(ListView list, int position) {
		// A fresh row is built with no view to reuse, so it shows the adapter's current state even
		// for a row scrolled out of sight.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.state)).getText().toString();
	}

	static String title(ListView list, int position) {
		// Built the same way as in state, so the title can be read for any position, shown or not.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * The stub's programmes start on every full hour: waits while the clock is within a minute before
	 * or five seconds after one, so no programme the test picks starts while the test runs.
	 */
	static void clearOfTheHour() throws InterruptedException {
		Calendar hour = Calendar.getInstance();
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		// since is the time past the current hour, to the time left until the next one.
		long since = System.currentTimeMillis() - hour.getTimeInMillis();
		hour.add(Calendar.HOUR_OF_DAY, 1);
		long to = hour.getTimeInMillis() - System.currentTimeMillis();
		// At 10:59:30, to is 30000 ms, so it sleeps 35000 ms and wakes at 11:00:05; at 11:00:02 it
		// sleeps 5000 - 2000 = 3000 ms; at 11:20 the max gives 0 and it does not wait. The longest
		// wait is 65 s.
		Thread.sleep(to < 60000 ? to + 5000 : Math.max(0, 5000 - since));
	}

	/**
	 * The first programme the guide offers to reserve, on a day after today or, on the week's last
	 * day, later today: {day, position}.
	 */
	static int[] upcoming(LiveProgramsData data) {
		// Starts from tomorrow, or from today when today is 6, the last tab of the week; today 2
		// scans days 3 to 6, today 6 scans only day 6.
		for (int day = data.getToday() < 6 ? data.getToday() + 1 : 6; day < 7; day++) {
			for (int i = 0; i < data.getLiveProgramAdapter(day).getCount(); i++) {
				// Rows are built with no parent and no view to reuse, only to read their state
				// label.
				View row = data.getLiveProgramAdapter(day).getView(i, null, null);
				if ("预约".equals(((TextView) row.findViewById(R.id.state)).getText().toString())) {
					return new int[] {day, i};
				}
			}
		}
		// No row on any scanned day reads 预约, so the test cannot go on.
		throw new AssertionError("the guide offers no programme to reserve");
	}

	@Test
	public void guideListsTheChannelsProgrammesOfEachWeekday() throws Exception {
		// Keeps the hour from turning while the guide is built and checked.
		clearOfTheHour();
		LiveProgramActivity guide = openGuide();
		assertEquals("综合频道", ((TextView) guide.findViewById(R.id.secation_title)).getText().toString());
		LiveProgramsData data = guide.getVideoInfo().getLiveProgramsData();
		int today = Public.getWeek(new Date());
		// The guide's own idea of today must agree with Public.getWeek for the same clock.
		assertEquals(today, data.getToday());
		ListView todays = listShowing(guide.getWindow().getDecorView(), data.getLiveProgramAdapter(today));
		assertNotNull(todays);
		// 25 rows: one programme on each of the 24 hours plus the next day's 0:00.
		assertEquals(25, todays.getCount());
		View first = todays.getAdapter().getView(0, null, todays);
		assertEquals("00:00", ((TextView) first.findViewById(R.id.time)).getText().toString());
		assertEquals("早间新闻", ((TextView) first.findViewById(R.id.title)).getText().toString());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) guide.findViewById(R.id.live_program_indicator)).getChildAt(0);
		// Today's tab is labelled 今天 instead of a weekday name.
		assertEquals("今天", ((TextView) tabs.getChildAt(today)).getText().toString());
		for (int day = 0; day < 7; day++) {
			// Every weekday is loaded up front, not only the tab on screen.
			assertEquals(25, data.getLiveProgramAdapter(day).getCount());
		}
		AppRun.tap(guide.findViewById(R.id.secation_back));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void turningThePhoneKeepsTheGuide() throws Exception {
		// Built through a controller, not AppRun.start, so the test can change its configuration
		// and run its lifecycle by hand.
		ActivityController<LiveProgramActivity> controller = Robolectric.buildActivity(LiveProgramActivity.class, guideIntent()).setup();
		AppRun.settle();
		LiveProgramActivity guide = controller.get();
		// A landscape configuration with width and height swapped, as turning the phone gives.
		Configuration turned = new Configuration(guide.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		turned.screenWidthDp = guide.getResources().getConfiguration().screenHeightDp;
		turned.screenHeightDp = guide.getResources().getConfiguration().screenWidthDp;
		controller.configurationChange(turned);
		AppRun.settle();
		// assertSame holds only if the controller keeps the same activity instead of recreating it
		// for the change.
		assertSame(guide, controller.get());
		int today = guide.getVideoInfo().getLiveProgramsData().getToday();
		assertEquals(25, listShowing(guide.getWindow().getDecorView(), guide.getVideoInfo().getLiveProgramsData().getLiveProgramAdapter(today)).getCount());
	}

	@Test
	public void guideIsRestoredAfterAndroidEndedItInTheBackground() throws Exception {
		ActivityController<LiveProgramActivity> controller = Robolectric.buildActivity(LiveProgramActivity.class, guideIntent()).setup();
		AppRun.settle();
		Bundle saved = new Bundle();
		// The order Android takes when it ends a background activity: pause, save state, stop,
		// destroy.
		controller.pause().saveInstanceState(saved).stop().destroy();
		// A new guide from the same intent and the saved bundle stands for the one Android brings
		// back.
		LiveProgramActivity guide = Robolectric.buildActivity(LiveProgramActivity.class, controller.getIntent()).setup(saved).get();
		AppRun.settle();
		int today = guide.getVideoInfo().getLiveProgramsData().getToday();
		assertEquals(25, listShowing(guide.getWindow().getDecorView(), guide.getVideoInfo().getLiveProgramsData().getLiveProgramAdapter(today)).getCount());
	}

	@Test
	public void reservingAFutureProgrammeNeedsALogin() throws Exception {
		// Logged out whatever an earlier test in this JVM left in the shared UserManager.
		LiveLogin.logOut();
		clearOfTheHour();
		LiveProgramActivity guide = openGuide();
		int[] target = upcoming(guide.getVideoInfo().getLiveProgramsData());
		clickTab(guide, target[0]);
		ListView list = listShowing(guide.getWindow().getDecorView(), guide.getVideoInfo().getLiveProgramsData().getLiveProgramAdapter(target[0]));
		int last = target[1];
		// The first reservable row, as upcoming found it.
		AppRun.tapRow(list, last);
		AppRun.settle();
		assertEquals("请登录后使用预约功能", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the guide sends the user to the login screen.
		assertEquals(MyLoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInUserReservesAndCancelsAFutureProgramme() throws Exception {
		LiveLogin.logIn();
		clearOfTheHour();
		LiveProgramActivity guide = openGuide();
		int[] target = upcoming(guide.getVideoInfo().getLiveProgramsData());
		clickTab(guide, target[0]);
		ListView list = listShowing(guide.getWindow().getDecorView(), guide.getVideoInfo().getLiveProgramsData().getLiveProgramAdapter(target[0]));
		int last = target[1];
		// The row offers 预约 before the tap, so the later 已预约 is the tap's doing.
		assertEquals("预约", state(list, last));
		int before = StubServer.store.reserves.size();

		AppRun.tapRow(list, last);
		AppRun.settle();
		assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, StubServer.store.reserves.size());
		// The new reservation is read at index before, right after the ones present when counting.
		JsonObject saved = StubServer.store.reserves.get(before);
		assertEquals(401, saved.get("channelid").getAsInt());
		assertEquals(title(list, last), saved.get("reservecontent").getAsString());
		assertEquals("已预约", state(list, last));

		// A second tap on a reserved row cancels it, and the store is back to its earlier count.
		AppRun.tapRow(list, last);
		AppRun.settle();
		assertEquals("取消预约成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, StubServer.store.reserves.size());
		assertEquals("预约", state(list, last));
	}

	@Test
	public void pastProgrammeOfTheWeekCannotBeReserved() throws Exception {
		LiveLogin.logIn();
		clearOfTheHour();
		LiveProgramActivity guide = openGuide();
		int today = Public.getWeek(new Date());
		// Yesterday, or today on Sunday (0), which has no earlier day in the week; on both the
		// 0:00 row has already started.
		int day = today > 0 ? today - 1 : today; // 周日：本周已开播的只有今天的节目，0 点那个总已开播
		clickTab(guide, day);
		ListView list = listShowing(guide.getWindow().getDecorView(), guide.getVideoInfo().getLiveProgramsData().getLiveProgramAdapter(day));
		// Only on today does the guide mark a row 直播中, at the position of the programme on air.
		if (day == today) {
			// 今天的节目单停在正在直播的节目上
			assertEquals("直播中", state(list, guide.getVideoInfo().getLiveProgramsData().getPlayingLiveProgram()));
		}
		int before = StubServer.store.reserves.size();
		// Toasts are cleared so the null below shows the tap raised no toast at all, not only no
		// new one.
		ShadowToast.reset();
		AppRun.tapRow(list, 0);
		AppRun.settle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// No reservation is stored for a programme that has started.
		assertEquals(before, StubServer.store.reserves.size());
	}
}
