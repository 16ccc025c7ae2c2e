/*
 * Tests the linked-accounts screen, opened from the my page's share_account_parent row. The unbind
 * test builds its starting state through UserManager directly. It registers a phone, signs out,
 * signs in with QQ and binds that phone, using Account.until after each asynchronous call before
 * opening the screen. The other test taps a platform's bind row as a phone user and expects the
 * authorisation-error toast, with the user left unbound.
 */
package smc.ng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ng.custom.util.MD5;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.fristvideo.activity.AccouManageActivtiy;
import smc.ng.yuetv.a.R;

/** linked accounts: unbind a bound QQ account; binding asks the platform. */
@RunWith(RobolectricTestRunner.class)
public class LinkedAccountsTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void signedOut() {
		Account.signedOut();
	}

	@Test
	public void boundQqAccountIsUnbound() throws Exception {
		// Registering leaves the new phone logged in. until waits for that, then the test signs
		// out so that QQ can sign in.
		UserManager.getInstance().register(RuntimeEnvironment.getApplication(), "13900000391", "13900000391", "pw391", null);
		Account.until(() -> UserManager.getInstance().isLogin());
		Account.signedOut();
		Account.qqSignedIn("qq-391", "企鹅391");
		// binding receives the password as the MD5 of its bytes, along with the platform name, the
		// QQ open id and the nickname.
		UserManager.getInstance().binding(RuntimeEnvironment.getApplication(), "13900000391", MD5.encode("pw391".getBytes()),
				"QQ", "qq-391", "企鹅391", "", null);
		// The screen is opened only after the logged-in user reports being bound.
		Account.until(() -> UserManager.getInstance().getLoginedUserInfo().isBinding());

		AccouManageActivtiy manage = openLinkedAccounts();
		// A bound QQ row shows the QQ nickname, and its action label reads 解绑 (unbind).
		assertEquals("企鹅391", ((TextView) manage.findViewById(R.id.qq_tv)).getText().toString());
		assertEquals("解绑", ((TextView) manage.findViewById(R.id.removeBind_qq_tv)).getText().toString());
		AppRun.tap(manage.findViewById(R.id.qqBind_layout));
		// Tapping the bound row asks for confirmation in an AlertDialog. Only its positive button
		// unbinds.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		AppRun.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		AppRun.settle();
		assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
		// After unbinding, the screen finishes and the user is no longer bound.
		assertTrue(manage.isFinishing());
		assertFalse(UserManager.getInstance().getLoginedUserInfo().isBinding());
	}

	@Test
	public void bindingAPlatformAsksItAndTellsItIsUnavailable() throws Exception {
		Account.phoneSignedIn("13900000392");
		AccouManageActivtiy manage = openLinkedAccounts();
		// WeChat binding needs the platform's authorisation. It fails here with 授权出错 and binds
		// nothing.
		AppRun.tap(manage.findViewById(R.id.WeChatBind_layout));
		AppRun.settle();
		assertEquals("授权出错", ShadowToast.getTextOfLatestToast());
		assertFalse(UserManager.getInstance().getLoginedUserInfo().isBinding());
	}

	private static AccouManageActivtiy openLinkedAccounts() throws Exception {
		MainActivity main = Account.myPage();
		AppRun.tap(main.findViewById(R.id.share_account_parent));
		return AppRun.next(main);
	}
}
