/*
 * Tests the link publishing screen, which reads a link from the clipboard when it opens and parses
 * it on preview. Once a preview exists and the description is not blank, the screen publishes the
 * link with a chosen category. Both tests sign in the default Owner and go through open. open
 * registers media info for the parsed link's video so the preview player can prepare, fills the
 * clipboard, and only then starts the screen.
 */
package smc.ng.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ng.custom.view.gridview.TableView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.publish.LinkActivity;
import smc.ng.stub.StubServer;
import smc.ng.stub.StubStore;
import smc.ng.yuetv.a.R;

/** publish a shared link: paste, parse, preview, category. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** The user copied a link elsewhere, then opens the link screen (declared, started by intent). */
	private static LinkActivity open(String copied) throws Exception {
		// the parsed link's video, as the phone's player would find it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.store.url("media/sample.mp4")), new ShadowMediaPlayer.MediaInfo(10000, 0));
		// The clipboard is filled before the activity starts because the screen reads it while
		// opening; the second test shows that copied text which is not a link leaves the path box
		// empty.
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("link", copied));
		return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class));
	}

	@Test
	public void pastedLinkIsParsedPreviewedAndPublished() throws Exception {
		Owner.signIn(RuntimeEnvironment.getApplication());
		LinkActivity link = open("http://v.example/share/1");
		assertEquals("http://v.example/share/1", ((EditText) link.findViewById(R.id.link_path)).getText().toString());
		AppRun.tap(link.findViewById(R.id.btn_preview));
		AppRun.settle();
		// screen_parent becoming visible is how the test knows the preview was built.
		assertEquals(View.VISIBLE, link.findViewById(R.id.screen_parent).getVisibility());

		// Position 2 is the third category cell, and the saved item's category is asserted as 3
		// below.
		AppRun.tap(PublishVideoTest.cell((TableView) link.findViewById(R.id.classify_list), 2));
		((EditText) link.findViewById(R.id.link_describe)).setText("路上拍到的视频");
		AppRun.tap(link.findViewById(R.id.btn_publish));
		AppRun.settle();
		assertEquals(MediaSelfHomeActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
		// The saved name differs from the typed description, so the item's name comes from the
		// parsed link rather than from the form.
		JsonObject saved = PublishVideoTest.saved("分享的视频");
		assertEquals(1113, StubStore.num(saved, "type"));
		assertEquals(3, StubStore.num(saved, "category"));
		assertEquals("http://v.example/share/1", StubStore.str(saved, "media"));
	}

	@Test
	public void unknownLinkAndBlankDescriptionAreRefused() throws Exception {
		Owner.signIn(RuntimeEnvironment.getApplication());
		LinkActivity link = open("不是网址");
		assertEquals("", ((EditText) link.findViewById(R.id.link_path)).getText().toString());
		((EditText) link.findViewById(R.id.link_path)).setText("http://unknown.example/page");
		AppRun.tap(link.findViewById(R.id.btn_preview));
		AppRun.settle();
		assertEquals("很抱歉，无法解析该链接...", ShadowToast.getTextOfLatestToast());
		AppRun.tap(link.findViewById(R.id.btn_publish));
		// Publishing before a successful preview starts no activity.
		assertNull("nothing to publish before a preview", shadowOf(link).getNextStartedActivity());

		((EditText) link.findViewById(R.id.link_path)).setText("http://v.example/share/1");
		AppRun.tap(link.findViewById(R.id.btn_preview));
		AppRun.settle();
		((EditText) link.findViewById(R.id.link_describe)).setText("\u00a0\u00a0");
		AppRun.tap(link.findViewById(R.id.btn_publish));
		assertEquals("不能发送空白信息！", ShadowToast.getTextOfLatestToast());
	}
}
