package smc.ng;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;

import com.ng.custom.view.viewflow.ViewFlow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smc.ng.yuetv.a.R;

/**
 * The start (README): Robolectric creates MyApplication from the manifest, the launcher opens
 * GuideActivity, the user swipes to the last guide image and taps it, and MainActivity opens with
 * its home feed filled from the stub server; the user scrolls the recommended page and visits the
 * TV, 悦客 and 我的 tabs. Prints what each screen shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Test
	public void start() throws Exception {
		Activity guide = AppRun.start(AppRun.launcherIntent());
		System.out.println(AppRun.describe(guide));
		ViewFlow flow = (ViewFlow) guide.findViewById(R.id.view_flow);
		flow.setSelection(flow.getAdapter().getCount() - 1);
		AppRun.tap(flow.getSelectedView());
		Activity main = AppRun.next(guide);
		System.out.println(AppRun.describe(main));

		ListView recommended = (ListView) main.findViewById(R.id.list_view);
		recommended.setSelection(recommended.getHeaderViewsCount());
		AppRun.settle();
		System.out.println(AppRun.describe(main));

		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		for (int tab : new int[] { 1, 3, 4, 0 }) {
			tabs.setCurrentTab(tab);
			AppRun.settle();
			System.out.println(AppRun.describe(main));
		}
	}
}
