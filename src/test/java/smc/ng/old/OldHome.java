package smc.ng.old;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ng.activity.home.MainTabActivity;
import com.ng.custom.util.Listener;

import smc.ng.AppRun;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.data.downloader.core.DownloadService;

/** The older home (MainTabActivity) as Android starts it, its tabs, and what they show. */
final class OldHome {

	private OldHome() {
	}

	/** Starts the older home by its intent, once the app's link to the servers is up (its tabs wait for it). */
	static MainTabActivity start() throws Exception {
		// Android creates the download service when the 我的 tab's downloads page binds it
		Intent service = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
				Robolectric.buildService(DownloadService.class, service).create().get().onBind(service));
		for (int i = 0; i < 100 && !Public.linkComplete; i++) {
			Thread.sleep(50);
		}
		MainTabActivity main = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		later(600);
		return main;
	}

	/** Lets the given time pass on the main thread, then lets replies arrive. */
	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		AppRun.settle();
	}

	/** Taps a bottom-bar button of the host and lets the tab switch (it switches 50 ms later). */
	static View tab(MainTabActivity main, int buttonId) {
		AppRun.tap(main.findViewById(buttonId));
		later(600);
		return current(main);
	}

	/** The content of the tab shown now. */
	static View current(MainTabActivity main) {
		return ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentView();
	}

	/** The shown view with the given text, or null. */
	static TextView text(View view, String text) {
		return smc.ng.home.RecommendTest.text(view, text);
	}

	/** Taps the list row that shows the given text. */
	static void tapRow(View root, String text) {
		View view = text(root, text);
		if (view == null) {
			throw new AssertionError("no row shows " + text);
		}
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		AppRun.tap(view);
	}

	/** Registers the account at the stub (if new) and signs in with it as the login screen does. */
	static void login(String account) {
		final Object[] done = new Object[1];
		UserManager.getInstance().register(RuntimeEnvironment.getApplication(), account, account, "123456", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer result, UserInfo info) {
				done[0] = result;
			}
		});
		until(done);
		done[0] = null;
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), account, "123456", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer result, UserInfo info) {
				done[0] = info;
			}
		});
		until(done);
		if (!UserManager.getInstance().isLogin()) {
			throw new AssertionError("not signed in");
		}
	}

	private static void until(Object[] cell) {
		for (int i = 0; i < 40 && cell[0] == null; i++) {
			AppRun.settle();
		}
	}

	/** The next screen the app asked Android to open. */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
