/*
 * Tests the profile screen opened from the my page's user row: avatar by camera, the nickname, sex
 * and description editors, switching authority, and logging out. Each editor is started for
 * result. edit() starts the intent the profile recorded, and finish() taps the editor's done
 * button, checks the success toast and passes the editor's result code and intent back to the
 * profile. Each edited field is checked both on screen and in the logged-in UserInfo.
 */
package smc.ng.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.MyAccouActivity;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;

/** the profile: avatar, nickname, sex, description, authority, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void signedOut() {
		Account.signedOut();
	}

	@Test
	public void editProfileThenLogOut() throws Exception {
		Account.phoneSignedIn("13900000381");
		MyAccouActivity account = openProfile();

		// The crop step's btn_free view must be hidden. The chosen picture is then uploaded, which
		// gives the success toast.
		View square = Account.avatarByCamera(account, account.findViewById(R.id.modify_icon_layout)).findViewById(R.id.btn_free);
		assertEquals("the avatar's crop is square: no aspect buttons", View.GONE, square.getVisibility());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		String img = UserManager.getInstance().getLoginedUserInfo().getUserImg();
		// The avatar URL must end in /logo/, eight digits, a slash and a numeric .jpg name, for
		// example .../logo/12345678/42.jpg.
		assertTrue(img, img.matches(".*/logo/\\d{8}/\\d+\\.jpg"));
		// Opening that URL and getting a positive content length shows that the uploaded file is
		// served.
		assertTrue(new URL(img).openConnection().getContentLength() > 0);

		Activity name = edit(account, R.id.nickName_layout);
		Account.type(name, R.id.inPutName_et, "改名381");
		finish(account, name, R.id.modifyName_finish);
		Activity sex = edit(account, R.id.sex_layout);
		// The girl row picks 女 (female), which both sex_tv and the UserInfo then show.
		AppRun.tap(sex.findViewById(R.id.modifSex_gril_layout));
		finish(account, sex, R.id.modifySex_finish);
		Activity describe = edit(account, R.id.myAccProfile_layout);
		Account.type(describe, R.id.inPutDescribe_et, "简介381");
		finish(account, describe, R.id.modifyDescribe_finish);
		assertEquals("改名381", ((TextView) account.findViewById(R.id.nickname_tv)).getText().toString());
		assertEquals("女", ((TextView) account.findViewById(R.id.sex_tv)).getText().toString());
		assertEquals("简介381", ((TextView) account.findViewById(R.id.profile_tv)).getText().toString());
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		assertEquals("改名381", user.getUserName());
		assertEquals("女", user.getSex());
		assertEquals("简介381", user.getDescription());

		// Logging out finishes the profile and leaves nobody logged in.
		AppRun.tap(account.findViewById(R.id.singOut_btn));
		AppRun.settle();
		assertTrue(account.isFinishing());
		assertFalse(UserManager.getInstance().isLogin());
	}

	@Test
	public void takenOrEmptyNicknameIsRefused() throws Exception {
		Account.phoneSignedIn("13900000382");
		MyAccouActivity account = openProfile();
		Activity name = edit(account, R.id.nickName_layout);
		// A name of only spaces is refused as empty before any request is sent, so no settle is
		// needed.
		Account.type(name, R.id.inPutName_et, "  ");
		AppRun.tap(name.findViewById(R.id.modifyName_finish));
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		// 悦客小编 is already the name of the 13800000001 account, so the server refuses it. The user
		// keeps the default 用户0382, which ends in the phone's last four digits.
		Account.type(name, R.id.inPutName_et, "悦客小编");
		AppRun.tap(name.findViewById(R.id.modifyName_finish));
		AppRun.settle();
		assertEquals("昵称已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing());
		assertEquals("用户0382", UserManager.getInstance().getLoginedUserInfo().getUserName());
	}

	@Test
	public void authorityIsSwitched() throws Exception {
		// The test logs in through UserManager directly, then waits until both the user and its
		// authority list are non-null before opening the profile.
		UserManager.getInstance().login(org.robolectric.RuntimeEnvironment.getApplication(), "13800000001", "123456", null);
		Account.until(() -> UserManager.getInstance().getLoginedUserInfo() != null
				&& UserManager.getInstance().getLoginedUserInfo().getAutorityList() != null);
		MyAccouActivity account = openProfile();
		// Tapping auth_two_iv switches to the second authority. Afterwards the logged-in user's
		// autoname is WEIBO.
		AppRun.tap(account.findViewById(R.id.auth_two_iv));
		AppRun.settle();
		assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("WEIBO", UserManager.getInstance().getLoginedUserInfo().getAutoname());
		AppRun.tap(account.findViewById(R.id.Drunbee_change_tv));
		// Only the recorded start of the login screen is checked; that activity is not built.
		assertEquals(MyLoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}

	private static MyAccouActivity openProfile() throws Exception {
		MainActivity main = Account.myPage();
		AppRun.tap(main.findViewById(R.id.user_parent));
		return AppRun.next(main);
	}

	private static Activity edit(MyAccouActivity account, int row) throws Exception {
		AppRun.tap(account.findViewById(row));
		// The tap records a start for result. peek leaves that record in place, and its intent is
		// started here as the editor.
		return AppRun.start(shadowOf(account).peekNextStartedActivityForResult().intent);
	}

	/** The editor's "完成" saves; its result goes back to the profile as Android hands it on. */
	private static void finish(MyAccouActivity account, Activity editor, int done) {
		AppRun.tap(editor.findViewById(done));
		AppRun.settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		// getNext removes the recorded request, so the next call to edit() peeks the one its own
		// tap records.
		ShadowActivity.IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
		shadowOf(account).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}
}
