/*
 * Calls the older pms controllers directly, as app code would, using a Got listener that records
 * the arguments and the number of callbacks. After each call, AppRun.settle() lets the
 * asynchronous request and its callback finish before the assertions run. Results are checked
 * against StubServer.store, which the stub server reads and writes. The tests cover section pages
 * and detail, a settings round trip, SMS codes read back from the stub's "SMS" logger, a request
 * that cannot connect, login logs, and weibo posts that are saved, listed by topic, uploaded with
 * a picture and deleted.
 */
package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jalnefen.pms.controller.SectionController;
import com.jalnefen.pms.controller.SettingController;
import com.jalnefen.pms.controller.SmsController;
import com.jalnefen.pms.controller.UserLoginLogController;
import com.jalnefen.pms.controller.WeiboController;
import com.jalnefen.pms.core.pojo.SettingInfo;
import com.jalnefen.pms.core.pojo.WeiboInfo;
import com.jalnefen.pms.core.pojo.WeiboTopicInfo;
import com.ng.custom.util.Listener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import smc.ng.AppRun;
import smc.ng.data.Public;
import smc.ng.data.pojo.live.ResultInfo;
import smc.ng.data.pojo.live.SectionContent;
import smc.ng.data.pojo.live.SectionInfo;
import smc.ng.stub.StubServer;

/** The older version's pms-service controllers, called as a caller would, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {

	/** What a listener was called back with. */
	static class Got<A, B> extends Listener<A, B> {
		/**
		 * Holds the first callback argument from the most recent call.
		 */
		A a;
		B b;
		/**
		 * Counts the callbacks, so a test can check that the listener ran exactly once and not
		 * zero or two times.
		 */
		int calls;

		@Override
		public void onCallBack(A a, B b) {
			this.a = a;
			this.b = b;
			calls++;
		}
	}

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	private static Context c() {
		return RuntimeEnvironment.getApplication();
	}

	/** A parsed object as the server sent it (the data classes have only the getters the code calls). */
	private static JsonObject json(Object o) {
		// The result is serialised back to JSON with the app's own Gson, so fields that have no
		// getter can still be read.
		return Public.getGson().toJsonTree(o).getAsJsonObject();
	}

	@Test
	public void sectionPageListsItsContents() {
		Got<Integer[], List<SectionContent>> got = new Got<Integer[], List<SectionContent>>();
		// Asks for section 341 with a page of two items; got.a[0] is then compared with the
		// store's full count for that section, not with the page size.
		SectionController.contentList(c(), 341, 0, 2, 0, -1, null, null, null, null, -1, got);
		AppRun.settle();
		assertEquals(1, got.calls);
		assertEquals(StubServer.store.inSection(341).size(), got.a[0].intValue());
		assertEquals(2, got.b.size());
		assertEquals("城市夜景", got.b.get(0).getName());
	}

	@Test
	public void sectionDetailParsed() {
		Got<Boolean, SectionInfo> got = new Got<Boolean, SectionInfo>();
		SectionController.detail(c(), 5042, got);
		AppRun.settle();
		assertTrue(got.a);
		assertEquals("央视", got.b.getSectionName());
	}

	@Test
	public void settingsSavedAreReadBack() {
		Got<Boolean, SettingInfo> none = new Got<Boolean, SettingInfo>();
		SettingController.detail(c(), 9002, none);
		AppRun.settle();
		// User 9002 has no saved settings, so detail calls back false with a null object instead
		// of defaults.
		assertFalse(none.a); // nothing saved yet
		assertNull(none.b);

		Got<ResultInfo, Void> saved = new Got<ResultInfo, Void>();
		// Saves receiveMsg 0 with the window 08:00 to 22:00, and then reads it back through
		// detail.
		SettingController.save(c(), 9002, 0, "08:00", "22:00", saved);
		AppRun.settle();
		assertTrue(saved.a.isSuccess());
		Got<Boolean, SettingInfo> got = new Got<Boolean, SettingInfo>();
		SettingController.detail(c(), 9002, got);
		AppRun.settle();
		assertTrue(got.a);
		assertEquals(0, json(got.b).get("receiveMsg").getAsInt());
		assertEquals("22:00", json(got.b).get("receiveEndTime").getAsString());
	}

	/** The codes the stub server's SMS stand-in wrote to its log. */
	private static List<String> smsLog() {
		final List<String> log = new ArrayList<String>();
		// Each call adds a new handler to the "SMS" logger and returns its own list, so a test
		// only sees the messages logged after it called smsLog.
		Logger.getLogger("SMS").addHandler(new Handler() {
			@Override
			public void publish(LogRecord r) {
				// The regex keeps only the digits that follow 验证码是; a message without that text is
				// added unchanged.
				log.add(r.getMessage().replaceAll(".*验证码是(\\d+).*", "$1"));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return log;
	}

	@Test
	public void smsCodeSentAndChecked() {
		List<String> log = smsLog();
		Got<ResultInfo, Void> sent = new Got<ResultInfo, Void>();
		SmsController.sendVerify(c(), "13900000011", sent);
		AppRun.settle();
		assertTrue(sent.a.isSuccess());
		// One send logs exactly one message, and that message carries the code used below.
		assertEquals(1, log.size());

		Got<ResultInfo, Void> checked = new Got<ResultInfo, Void>();
		SmsController.verifyCode(c(), "13900000011", log.get(0), checked);
		AppRun.settle();
		assertTrue(checked.a.isSuccess());
	}

	@Test
	public void wrongSmsCodeRefused() {
		List<String> log = smsLog();
		SmsController.sendVerify(c(), "13900000012", new Got<ResultInfo, Void>());
		AppRun.settle();
		// Picks a code that must differ from the sent one: if the sent code is 1000 it uses 1001,
		// otherwise it uses 1000.
		String wrong = log.get(0).equals("1000") ? "1001" : "1000";
		Got<ResultInfo, Void> checked = new Got<ResultInfo, Void>();
		SmsController.verifyCode(c(), "13900000012", wrong, checked);
		AppRun.settle();
		assertFalse(checked.a.isSuccess());
	}

	@Test
	public void failedRequestIsNoSuccess() throws Exception {
		// Binding to port 0 takes a free port, and closing it leaves a port that nothing is
		// listening on.
		ServerSocket free = new ServerSocket(0);
		int dead = free.getLocalPort();
		free.close();
		String port = System.getProperty("http.proxyPort");
		// With http.proxyPort pointed at the closed port the request cannot connect; the finally
		// block puts the earlier value back so later tests reach the stub again.
		System.setProperty("http.proxyPort", String.valueOf(dead));
		try {
			Got<ResultInfo, Void> sent = new Got<ResultInfo, Void>();
			SmsController.sendVerify(c(), "13900000013", sent);
			AppRun.settle();
			// A failed request still calls back exactly once, with a result that is not a success.
			assertEquals(1, sent.calls);
			assertFalse(sent.a.isSuccess());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void loginRecorded() {
		UserLoginLogController.save(c(), "13800000001", 0);
		AppRun.settle();
		// The test reads the first login log, so it relies on no earlier login having been
		// recorded in this store.
		JsonObject log = StubServer.store.loginLogs.get(0);
		assertEquals("13800000001", log.get("userAccount").getAsString());
		// The login type is passed as the int 0 and stored as the string "0".
		assertEquals("0", log.get("loginType").getAsString());
		assertEquals("android", log.get("clientType").getAsString());
	}

	private static WeiboInfo weibo(String content, String picPath) {
		JsonObject w = new JsonObject();
		w.addProperty("userId", 9001);
		w.addProperty("nickname", "悦客小编");
		w.addProperty("portalId", 1);
		w.addProperty("weiboContent", content);
		w.addProperty("picPath", picPath);
		// The post is built from JSON through the app's Gson and not through setters.
		return Public.getGson().fromJson(w, WeiboInfo.class);
	}

	private static List<WeiboInfo> topic(String keywords) {
		Got<Integer, List<WeiboInfo>> got = new Got<Integer, List<WeiboInfo>>();
		// A null keyword selects the shorter overload; otherwise the keyword is passed along with
		// two null arguments.
		if (keywords == null) {
			WeiboController.topicWeiboList(c(), "城市夜景", 0, 10, got);
		} else {
			WeiboController.topicWeiboList(c(), "城市夜景", keywords, null, null, 0, 10, got);
		}
		AppRun.settle();
		// The count in the callback must equal the size of the returned list.
		assertEquals(got.b.size(), got.a.intValue());
		return got.b;
	}

	private static boolean save(WeiboInfo w) {
		Got<Boolean, Void> got = new Got<Boolean, Void>();
		WeiboController.save(c(), w, got);
		AppRun.settle();
		return got.a;
	}

	@Test
	public void postsListedByTopic() {
		// Counting first makes the check below independent of posts that other tests saved to the
		// same topic.
		int before = topic(null).size();
		assertTrue(save(weibo("#城市夜景# 外滩的灯", null)));
		assertTrue(save(weibo("#城市夜景# 江边", null)));
		assertTrue(save(weibo("今天天气不错", null)));
		List<WeiboInfo> all = topic(null);
		// Only the two posts tagged #城市夜景# join the topic; the third has no tag and is left out.
		assertEquals(before + 2, all.size());
		// The most recently saved tagged post comes first.
		assertEquals("#城市夜景# 江边", all.get(0).getWeiboContent());
		List<WeiboInfo> found = topic("外滩");
		assertEquals(1, found.size());
		assertEquals("悦客小编", found.get(0).getNickname());
	}

	@Test
	public void topicDetail() {
		Got<Boolean, WeiboTopicInfo> got = new Got<Boolean, WeiboTopicInfo>();
		WeiboController.detailWeibo(c(), 1, got);
		AppRun.settle();
		assertTrue(got.a);
		assertEquals("城市夜景", json(got.b).get("topicName").getAsString());

		Got<Boolean, WeiboTopicInfo> none = new Got<Boolean, WeiboTopicInfo>();
		WeiboController.detailWeibo(c(), 99, none);
		AppRun.settle();
		assertFalse(none.a);
		assertNull(none.b);
	}

	@Test
	public void postWithPictureUploadsIt() throws Exception {
		final File pic = File.createTempFile("night", ".jpg");
		Files.write(pic.toPath(), new byte[] {1, 2, 3, 4});
		final boolean[] ok = new boolean[1];
		// This save overload blocks and returns a boolean instead of calling a listener, so it
		// runs on its own thread and join waits for its result.
		Thread t = new Thread() { // blocking: a caller runs it off the main thread
			@Override
			public void run() {
				ok[0] = WeiboController.save(c(), weibo("#城市夜景# 夜拍", pic.getPath()));
			}
		};
		t.start();
		t.join();
		assertTrue(ok[0]);
		String url = topic("夜拍").get(0).getPicPath();
		assertTrue(url, url.endsWith(pic.getName()));
		// The part of the URL after "/files/" (7 characters) is resolved against the store's root,
		// and the file there must hold the 4 bytes that were written.
		File served = new File(StubServer.store.root, url.substring(url.indexOf("/files/") + 7));
		assertEquals(4, served.length());
	}

	@Test
	public void postDeletedById() {
		assertTrue(save(weibo("#城市夜景# 要删的", null)));
		// The post id has no getter, so it is read from the JSON form of the post.
		int id = json(topic("要删的").get(0)).get("id").getAsInt();
		Got<Boolean, Void> deleted = new Got<Boolean, Void>();
		WeiboController.delete(c(), 9001, String.valueOf(id), deleted);
		AppRun.settle();
		assertTrue(deleted.a);
		assertTrue(topic("要删的").isEmpty());

		Got<Boolean, Void> again = new Got<Boolean, Void>();
		WeiboController.delete(c(), 9001, String.valueOf(id), again);
		AppRun.settle();
		// Deleting the same id a second time reports false because the post is already gone.
		assertFalse(again.a);
	}

	@Test
	public void uploadedVideoDeleted() {
		// Content 2001 is present in the store before the delete, so the null check afterwards
		// shows that the delete removed it.
		assertNotNull(StubServer.store.content(2001));
		Got<Boolean, Void> deleted = new Got<Boolean, Void>();
		WeiboController.deleteUploadingVideo(c(), 9001, "2001", deleted);
		AppRun.settle();
		assertTrue(deleted.a);
		assertNull(StubServer.store.content(2001));
	}
}
