/*
 * Drives binding a phone number to an account signed in through QQ, going from the my page's gifts
 * row through the bind prompt to the binding screen. It then checks the toast, which screen comes
 * next and the logged-in UserInfo. bind() types the phone, requests an SMS code, reads that code
 * back with Account.smsCode, then enters the code and password and submits. It settles after each
 * tap that sends a request and before anything is asserted. The server is started once for the
 * class, and each test begins by calling Account.signedOut and then signs in with its own QQ open
 * id.
 */
package smc.ng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.BindingActivity;
import smc.ng.fristvideo.activity.ForgetActivity;
import smc.ng.fristvideo.activity.MyAccouActivity;
import smc.ng.fristvideo.activity.RegisterActivity;
import smc.ng.yuetv.a.R;

/** bind a phone number to a third-party account. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void signedOut() {
		Account.signedOut();
	}

	@Test
	public void qqAccountBindsAPhoneBeforeGifts() throws Exception {
		Account.qqSignedIn("qq-371", "企鹅371");
		// 13800000001 with password 123456 is the pair the login test also succeeds with, so this
		// binding is expected to succeed.
		BindingActivity binding = bind("13800000001", "123456");
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(binding.isFinishing());
		// After a successful bind the binding screen finishes, and the activity it started is the
		// account page.
		assertEquals(MyAccouActivity.class, AppRun.next(binding).getClass());
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		assertTrue(user.isBinding());
		// The logged-in user now carries id 9001, which belongs to the phone account, while the
		// open id is still the QQ one.
		assertEquals(9001, user.getId());
		assertEquals("qq-371", user.getOpenId());
	}

	@Test
	public void wrongPasswordOrABoundPhoneIsRefused() throws Exception {
		Account.qqSignedIn("qq-372", "企鹅372");
		// This is the same phone with the wrong password 654321. The screen stays open, and the QQ
		// user is still unbound.
		BindingActivity binding = bind("13800000001", "654321");
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(binding.isFinishing());
		assertFalse(UserManager.getInstance().getLoginedUserInfo().isBinding());

		// qq-373 binds the phone first; its result is not asserted. qq-374 then tries the same
		// phone and is told it is already bound (账号已被绑定).
		Account.qqSignedIn("qq-373", "企鹅373");
		bind("13800000001", "123456");
		Account.signedOut();
		Account.qqSignedIn("qq-374", "企鹅374");
		binding = bind("13800000001", "123456");
		assertEquals("账号已被绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(UserManager.getInstance().getLoginedUserInfo().isBinding());
	}

	@Test
	public void promptSaysWhatItAsksAndTheBindingScreenOffersRegistering() throws Exception {
		Account.qqSignedIn("qq-375", "企鹅375");
		MainActivity main = Account.myPage();
		// For a QQ user who is not yet bound, the gifts row opens the bind prompt rather than the
		// gifts screen.
		AppRun.tap(main.findViewById(R.id.tip_parent));
		BindDialogShow prompt = AppRun.next(main);
		// Only non-empty text is required of the prompt's title and body, not any particular
		// wording.
		assertFalse(((TextView) prompt.findViewById(R.id.bindTitle_tv)).getText().toString().isEmpty());
		assertFalse(((TextView) prompt.findViewById(R.id.bind_tv)).getText().toString().isEmpty());
		AppRun.tap(prompt.findViewById(R.id.toBind_btn));
		BindingActivity binding = AppRun.next(prompt);
		// The register link on the binding screen must start the registration screen.
		AppRun.tap(binding.findViewById(R.id.bindingRegist_tv));
		assertEquals(RegisterActivity.class, AppRun.next(binding).getClass());
	}

	@Test
	public void bindingScreenOffersAForgottenPassword() throws Exception {
		Account.qqSignedIn("qq-376", "企鹅376");
		BindingActivity binding = bindingScreen();
		AppRun.tap(binding.findViewById(R.id.bindForget_tv));
		assertEquals(ForgetActivity.class, AppRun.next(binding).getClass());
	}

	/** From the my page's gifts row, through the bind prompt, to the binding screen. */
	private static BindingActivity bindingScreen() throws Exception {
		MainActivity main = Account.myPage();
		AppRun.tap(main.findViewById(R.id.tip_parent));
		BindDialogShow prompt = AppRun.next(main);
		AppRun.tap(prompt.findViewById(R.id.toBind_btn));
		return AppRun.next(prompt);
	}

	/** Through the bind prompt to a bind with the SMS code. */
	private static BindingActivity bind(String phone, String password) throws Exception {
		BindingActivity binding = bindingScreen();
		Account.type(binding, R.id.bind_number_et, phone);
		// Settling lets the code request finish before Account.smsCode is read. For a phone that
		// was sent no code, smsCode returns null, as the register test checks.
		AppRun.tap(binding.findViewById(R.id.bindObtain_btn));
		AppRun.settle();
		Account.type(binding, R.id.bindCode_et, Account.smsCode(phone));
		Account.type(binding, R.id.bindPassword_et, password);
		// The finish tap is settled, and the activity is returned whatever the outcome. Callers
		// read the toast and isFinishing to judge the result.
		AppRun.tap(binding.findViewById(R.id.bindFinish_btn));
		AppRun.settle();
		return binding;
	}
}
