package smc.ng.publish;

import android.content.Context;

import com.ng.custom.util.Listener;

import smc.ng.AppRun;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;

/** Test setup: the catalogue's author 旅行者 (9002) signed in, as after the login screen. */
final class Owner {

	static final int ID = 9002;

	private Owner() {
	}

	static void signIn(Context context) {
		UserManager.getInstance().login(context, "13800000002", "123456", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer code, UserInfo user) {
			}
		});
		for (int i = 0; i < 20 && UserManager.getInstance().getUserId() != ID; i++) {
			AppRun.settle();
		}
		if (UserManager.getInstance().getUserId() != ID) {
			throw new AssertionError("not signed in");
		}
	}
}
