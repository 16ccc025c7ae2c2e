/*
 * Drives the forgotten-password flow from the login screen's forget link. reset() types a phone,
 * requests an SMS code, reads it back with Account.smsCode, types the new password twice and
 * submits, settling after each request. A successful reset also logs the user in. The first test
 * then signs out and logs in again by password to show that the new password was stored.
 */
package smc.ng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.data.manager.UserManager;
import smc.ng.fristvideo.activity.ForgetActivity;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;

/** forgot password: phone, SMS code, new password, then logged in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void signedOut() {
		Account.signedOut();
	}

	@Test
	public void newPasswordIsSetAndLogsIn() throws Exception {
		// 13800000002 is an existing account. Resetting its password logs it straight in and
		// finishes the screen.
		ForgetActivity forget = reset("13800000002", "new362");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(forget.isFinishing());
		assertEquals("旅行者", UserManager.getInstance().getLoginedUserInfo().getUserName());

		// The test signs out and logs in with the new password, new362, through the ordinary
		// password path.
		Account.signedOut();
		MyLoginActivity login = Account.openLogin();
		Account.type(login, R.id.login_number_et, "13800000002");
		Account.type(login, R.id.password_et, "new362");
		AppRun.tap(login.findViewById(R.id.truewithdraw_btn));
		AppRun.settle();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnknownPhoneIsTold() throws Exception {
		// 13900000369 was never registered. The code request is refused with a toast saying the
		// phone does not exist, the screen stays open and nobody is logged in.
		ForgetActivity forget = reset("13900000369", "new369");
		assertEquals("获取失败（用户提供的电话号码不存在）", ShadowToast.getTextOfLatestToast());
		assertFalse(forget.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
	}

	private static ForgetActivity reset(String phone, String password) throws Exception {
		MyLoginActivity login = Account.openLogin();
		// The forget screen is reached only from the login screen, so reset() opens login first.
		AppRun.tap(login.findViewById(R.id.forget_tv));
		ForgetActivity forget = AppRun.next(login);
		Account.type(forget, R.id.forget_number_et, phone);
		AppRun.tap(forget.findViewById(R.id.forgetObtain_btn));
		AppRun.settle();
		Account.type(forget, R.id.forgeCode_et, Account.smsCode(phone));
		Account.type(forget, R.id.new_password_et, password);
		// The same value goes into both password fields, so the reset cannot fail on a mismatch.
		Account.type(forget, R.id.new_again_et, password);
		AppRun.tap(forget.findViewById(R.id.forfinish_btn));
		AppRun.settle();
		return forget;
	}
}
