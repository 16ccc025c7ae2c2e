/*
 * Covers four player paths with extra set-up: caching a video through DownloadService until the
 * cached file matches the server copy, the landscape barrage editor, the simple player for a
 * single URL, and the concise landscape screen. Each test launches from a bare host activity via
 * PlayerManager and picks up the started screen with AppRun.next. tearDown releases VideoPlayer so
 * playback does not carry into the next test.
 */
package smc.ng.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.player.BarrageEditActivity;
import smc.ng.activity.player.PlayerLocalActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.downloader.core.DownloadService;
import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.manager.PlayerManager;
import smc.ng.player.concise.VideoPlayerLandscapeConciseActivity;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** caching a video, barrage entry, the local player, the concise landscape player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMoreTest {

	private Activity host;

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		VideoPlayer.release();
	}

	@Test
	public void cachedVideoArrivesFromTheServer() throws Exception {
		PlayerManager.playerToWebPlayer(host, 1, 3001, 5110, "0x88", 0, 0, null);
		VideoPlayerActivity player = AppRun.next(host);
		AppRun.tap(player.findViewById(R.id.btn_download));
		Dialog ask = ShadowDialog.getLatestDialog();
		// Pressing cancel on this prompt is followed by the start-caching toast checked next.
		AppRun.tap(ask.findViewById(R.id.btn_cancel));
		assertEquals("开始缓存！", ShadowToast.getTextOfLatestToast());
		// The service start is only recorded by Robolectric, so DownloadService is built and given
		// the intent by hand.
		Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("smc.ng.downloader.add", add.getAction());
		Robolectric.buildService(DownloadService.class, add).create().startCommand(0, 1);
		Downloader done = null;
		// Polls up to 100 rounds, settling each time, for a Downloader of video 3001 marked
		// finished. If none appears, done stays null and the next line throws.
		for (int i = 0; i < 100 && done == null; i++) {
			AppRun.settle();
			for (Downloader d : DownloadHelper.getInstance().query(null, null)) {
				if (d.getVideoId() == 3001 && d.isFinished()) {
					done = d;
				}
			}
		}
		File file = new File(done.getFileDirectory(), done.getFileName());
		// Compares sizes only: the cached file must be as long as media/sample.mp4 in the store.
		assertEquals(new File(StubServer.store.root, "media/sample.mp4").length(), file.length());
		// Also checks the content type the download records for this item.
		assertEquals("recorded as the film's type, which the series panel looks up", 1, done.getContentType());
	}

	@Test
	public void barrageEntryTakesTextColourAndPlace() throws Exception {
		PlayerManager.play(host, 111, 341, 1001, null);
		VideoPlayerActivity player = AppRun.next(host);
		// onConfigurationChanged is called directly after the qualifier change, so the player
		// swaps in its landscape views.
		RuntimeEnvironment.setQualifiers("+land");
		player.onConfigurationChanged(player.getResources().getConfiguration());
		AppRun.tap(player.findViewById(R.id.video_player_landscape).findViewById(R.id.btn_barrage_edit));
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(BarrageEditActivity.class.getName(), intent.getComponent().getClassName());
		BarrageEditActivity edit = Robolectric.buildActivity(BarrageEditActivity.class, intent).setup().get();
		AppRun.settle();
		EditText text = (EditText) edit.findViewById(R.id.edit_text);
		text.setText("好看");
		GridView colours = (GridView) edit.findViewById(R.id.color_gridview);
		// Picking the third colour should move the selected mark from position 0 to position 2.
		AppRun.tapRow(colours, 2);
		assertEquals(R.drawable.img_barrage_text_color_selected, selectedMark(colours, 2));
		assertEquals(R.drawable.img_barrage_text_color_unselected, selectedMark(colours, 0));
		android.widget.TextView top = (android.widget.TextView) edit.findViewById(R.id.text_location_top);
		AppRun.tap(top);
		// The chosen place is marked with the app_style text colour.
		assertEquals(edit.getResources().getColor(R.color.app_style), top.getCurrentTextColor());

		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter on the edit text finishes the editor.
		assertTrue(edit.isFinishing());
	}

	private static int selectedMark(GridView colours, int position) {
		// Reads which drawable resource the swatch's background was created from.
		return shadowOf(colours.getChildAt(position).findViewById(R.id.color).getBackground()).getCreatedFromResId();
	}

	@Test
	public void localFilePlays() throws Exception {
		PlayerManager.playSimpleVideo(host, StubServer.store.url("media/sample.mp4"), "本地视频");
		PlayerLocalActivity local = AppRun.next(host);
		assertTrue(VideoPlayer.isVideoPlaying());
		// The 00:10 shown comes from the 10000 ms duration set in setUp.
		assertEquals("00:10", ((android.widget.TextView) local.findViewById(R.id.video_player_portrait).findViewById(R.id.video_duration)).getText().toString());
	}

	@Test
	public void conciseLandscapeTakesOverThePlayingVideo() throws Exception {
		PlayerManager.play(host, 111, 341, 1001, null);
		VideoPlayerActivity player = AppRun.next(host);
		AppRun.tap(player.findViewById(R.id.btn_start));
		AppRun.settle();
		player.getVideoPlayer().switchScreen();
		// as ListVideoPlayer's full-screen button hands its playing video on
		Intent intent = new Intent(player, VideoPlayerLandscapeConciseActivity.class);
		intent.putExtra("video_name", "城市夜景");
		// The concise screen gets only a name extra, yet the video must still be playing there.
		Activity full = AppRun.start(intent);
		assertTrue(AppRun.describe(full).contains("\"城市夜景\""));
		assertTrue(VideoPlayer.isVideoPlaying());
	}
}
