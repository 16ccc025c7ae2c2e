package smc.ng.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ng.custom.util.Listener;

import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;

/** The my page (Tab5) of MainActivity, and a user registered and logged in through UserManager against the stub. */
final class MyRun {

	private MyRun() {
	}

	/** Registers the account at the stub (if new) and logs in with it as the login screen does. */
	static UserInfo login(String account) {
		final Integer[] code = new Integer[1];
		final UserInfo[] user = new UserInfo[1];
		UserManager.getInstance().register(RuntimeEnvironment.getApplication(), account, account, "123456", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer result, UserInfo info) {
				code[0] = result;
			}
		});
		until(code);
		code[0] = null;
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), account, "123456", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer result, UserInfo info) {
				code[0] = result;
				user[0] = info;
			}
		});
		until(code);
		assertEquals("logged in", Integer.valueOf(2), code[0]);
		return user[0];
	}

	/** Logs out as the profile screen does, so the next test starts logged out (UserManager is a singleton). */
	static void logout() {
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		}
	}

	/** Lets replies arrive until the first cell is filled. */
	static void until(Object[] cell) {
		for (int i = 0; i < 40 && cell[0] == null; i++) {
			AppRun.settle();
		}
	}

	/** MainActivity as the guide opens it, with the 我的 tab tapped. */
	static MainActivity openMy() throws Exception {
		MainActivity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// MainActivity itself offers the stub's newer client (UpdateRemindActivity): not the screen under test
		shadowOf(main).clearNextStartedActivities();
		android.widget.TabHost host = (android.widget.TabHost) main.findViewById(android.R.id.tabhost);
		AppRun.tap(host.getTabWidget().getChildTabViewAt(4));
		AppRun.settle();
		return main;
	}

	/** Taps a row of the my page. */
	static void tap(MainActivity main, int id) {
		View row = main.findViewById(id);
		AppRun.tap(row);
		AppRun.settle();
	}
}
