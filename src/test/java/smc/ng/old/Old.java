package smc.ng.old;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.data.manager.UserManager;

/** What the old content pages' tests share: signing in, waiting, tapping a shown control. */
final class Old {

	private Old() {
	}

	/** Registers a user on the stub server and signs in through the app's own login. */
	static void login(String phone) {
		UserManager users = UserManager.getInstance();
		users.register(RuntimeEnvironment.getApplication(), phone, phone, "123456", null);
		AppRun.settle();
		users.logout(RuntimeEnvironment.getApplication());
		users.login(RuntimeEnvironment.getApplication(), phone, "123456", null);
		AppRun.settle();
		assertTrue(users.isLogin());
	}

	/** Settles until done (picture downloads run on their own threads). */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		do {
			AppRun.settle();
		} while (!done.getAsBoolean() && System.currentTimeMillis() < end);
		assertTrue(done.getAsBoolean());
	}

	/** Taps a control a user can see: shown on screen, with a size. */
	static void tap(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			assertTrue("hidden: " + v, p.getVisibility() == View.VISIBLE);
		}
		assertTrue("no size: " + v, v.getWidth() > 0 && v.getHeight() > 0);
		v.performClick();
		AppRun.settle();
	}

	static View find(Activity a, int id) {
		return a.findViewById(id);
	}

	/** The text of the first row of a list that shows the given view. */
	static String shownText(View list, int id) {
		ViewGroup group = (ViewGroup) list;
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i).findViewById(id);
			if (v != null) {
				return ((android.widget.TextView) v).getText().toString();
			}
		}
		return null;
	}

	/** The child views of a list or grid, as laid out. */
	static View child(View list, int index) {
		return ((ViewGroup) list).getChildAt(index);
	}
}
