/*
 * Tests WebPlayerActivity as PlayerManager opens it: the URL loaded into its WebView, the
 * JavaScript bridge registered under a name, the bridge's play call starting VideoPlayerActivity,
 * and the close and back buttons finishing the page. Content type 6 goes through playerToWebPlayer
 * with no URL; type 8 goes through play with a given URL. The two paths give different query
 * parameters and a different bridge name.
 */
package smc.ng.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smc.ng.AppRun;
import smc.ng.activity.main.homemediaSelf.WebPlayerActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.web.JSUtilsSDK16Up;
import smc.ng.data.manager.PlayerManager;
import smc.ng.yuetv.a.R;

/** the H5 content player and its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPlayerTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** The web player as PlayerManager opens it for a content of the given type. */
	private static WebPlayerActivity open(int contentType, int id, String url) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		if (url == null) {
			PlayerManager.playerToWebPlayer(from, contentType, id, 5111, "0x41", 2, 0, null);
		} else {
			PlayerManager.play(from, contentType, 5111, id, url);
		}
		return AppRun.next(from);
	}

	@Test
	public void galleryPageLoadsAndItsBridgePlaysAVideo() throws Exception {
		WebPlayerActivity player = open(6, 77, null);
		WebView web = (WebView) player.findViewById(R.id.web_view);
		// With no URL given, the page address is built from the content id with noNav=true added.
		// Robolectric's shadow records the exact string loaded.
		assertEquals("http://media-portal.example/gallery/?id=77&noNav=true ", shadowOf(web).getLastLoadedUrl());

		// The gallery page's bridge is registered as SmcAndroid; the link page below uses
		// egdtvAndroid.
		JSUtilsSDK16Up bridge = (JSUtilsSDK16Up) shadowOf(web).getJavascriptInterface("SmcAndroid");
		assertEquals("logged out: no phone number", "", bridge.getPhoneNumberByAndroid());
		bridge.play(111, 3001, 5111); // the bridge reads (type, id, section)
		Intent play = shadowOf(player).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(3001, play.getIntExtra("videoId", 0));
		// A play call from the gallery bridge reaches the player with demandType 17.
		assertEquals(17, play.getIntExtra("demandType", 0));

		AppRun.tap(player.findViewById(R.id.btn_close));
		assertTrue(player.isFinishing());
	}

	@Test
	public void linkPageGetsThePortalAndItsOwnBridge() throws Exception {
		WebPlayerActivity player = open(8, 78, "http://media-portal.example/topic/?id=78");
		WebView web = (WebView) player.findViewById(R.id.web_view);
		// The given URL gets portalId=2 appended to its own query.
		assertEquals("http://media-portal.example/topic/?id=78&portalId=2", shadowOf(web).getLastLoadedUrl());

		JSUtilsSDK16Up bridge = (JSUtilsSDK16Up) shadowOf(web).getJavascriptInterface("egdtvAndroid");
		bridge.play(111, 3002, 5111);
		Intent play = shadowOf(player).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(3002, play.getIntExtra("videoId", 0));
		// The link bridge passes the content type 111 through as videoType.
		assertEquals(111, play.getIntExtra("videoType", 0));

		AppRun.tap(player.findViewById(R.id.btn_back)); // nothing to go back to in the page
		assertTrue(player.isFinishing());
	}
}
