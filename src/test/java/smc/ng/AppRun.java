package smc.ng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import smc.ng.stub.StubServer;

/** Test support: the stub server, starting screens as Android would, waiting for replies, and what a screen shows. */
public final class AppRun {

	private AppRun() {
	}

	/** Starts the stub server once and points the JVM's proxy setting at it. */
	public static void startServer() {
		try {
			StubServer.startAndSetProxy();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the background requests have answered and nothing is left to do. */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 15 && System.currentTimeMillis() < end) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || requestsRunning();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Whether the app's HTTP requests or FTP uploads are still on their way. */
	private static boolean requestsRunning() {
		if (StubServer.ftpBusy()) {
			return true;
		}
		java.util.concurrent.ThreadPoolExecutor executor = requestPool();
		return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
	}

	/** The pool that runs the app's HTTP requests. */
	public static java.util.concurrent.ThreadPoolExecutor requestPool() {
		try {
			java.lang.reflect.Field pool = com.ng.custom.util.network.QLHttpUtil.class.getDeclaredField("executor");
			pool.setAccessible(true);
			return (java.util.concurrent.ThreadPoolExecutor) pool.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The launcher's intent, as the home screen sends it. */
	public static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Starts the activity an intent names and brings it to the screen. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller.get();
	}

	/** The activity that the given one asked Android to start next. */
	public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		return start(intent);
	}

	/**
	 * Taps a view as a finger does: fails when it or a parent is hidden, when it has no size on the
	 * laid-out screen or when it shows neither a word nor an image. The tap goes to the nearest clickable
	 * view, or else picks the row of a list as the list picks it; a disabled control takes no tap. Then
	 * lets the app answer.
	 */
	public static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		View root = view.getRootView();
		if (root.isLayoutRequested() && root.getWidth() > 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		}
		String name = view.getClass().getSimpleName();
		try {
			name += " " + view.getResources().getResourceEntryName(view.getId());
		} catch (android.content.res.Resources.NotFoundException e) {
			name += " " + view.getId();
		}
		if (!view.isAttachedToWindow()) {
			throw new AssertionError(name + " is on no screen");
		}
		for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
			if (((View) v).getVisibility() != View.VISIBLE) {
				throw new AssertionError(name + " is hidden");
			}
		}
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			throw new AssertionError(name + " is " + view.getWidth() + "x" + view.getHeight());
		}
		if (!shows(view)) {
			throw new AssertionError(name + " shows no word or image");
		}
		// the touch goes to the nearest clickable view, or to the list whose row it falls in
		View target = view;
		while (!target.isClickable() && !(target.getParent() instanceof AdapterView) && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		if (target.isClickable()) {
			if (target.isEnabled()) {
				target.performClick();
			}
		} else if (target.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) target.getParent();
			int position = list.getPositionForView(target);
			list.performItemClick(target, position, list.getItemIdAtPosition(position));
		}
		settle();
	}

	/** Scrolls a list to a row as a finger does and taps it. */
	public static void tapRow(AbsListView list, int position) {
		tap(shownRow(list, position));
	}

	/** Scrolls a list to a row as a finger does: the row as the list shows it. */
	public static View shownRow(AbsListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View root = list.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) {
			throw new AssertionError("row " + position + " is not on the screen");
		}
		return row;
	}

	/** Whether a shown view shows a word or an image. */
	private static boolean shows(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView) {
			if (((TextView) view).getText().length() > 0) {
				return true;
			}
			for (Drawable d : ((TextView) view).getCompoundDrawables()) {
				if (d != null) {
					return true;
				}
			}
		}
		if (view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null
				|| view instanceof ImageView && (((ImageView) view).getDrawable() != null || view.getBackground() != null)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		// a colour or shape behind a word is no word; on its own (a swatch) it is what the control shows
		Drawable background = view.getBackground() == null ? null : view.getBackground().getCurrent();
		return background != null && (!(view instanceof TextView) || !(background instanceof ColorDrawable) && !(background instanceof GradientDrawable));
	}

	/** The texts and kinds of the visible views, one per line, indented by depth. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getName()).append('\n');
		describe(activity.getWindow().getDecorView(), 0, out);
		return out.toString();
	}

	private static void describe(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		boolean shown = view instanceof TextView && ((TextView) view).getText().length() > 0
				|| view instanceof ImageView;
		if (shown) {
			for (int i = 0; i < depth; i++) {
				out.append("  ");
			}
			out.append(view.getClass().getSimpleName());
			if (view instanceof TextView) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), shown ? depth + 1 : depth, out);
			}
		}
	}
}
