/*
 * Tests the message hub and its four lists, which are fed by comments, replies and subscriptions
 * that one account sends to the stub and another account reads. Public.sendComment and
 * subscribeMediaSelf create the messages, and commentId looks up a comment's stub id by its text.
 * The hub's rows are found by position under the content view: row(type) is child 1+type, and its
 * counter is that row's child 1. list taps a row and returns the activity it opens, and item skips
 * the list's header views. Each test logs out afterwards because UserManager is shared.
 */
package smc.ng.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.player.portrait.CommentEditActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.MessageCountInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** messages: the four lists, replying to a comment, and the unread counters. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void logout() {
		MyRun.logout();
	}

	/** As the comment screen sends a comment (a reply when the parent has an id). */
	private static void comment(CommentInfo on, String text) {
		// Sent on channel 0 with no listener; the settle lets the stub store the comment before
		// the caller looks it up.
		Public.sendComment(RuntimeEnvironment.getApplication(), 0, new CommentInfo(on, text), null);
		AppRun.settle();
	}

	private static int commentId(String text) {
		for (JsonObject c : StubServer.store.comments) {
			if (text.equals(c.get("content").getAsString())) {
				// The first comment with matching text wins, so the texts used here differ between
				// tests.
				return c.get("id").getAsInt();
			}
		}
		throw new AssertionError(text);
	}

	/** The hub's row of one message type (0 system, 1 comments, 2 replies, 3 subscriptions). */
	private static ViewGroup row(Activity hub, int type) {
		ViewGroup root = (ViewGroup) ((ViewGroup) hub.findViewById(android.R.id.content)).getChildAt(0);
		// Child 0 of the root is skipped, so type 0 is child 1 and type 3 is child 4.
		return (ViewGroup) root.getChildAt(1 + type);
	}

	private static TextView counter(Activity hub, int type) {
		return (TextView) row(hub, type).getChildAt(1);
	}

	private static Activity list(Activity hub, int type) throws Exception {
		AppRun.tap(row(hub, type));
		Activity list = AppRun.next(hub);
		AppRun.settle();
		return list;
	}

	private static View item(Activity list, int index) {
		ListView view = (ListView) list.findViewById(R.id.message_list);
		// getChildAt counts header views too, so index 0 is the first message after any headers.
		return view.getChildAt(view.getHeaderViewsCount() + index);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void commentOnMyContentIsCountedListedAndRepliedTo() throws Exception {
		MyRun.login("13900000461");
		comment(new CommentInfo(2001, 1, "街头美食", "img/c1.jpg"), "好吃！");
		MyRun.logout();
		// A different account reads the message that the first account's comment on content 2001
		// produced.
		MyRun.login("13800000001"); // the author of 2001
		MainActivity main = MyRun.openMy();
		// The my page shows the unread badge before the hub is opened.
		assertEquals(View.VISIBLE, main.findViewById(R.id.msg_count).getVisibility());
		MyRun.tap(main, R.id.msg_parent);
		Activity hub = AppRun.next(main);
		assertEquals("1", counter(hub, 1).getText().toString());

		Activity comments = list(hub, 1);
		View first = item(comments, 0);
		assertEquals("好吃！", text(first, R.id.comment_content));
		AppRun.tap(first.findViewById(R.id.btn_reply));
		Intent reply = shadowOf(comments).getNextStartedActivity();
		assertEquals(CommentEditActivity.class.getName(), reply.getComponent().getClassName());
		assertTrue(reply.getBooleanExtra("comment_reply", false));
		// The reply screen receives the parent comment as JSON, whose id and media id must match
		// the original comment.
		CommentInfo parent = Public.getGson().fromJson(reply.getStringExtra("comment_info"), CommentInfo.class);
		assertEquals(commentId("好吃！"), parent.getId());
		assertEquals(2001, parent.getMediaid());

		// Reopening the hub from the same MainActivity must show the comments counter hidden once
		// the list has been viewed.
		MyRun.tap(main, R.id.msg_parent);
		assertEquals("opened comments are no longer unread", View.INVISIBLE, counter(AppRun.next(main), 1).getVisibility());
	}

	@Test
	public void repliesAndSubscriptionsReachTheirUser() throws Exception {
		UserInfo author = MyRun.login("13900000462");
		comment(new CommentInfo(1001, 111, "城市夜景", "img/c1.jpg"), "夜景真美");
		MyRun.logout();
		UserInfo other = MyRun.login("13900000463");
		CommentInfo mine = new CommentInfo(1001, 111, "城市夜景", "img/c1.jpg");
		// Setting the id makes this comment a reply to 夜景真美 rather than a new comment on content
		// 1001.
		mine.setId(commentId("夜景真美"));
		comment(mine, "同感");
		// The other account subscribes to the author, which gives the author one subscription
		// message.
		Public.subscribeMediaSelf(RuntimeEnvironment.getApplication(), true, other, author.getId(), null);
		AppRun.settle();
		MyRun.logout();

		MyRun.login("13900000462");
		MainActivity main = MyRun.openMy();
		// The badge total is 2: one reply plus one subscription, which are checked row by row
		// below.
		assertEquals("2", ((TextView) main.findViewById(R.id.msg_count)).getText().toString());
		MyRun.tap(main, R.id.msg_parent);
		Activity hub = AppRun.next(main);
		assertEquals("1", counter(hub, 2).getText().toString());
		assertEquals("1", counter(hub, 3).getText().toString());

		Activity replies = list(hub, 2);
		assertEquals("同感", text(item(replies, 0), R.id.comment_content));
		// The reply row ends with the text of the comment that was replied to.
		assertTrue(text(item(replies, 0), R.id.reply_info).endsWith("夜景真美"));
		Activity followers = list(hub, 3);
		assertEquals(other.getUserName(), text(item(followers, 0), R.id.name));
	}

	@Test
	public void systemNoticesAreListedAndTheirPushedCountCleared() throws Exception {
		MyRun.login("13900000464");
		MainActivity main = MyRun.openMy();
		MessageCountInfo pushed = new MessageCountInfo();
		pushed.setSystemCount(1);
		UserManager.getInstance().setSysMsgCountInfo(pushed); // as PushReceiver counts a pushed notice
		MyRun.tap(main, R.id.msg_parent);
		Activity hub = AppRun.next(main);
		assertEquals("1", counter(hub, 0).getText().toString());

		Activity notices = list(hub, 0);
		assertEquals("系统通知", ((TextView) notices.findViewById(R.id.title)).getText().toString());
		assertEquals("欢迎使用", text(item(notices, 0), R.id.title));
		// Opening the notice list resets the system count kept in UserManager to 0.
		assertEquals(0, UserManager.getInstance().getMessageCountInfo().getSystemCount());
	}

	@Test
	public void anEmptyListShowsItsEmptyPanel() throws Exception {
		MyRun.login("13900000465");
		MainActivity main = MyRun.openMy();
		// A fresh account has no unread messages, so the badge is invisible.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.msg_count).getVisibility());
		MyRun.tap(main, R.id.msg_parent);
		Activity comments = list(AppRun.next(main), 1);
		assertEquals(View.VISIBLE, comments.findViewById(R.id.empty_panel).getVisibility());
		assertEquals("您还没收到评论噢", ((TextView) comments.findViewById(R.id.empty_title)).getText().toString());
	}
}
