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
import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.BindDialogShow;
import smc.ng.fristvideo.activity.BindingActivity;
import smc.ng.fristvideo.activity.MyAccouActivity;
import smc.ng.yuetv.a.R;

/** J37 bind a phone number to a third-party account. */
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
		BindingActivity binding = bind("13800000001", "123456");
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(binding.isFinishing());
		assertEquals(MyAccouActivity.class, AppRun.next(binding).getClass());
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		assertTrue(user.isBinding());
		assertEquals(9001, user.getId());
		assertEquals("qq-371", user.getOpenId());
	}

	@Test
	public void wrongPasswordOrABoundPhoneIsRefused() throws Exception {
		Account.qqSignedIn("qq-372", "企鹅372");
		BindingActivity binding = bind("13800000001", "654321");
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(binding.isFinishing());
		assertFalse(UserManager.getInstance().getLoginedUserInfo().isBinding());

		Account.qqSignedIn("qq-373", "企鹅373");
		bind("13800000001", "123456");
		Account.signedOut();
		Account.qqSignedIn("qq-374", "企鹅374");
		binding = bind("13800000001", "123456");
		assertEquals("账号已被绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(UserManager.getInstance().getLoginedUserInfo().isBinding());
	}

	/** From the my page's gifts row, through the bind prompt, to a bind with the SMS code. */
	private static BindingActivity bind(String phone, String password) throws Exception {
		MainActivity main = Account.myPage();
		main.findViewById(R.id.tip_parent).performClick();
		BindDialogShow prompt = AppRun.next(main);
		prompt.findViewById(R.id.toBind_btn).performClick();
		BindingActivity binding = AppRun.next(prompt);
		Account.type(binding, R.id.bind_number_et, phone);
		binding.findViewById(R.id.bindObtain_btn).performClick();
		AppRun.settle();
		Account.type(binding, R.id.bindCode_et, Account.smsCode(phone));
		Account.type(binding, R.id.bindPassword_et, password);
		binding.findViewById(R.id.bindFinish_btn).performClick();
		AppRun.settle();
		return binding;
	}
}
