/*
 * Checks the web-backed screens. The agreement activity loads the bundled asset page, or the
 * portal article URL when it gets an id extra. The in-app browser is checked through its
 * JavaScript bridge and chrome client, and the feedback host through its fragment. The browser
 * test reads the bridge registered as "egdtvAndroid" from the shadow WebView. It checks the
 * account reported before and after a stub login, then calls the progress and title callbacks
 * directly and checks that back closes the activity.
 */
package smc.ng.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ng.custom.util.MD5;
import com.ng.custom.util.Listener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.activity.web.BrowserActivity;
import smc.ng.activity.web.JSUtilsSDK16Up;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.AgreementActivity;
import smc.ng.fristvideo.activity.FeedbackFragmentActivity;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** the user agreement, the in-app browser and its JS bridge, the feedback host. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Test
	public void agreementFromRegisterShowsTheBundledAgreement() throws Exception {
		AgreementActivity a = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class));
		assertEquals("用户注册协议", ((TextView) a.findViewById(R.id.agreementReg_tv)).getText().toString());
		assertEquals("file:///android_asset/user_pact.html", shadowOf((WebView) a.findViewById(R.id.wb)).getLastLoadedUrl());
		AppRun.tap(a.findViewById(R.id.agreement_back));
		assertTrue(a.isFinishing());
	}

	@Test
	public void articleIdLoadsThePortalArticle() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class).putExtra("id", 42);
		AgreementActivity a = AppRun.start(intent);
		WebView web = (WebView) a.findViewById(R.id.wb);
		// The id 42 appears in the article path, and the title text is empty when an id is given,
		// unlike the register case.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/info/article/42/info.do"));
		assertEquals("", ((TextView) a.findViewById(R.id.agreementReg_tv)).getText().toString());
	}

	@Test
	public void browserBridgeGivesTheSignedInAccount() throws Exception {
		BrowserActivity b = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("id", 5));
		WebView web = (WebView) b.findViewById(R.id.web_view);
		// The bridge object is taken back from the WebView, so its methods are called directly
		// rather than through page script.
		JSUtilsSDK16Up bridge = (JSUtilsSDK16Up) shadowOf(web).getJavascriptInterface("egdtvAndroid");
		UserManager.getInstance().logout(b);
		// Signed out, the bridge returns an empty string; signed in, it returns the account name
		// used at login.
		assertEquals("", bridge.getPhoneNumberByAndroid());
		String account = "web" + System.nanoTime();
		StubServer.store.addUser(account, null, MD5.encode("123456".getBytes()));
		UserManager.getInstance().login(b, account, "123456", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer code, UserInfo user) {
			}
		});
		AppRun.settle();
		assertEquals(account, bridge.getPhoneNumberByAndroid());
		UserManager.getInstance().logout(b);

		// At progress 40 the bar is visible. At 100 it becomes INVISIBLE rather than GONE, and the
		// title received before that is shown in the title view.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, b.findViewById(R.id.progress_bar).getVisibility());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "活动");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.INVISIBLE, b.findViewById(R.id.progress_bar).getVisibility());
		assertEquals("活动", ((TextView) b.findViewById(R.id.title)).getText().toString());
		AppRun.tap(b.findViewById(R.id.btn_back));
		// The WebView has no history here, so back finishes the activity.
		assertTrue("nothing to go back to: the browser closes", b.isFinishing());
	}

	@Test
	public void feedbackHostShowsTheFeedbackPage() {
		FeedbackFragmentActivity f = Robolectric.buildActivity(FeedbackFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedbackFragmentActivity.class)).setup().get();
		AppRun.settle();
		// The fragment in R.id.content must have a TextView as its root view, showing the
		// unavailable message.
		assertEquals("反馈服务暂不可用", ((TextView) f.getSupportFragmentManager().findFragmentById(R.id.content).getView()).getText().toString());
	}
}
