/*
 * Before each test, a newly registered stub user with a head image and a description signs in, and
 * signs out after the test. The tip screen is then opened with string ids in the ds_uid, sh_uid
 * and ds_vid extras. The first test enters a custom amount, checks the order XML handed to
 * WXPayEntryActivity, and checks that the payment screen reports failure while the tip screen
 * stays open. The second checks that an out-of-range amount and a malformed amount never start
 * payment.
 */
package smc.ng.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ng.custom.util.MD5;
import com.ng.custom.util.Listener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.GiveActivity;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;
import smc.ng.yuetv.a.wxapi.WXPayEntryActivity;

/** the give (tip) screen, for a user with a photo and a signature: the order goes to payment, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class GiveTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void signOut() {
		UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
	}

	@Before
	public void signIn() {
		// System.nanoTime keeps each account name unique, so runs against the same stub store
		// never collide on an existing user. The stored password is the MD5 of the one later
		// passed to login.
		String account = "give" + System.nanoTime();
		JsonObject user = StubServer.store.addUser(account, null, MD5.encode("123456".getBytes()));
		user.addProperty("headimg", StubServer.store.url("img/head.png"));
		user.addProperty("description", "爱看悦TV的纪录片");
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), account, "123456", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer code, UserInfo user) {
			}
		});
		AppRun.settle();
	}

	private static GiveActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiveActivity.class);
		intent.putExtra("ds_uid", "12");
		intent.putExtra("sh_uid", "34");
		intent.putExtra("ds_vid", "56");
		return AppRun.start(intent);
	}

	@Test
	public void tipGoesToPaymentWhichAnswersUnpaid() throws Exception {
		GiveActivity give = open();
		EditText money = (EditText) give.findViewById(R.id.et);
		AppRun.tap(give.findViewById(R.id.random_Tv));
		assertFalse("the field waits for 自定义金额", money.isShown());
		AppRun.tap(give.findViewById(R.id.setMoney_Iv));
		money.setText("1.13");
		AppRun.tap(give.findViewById(R.id.give_Btn));
		Intent pay = shadowOf(give).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		String order = pay.getStringExtra("order");
		// Worked number: 1.13 in the field becomes total_fee 113, the amount in hundredths.
		// out_trade_no is "ty_z_" followed by the ds_uid extra, 12. The order string is the
		// assertion message, so a mismatch prints it.
		assertTrue(order, order.contains("<total_fee>113</total_fee>") && order.contains("<out_trade_no>ty_z_12</out_trade_no>"));
		AppRun.start(pay);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse("unpaid: the tip screen stays", give.isFinishing());
	}

	@Test
	public void wrongAmountsAreRefused() throws Exception {
		GiveActivity give = open();
		EditText money = (EditText) give.findViewById(R.id.et);
		AppRun.tap(give.findViewById(R.id.setMoney_Iv));
		money.setText("250");
		// 250 disables the button outright. "1." leaves the button enabled and is refused only on
		// tap, with a toast; neither starts payment.
		assertFalse(give.findViewById(R.id.give_Btn).isEnabled());
		money.setText("1.");
		AppRun.tap(give.findViewById(R.id.give_Btn));
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(give).getNextStartedActivity());
	}
}
