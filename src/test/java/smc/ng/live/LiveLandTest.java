/*
 * Tests the TV tab's live player in full screen: settings switches stored in Publics, the volume
 * popup's seek bar, switching to standard definition, the favourite toggle and the share panel.
 * Each test opens the TV tab, starts playback and enters full screen through fullScreen. It then
 * finds controls by id or with depth-first searches. Popups are read from Robolectric's window
 * manager, because they are added as separate windows and not under the activity's content view.
 */
package smc.ng.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ng.custom.share.ShareEditActivity;
import com.ng.custom.view.seekbar.VerticalSeekBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import smc.ng.AppRun;
import smc.ng.activity.main.LiveFragment;
import smc.ng.activity.main.live.player.LiveVideoPlayer;
import smc.ng.data.Publics;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** the TV tab's top player in landscape: settings, volume, size switch, favourite and share. */
@RunWith(RobolectricTestRunner.class)
public class LiveLandTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/**
	 * Depth-first, parent before children: returns the first view of the given type, which may be
	 * the root itself, or null when there is none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike RecommendTest.text, this one compares the text untrimmed and doesn't skip hidden
	 * views.
	 */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The last window a popup added (volume bar, clarity list). */
	private static View lastPopup(Activity activity) {
		// The shadow window manager lists added views in order, so the last one is the newest
		// popup. get throws when no window has been added.
		java.util.List<View> views = ((ShadowWindowManagerImpl) shadowOf((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
		return views.get(views.size() - 1);
	}

	/** Plays, then full screen from the top player's button; the surface then becomes available as on a phone. */
	private static LiveVideoPlayer fullScreen(Activity main) {
		play();
		AppRun.tap(LiveFragment.liveVideoPlayer.getFullscreenButton());
		AppRun.settle();
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		// The full-screen player is added as the content view's last child. The assert checks it
		// really is in full-screen mode.
		LiveVideoPlayer full = (LiveVideoPlayer) content.getChildAt(content.getChildCount() - 1);
		assertTrue(full.isIfCurrentIsFullscreen());
		TextureView texture = find(full, TextureView.class);
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 470, 320);
		AppRun.settle();
		return full;
	}

	private static void play() {
		LiveFragment.liveVideoPlayer.setNeedShowWifiTip(false);
		AppRun.tap(LiveFragment.liveVideoPlayer.getStartButton());
		AppRun.settle();
	}

	@Test
	public void settingsTurnOnAutoPlayWhichStartsTheChannelOnWifi() throws Exception {
		Activity main = LiveTvTest.openTv();
		LiveVideoPlayer full = fullScreen(main);
		AppRun.tap(full.findViewById(R.id.btn_setting));
		AppRun.settle();
		assertFalse(Publics.isWifiAutoPlaying());
		AppRun.tap(full.findViewById(R.id.btn_wifi_auto_switch));
		// Both switches start off and each tap turns its setting on, which the paired asserts
		// show.
		assertTrue(Publics.isWifiAutoPlaying());
		assertFalse(Publics.isMobileTip());
		AppRun.tap(full.findViewById(R.id.btn_nowifi_remind_switch));
		assertTrue(Publics.isMobileTip());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected Wi-Fi link. With auto play now on, opening the TV
		// tab again must start playback without a tap.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		LiveTvTest.openTv();
		assertTrue(LiveTvTest.playing());
	}

	@Test
	public void settingsPanelClosesFromItsDimmedSide() throws Exception {
		LiveVideoPlayer full = fullScreen(LiveTvTest.openTv());
		// No channel has been chosen yet, so the programme button is not shown.
		assertFalse("no programme button without a channel", full.findViewById(R.id.program_live_tv).isShown());
		AppRun.tap(full.findViewById(R.id.btn_setting));
		AppRun.tap(full.findViewById(R.id.slide_panel_colse));
		assertFalse(full.findViewById(R.id.btn_wifi_auto_switch).isShown());
	}

	@Test
	public void volumeBarAndSizeSwitch() throws Exception {
		Activity main = LiveTvTest.openTv();
		LiveVideoPlayer full = fullScreen(main);
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 0, so any value above 0 afterwards proves the seek bar changed it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		AppRun.tap(full.findViewById(R.id.btn_volume));
		find(lastPopup(main), VerticalSeekBar.class).setProgress(20);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

		TextView size = (TextView) full.findViewById(R.id.switchSize);
		assertEquals("高清", size.getText().toString());
		AppRun.tap(size);
		AppRun.tap(withText(lastPopup(main), "标清"));
		// A second of fake time lets the clarity switch restart the stream before the label and
		// data source are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppRun.settle();
		assertEquals("标清", size.getText().toString());
		android.media.MediaPlayer playing = com.shuyu.gsyvideoplayer.GSYVideoManager.instance().getMediaPlayer();
		assertTrue(playing.isPlaying());
		// After the switch the media player plays the stub server's SD playlist instead of the
		// first stream.
		assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(StubServer.store.url("media/live_sd.m3u8")), shadowOf(playing).getDataSource());
	}

	@Test
	public void favouriteFromTheLandscapePanel() throws Exception {
		LiveLogin.logIn();
		Activity main = LiveTvTest.openTv();
		LiveVideoPlayer full = fullScreen(main);
		// The total count is read before the tap, so the new favourite must be appended at index
		// before.
		int before = StubServer.store.favorites.size();
		AppRun.tap(full.findViewById(R.id.btn_collect));
		AppRun.settle();
		assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, StubServer.store.favorites.size());
		JsonObject saved = StubServer.store.favorites.get(before);
		// The saved entry is the channel that is playing full screen, id 2, stored with its
		// channel name.
		assertEquals(2, saved.get("contentId").getAsInt());
		assertEquals("悦TV直播", saved.get("contentName").getAsString());

		// A second tap on the same button removes the favourite and brings the count back.
		AppRun.tap(full.findViewById(R.id.btn_collect));
		AppRun.settle();
		assertEquals("删除收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, StubServer.store.favorites.size());
	}

	@Test
	public void shareFromTheLandscapePanelWithoutReport() throws Exception {
		Activity main = LiveTvTest.openTv();
		LiveVideoPlayer full = fullScreen(main);
		AppRun.tap(full.findViewById(R.id.btn_share_panel));
		AppRun.settle();
		ListView shares = (ListView) full.findViewById(R.id.share_list);
		assertNotNull(shares);

		// Row 4 of the share list opens the share editor; the Intent is read without the activity
		// starting.
		AppRun.tapRow(shares, 4);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareEditActivity.class.getName(), edit.getComponent().getClassName());

		// a live channel is not reported: the panel leaves out ShareApps' last entry (举报), as the share sheet does for demand type 17
		assertEquals(5, shares.getCount());
	}
}
