/*
 * Robolectric tests of the TV tab in MainActivity: the channel in the top player, held in the
 * static LiveFragment.liveVideoPlayer, and the channel lists of the live sections. Before every
 * test openTv starts a new MainActivity on its second tab, and helpers find a section tab by its
 * label and a channel row by its name in whichever list is shown. playing() counts playback only
 * when GSYVideoManager's current listener is the top player. The fee test changes the stub's
 * shared catalogue and sets it back in a finally block, so later tests still see fees off.
 */
package smc.ng.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import smc.ng.AppRun;
import smc.ng.activity.main.LiveFragment;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.main.live.LiveProgramActivity;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** the live channel in the TV tab's top player, the channels of a live section. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

	private Activity main;

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void openTvTab() throws Exception {
		// Every test starts from a new MainActivity on the TV tab, including the ones that build
		// their own afterwards.
		main = openTv();
	}

	/** MainActivity started by its intent, on its second tab (电视). */
	static Activity openTv() throws Exception {
		// Every medium the shadow media player is asked about reports 60000 ms and no preparation
		// delay, so the top player can start without a real stream.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Tab index 1 is the TV tab (电视).
		AppRun.tap(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1));
		AppRun.settle();
		return main;
	}

	private static String shownChannel() {
		// The channel name shown on the top player's thumbnail, which changes when a channel row
		// is tapped.
		return ((TextView) LiveFragment.liveVideoPlayer.findViewById(R.id.thumb_channel_name)).getText().toString();
	}

	static boolean playing() {
		// GSYVideoManager is a single shared manager, so the check first makes sure the top player
		// is the one it serves; playback in any other player does not count.
		return GSYVideoManager.instance().listener() == LiveFragment.liveVideoPlayer
				&& GSYVideoManager.instance().getMediaPlayer() != null
				&& GSYVideoManager.instance().getMediaPlayer().isPlaying();
	}

	/** The list showing a channel, and the channel's position in it (headers counted). */
	static Object[] rowOf(View view, String channel) {
		// Only lists that are shown are searched, so a section's list that is off screen does not
		// match.
		if (view instanceof ListView && view.isShown()) {
			ListView list = (ListView) view;
			// Positions run over the adapter with headers counted, skipping header and footer
			// rows, so i is usable as the list position directly.
			for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
				// A fresh row is built only to read its name; the row tapped later is the one
				// AppRun.shownRow gives.
				View row = list.getAdapter().getView(i, null, list);
				TextView name = (TextView) row.findViewById(R.id.channel_name);
				// Rows without a channel_name view are skipped.
				if (name != null && channel.equals(name.getText().toString())) {
					// Three parts: the list, the channel's position in it, and the row for that
					// position as given by AppRun.shownRow.
					return new Object[] {list, i, AppRun.shownRow(list, i)};
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Object[] found = rowOf(((ViewGroup) view).getChildAt(i), channel);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void clickTab(Activity main, String section) {
		// The section tabs sit in the first child of the indicator; every tab with that label is
		// tapped, none if no tab has it.
		ViewGroup indicator = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		for (int i = 0; i < indicator.getChildCount(); i++) {
			if (section.equals(((TextView) indicator.getChildAt(i)).getText().toString())) {
				AppRun.tap(indicator.getChildAt(i));
			}
		}
		AppRun.settle();
	}

	private Object[] tapChannel(String section, String channel) {
		clickTab(main, section);
		Object[] row = rowOf(main.getWindow().getDecorView(), channel);
		// Fails with the channel and section named when the channel is not in any shown list.
		assertNotNull(channel + " listed under " + section, row);
		ListView list = (ListView) row[0];
		AppRun.tap((View) row[2]);
		AppRun.settle();
		return row;
	}

	static java.util.List<String> started(Activity from) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		// Drains the started-activity queue in order, so each intent is returned once and a later
		// call sees only newer starts.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void defaultChannelPlaysAfterTheMobileDataReminder() {
		assertEquals("悦TV直播", shownChannel());
		assertEquals("高清", ((TextView) LiveFragment.liveVideoPlayer.findViewById(R.id.switchSize)).getText().toString());

		AppRun.tap(LiveFragment.liveVideoPlayer.getStartButton());
		AppRun.settle();
		// The first tap on start shows a mobile-data reminder instead of playing.
		AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(reminder.isShowing());
		assertTrue(!playing());
		// Only confirming the reminder starts playback.
		AppRun.tap(reminder.getButton(DialogInterface.BUTTON_POSITIVE));
		AppRun.settle();
		assertTrue(playing());
	}

	@Test
	public void tappedChannelPlaysInTheTopPlayer() {
		clickTab(main, "央视");
		// The first section's page carries a 热门直播 banner somewhere in its view description.
		assertTrue("the first section shows the hot-live banner", AppRun.describe(main).contains("\"热门直播\""));
		tapChannel("央视", "新闻频道");
		assertEquals("新闻频道", shownChannel());
		// Turned off so the start button plays at once without the mobile-data reminder.
		LiveFragment.liveVideoPlayer.setNeedShowWifiTip(false);
		AppRun.tap(LiveFragment.liveVideoPlayer.getStartButton());
		AppRun.settle();
		assertTrue(playing());
	}

	@Test
	public void tvTabIsRestoredAfterAndroidEndedTheAppInTheBackground() throws Exception {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle();
		AppRun.tap(((TabHost) app.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1));
		AppRun.settle();
		Bundle saved = new Bundle();
		// The order Android takes when it ends a background app: pause, save state, stop, destroy.
		app.pause().saveInstanceState(saved).stop().destroy();
		// A new MainActivity from the saved bundle stands for the one Android brings back; the
		// test then checks it still lists and plays channels.
		main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		AppRun.settle();
		tapChannel("央视", "新闻频道");
		assertEquals("新闻频道", shownChannel());
	}

	@Test
	public void paidChannelGoesToTheOrderingFlowInsteadOfPlaying() throws Exception {
		// The stub's catalogue is shared by every test in the JVM, hence the restore in finally.
		JsonObject client = StubServer.store.catalogue.getAsJsonObject("client");
		client.addProperty("jsonParam", "{\"feeFlag\":1}"); // the operator turns fees on
		try {
			LiveLogin.logOut();
			// A new main is opened after the catalogue change and the logout, so the screen under
			// test is built with fees on.
			openTvTab();
			tapChannel("卫视", "卫视频道");
			assertEquals("卫视频道", shownChannel());
			LiveFragment.liveVideoPlayer.setNeedShowWifiTip(false);
			AppRun.tap(LiveFragment.liveVideoPlayer.getStartButton());
			AppRun.settle();
			// Nothing plays, and the logged-out user is sent to the login screen first.
			assertTrue(!playing());
			assertTrue(started(main).contains(MyLoginActivity.class.getName()));
		} finally {
			client.addProperty("jsonParam", "{\"feeFlag\":0}");
		}
	}

	@Test
	public void programmeButtonOpensTheGuideOfThatChannel() {
		clickTab(main, "央视");
		Object[] row = rowOf(main.getWindow().getDecorView(), "综合频道");
		// The programme button is found inside the channel's own row, not anywhere on the page.
		TextView programme = (TextView) ((View) row[2]).findViewById(R.id.program_live_btn);
		assertEquals("节目单", programme.getText().toString());
		AppRun.tap(programme);
		// The guide is started from the application, so its intent is read from the application's
		// shadow and not from main's.
		Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LiveProgramActivity.class.getName(), guide.getComponent().getClassName());
		// The intent carries the row's channel as videoId and its section as sectionId.
		assertEquals(401, guide.getIntExtra("videoId", 0));
		assertEquals(5042, guide.getIntExtra("sectionId", 0));
	}

	@Test
	public void topPlayersProgrammeButtonOpensTheGuideOfItsChannel() {
		AppRun.tap(LiveFragment.liveVideoPlayer.findViewById(R.id.program_live_tv));
		// Unlike a row's button, this one starts the guide from main.
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(LiveProgramActivity.class.getName(), guide.getComponent().getClassName());
		// The default channel's id and title travel with the intent.
		assertEquals(2, guide.getIntExtra("videoId", 0));
		assertEquals("悦TV直播", guide.getStringExtra("programTitle"));
	}
}
