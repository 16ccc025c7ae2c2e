/*
 * Tests logging in by account and password, by phone and SMS code, and through third-party
 * platforms, each starting signed out. The password path types into login_number_et and
 * password_et and taps truewithdraw_btn. Tapping verifi_Code_tv switches to the code path, where
 * password_et takes the SMS code that Account.smsCode reads back after getCode_btn has been tapped
 * and settled. The first SMS login of an unregistered phone shows a MyDialog asking for a
 * password, and that password then works on the password path.
 */
package smc.ng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.fristvideo.activity.MyDialog;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;

/** log in: account and password, phone and SMS code, third-party platforms. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void signedOut() {
		Account.signedOut();
	}

	@Test
	public void accountAndPasswordLogInFromMyPage() throws Exception {
		MainActivity main = Account.myPage();
		AppRun.tap(main.findViewById(R.id.user_parent));
		MyLoginActivity login = AppRun.next(main);
		Account.type(login, R.id.login_number_et, "13800000001");
		Account.type(login, R.id.password_et, "123456");
		// On the password path the submit button's label reads 登录 (log in).
		assertEquals("登录", ((TextView) login.findViewById(R.id.truewithdraw_btn)).getText().toString());
		AppRun.tap(login.findViewById(R.id.truewithdraw_btn));
		AppRun.settle();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// A successful login finishes the login screen, and the logged-in user is the account's
		// own user.
		assertEquals("悦客小编", UserManager.getInstance().getLoginedUserInfo().getUserName());
	}

	@Test
	public void firstSmsLoginAsksForAPasswordThatThenLogsIn() throws Exception {
		MyLoginActivity login = Account.openLogin();
		AppRun.tap(login.findViewById(R.id.verifi_Code_tv));
		Account.type(login, R.id.login_number_et, "13900000341");
		AppRun.tap(login.findViewById(R.id.getCode_btn));
		AppRun.settle();
		Account.type(login, R.id.password_et, Account.smsCode("13900000341"));
		AppRun.tap(login.findViewById(R.id.truewithdraw_btn));
		AppRun.settle();
		// The latest dialog must be the password prompt, and it must still be showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyDialog && dialog.isShowing());
		((EditText) dialog.findViewById(R.id.putPassword_tv)).setText("abc123");
		AppRun.tap(dialog.findViewById(R.id.sure_btn));
		AppRun.settle();
		// Setting the password shows 设置密码成功 and finishes the login screen.
		assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());

		// Signing out and logging in by password with abc123 shows that the prompt stored it.
		Account.signedOut();
		login = Account.openLogin();
		Account.type(login, R.id.login_number_et, "13900000341");
		Account.type(login, R.id.password_et, "abc123");
		AppRun.tap(login.findViewById(R.id.truewithdraw_btn));
		AppRun.settle();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsLoginOfARegisteredPhoneAsksNothing() throws Exception {
		MyLoginActivity login = Account.openLogin();
		AppRun.tap(login.findViewById(R.id.verifi_Code_tv));
		Account.type(login, R.id.login_number_et, "13800000002");
		AppRun.tap(login.findViewById(R.id.getCode_btn));
		AppRun.settle();
		Account.type(login, R.id.password_et, Account.smsCode("13800000002"));
		AppRun.tap(login.findViewById(R.id.truewithdraw_btn));
		AppRun.settle();
		assertTrue(login.isFinishing());
		// A registered phone gets no prompt, so the latest dialog, if any, is not a MyDialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialog);
		assertEquals("旅行者", UserManager.getInstance().getLoginedUserInfo().getUserName());
	}

	@Test
	public void mistakesAreToldAndNobodyIsLoggedIn() throws Exception {
		MyLoginActivity login = Account.openLogin();
		Account.type(login, R.id.login_number_et, "13800000001");
		// With no password typed, the login is refused before any request, so the toast is checked
		// without settling.
		AppRun.tap(login.findViewById(R.id.truewithdraw_btn));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		Account.type(login, R.id.password_et, "654321");
		AppRun.tap(login.findViewById(R.id.truewithdraw_btn));
		AppRun.settle();
		// A wrong password gets 帐号不存在或密码错误 (no such account or wrong password).
		assertEquals("帐号不存在或密码错误", ShadowToast.getTextOfLatestToast());

		AppRun.tap(login.findViewById(R.id.verifi_Code_tv));
		// The code is requested for the phone already typed. 0000 is then entered in place of the
		// sent code, and it is refused.
		AppRun.tap(login.findViewById(R.id.getCode_btn));
		AppRun.settle();
		Account.type(login, R.id.password_et, "0000");
		AppRun.tap(login.findViewById(R.id.truewithdraw_btn));
		AppRun.settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// After all three refusals nobody is logged in and the screen is still open.
		assertFalse(UserManager.getInstance().isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void unavailablePlatformsAreReported() throws Exception {
		MyLoginActivity login = Account.openLogin();
		for (int id : new int[] {R.id.wechat_iv, R.id.qq_iv, R.id.weibo}) {
			// Toasts are cleared before each tap, so each check sees this platform's toast rather
			// than one left by the previous platform.
			ShadowToast.reset();
			AppRun.tap(login.findViewById(id));
			AppRun.settle();
			assertEquals("授权出错", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(UserManager.getInstance().isLogin());
		assertFalse(login.isFinishing());
	}
}
