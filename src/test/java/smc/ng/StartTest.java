package smc.ng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ng.custom.view.viewflow.ViewFlow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.activity.main.GuideActivity;
import smc.ng.activity.main.MainActivity;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

/** J1 app start and J2 guide pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Test
	public void applicationInitialisesInTheMainProcess() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertNotNull(AndroidFactory.getApplicationContext());
		assertTrue(Public.textSize_36px > Public.textSize_20px);
		assertEquals(Public.getScreenWidthPixels(RuntimeEnvironment.getApplication()) / 2, Public.coverWidth);
	}

	@Test
	public void lastGuideImageOpensMainActivity() throws Exception {
		Intent launcher = AppRun.launcherIntent();
		assertEquals(GuideActivity.class.getName(), launcher.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
		ViewFlow flow = (ViewFlow) guide.findViewById(R.id.view_flow);
		assertEquals(3, flow.getAdapter().getCount());

		flow.getSelectedView().performClick();
		assertNull("the first image opens nothing", shadowOf(guide).getNextStartedActivity());

		flow.setSelection(2);
		flow.getSelectedView().performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
