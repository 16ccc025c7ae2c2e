package smc.ng.publish;

import android.content.Context;

import com.ng.custom.util.Listener;

import smc.ng.AppRun;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;

/** Test setup: one of the catalogue's authors signed in, as after the login screen: 旅行者 (9002) or 悦客小编 (9001). */
final class Owner {

	static final int ID = 9002;

	private Owner() {
	}

	static final int EDITOR = 9001;

	static void signIn(Context context) {
		signIn(context, ID);
	}

	static void signIn(Context context, int id) {
		UserManager.getInstance().login(context, "1380000000" + (id - 9000), "123456", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer code, UserInfo user) {
			}
		});
		for (int i = 0; i < 20 && UserManager.getInstance().getUserId() != id; i++) {
			AppRun.settle();
		}
		if (UserManager.getInstance().getUserId() != id) {
			throw new AssertionError("not signed in");
		}
	}
}
