/*
 * Robolectric tests of the full-screen player on a live channel, all served by the stub server.
 * Each test opens a channel through PlayerManager with openLive, works the week guide through
 * guideDay, and checks the player's live model, stream URL, playback state or latest toast. Tests
 * whose result depends on which programme is on air first call LiveProgramTest.clearOfTheHour, so
 * no full hour passes between the guide being built and the expectations being computed. The
 * VideoPlayer is released after every test, and the reservation test resets the shared UserManager
 * with LiveLogin before it starts.
 */
package smc.ng.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import smc.ng.AppRun;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.data.LiveProgramsData;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.player.VideoPlayer;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** live and time-shift playback in the full player: programme list, replay, reservation. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

	@BeforeClass
	public static void server() {
		// Started once for the class; the channel names, programme lists, stream URLs and stored
		// reservations checked below all come from this stub.
		AppRun.startServer();
	}

	@After
	public void release() {
		// VideoPlayer.release is static, so it runs after each test to keep isVideoPlaying in the
		// next test from seeing this test's player.
		VideoPlayer.release();
	}

	/** The full player as PlayerManager opens a live channel (type 4). */
	static VideoPlayerActivity openLive(int sectionId, int channelId) throws Exception {
		// Every medium the shadow media player is asked about reports a 60000 ms duration and no
		// preparation delay, so playback can start without a real stream.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// PlayerManager.play needs an activity to start the player from; a bare one is enough.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerManager.play(from, 4, sectionId, channelId, null);
		// The result is the VideoPlayerActivity that the start from the bare activity produced, so
		// the test can read its views and its video info.
		return AppRun.next(from);
	}

	/** Opens the guide panel (往期回看) on a weekday's tab and returns that day's list. */
	private static ListView guideDay(VideoPlayerActivity player, int day) {
		AppRun.tap(player.findViewById(R.id.live_rewind_entrance));
		// Advances the main looper's clock by one second so work the tap posted with a delay has
		// run before the tabs are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The indicator's first child holds one tab per weekday, indexed like Public.getWeek, with
		// 0 as Sunday.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) player.findViewById(R.id.live_program_indicator)).getChildAt(0);
		// For day 0 the detour goes through tab 1; for any other day it goes through tab 0.
		AppRun.tap(tabs.getChildAt(day == 0 ? 1 : 0)); // 先换到别的一天：点已选中的标签不算选中
		AppRun.settle();
		AppRun.tap(tabs.getChildAt(day));
		AppRun.settle();
		// The day's list is found by its adapter instance, since several weekday lists can exist
		// in the panel at once.
		ListView list = LiveProgramTest.listShowing(player.getWindow().getDecorView(),
				player.getVideoInfo().getLiveProgramsData().getLiveProgramAdapter(day));
		assertNotNull(list);
		return list;
	}

	@Test
	public void liveChannelPlaysWithTodaysProgrammesFromTheOneOnAir() throws Exception {
		LiveProgramTest.clearOfTheHour();
		VideoPlayerActivity player = openLive(5042, 401);
		assertEquals("综合频道", ((TextView) player.findViewById(R.id.live_name)).getText().toString());
		ViewGroup part = (ViewGroup) player.findViewById(R.id.live_program_list);
		String[] names = {"早间新闻", "生活服务", "午间新闻", "电视剧场", "少儿节目", "晚间新闻", "电影时间", "夜间新闻"};
		// 节目每个整点一个（24 个，再加次日 0 点的一个），节目名每三小时一换
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// Whole hours since midnight, capped at 23 so the index stays within one day's hours; at
		// 14:30 it gives 14.
		int onAir = (int) Math.min(23, (System.currentTimeMillis() - midnight.getTimeInMillis()) / 3600000);
		// The panel shows at most five programmes from the one on air to the 25th; at hour 22 that
		// is 25 - 22 = 3 rows (22:00, 23:00, next day's 0:00), at hour 14 it is 5.
		assertEquals(Math.min(5, 25 - onAir), part.getChildCount());
		// The first row is the programme on air; at hour 14, 14 / 3 = 4 picks 少儿节目.
		assertEquals(names[onAir / 3], ((TextView) part.getChildAt(0).findViewById(R.id.title)).getText().toString());

		AppRun.tap(player.findViewById(R.id.btn_start));
		AppRun.settle();
		assertTrue(VideoPlayer.isVideoPlaying());
		// A live start has no begin= window in its URL, unlike the time-shift URL checked in the
		// replay test.
		assertFalse(player.getVideoInfo().getUrl().contains("begin="));
		assertEquals(LiveProgramsData.LiveModel.live, player.getVideoInfo().getLiveProgramsData().getLiveModel());
	}

	@Test
	public void pastProgrammeIsReplayedFromItsStartToTheNextOne() throws Exception {
		LiveProgramTest.clearOfTheHour();
		VideoPlayerActivity player = openLive(5042, 401);
		int today = Public.getWeek(new Date());
		int day = 0; // 周日 0 点的节目：本周最早，总已开播（综合频道开播即可回看）
		ListView list = guideDay(player, day);
		AppRun.tapRow(list, 0);
		AppRun.settle();

		assertEquals(LiveProgramsData.LiveModel.rewind, player.getVideoInfo().getLiveProgramsData().getLiveModel());
		// The date of this week's tab, counted back from today in 24-hour steps; on a Wednesday
		// (3) with day 0 it goes back 3 * 86400000 ms.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - (today - day) * 86400000L));
		// Replay asks the stub's time-shift stream for exactly the tapped programme's hour, from
		// 00:00:00 to 01:00:00 of that date.
		assertEquals("the time-shift stream", StubServer.store.url("media/shift.m3u8") + "?begin=" + date + "-00:00:00&end=" + date + "-01:00:00",
				player.getVideoInfo().getUrl());
		// The replay's duration is kept in seconds: one hour gives 3600.
		assertEquals(60 * 60, player.getVideoInfo().getLiveProgramsData().getDuration());
		assertTrue(VideoPlayer.isVideoPlaying());
		assertEquals("回看中", LiveProgramTest.state(list, 0));
	}

	@Test
	public void weekGuideShowsFromItsEntrancesAndClosesFromItsCloseButton() throws Exception {
		VideoPlayerActivity player = openLive(5042, 401);
		View week = player.findViewById(R.id.live_program_indicator);
		View close = player.findViewById(R.id.live_program_panel_close);
		// The week guide is part of the panel, hidden until one of its entrances is tapped.
		assertFalse("the week guide waits for 往期回看", week.isShown());
		AppRun.tap(player.findViewById(R.id.live_rewind_entrance));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(week.isShown());
		AppRun.tap(close);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(week.isShown());
		assertFalse("关闭 leaves with its panel", close.isShown());
		AppRun.tap(player.findViewById(R.id.live_program_more));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(week.isShown());
		assertTrue(close.isShown());
	}

	@Test
	public void channelWithoutTimeShiftRefusesReplay() throws Exception {
		LiveProgramTest.clearOfTheHour();
		// Channel 402 is the one without time shift, so the same tap that replays on 401 is
		// refused here.
		VideoPlayerActivity player = openLive(5042, 402);
		ListView list = guideDay(player, 0);
		AppRun.tapRow(list, 0);
		AppRun.settle();
		assertEquals("该频道不支持回看！", ShadowToast.getTextOfLatestToast());
		assertEquals(LiveProgramsData.LiveModel.live, player.getVideoInfo().getLiveProgramsData().getLiveModel());
	}

	@Test
	public void futureProgrammeIsReservedWhenLoggedIn() throws Exception {
		// Starts logged out whatever an earlier test left in the shared UserManager, so the first
		// tap must ask for a login.
		LiveLogin.logOut();
		LiveProgramTest.clearOfTheHour();
		VideoPlayerActivity player = openLive(5042, 401);
		// Picks the first row the guide offers as 预约, which is a programme that has not started
		// yet.
		int[] target = LiveProgramTest.upcoming(player.getVideoInfo().getLiveProgramsData());
		ListView list = guideDay(player, target[0]);
		int last = target[1];
		AppRun.tapRow(list, last);
		AppRun.settle();
		assertEquals("请登录后使用预约功能", ShadowToast.getTextOfLatestToast());

		// The same row is tapped again after logging in, so the two toasts are the only difference
		// the login makes.
		LiveLogin.logIn();
		int before = StubServer.store.reserves.size();
		AppRun.tapRow(list, last);
		AppRun.settle();
		assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, StubServer.store.reserves.size());
		// The new reservation is read at index before, right after the ones present when counting.
		JsonObject saved = StubServer.store.reserves.get(before);
		assertEquals(401, saved.get("channelid").getAsInt());
		assertEquals(5042, saved.get("sectionid").getAsInt());
		assertEquals(LiveProgramTest.title(list, last), saved.get("reservecontent").getAsString());
		assertEquals("已预约", LiveProgramTest.state(list, last));
	}

	@Test
	public void backKeyClosesTheLivePlayer() throws Exception {
		VideoPlayerActivity player = openLive(5042, 401);
		// Both halves of the back key press are sent, as a device delivers them; the player is
		// expected to finish on it.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
	}
}
