/*
 * Replaces LocalActivityManager under Robolectric and keeps one ActivityController per tab id, in
 * insertion order. The host's lifecycle calls set a shared target state and walk each recorded tab
 * activity toward it. startActivity creates a tab only once, makes it current and brings it to
 * that same state. Lookups by id and the current tab come from the same records.
 */
package smc.ng;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A TabHost of activities (the older home, com.ng.activity.home.MainTabActivity) runs them through a
 * LocalActivityManager, whose ActivityThread.startActivityNow fails under Robolectric (SDK 35). This
 * shadow does the manager's job with Robolectric's ActivityController: each tab activity is built
 * with the host as its parent (getParent()), moved to the host's state, and its window handed to the
 * TabHost, which shows its decor view in the tab content as on a phone. Registered in
 * robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class TabActivityHost {

	/**
	 * The order lets comparisons express progress: a record below STARTED still needs start, and
	 * DESTROYED is final.
	 */
	private static final int CREATED = 1, STARTED = 2, RESUMED = 3, DESTROYED = 4;

	private final Map<String, Record> records = new LinkedHashMap<String, Record>();
	private Activity parent;
	/**
	 * The host's last dispatched state; it is zero until dispatchCreate, and moveTo does nothing
	 * with zero, so a tab started then stays created.
	 */
	private int state;
	/**
	 * Holds the tab last passed to startActivity; getCurrentActivity and getCurrentId read it.
	 */
	private Record current;

	private static final class Record {
		String id;
		ActivityController<? extends Activity> controller;
		int state;
	}

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		// A repeated id reuses its activity instead of building a second one, so switching back to
		// a tab returns the same instance.
		Record r = records.get(id);
		if (r == null) {
			r = new Record();
			r.id = id;
			r.controller = build(intent);
			// Only create runs here; moveTo brings the activity to the host's state, for example
			// RESUMED when the host is already resumed.
			r.controller.create();
			r.state = CREATED;
			records.put(id, r);
		}
		current = r;
		moveTo(r, state);
		return r.controller.get().getWindow();
	}

	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> build(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			// The parent is set before create, so getParent() already returns the host inside the
			// tab activity's onCreate.
			Shadows.shadowOf(controller.get()).setParent(parent);
			return controller;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Steps up through start, postCreate, resume and postResume, or down through pause and stop,
	 * without skipping a callback; a destroyed record is left alone.
	 */
	private void moveTo(Record r, int target) {
		if (r.state == DESTROYED) {
			return;
		}
		// Going from CREATED to RESUMED runs this block and the next one: start, postCreate,
		// resume, postResume.
		if (target >= STARTED && r.state < STARTED) {
			r.controller.start().postCreate(null);
			r.state = STARTED;
		}
		if (target == RESUMED && r.state < RESUMED) {
			r.controller.resume().postResume();
			r.state = RESUMED;
		}
		if (target == STARTED && r.state == RESUMED) {
			r.controller.pause();
			r.state = STARTED;
		}
		// Going from RESUMED to CREATED pauses before it stops.
		if (target == CREATED && r.state >= STARTED) {
			if (r.state == RESUMED) {
				r.controller.pause();
			}
			r.controller.stop();
			r.state = CREATED;
		}
		if (target == DESTROYED) {
			if (r.state == RESUMED) {
				r.controller.pause();
			}
			if (r.state >= STARTED) {
				r.controller.stop();
			}
			r.controller.destroy();
			r.state = DESTROYED;
		}
	}

	private void dispatch(int target) {
		// The state is stored first so that tabs started later join the host at this state.
		state = target;
		for (Record r : records.values()) {
			moveTo(r, target);
		}
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
		// Only records the state; no record is moved here.
		this.state = CREATED;
	}

	@Implementation
	protected void dispatchResume() {
		dispatch(RESUMED);
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		// A pause leaves the tabs started, one rank below RESUMED.
		dispatch(STARTED);
	}

	@Implementation
	protected void dispatchStop() {
		dispatch(CREATED);
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		dispatch(DESTROYED);
		// The records are cleared after the destroy walk, so a later startActivity with an old id
		// builds a new activity.
		records.clear();
	}

	@Implementation
	protected Activity getActivity(String id) {
		Record r = records.get(id);
		return r == null ? null : r.controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.controller.get();
	}

	@Implementation
	protected String getCurrentId() {
		return current == null ? null : current.id;
	}

	@Implementation
	protected Bundle saveInstanceState() {
		// Returning null means no tab's state is carried in the host's saved state.
		return null;
	}
}
