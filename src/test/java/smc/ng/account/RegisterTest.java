/*
 * Tests registering from the login screen's register link. The flow takes a phone, reads the SMS
 * code back through Account.smsCode and asks for the password twice, then opens the success
 * screen, where avatar, nickname, description and sex are set. Refusals are checked for a phone
 * that is already registered, for passwords that differ and for finishing the success screen
 * without an avatar. Each successful registration uses its own unregistered phone number.
 */
package smc.ng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.AgreementActivity;
import smc.ng.fristvideo.activity.BindingActivity;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.fristvideo.activity.RegiSuccActivity;
import smc.ng.fristvideo.activity.RegisterActivity;
import smc.ng.yuetv.a.R;

/** register with phone, SMS code and password, then avatar and nickname. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void signedOut() {
		Account.signedOut();
	}

	@Test
	public void registerThenSetAvatarAndNickname() throws Exception {
		RegisterActivity register = openRegister();
		Account.type(register, R.id.register_number_et, "13900000351");
		AppRun.tap(register.findViewById(R.id.obtain_btn));
		AppRun.settle();
		Account.type(register, R.id.code_number_et, Account.smsCode("13900000351"));
		Account.type(register, R.id.regis_password_et, "pass351");
		Account.type(register, R.id.password_again_et, "pass351");
		// The agreement link starts the agreement screen, which shows the 用户注册协议 title. The finish
		// tap below still goes to the register screen.
		AppRun.tap(register.findViewById(R.id.agreement_tv));
		AgreementActivity agreement = AppRun.next(register);
		assertEquals("用户注册协议", ((TextView) agreement.findViewById(R.id.agreementReg_tv)).getText().toString());
		AppRun.tap(register.findViewById(R.id.finish_btn));
		AppRun.settle();
		// On success the toast reads 注册成功, and the next started activity is the success screen,
		// which shows the phone as the account.
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		RegiSuccActivity succ = AppRun.next(register);
		assertEquals("您的账号为:13900000351", ((TextView) succ.findViewById(R.id.accinfo_tv)).getText().toString());

		// An avatar is set before finishing, because finishing without one is refused, as the last
		// test shows.
		Account.avatarByCamera(succ, succ.findViewById(R.id.regisuccIcon_iv));
		Account.type(succ, R.id.nickName_et, "新人351");
		Account.type(succ, R.id.profile_et, "你好");
		// regsucc_girl picks 女, which the logged-in user's sex then reads.
		AppRun.tap(succ.findViewById(R.id.regsucc_girl));
		AppRun.tap(succ.findViewById(R.id.regsuccFinish_btn));
		AppRun.settle();
		assertTrue(succ.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		assertEquals("新人351", user.getUserName());
		assertEquals("女", user.getSex());
		// The avatar has the same URL shape as on the profile screen, and the file must be served.
		assertTrue(user.getUserImg(), user.getUserImg().matches(".*/logo/\\d{8}/\\d+\\.jpg"));
		assertTrue(new URL(user.getUserImg()).openConnection().getContentLength() > 0);
	}

	@Test
	public void aRegisteredPhoneGetsNoCodeAndMismatchedPasswordsAreRefused() throws Exception {
		RegisterActivity register = openRegister();
		Account.type(register, R.id.register_number_et, "13800000001");
		AppRun.tap(register.findViewById(R.id.obtain_btn));
		AppRun.settle();
		// A phone that is already registered is refused a code with 该手机号已经注册, so smsCode returns
		// null for it.
		assertEquals("该手机号已经注册", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Account.smsCode("13800000001"));

		// No code was requested for 13900000352, and 1234 is typed anyway. The passwords pass352
		// and pass35 differ, and the refusal reported is the mismatch.
		Account.type(register, R.id.register_number_et, "13900000352");
		Account.type(register, R.id.code_number_et, "1234");
		Account.type(register, R.id.regis_password_et, "pass352");
		Account.type(register, R.id.password_again_et, "pass35");
		AppRun.tap(register.findViewById(R.id.finish_btn));
		AppRun.settle();
		assertEquals("2次输入密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
		// For someone who already has an account, this link starts the binding screen, not the
		// login screen.
		AppRun.tap(register.findViewById(R.id.alreadyAcc));
		assertEquals(BindingActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileAfterRegisteringNeedsAnAvatar() throws Exception {
		RegisterActivity register = openRegister();
		Account.type(register, R.id.register_number_et, "13900000353");
		AppRun.tap(register.findViewById(R.id.obtain_btn));
		AppRun.settle();
		Account.type(register, R.id.code_number_et, Account.smsCode("13900000353"));
		Account.type(register, R.id.regis_password_et, "pass353");
		Account.type(register, R.id.password_again_et, "pass353");
		AppRun.tap(register.findViewById(R.id.finish_btn));
		AppRun.settle();
		RegiSuccActivity succ = AppRun.next(register);
		Account.type(succ, R.id.nickName_et, "新人353");
		Account.type(succ, R.id.profile_et, "你好");
		AppRun.tap(succ.findViewById(R.id.regsuccFinish_btn));
		AppRun.settle();
		// Finishing without an avatar is refused with 请修改头像. The screen stays, and the name is
		// still the default 用户0353.
		assertEquals("请修改头像", ShadowToast.getTextOfLatestToast());
		assertFalse(succ.isFinishing());
		assertEquals("用户0353", UserManager.getInstance().getLoginedUserInfo().getUserName());
	}

	private static RegisterActivity openRegister() throws Exception {
		MyLoginActivity login = Account.openLogin();
		// The register screen is reached only from the login screen's register link.
		AppRun.tap(login.findViewById(R.id.login_regist));
		return AppRun.next(login);
	}
}
