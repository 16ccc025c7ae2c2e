/*
 * Tests the gifts screen reached from the my page's tip row. It covers the counts and totals of
 * gifts received and sent, a withdrawal screen that refuses to pay out, and the withdrawal
 * records. signedInWithGifts signs in a new phone account and writes three gift records straight
 * into StubServer.store, so the screen's list requests return known values. Two tests control
 * timing. One fills the request pool with tasks blocked on a latch, so the screen can be destroyed
 * before its lists arrive. The other pauses frames and dispatches raw touch events to check that
 * pull-to-refresh still works after a tap during the opening refresh.
 */
package smc.ng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.fristvideo.activity.AlreadyWithdrawals;
import smc.ng.fristvideo.activity.GetRmbWithdrawalsActivity;
import smc.ng.fristvideo.activity.MyGiveAcrivity;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/**
 * gifts received and sent, withdrawing the received money (refused: it is a payment).
 * Gifts exist only once a tip is paid, and the payment stand-in never pays: the test puts them in
 * the server's store itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void signedOut() {
		Account.signedOut();
	}

	@Test
	public void receivedAndSentGiftsAreListed() throws Exception {
		signedInWithGifts("13900000401");
		MyGiveAcrivity gifts = openGifts();
		// Two gifts of 5 and 3 were received, so the count reads 2 and the total reads 8.0 (5.0 +
		// 3.0).
		assertEquals("2", text(gifts, R.id.getFragment_tv));
		assertEquals("8.0", text(gifts, R.id.getRmbFragment_tv));
		ListView received = (ListView) gifts.findViewById(R.id.get_lv);
		assertEquals(2, received.getAdapter().getCount());
		// Row 0 of the received list shows the giver's name, taken from payment_user_name.
		assertEquals("悦客小编", text(received.getAdapter().getView(0, null, received), R.id.userName));
		// One gift of 2 was sent, so the count reads 1 and the total 2.0.
		assertEquals("1", text(gifts, R.id.sendFragment_tv));
		assertEquals("2.0", text(gifts, R.id.sendRmb_tv));
	}

	@Test
	public void leavingTheGiftsBeforeTheListsArriveIsQuiet() throws Exception {
		signedInWithGifts("13900000421");
		MainActivity main = Account.myPage();
		AppRun.tap(main.findViewById(R.id.tip_parent));
		// The pool is blocked before the screen is built, so the list requests the screen makes
		// during setup cannot run until countDown.
		CountDownLatch network = slowNetwork();
		// The activity is built from the intent that the tap recorded on the main activity.
		Robolectric.buildActivity(MyGiveAcrivity.class, shadowOf(main).getNextStartedActivity()).setup()
				.pause().stop().destroy(); // Back at once
		// Releasing the latch lets the held requests finish after the screen is destroyed. Their
		// late replies must raise no toast.
		network.countDown();
		AppRun.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapWhileTheListsStartRefreshingLeavesPullToRefreshWorking() throws Exception {
		signedInWithGifts("13900000431");
		MainActivity main = Account.myPage();
		AppRun.tap(main.findViewById(R.id.tip_parent));
		ShadowChoreographer.setPaused(true); // no frame passes while the screen is set up, so its opening refresh is still moving
		MyGiveAcrivity gifts = Robolectric.buildActivity(MyGiveAcrivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the pages are laid out
		ListView sent = (ListView) gifts.findViewById(R.id.send_lv); // the page shown first
		int[] at = new int[2];
		sent.getLocationInWindow(at);
		// x is the horizontal middle of the sent list and y is 10 pixels below its top. Both are
		// window coordinates, which is what the decor view receives.
		float x = at[0] + sent.getWidth() / 2f, y = at[1] + 10;
		touch(gifts, MotionEvent.ACTION_DOWN, x, y); // a tap while the refresh opens
		touch(gifts, MotionEvent.ACTION_UP, x, y);
		ShadowChoreographer.setPaused(false);
		// Frames resume, and ten seconds of main-looper time let the opening refresh and anything
		// the tap set off run to the end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		touch(gifts, MotionEvent.ACTION_DOWN, x, y); // then pulls the list down to refresh it
		// Five moves of 50 pixels each drag the finger 250 pixels down. That matches the release
		// point y + 250 on the ACTION_UP below.
		for (int step = 1; step <= 5; step++) {
			touch(gifts, MotionEvent.ACTION_MOVE, x, y + 50 * step);
		}
		touch(gifts, MotionEvent.ACTION_UP, x, y + 250);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, sent.getTop()); // the refreshes have ended and the header has closed
	}

	/**
	 * Each event gets the same down time and event time and no meta state. It is dispatched from
	 * the decor view so it travels the view tree as a real touch does. It is recycled afterwards,
	 * because obtain() takes events from a shared pool.
	 */
	private static void touch(Activity activity, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Keeps the app's requests waiting, as a slow network does, until the latch is counted down. */
	private static CountDownLatch slowNetwork() {
		// One task is submitted per thread the pool may grow to, and each waits on the same latch.
		// While they wait, requests sent to that pool cannot use their threads.
		ThreadPoolExecutor requests = AppRun.requestPool();
		CountDownLatch latch = new CountDownLatch(1);
		for (int i = 0; i < requests.getMaximumPoolSize(); i++) {
			requests.execute(() -> {
				try {
					latch.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag, so an interrupt that ends the wait is not lost
					// to the worker thread.
					Thread.currentThread().interrupt();
				}
			});
		}
		return latch;
	}

	@Test
	public void withdrawingIsRefusedAndNoWithdrawalIsRecorded() throws Exception {
		signedInWithGifts("13900000411");
		MyGiveAcrivity gifts = openGifts();
		AppRun.tap(gifts.findViewById(R.id.Withdrawals_btn));
		GetRmbWithdrawalsActivity withdraw = AppRun.next(gifts);
		// The available balance shown is the received total, 8.0.
		assertEquals("可用余额￥8.0", text(withdraw, R.id.getRmb_exceed));
		// An amount of 9 is more than the 8.0 balance. The confirm button disables, and the
		// balance line switches to the over-amount message.
		Account.type(withdraw, R.id.getRmb_et, "9");
		assertFalse(withdraw.findViewById(R.id.truewithdraw_btn).isEnabled());
		assertEquals("输入金额超过可用金额", text(withdraw, R.id.getRmb_exceed));
		Account.type(withdraw, R.id.getRmb_et, "5");
		Account.type(withdraw, R.id.getRmb_et, ""); // a cleared amount withdraws nothing
		assertFalse(withdraw.findViewById(R.id.truewithdraw_btn).isEnabled());
		// The button is disabled, so the tap does nothing and no toast is raised.
		AppRun.tap(withdraw.findViewById(R.id.truewithdraw_btn));
		assertNull(ShadowToast.getTextOfLatestToast());
		Account.type(withdraw, R.id.getRmb_et, "5");
		// Tapping allExtract replaces the typed 5 with the whole balance, 8.0.
		AppRun.tap(withdraw.findViewById(R.id.allExtract_tv));
		assertEquals("8.0", text(withdraw, R.id.getRmb_et));
		AppRun.tap(withdraw.findViewById(R.id.truewithdraw_btn));
		AppRun.settle();
		// The withdrawal is refused as unavailable, and the screen stays open until its back icon
		// is tapped.
		assertEquals("提现服务暂不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(withdraw.isFinishing());
		AppRun.tap(withdraw.findViewById(R.id.getRmb_black_iv));
		assertTrue(withdraw.isFinishing());

		// The test switches to the received page and opens its records. Their description shows
		// the empty message, so the refused attempt left no record.
		AppRun.tap(gifts.findViewById(R.id.get_tv));
		AppRun.tap(gifts.findViewById(R.id.tixian_tv));
		Activity records = AppRun.next(gifts);
		assertTrue(AppRun.describe(records).contains("暂无提现记录"));
	}

	@Test
	public void withdrawalRecordsAreListed() throws Exception {
		Account.phoneSignedIn("13800000001"); // 悦客小编, who withdrew before
		MyGiveAcrivity gifts = openGifts();
		gifts.findViewById(R.id.get_tv).performClick();
		gifts.findViewById(R.id.tixian_tv).performClick();
		Activity records = AppRun.next(gifts);
		String shown = AppRun.describe(records);
		// The whole description is used as the failure message, so a failed check shows what was
		// actually listed.
		assertTrue(shown, shown.contains("\"2024-01-10 09:30\"") && shown.contains("\"5.0元\"") && shown.contains("\"成功，已经支付\""));
	}

	@Test
	public void theWithdrawnPageGoesBack() throws Exception {
		// The withdrawn page is started directly with an rmb extra, because the flow above never
		// reaches it.
		Intent done = new Intent(RuntimeEnvironment.getApplication(), AlreadyWithdrawals.class).putExtra("rmb", "5");
		AlreadyWithdrawals page = AppRun.start(done);
		AppRun.tap(page.findViewById(R.id.alread_black_iv));
		assertTrue(page.isFinishing());
	}

	/** A new phone account that got tips of 5 and 3 from 悦客小编 and gave 2 to 旅行者. */
	private static void signedInWithGifts(String phone) {
		Account.phoneSignedIn(phone);
		// The signed-in user's id is the payee of the first two gifts and the payer of the third.
		int me = UserManager.getInstance().getLoginedUserInfo().getId();
		// The three additions are made while holding the store's monitor. Any reader that
		// synchronizes on the same object therefore sees all three records or none.
		synchronized (StubServer.store) {
			StubServer.store.gifts.add(gift(5, "yuetv9001", 1, "悦客小编", String.valueOf(me), "旅行日记"));
			StubServer.store.gifts.add(gift(3, "yuetv9001", 1, "悦客小编", String.valueOf(me), "旅行日记"));
			// The third gift has an empty payer name and names 9002 as payee. That makes it a sent
			// gift rather than a received one.
			StubServer.store.gifts.add(gift(2, String.valueOf(me), 1, "", "9002", "晨读"));
		}
	}

	/**
	 * Builds one gift record with the JSON field names the store keeps. The payee name, both head
	 * images, the video id and the time are the same for every gift. The amount is added as a
	 * float, so 5 is written as 5.0.
	 */
	private static JsonObject gift(float amount, String from, int fromType, String fromName, String to, String content) {
		JsonObject g = new JsonObject();
		g.addProperty("amount", amount);
		g.addProperty("payment_user_id", from);
		g.addProperty("payment_user_id_type", fromType);
		g.addProperty("payment_user_name", fromName);
		g.addProperty("payee_user_id", to);
		g.addProperty("payment_headImg", StubServer.store.imgOf(9001, 0));
		g.addProperty("payee_user_name", "旅行者");
		g.addProperty("payee_headImg", StubServer.store.imgOf(9002, 0));
		g.addProperty("pay_self_type", 1);
		g.addProperty("pay_self_video_id", "2001");
		g.addProperty("pay_self_video_id_name", content);
		g.addProperty("pay_time_str", "2026-01-02 10:30:00");
		return g;
	}

	private static MyGiveAcrivity openGifts() throws Exception {
		MainActivity main = Account.myPage();
		AppRun.tap(main.findViewById(R.id.tip_parent));
		return AppRun.next(main);
	}

	/**
	 * Searches from the decor view, so the same lookup serves an activity and a single list row.
	 * The cast fails if the id is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
