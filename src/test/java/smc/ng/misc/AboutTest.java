/*
 * Drives the about screen under Robolectric, against a stub server that is started once for the
 * class. One test checks the title line and the dial intent after the hotline dialog is confirmed,
 * one checks that cancelling starts nothing, and one checks the feedback toast and the back
 * button. Each test opens a fresh activity through open(). The two hotline tests share
 * answerHotline, which taps the row, checks the dialog text and presses the chosen button.
 */
package smc.ng.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.my.update.AboutActivity;
import smc.ng.yuetv.a.R;

/** About: version, the hotline, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	private static AboutActivity open() throws Exception {
		return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
	}

	/**
	 * button is the resource id of a dialog button, R.id.btn_confirm or R.id.btn_cancel. The
	 * dialog is taken as the latest one shown, so it has to be checked and tapped before anything
	 * else opens a dialog.
	 */
	private static void answerHotline(AboutActivity about, int button) {
		AppRun.tap(about.findViewById(R.id.teleForcus_layout));
		AppRun.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("拨打 400-555-0100", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		AppRun.tap(dialog.findViewById(button));
		AppRun.settle();
	}

	@Test
	public void showsVersionAndDialsTheHotline() throws Exception {
		AboutActivity about = open();
		String name = RuntimeEnvironment.getApplication().getString(R.string.app_name);
		String version = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
		assertNotNull("the manifest names the version", version);
		// The title is the app name and the manifest's versionName joined by one space, so
		// changing either of them changes what is expected here.
		assertEquals(name + " " + version, ((TextView) about.findViewById(R.id.app_name)).getText().toString());
		answerHotline(about, R.id.btn_confirm);
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-555-0100", dial.getDataString());
	}

	@Test
	public void cancellingTheHotlineDialsNothing() throws Exception {
		AboutActivity about = open();
		answerHotline(about, R.id.btn_cancel);
		// A null next started activity means no dial intent was queued.
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void feedbackReportsTheServiceUnavailable() throws Exception {
		AboutActivity about = open();
		AppRun.tap(about.findViewById(R.id.feedback_layout));
		AppRun.settle();
		assertEquals("反馈服务暂不可用", ShadowToast.getTextOfLatestToast());
		AppRun.tap(about.findViewById(R.id.btn_back));
		assertTrue(about.isFinishing());
	}
}
