package smc.ng.mediaself;

import static org.junit.Assert.assertEquals;

import com.ng.custom.util.Listener;

import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;

/** Registers a new user at the stub server and logs in with it through UserManager, as the login screen does. */
final class Login {

	private Login() {
	}

	static UserInfo newUser() {
		final String account = "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		final int[] code = new int[1];
		final UserInfo[] user = new UserInfo[1];
		Listener<Integer, UserInfo> listener = new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer result, UserInfo info) {
				code[0] = result;
				user[0] = info;
			}
		};
		AppRun.settle(); // the start's automatic login of the last user
		UserManager.getInstance().register(RuntimeEnvironment.getApplication(), account, account, "123456", listener);
		AppRun.settle();
		assertEquals("registered", 2, code[0]);
		UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), account, "123456", listener);
		AppRun.settle();
		assertEquals("logged in", 2, code[0]);
		return user[0];
	}
}
