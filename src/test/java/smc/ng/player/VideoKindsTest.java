/*
 * Drives the video player screen end to end against the local test server, which is started once
 * for the class. Each test opens the player through PlayerManager.play, waits for pending work
 * with AppRun.settle, taps the start button, and then checks the shown title, the playback state
 * and, for clarity, the media URL. setUp gives every data source media info so the media player
 * can prepare. tearDown releases the shared VideoPlayer so that one test's playback does not carry
 * into the next.
 */
package smc.ng.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import smc.ng.AppRun;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.PlayerManager;
import smc.ng.yuetv.a.R;

/** playing a media-self video and an album, and switching the clarity. */
@RunWith(RobolectricTestRunner.class)
public class VideoKindsTest {

	private Activity host;

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void setUp() {
		// Every source reports a 10000 ms duration, so whatever URL the player is handed, it can
		// be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		VideoPlayer.release();
	}

	/**
	 * The play request starts the player activity from host; AppRun.next returns that started
	 * activity, and settle lets its loading finish before callers read its views.
	 */
	private VideoPlayerActivity open(int type, int sectionId, int id) throws Exception {
		PlayerManager.play(host, type, sectionId, id, null);
		VideoPlayerActivity player = AppRun.next(host);
		AppRun.settle();
		return player;
	}

	/**
	 * Depth-first search that returns the first TextView whose whole text equals text, or null if
	 * none does; unlike SearchTest.withText it does not skip hidden views.
	 */
	private static View text(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = text(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void mediaSelfVideoPlays() throws Exception {
		VideoPlayerActivity player = open(1, 7051, 2001);
		assertEquals("街头美食", ((TextView) player.findViewById(R.id.video_name)).getText().toString());
		assertTrue(AppRun.describe(player).contains("\"悦客小编\""));
		AppRun.tap(player.findViewById(R.id.btn_start));
		AppRun.settle();
		assertTrue(VideoPlayer.isVideoPlaying());
	}

	@Test
	public void albumEpisodeTapPlaysIt() throws Exception {
		VideoPlayerActivity player = open(115, 341, 1150);
		AppRun.tap(player.findViewById(R.id.btn_start));
		AppRun.settle();
		assertEquals("城市夜景", ((TextView) player.findViewById(R.id.video_name)).getText().toString());

		// The episode is found by its visible name inside the concise series panel; if no view
		// matches, text returns null and the tap has nothing to act on.
		AppRun.tap(text(player.findViewById(R.id.series_panel_concise), "山间溪流"));
		AppRun.settle();
		assertEquals("山间溪流", ((TextView) player.findViewById(R.id.video_name)).getText().toString());
		assertTrue(VideoPlayer.isVideoPlaying());
	}

	@Test
	public void clarityIsSwitchedToTheOtherMedia() throws Exception {
		VideoPlayerActivity player = open(111, 341, 1001);
		AppRun.tap(player.findViewById(R.id.btn_start));
		AppRun.settle();
		TextView clarity = (TextView) player.findViewById(R.id.btn_clarity);
		assertEquals("高清", clarity.getText().toString());
		assertTrue(player.getVideoInfo().getUrl().contains("/media/sample.mp4"));

		// Tapping the clarity button opens a popup whose first child offers the other clarity,
		// which is then chosen.
		AppRun.tap(clarity);
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView other = (TextView) ((ViewGroup) window.getContentView()).getChildAt(0);
		assertEquals("标清", other.getText().toString());
		AppRun.tap(other);
		AppRun.settle();
		assertEquals("标清", clarity.getText().toString());
		assertTrue(player.getVideoInfo().getUrl().contains("/media/sample_sd.mp4"));
		assertTrue(VideoPlayer.isVideoPlaying());
	}
}
