package smc.ng.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.manager.UserManager;

/** What the account tests share: the my page, typing, the SMS code the stand-in logged. */
final class Account {

	private Account() {
	}

	/** A fresh app holds no signed-in user (UserManager keeps its state in a static). */
	static void signedOut() {
		ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
	}

	/** MainActivity with its 5th tab (我的) chosen. */
	static MainActivity myPage() throws Exception {
		MainActivity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		host.getTabWidget().getChildTabViewAt(4).performClick();
		AppRun.settle();
		return main;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The code in the last SMS the stand-in wrote to the log for this phone. */
	static String smsCode(String phone) {
		String code = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
			if (item.msg.contains(phone)) {
				code = item.msg.replaceAll(".*验证码是(\\d+).*", "$1");
			}
		}
		return code;
	}
}
