/*
 * Exercises the player's comment list against comments written straight into StubServer's store:
 * praising, deleting the logged-in user's own comment, paging past the first twenty, login prompts
 * and the reply thread. Each test seeds comments with comment() and, where needed, logs in through
 * PlayerTest.login before open(), since open plays the item and settles, and the list is read from
 * the server then. The reply test walks the chain of screens by hand: it builds each started
 * activity from its recorded intent and feeds results back with receiveResult, in the order the
 * app would deliver them.
 */
package smc.ng.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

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
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.portrait.CommentEditActivity;
import smc.ng.activity.player.portrait.CommentReplyActivity;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.stub.StubServer;
import smc.ng.stub.StubStore;
import smc.ng.yuetv.a.R;

/** comments on the player: praising a comment, deleting one's own, the reply thread. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/**
	 * A plain Activity built fresh for each test, used only to launch the player.
	 */
	private Activity host;

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void setUp() {
		// Every data source gets a MediaInfo with a 10000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The player and the user session are both reached through static calls, so both are reset
		// here before the next test.
		VideoPlayer.release();
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		}
	}

	/** A comment another user (or the logged-in one) left on the server before the screen opens. */
	private static JsonObject comment(int mediaId, int parentId, int userId, String text) {
		// Each comment gets a fresh store id. parentid 0 makes it top-level; any other value makes
		// it a reply to the comment with that id. upcount starts at 0, so a praise shows as 1.
		JsonObject c = new JsonObject();
		c.addProperty("id", StubServer.store.newId());
		c.addProperty("content", text);
		c.addProperty("createtime", System.currentTimeMillis());
		c.addProperty("userid", userId);
		c.addProperty("userthirdid", 0);
		c.addProperty("mediaid", mediaId);
		c.addProperty("mediatype", 111);
		c.addProperty("parentid", parentId);
		c.addProperty("upcount", 0);
		// Goes into the live store list, so it must happen before open() loads the comments.
		StubServer.store.comments.add(c);
		return c;
	}

	private static int otherUser(String phone) {
		// Returns the id field of the user record that addUser creates for this phone.
		return StubStore.num(StubServer.store.addUser(phone, phone, "123456"), "id");
	}

	private VideoPlayerActivity open(int id) throws Exception {
		// Plays through PlayerManager as the app does, then settles, so the comment list has
		// loaded before any row is read.
		PlayerManager.play(host, 111, 341, id, null);
		VideoPlayerActivity player = AppRun.next(host);
		AppRun.settle();
		return player;
	}

	private static View row(VideoPlayerActivity player, int index) {
		// Takes children of comment_list directly, so index 0 is the first rendered comment.
		return ((ViewGroup) player.findViewById(R.id.comment_list)).getChildAt(index);
	}

	@Test
	public void commentIsPraisedOnceAndOwnCommentDeleted() throws Exception {
		// other is seeded before login and mine after it; the test expects mine at row 0 and other
		// at row 1.
		JsonObject other = comment(1001, 0, otherUser("13911120009"), "别人的评论");
		PlayerTest.login("13911120001");
		JsonObject mine = comment(1001, 0, UserManager.getInstance().getLoginedUserInfo().getId(), "我的评论");
		VideoPlayerActivity player = open(1001);
		View mineRow = row(player, 0);
		View otherRow = row(player, 1);
		assertEquals("我的评论", ((TextView) mineRow.findViewById(R.id.comment_content)).getText().toString());
		// INVISIBLE rather than GONE: the delete button keeps its space on another user's comment.
		assertEquals(View.INVISIBLE, otherRow.findViewById(R.id.btn_delete).getVisibility());

		AppRun.tap(otherRow.findViewById(R.id.btn_praise));
		AppRun.settle();
		// The seeded JsonObject is the store's own record, so the praise shows as upcount going
		// from 0 to 1.
		assertEquals(1, StubStore.num(other, "upcount"));
		AppRun.tap(otherRow.findViewById(R.id.btn_praise));
		AppRun.settle();
		// A second praise of the same comment gets a toast instead, and the count stays 1.
		assertEquals("您已经点过赞啦", ShadowToast.getTextOfLatestToast());
		assertEquals(1, StubStore.num(other, "upcount"));

		AppRun.tap(mineRow.findViewById(R.id.btn_delete));
		// The delete button only opens a dialog; the comment is removed after its confirm button.
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
		AppRun.settle();
		assertEquals("删除评论成功！", ShadowToast.getTextOfLatestToast());
		// The exact record object is gone from the store list, and the screen no longer shows its
		// text.
		assertFalse(StubServer.store.comments.contains(mine));
		assertFalse(AppRun.describe(player).contains("我的评论"));
		assertTrue(AppRun.describe(player).contains("别人的评论"));
	}

	@Test
	public void moreCommentsFollowTheFirstTwenty() throws Exception {
		// deepCopy gives the new item its own record with a fresh id, so item 1001 and its
		// comments stay as the other tests seeded them.
		JsonObject video = StubServer.store.content(1001).deepCopy(); // a video of its own, with 25 comments
		int id = StubServer.store.newId();
		video.addProperty("id", id);
		StubServer.store.contents.add(video);
		int other = otherUser("13911120006");
		for (int i = 1; i <= 25; i++) {
			comment(id, 0, other, "评论" + i);
		}
		VideoPlayerActivity player = open(id);
		ViewGroup list = (ViewGroup) player.findViewById(R.id.comment_list);
		// The first page brings 20 rows; comment_load_more fetches the remaining 5.
		assertEquals(20, list.getChildCount());
		AppRun.tap(player.findViewById(R.id.comment_load_more));
		AppRun.settle();
		assertEquals(25, list.getChildCount());
		for (int i = 1; i <= 25; i++) {
			// Each text is searched with its quotes, so 评论1 does not match inside 评论10 to 评论19.
			assertTrue("评论" + i, AppRun.describe(player).contains("\"评论" + i + "\""));
		}
	}

	@Test
	public void commentPraiseAndReplyNeedLogin() throws Exception {
		JsonObject other = comment(1003, 0, otherUser("13911120007"), "没登录看到的评论");
		VideoPlayerActivity player = open(1003);
		View row = row(player, 0);
		// Logged out, the delete button is hidden on this row as well.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_delete).getVisibility());
		AppRun.tap(row.findViewById(R.id.btn_praise));
		AppRun.settle();
		assertEquals("请登录后使用点赞功能", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity takes the intent off Robolectric's queue, so the second check
		// below sees the login start caused by the reply tap.
		assertEquals(MyLoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		// The refused praise leaves the server count at 0.
		assertEquals(0, StubStore.num(other, "upcount"));
		AppRun.tap(row.findViewById(R.id.btn_comment));
		assertEquals("请登录后使用评论功能", ShadowToast.getTextOfLatestToast());
		assertEquals(MyLoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void replyThreadListsRepliesAndTakesANewOne() throws Exception {
		int other = otherUser("13911120008");
		JsonObject parent = comment(1002, 0, other, "父评论");
		for (int i = 1; i <= 4; i++) {
			// Four replies point at the parent through its id in parentid.
			comment(1002, StubStore.num(parent, "id"), other, "回复" + i);
		}
		PlayerTest.login("13911120002");
		VideoPlayerActivity player = open(1002);
		ViewGroup replies = (ViewGroup) row(player, 0).findViewById(R.id.reply_list);
		// The test expects the child at index 3 to be the see-all line with the total of 4
		// replies.
		TextView all = (TextView) replies.getChildAt(3);
		assertEquals("查看全部4条回复", all.getText().toString());

		AppRun.tap(all);
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(CommentReplyActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the start, so the thread screen is built here from that same
		// intent.
		CommentReplyActivity thread = Robolectric.buildActivity(CommentReplyActivity.class, intent).setup().get();
		ListView list = (ListView) thread.findViewById(R.id.list_view);
		assertTrue(AppRun.describe(thread).contains("父评论"));
		// Five items, the parent and its four replies, with the last reply at position 4.
		assertEquals(5, list.getCount());
		assertEquals("回复4", ((CommentInfo) list.getItemAtPosition(4)).getContent());

		AppRun.tap(thread.findViewById(R.id.btn_comment));
		Intent write = shadowOf(thread).getNextStartedActivity();
		assertEquals(CommentEditActivity.class.getName(), write.getComponent().getClassName());
		CommentEditActivity edit = Robolectric.buildActivity(CommentEditActivity.class, write).setup().get();
		((EditText) edit.findViewById(R.id.fixation_edit)).setText("我也来回复");
		AppRun.tap(edit.findViewById(R.id.send_comment));
		AppRun.settle();
		assertEquals("回复发送成功!", ShadowToast.getTextOfLatestToast());
		// The server now holds five replies to the parent.
		assertEquals(5, StubServer.store.comments.stream()
				.filter(c -> StubStore.num(c, "parentid") == StubStore.num(parent, "id")).count());
		// Hands the editor's result to the thread screen, which then lists the new reply as item
		// 5.
		shadowOf(thread).receiveResult(write, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		AppRun.settle();
		assertEquals(6, list.getCount());
		assertEquals("我也来回复", ((CommentInfo) list.getItemAtPosition(5)).getContent());

		AppRun.tap(thread.findViewById(R.id.btn_close));
		// Closing the thread sets its result; passing it to the player makes the row's count read
		// 5.
		shadowOf(player).receiveResult(intent, shadowOf(thread).getResultCode(), shadowOf(thread).getResultIntent());
		AppRun.settle();
		replies = (ViewGroup) row(player, 0).findViewById(R.id.reply_list);
		assertEquals("查看全部5条回复", ((TextView) replies.getChildAt(3)).getText().toString());
	}
}
