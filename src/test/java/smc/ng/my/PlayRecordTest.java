/*
 * Checks the play record list reached from the my page for a freshly logged-in user. played writes
 * records through PlayRecordManager, each stamped with the current time and followed by a 5 ms
 * pause, so watch times differ and the newest-first order is fixed. The test then plays a row,
 * deletes two rows in edit mode and then the last one, checking the screen and the manager's list
 * together.
 */
package smc.ng.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.yuetv.a.R;

/** play record: listed newest first, played again, deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void logout() {
		MyRun.logout();
	}

	/** As the player saves what it played. */
	private static void played(int id, String name, long watched, long duration) throws InterruptedException {
		// Fetches the record for section 341, the given id and type 111, then fills it in and
		// saves it back.
		PlayRecordInfo info = PlayRecordManager.getInstance().getPlayRecordInfo(341, id, 111);
		info.setName(name);
		info.setWatchDuration(watched);
		info.setVideoDuration(duration);
		info.setWatchTime(System.currentTimeMillis());
		PlayRecordManager.getInstance().save(info);
		// Without the pause, two records could share a millisecond and their order on the list
		// would be ambiguous.
		Thread.sleep(5);
	}

	private static Activity open() throws Exception {
		MainActivity main = MyRun.openMy();
		MyRun.tap(main, R.id.play_record_parent);
		return AppRun.next(main);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recordsArePlayedAgainAndDeleted() throws Exception {
		MyRun.login("13900000451"); // records are kept per user: a fresh one has none
		played(1001, "城市夜景", 300, 1200);
		played(1002, "山间溪流", 0, 1200);
		played(1003, "海边日落", 600, 1200);
		Activity records = open();
		ListView list = (ListView) records.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// Newest first: 1003 was saved last, so it is row 0, and 1001 is row 2.
		assertEquals("海边日落", text(list.getChildAt(0), R.id.name));
		// 300 of 1200 watched gives 25%.
		assertEquals("已观看25%", text(list.getChildAt(2), R.id.video_progress));
		assertEquals("a record just started shows 1%", "已观看1%", text(list.getChildAt(1), R.id.video_progress));

		AppRun.tap(list.getChildAt(1));
		Intent play = shadowOf(records).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1002, play.getIntExtra("videoId", 0));
		// The record's section 341 is passed to the player along with the id.
		assertEquals(341, play.getIntExtra("sectionId", 0));

		TextView edit = (TextView) records.findViewById(R.id.btn_delete);
		AppRun.tap(edit);
		AppRun.settle();
		// Rows 0 and 2 are 1003 and 1001, which leaves only 1002.
		AppRun.tap(list.getChildAt(0));
		AppRun.tap(list.getChildAt(2));
		AppRun.tap(edit);
		AppRun.settle();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, PlayRecordManager.getInstance().getPlayRecordList().size());
		assertEquals("山间溪流", PlayRecordManager.getInstance().getPlayRecordList().get(0).getName());

		// A second edit round deletes the last record, after which the empty panel shows.
		AppRun.tap(edit);
		AppRun.settle();
		AppRun.tap(list.getChildAt(0));
		AppRun.tap(edit);
		AppRun.settle();
		assertEquals(0, PlayRecordManager.getInstance().getPlayRecordList().size());
		assertEquals(View.VISIBLE, records.findViewById(R.id.empty_panel).getVisibility());
	}
}
