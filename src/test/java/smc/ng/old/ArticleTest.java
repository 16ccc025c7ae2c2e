/*
 * Robolectric tests that drive the older article activity against the stub server, which is
 * started once for the class. The first test signs in, opens article 5001 the way the player's
 * dispatch does, and makes the web view report its page as loaded. It then checks the header texts
 * and the HTML file the activity wrote, sends a comment with an emoticon, adds a favourite,
 * follows the related article, and reopens the article by link to find the comment listed. The
 * second test stays signed out on article 5002 and checks that the favourite button and an empty
 * send leave the stub store unchanged, and that leaving the page records a play log. After each
 * test, any signed-in user is logged out because UserManager keeps its state between tests.
 */
package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ng.activity.web.ArticleActivity;

import smc.ng.AppRun;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.stub.StubServer;
import smc.ng.stub.StubStore;
import smc.ng.yuetv.a.R;

/** O9 the older version's article page, opened as the player's dispatch opens content type 5, or by a link. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void tearDown() {
		// UserManager is shared across tests, so a login left over from the first test would turn
		// the signed-out test into a signed-in one.
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The web view reports its page loaded, as it does on a phone. */
	private static void loaded(ArticleActivity a) {
		WebView web = (WebView) a.findViewById(R.id.webview);
		// Robolectric's WebView does not load pages by itself, so the test calls the chrome
		// client's progress callback with 100 directly; the scroll view only becomes visible after
		// this call.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
	}

	@Test
	public void articleRelatedCommentsAndFavourite() throws Exception {
		OldHome.login("13911190901");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Content type 5, id 5001, section 320; AppRun.next(host) returns the activity that this
		// dispatch started from the plain host.
		PlayerManager.play(host, 5, 5001, 0, 320);
		ArticleActivity a = AppRun.next(host);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.scroll_view).getVisibility());
		loaded(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.scroll_view).getVisibility());
		assertEquals("古镇游记", text(a, R.id.title));
		assertEquals("来自悦TV", text(a, R.id.copyright));
		assertEquals("更新时间:2024-01-01 10:00:00", text(a, R.id.update));
		assertEquals("点击数:30", text(a, R.id.click_num));
		File page = new File(a.getFilesDir(), "article.html");
		assertEquals("file:///" + page, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains("<p>古镇的清晨，石板路上还带着露水。</p>"));
		assertTrue(html.contains("<p><center> <img "));
		// The page must not still contain the template placeholder, which shows that the article
		// body was put into the HTML.
		assertFalse(html.contains("_content_"));

		// comments: open the panel, an emoticon from the popup, send
		AppRun.tap(a.findViewById(R.id.btn_show_comment));
		AppRun.tap(a.findViewById(R.id.btn_expression_switch));
		// The emoticon popup has no id in the layout, so the test reads the activity's private
		// field expressionView by reflection.
		View popup = ReflectionHelpers.getField(a, "expressionView");
		AppRun.tap(popup.findViewById(R.id.happy));
		((EditText) a.findViewById(R.id.edit_comment)).append("不错");
		AppRun.tap(a.findViewById(R.id.btn_comment_send));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The emoticon is sent as the text "/哈" ahead of the typed words, and the newest comment
		// is the last entry in the store's list.
		assertEquals("/哈不错", StubStore.str(StubServer.store.comments.get(StubServer.store.comments.size() - 1), "content"));

		AppRun.tap(a.findViewById(R.id.btn_show_comment));
		AppRun.tap(a.findViewById(R.id.btn_collection));
		assertEquals("已加入收藏夹", ShadowToast.getTextOfLatestToast());
		// Favourites are matched by contentId, so the check only passes if this article's id 5001
		// was saved.
		assertTrue(StubServer.store.favorites.stream().anyMatch(f -> StubStore.num(f, "contentId") == 5001));

		// related: the other article of section 320
		View related = Old.child(a.findViewById(R.id.recommend_list), 1);
		assertEquals("旅行小贴士", ((TextView) related).getText().toString());
		AppRun.tap(related);
		// The related article loads in the same activity, so its web view must report the load
		// again before the new title is read.
		loaded(a);
		assertEquals("旅行小贴士", text(a, R.id.title));

		// the comment sent above is listed back when the article opens again, here by its link
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smc.ng.yuetv.a://article?id=5001&sectionId=320&contentType=5"));
		// setClass pins the link intent to ArticleActivity, so the activity reads id, sectionId
		// and contentType from the URI query instead of from extras.
		link.setClass(RuntimeEnvironment.getApplication(), ArticleActivity.class);
		ArticleActivity again = AppRun.start(link);
		assertEquals("古镇游记", text(again, R.id.title));
		AppRun.tap(again.findViewById(R.id.btn_show_comment));
		assertEquals("/哈不错", Old.shownText(again.findViewById(R.id.comment_list), R.id.send_content));
	}

	@Test
	public void signedOutFavouriteAndEmptyCommentSendNothing() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class);
		// These extras take the place of the link's query parameters, and the "guide" text is what
		// the top bar shows.
		intent.putExtra("id", 5002).putExtra("contentType", 5).putExtra("sectionId", 320).putExtra("guide", "图文");
		ActivityController<ArticleActivity> page = Robolectric.buildActivity(ArticleActivity.class, intent).setup();
		AppRun.settle();
		ArticleActivity a = page.get();
		assertEquals("图文", text(a, R.id.top_bar));
		int favorites = StubServer.store.favorites.size();
		AppRun.tap(a.findViewById(R.id.btn_collection));
		// The button's tag stays false when signed out, which means the page is not marked as a
		// favourite.
		assertFalse((Boolean) a.findViewById(R.id.btn_collection).getTag());
		assertEquals(favorites, StubServer.store.favorites.size());

		AppRun.tap(a.findViewById(R.id.btn_show_comment));
		int comments = StubServer.store.comments.size();
		AppRun.tap(a.findViewById(R.id.btn_comment_send));
		// The comment box is empty here, so the send must not add anything to the store.
		assertEquals(comments, StubServer.store.comments.size());

		// leaving the page logs the viewing
		AppRun.tap(a.findViewById(R.id.btn_exit));
		// The page is taken through pause, stop and destroy; the play log arrives asynchronously,
		// so Old.until keeps polling the store until it appears.
		page.pause().stop().destroy();
		Old.until(() -> StubServer.store.playLogs.stream().anyMatch(l -> StubStore.num(l, "contentId") == 5002));
	}
}
