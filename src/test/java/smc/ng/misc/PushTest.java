/*
 * Checks how push notifications change the signed-in user's unread system-message count. Before
 * each test a new stub user signs in and the counts are fetched once, starting at zero. push then
 * sends the notification-received broadcast with a JSON extra built by message, and the count is
 * read back from UserManager. Each push with action "message" adds one and becomes the latest
 * text. Other actions and non-JSON or empty extras add nothing. A push received while signed out
 * is counted once that account signs in again.
 */
package smc.ng.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ng.custom.util.MD5;
import com.ng.custom.util.Listener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import smc.ng.AppRun;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.stub.StubServer;

/** push: a "message" push raises the unread system-message count. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void signOut() {
		UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
	}

	/** A signed-in user whose message counts have been fetched once, as the "my" page does. */
	private String account;

	@Before
	public void signIn() {
		account = "push" + System.nanoTime();
		StubServer.store.addUser(account, null, MD5.encode("123456".getBytes()));
		login();
		UserManager.getInstance().getMessageCountInfo(app, null);
		AppRun.settle();
		assertEquals(0, UserManager.getInstance().getMessageCountInfo().getSystemCount());
	}

	private void login() {
		final boolean[] in = {false};
		UserManager.getInstance().login(app, account, "123456", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer code, UserInfo user) {
				// Only callback code 2 sets the flag that the assertion below requires.
				in[0] = code == 2;
			}
		});
		AppRun.settle();
		assertTrue(in[0]);
	}

	/** The broadcast the push SDK sends for a received notification. */
	private void push(String extra) {
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(intent);
		AppRun.settle();
	}

	private static String message(String action, String content) {
		// Builds an outer JSON object whose "extras" field is a string holding escaped inner JSON.
		// For example, message("open", "x") gives
		// {"extras":"{\"action\":\"open\",\"content\":\"x\"}"}. The values are inserted unescaped,
		// so they must not contain quotes or backslashes.
		return "{\"extras\":\"{\\\"action\\\":\\\"" + action + "\\\",\\\"content\\\":\\\"" + content + "\\\"}\"}";
	}

	@Test
	public void eachMessagePushAddsOneUnreadSystemMessage() {
		push(message("message", "系统维护通知"));
		push(message("message", "新版本上线"));
		assertEquals(2, UserManager.getInstance().getMessageCountInfo().getSystemCount());
		assertEquals("新版本上线", UserManager.getInstance().getMessageCountInfo().getSystemStr());
	}

	@Test
	public void otherPushesCountNothing() {
		push(message("open", "x"));
		push("not json");
		push("");
		assertEquals(0, UserManager.getInstance().getMessageCountInfo().getSystemCount());
	}

	@Test
	public void pushWhileSignedOutStillCountsForTheAccount() {
		UserManager.getInstance().logout(app);
		push(message("message", "系统维护通知"));
		login();
		// The count is 1 after login, so the push received while signed out was kept and applied
		// to the account.
		assertEquals(1, UserManager.getInstance().getMessageCountInfo().getSystemCount());
	}
}
