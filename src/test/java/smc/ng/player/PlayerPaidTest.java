/*
 * Checks the two payment paths on the player screen; neither completes a payment. A fee-flagged
 * item sends a logged-out user to login, then sends the logged-in user to PayActivity with an
 * order URL, without playing. The pay account the app recorded is then logged off twice, so the
 * second call returns false. Tipping needs login, checks the typed amount in MyGiveDialog and
 * opens WXPayEntryActivity, whose failure result closes the dialog.
 */
package smc.ng.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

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
import smc.ng.activity.main.serviceorder.PayActivity;
import smc.ng.activity.main.serviceorder.Serviceorder;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.fristvideo.activity.MyGiveDialog;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;
import smc.ng.yuetv.a.wxapi.WXPayEntryActivity;

/** the paid-content gate and tipping the author: both answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPaidTest {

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
		// PlayerManager keeps this flag in static state, so it is put back to 0 for the next test.
		PlayerManager.setFavoriteFeeflag(0);
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		}
	}

	/** A fee-flagged on-demand item, opened as a list opens it. */
	private VideoPlayerActivity openPaid() throws Exception {
		PlayerManager.playerToWebPlayer(host, 1, 3002, 5110, "0x88", 1, 0, null);
		return AppRun.next(host);
	}

	@Test
	public void paidContentAsksToLogInThenShowsTheOrderPageAndDoesNotPlay() throws Exception {
		VideoPlayerActivity player = openPaid();
		AppRun.tap(player.findViewById(R.id.btn_start));
		AppRun.settle();
		// Logged out, pressing start only leads to the login screen.
		assertEquals(MyLoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

		PlayerTest.login("13911110011");
		AppRun.tap(player.findViewById(R.id.btn_start));
		AppRun.settle();
		Intent order = shadowOf(player).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), order.getComponent().getClassName());
		// The order URL carries the product code, and the phone number as uid.
		assertTrue(order.getStringExtra("web_url").contains("PRODUCT_CODE=1001"));
		assertTrue(order.getStringExtra("web_url").contains("uid=13911110011"));
		// Showing the order page does not start playback.
		assertFalse(VideoPlayer.isVideoPlaying());

		assertEquals("13911110011", Serviceorder.getInstance().getPayAccount().getPhone());
		// logOffPayAccount returns true while an account is stored and false once it is gone.
		assertTrue(Serviceorder.getInstance().logOffPayAccount());
		assertNull(Serviceorder.getInstance().getPayAccount());
		assertFalse(Serviceorder.getInstance().logOffPayAccount());
	}

	@Test
	public void tipGoesToWeChatPayAndTheDialogReportsItUnpaid() throws Exception {
		PlayerManager.play(host, 1, 0, 2001, null);
		VideoPlayerActivity player = AppRun.next(host);
		AppRun.tap(player.findViewById(R.id.btn_tip));
		// Logged out, the tip button only shows a toast.
		assertEquals("请登录后使用打赏功能", ShadowToast.getTextOfLatestToast());

		PlayerTest.login("13911110012");
		AppRun.tap(player.findViewById(R.id.btn_tip));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyGiveDialog);
		EditText money = (EditText) dialog.findViewById(R.id.et);
		AppRun.tap(dialog.findViewById(R.id.random_Tv));
		// Choosing a random amount hides the typed-amount field.
		assertFalse(money.isShown());
		AppRun.tap(dialog.findViewById(R.id.setMoney_Iv));
		// An amount ending in a bare point is refused.
		money.setText("1.");
		AppRun.tap(dialog.findViewById(R.id.give_Btn));
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());

		money.setText("5");
		AppRun.tap(dialog.findViewById(R.id.give_Btn));
		Intent pay = shadowOf(player).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		// The typed 5 goes into the order as total_fee 500, one hundred times the entered value.
		assertTrue(pay.getStringExtra("order").contains("<total_fee>500</total_fee>"));
		Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
		AppRun.settle();
		// Building the pay entry screen from the order intent reports 支付失败, and the tip dialog is
		// no longer showing.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}
}
