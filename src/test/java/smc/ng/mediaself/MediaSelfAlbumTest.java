/*
 * Opens the album screen straight from an intent whose videoId extra is 2004, then reads its
 * title, description and first grid cell from the stub server's data. A tap on that cell must
 * queue a player intent. The stub server is started once for the class, so the test reads the
 * store that the server serves.
 */
package smc.ng.mediaself;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.album.MediaSelfAlbumActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.yuetv.a.R;

/** an author's album contents; nothing in the app starts the screen, so it is started by an intent as Android would. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelfAlbumTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Test
	public void albumShowsItsDetailsAndPlaysAnItem() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfAlbumActivity.class);
		intent.putExtra("videoId", 2004);
		// AppRun.start launches the activity for this intent and returns it. The videoId extra is
		// the album the page loads.
		MediaSelfAlbumActivity album = AppRun.start(intent);
		assertEquals("美食专辑", ((TextView) album.findViewById(R.id.title)).getText().toString());
		assertEquals("简介：美食视频合集", ((TextView) album.findViewById(R.id.describe)).getText().toString());

		GridView list = (GridView) album.findViewById(R.id.video_list);
		// getChildAt counts only laid-out cells, so index 0 is the top cell on screen.
		View first = list.getChildAt(0);
		assertEquals("街头美食", ((TextView) first.findViewById(R.id.name)).getText().toString());
		AppRun.tap(first);
		// Robolectric records started activities instead of running them, and
		// getNextStartedActivity returns the intent that the tap queued.
		Intent play = shadowOf(album).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		// The player receives the work's own id, 2001, not the album id 2004.
		assertEquals(2001, play.getIntExtra("videoId", 0));
	}
}
