package smc.ng.live;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.data.manager.UserManager;
import smc.ng.stub.StubServer;
import com.ng.custom.util.MD5;

/** Logs a fresh user in through the app's own login against the stub server. */
final class LiveLogin {

	private static int next = 1000;

	private LiveLogin() {
	}

	static void logIn() {
		String phone = "1390000" + (next++);
		StubServer.store.addUser(phone, phone, MD5.encode("123456".getBytes()));
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), phone, "123456", null);
		AppRun.settle();
		assertTrue(UserManager.getInstance().isLogin());
	}

	/** Logged out, whatever an earlier test in this JVM left in the shared UserManager. */
	static void logOut() {
		logIn();
		UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		AppRun.settle();
		assertTrue(!UserManager.getInstance().isLogin());
	}
}
