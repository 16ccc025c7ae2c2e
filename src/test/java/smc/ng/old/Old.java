package smc.ng.old;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import smc.ng.AppRun;

/** What the old content pages' tests share: waiting, what a list shows. */
final class Old {

	private Old() {
	}

	/** Settles until done (picture downloads run on their own threads). */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		do {
			AppRun.settle();
		} while (!done.getAsBoolean() && System.currentTimeMillis() < end);
		assertTrue(done.getAsBoolean());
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
