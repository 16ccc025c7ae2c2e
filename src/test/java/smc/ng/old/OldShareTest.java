/*
 * Checks the share entry points of the older gallery and article pages, and the weibo composer,
 * where every share choice fails. Each test drives one screen and reads the answer from the latest
 * toast. `PlayerManager.play` from a bare host activity opens the gallery or the article, and
 * `AppRun.next` turns that started intent into the running activity.
 */
package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ng.activity.GalleryActivity;
import com.ng.activity.share.Share2WeiboActivity;
import com.ng.activity.web.ArticleActivity;

import smc.ng.AppRun;
import smc.ng.data.manager.PlayerManager;
import smc.ng.yuetv.a.R;

/** O10 the older share: WeChat, Moments, Sina and Tencent Weibo on the gallery and article pages, and the weibo composer. */
@RunWith(RobolectricTestRunner.class)
public class OldShareTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/**
	 * Returns the latest toast text, even if it predates the tap; the same expected text for the
	 * first two buttons therefore cannot tell whether the second tap showed a toast of its own.
	 */
	private static String tapShare(View button) {
		AppRun.tap(button);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shareButtonsReportClientMissingOrUnavailable() throws Exception {
		// A bare activity serves as host; content type 6 opens the gallery and type 5 the article,
		// both in section 320.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerManager.play(host, 6, 6001, 0, 320);
		GalleryActivity g = AppRun.next(host);
		AppRun.tap(g.findViewById(R.id.btn_moreicon));
		// Lets 700 ms pass so the share list opened by the more icon is laid out before its
		// children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		View shares = g.findViewById(R.id.share_list);
		// The order matches the list's children 0 to 3.
		String[] expected = { "请先安装微信客户端，再进行分享！", "请先安装微信客户端，再进行分享！", "腾讯微博暂不可用", "新浪微博暂不可用" };
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i], tapShare(Old.child(shares, i).findViewById(R.id.share_app_logo)));
		}

		PlayerManager.play(host, 5, 5001, 0, 320);
		ArticleActivity a = AppRun.next(host);
		AppRun.tap(a.findViewById(R.id.btn_share));
		// The popup is read from the activity's field named shareView, since it is not part of the
		// activity's view tree.
		View popup = ReflectionHelpers.getField(a, "shareView");
		AppRun.tap(popup.findViewById(R.id.btn_share_sina));
		assertEquals("新浪微博暂不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboComposerCountsAndSendsNothingWithoutAccount() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Share2WeiboActivity.class);
		// userId -1 and an empty picture path start the composer with no account and no image.
		intent.putExtra("userId", -1).putExtra("content", "古镇风光").putExtra("contentId", 6001).putExtra("contentType", 6)
				.putExtra("picPath", "");
		Share2WeiboActivity w = AppRun.start(intent);
		assertEquals("古镇风光", ((EditText) w.findViewById(R.id.edit)).getText().toString());
		assertEquals("还可以输入96个字", ((TextView) w.findViewById(R.id.tvCount)).getText().toString());
		((EditText) w.findViewById(R.id.edit)).append("ab");
		// Appending two Latin letters lowers the count by only one.
		assertEquals("还可以输入95个字", ((TextView) w.findViewById(R.id.tvCount)).getText().toString());

		AppRun.tap(w.findViewById(R.id.share));
		assertEquals("请选择一种分享方式", ShadowToast.getTextOfLatestToast());
		// Neither weibo choice is available, so nothing gets selected, and sharing again still
		// asks for a method.
		AppRun.tap(w.findViewById(R.id.authSinaWeibo));
		assertEquals("新浪微博暂不可用", ShadowToast.getTextOfLatestToast());
		AppRun.tap(w.findViewById(R.id.authQQWeibo));
		assertEquals("腾讯微博暂不可用", ShadowToast.getTextOfLatestToast());
		AppRun.tap(w.findViewById(R.id.share));
		assertEquals("请选择一种分享方式", ShadowToast.getTextOfLatestToast());
		// Failed attempts leave the composer open.
		assertTrue(!w.isFinishing());
	}

	@Test
	public void sharingAnArticleNotYetArrivedSaysSoAndClosesTheChoices() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class);
		intent.putExtra("id", 5999).putExtra("contentType", 5).putExtra("sectionId", 320); // no such article
		ArticleActivity a = AppRun.start(intent);
		AppRun.tap(a.findViewById(R.id.btn_share));
		View popup = ReflectionHelpers.getField(a, "shareView");
		AppRun.tap(popup.findViewById(R.id.btn_share_weixin));
		assertEquals("图文内容正在努力获取中，暂时无法分享，请稍后···", ShadowToast.getTextOfLatestToast());
		// The unavailable article makes the choice popup close as well as show the toast.
		assertFalse(((PopupWindow) ReflectionHelpers.getField(a, "shareWindow")).isShowing());
	}
}
