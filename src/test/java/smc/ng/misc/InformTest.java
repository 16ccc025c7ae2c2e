/*
 * Covers the report screen, opened as a guest for video id 1001, type 1, with a name. Reasons are
 * laid out in rows of three, so pick turns a flat position into row position/3 and column
 * position%3; submit taps the send button. The tests check what the stub server appends to its
 * reports list and the validation toasts for the "other" reason. They also check that the result
 * dialog appears after a real submit once the activity is destroyed, and that the landscape
 * player's share panel opens this screen for its video.
 */
package smc.ng.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.inform.InformActivity;
import smc.ng.activity.inform.ResultDialog;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.player.VideoPlayer;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** report a content. */
@RunWith(RobolectricTestRunner.class)
public class InformTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** The intent the share sheet's "report" item sends. */
	private static ActivityController<InformActivity> open() {
		UserManager.getInstance().logout(RuntimeEnvironment.getApplication()); // reported as a guest
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformActivity.class);
		intent.putExtra("videoId", 1001);
		intent.putExtra("videoType", 1);
		intent.putExtra("video_name", "测试视频");
		ActivityController<InformActivity> c = Robolectric.buildActivity(InformActivity.class, intent).setup();
		AppRun.settle();
		return c;
	}

	private static void pick(InformActivity a, int position) {
		ViewGroup list = (ViewGroup) a.findViewById(R.id.list);
		// Worked example: position 5 is row 1, column 2; position 1 is row 0, column 1.
		AppRun.tap(((ViewGroup) list.getChildAt(position / 3)).getChildAt(position % 3));
		AppRun.settle();
	}

	private static void submit(InformActivity a) {
		AppRun.tap(a.findViewById(R.id.btn_inform));
		AppRun.settle();
	}

	@Test
	public void reasonSubmittedIsSavedAndResultShown() {
		ActivityController<InformActivity> c = open();
		InformActivity a = c.get();
		int before = StubServer.store.reports.size();
		pick(a, 1);
		submit(a);
		assertTrue(a.isFinishing());
		JsonObject r = StubServer.store.reports.get(StubServer.store.reports.size() - 1);
		assertEquals(before + 1, StubServer.store.reports.size());
		assertEquals("色情低俗", r.get("reporttype").getAsString());
		assertEquals("1001", r.get("originalid").getAsString());
		assertEquals("游客", r.get("username").getAsString());
		// A reason that needs no description sends either no content field or a JSON null one.
		assertFalse(r.has("content") && !r.get("content").isJsonNull());
		// The result screen is looked for only after the activity that the submit finished has
		// been torn down.
		c.pause().stop().destroy();
		assertEquals(ResultDialog.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherReasonNeedsADescription() {
		ActivityController<InformActivity> c = open();
		InformActivity a = c.get();
		int before = StubServer.store.reports.size();
		submit(a);
		assertEquals("请先选择举报原因！", ShadowToast.getTextOfLatestToast());
		EditText input = (EditText) a.findViewById(R.id.describe_input);
		assertEquals(View.GONE, input.getVisibility());
		pick(a, 5);
		assertEquals(View.VISIBLE, input.getVisibility());
		submit(a);
		assertEquals("请补充举报说明！", ShadowToast.getTextOfLatestToast());
		// Two non-breaking spaces count as blank, so text made only of them is refused with its
		// own toast.
		input.setText("\u00a0\u00a0");
		submit(a);
		assertEquals("不能发送空白信息！", ShadowToast.getTextOfLatestToast());
		// None of the three refused submits reached the server.
		assertEquals(before, StubServer.store.reports.size());
		input.setText("标题党");
		submit(a);
		JsonObject r = StubServer.store.reports.get(StubServer.store.reports.size() - 1);
		assertEquals("其他", r.get("reporttype").getAsString());
		assertEquals("标题党", r.get("content").getAsString());
	}

	@Test
	public void landscapePlayersSharePanelReportsTheVideo() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerManager.play(host, 111, 341, 1001, null);
		VideoPlayerActivity player = AppRun.next(host);
		// Switching the qualifiers to landscape and calling onConfigurationChanged by hand makes
		// the player use its landscape view, inside which the share panel is looked up.
		RuntimeEnvironment.setQualifiers("+land");
		player.onConfigurationChanged(player.getResources().getConfiguration());
		View land = player.findViewById(R.id.video_player_landscape);
		AppRun.tap(land.findViewById(R.id.btn_share_panel));
		// Advances the main looper by one second so that delayed work from the tap runs; the share
		// button must be enabled again afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(land.findViewById(R.id.btn_share_panel).isEnabled());
		// Row 5 of the share list is the item that opens the report screen.
		AppRun.tapRow((ListView) land.findViewById(R.id.share_list), 5);
		Intent inform = shadowOf(player).getNextStartedActivity();
		assertEquals(InformActivity.class.getName(), inform.getComponent().getClassName());
		assertEquals(1001, inform.getIntExtra("videoId", 0));
		// Releases the static player so it does not carry into later tests.
		VideoPlayer.release();
	}

	@Test
	public void leavingWithoutSubmittingShowsNoResult() {
		ActivityController<InformActivity> c = open();
		InformActivity a = c.get();
		pick(a, 5);
		// Picking another reason after "other" hides the description field again.
		pick(a, 0);
		assertEquals(View.GONE, a.findViewById(R.id.describe_input).getVisibility());
		AppRun.tap(a.findViewById(R.id.btn_back));
		c.pause().stop().destroy();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
