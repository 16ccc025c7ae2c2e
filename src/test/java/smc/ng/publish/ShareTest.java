/*
 * Drives the share sheet (ShareActivity) from three entry points: an author page opened as a
 * visitor, an intent built by hand around a ShareInfo, and the video player's share button. The
 * first and last tests reach the sheet through the app's own screens, while the middle one encodes
 * a ShareInfo to JSON itself, and sharedUrl decodes that same JSON to read the link. tap and cells
 * both work on the sheet's TableView with id list: tap selects a cell by index and cells counts
 * how many cells there are. The asserts cover the shared link, the toasts for missing clients, the
 * report intent and the editor's send.
 */
package smc.ng.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ng.custom.share.ShareActivity;
import com.ng.custom.share.ShareEditActivity;
import com.ng.custom.view.gridview.TableView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

/** share a content: the share sheet hands ShareInfo to the share SDK, which has no apps on this phone. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * BeforeClass runs once before any test here, so all three tests share the server started by
	 * this call.
	 */
	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** An author page item's share button, as a visitor taps it. */
	private static ShareActivity shareFromAuthorPage(String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfHomeActivity.class);
		intent.putExtra("visitor", true);
		intent.putExtra("media_self_id", Owner.EDITOR);
		Activity page = AppRun.start(intent);
		SearchTest.layout(page.getWindow().getDecorView());
		View item = PublishVideoTest.withText(page.getWindow().getDecorView(), name);
		assertNotNull(AppRun.describe(page), item);
		// The view holding the name can sit below the level of its share button, so this walks up
		// to the first ancestor whose subtree contains btn_share; findViewById searches a view and
		// all its descendants.
		while (item.findViewById(R.id.btn_share) == null) {
			item = (View) item.getParent();
		}
		AppRun.tap(item.findViewById(R.id.btn_share));
		return AppRun.next(page);
	}

	/**
	 * Taps the cell with the given index in the sheet's TableView, then calls AppRun.settle before
	 * returning, so callers assert on what the tap produced.
	 */
	private static void tap(Activity sheet, int cell) {
		AppRun.tap(PublishVideoTest.cell((TableView) sheet.findViewById(R.id.list), cell));
		AppRun.settle();
	}

	@Test
	public void sharingShowsTheMissingClientAndReportCarriesTheSharedContent() throws Exception {
		ShareActivity sheet = shareFromAuthorPage("晨读");
		// The item named 晨读 shares id 2002 with contentType 2; the report intent checked below
		// carries the same pair as videoId and videoType.
		assertEquals("http://service.sharehost.example/topicView/share?contentType=2&portalId=2&id=2002&sectionId=0", sharedUrl(sheet.getIntent()));
		// Cell 1 gives the WeChat toast and cell 2 the QQ toast, since the share platforms here
		// have no client to share through.
		tap(sheet, 1);
		assertEquals("请先安装微信客户端，再进行分享！", ShadowToast.getTextOfLatestToast());
		tap(sheet, 2);
		assertEquals("请先安装QQ客户端，再进行分享！", ShadowToast.getTextOfLatestToast());

		// Cell 5 starts the report screen instead of a share; the intent is read from the sheet's
		// shadow and is never launched.
		tap(sheet, 5);
		Intent inform = shadowOf(sheet).getNextStartedActivity();
		assertEquals("smc.ng.activity.inform.InformActivity", inform.getComponent().getClassName());
		assertEquals(2002, inform.getIntExtra("videoId", 0));
		assertEquals(2, inform.getIntExtra("videoType", 0));
		assertEquals("晨读", inform.getStringExtra("video_name"));
	}

	@Test
	public void weiboGoesThroughTheEditorAndOnDemandHidesReport() throws Exception {
		// The ShareInfo is built by hand and stored as JSON under KEY_SHARE_INFO, the same form
		// that sharedUrl decodes.
		ShareInfo info = new ShareInfo(RuntimeEnvironment.getApplication(), 4);
		info.setName("综合频道");
		info.setUrl(4, 401, 5042, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		intent.putExtra(ShareActivity.KEY_SHARE_INFO, Public.getGson().toJson(info));
		ShareActivity sheet = AppRun.start(intent);
		// Without a demand type the sheet has six cells; once KEY_DEMAND_TYPE 17 is added, the
		// same intent gives five.
		assertEquals(6, cells(sheet));
		// Cell 4 opens ShareEditActivity; its EditText is found by the text it starts with, the
		// content's name.
		tap(sheet, 4);
		ShareEditActivity edit = AppRun.next(sheet);
		EditText text = (EditText) PublishVideoTest.withText(edit.getWindow().getDecorView(), "综合频道");
		text.setText("今晚一起看综合频道");
		AppRun.tap(PublishVideoTest.withText(edit.getWindow().getDecorView(), "发送"));
		AppRun.settle();
		// The send ends in this toast because the platform's share always calls onError here.
		assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());

		// The intent is reused with one extra added, and starting it again builds a new sheet to
		// count.
		intent.putExtra(ShareActivity.KEY_DEMAND_TYPE, 17);
		assertEquals("no report cell for on-demand", 5, cells(AppRun.start(intent)));
	}

	@Test
	public void onDemandShareLinksItsSection() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerManager.playerToWebPlayer(host, 1, 3001, 5111, "0x88", 0, 0, null);
		VideoPlayerActivity player = AppRun.next(host);
		// performClick fires the button directly, and the sheet's intent is read from the player's
		// shadow without starting the sheet.
		player.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(player).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// id=3001 and sectionId=5111 are the second and third arguments given to playerToWebPlayer
		// above.
		assertEquals("http://service.sharehost.example/topicView/share?contentType=111&portalId=2&id=3001&albumId=0&sectionId=5111", sharedUrl(share));
		VideoPlayer.release();
	}

	private static String sharedUrl(Intent share) {
		// Decodes with the same Gson that encoded the extra; if the extra is missing, Gson returns
		// null for a null string and getUrl then throws NullPointerException.
		return Public.getGson().fromJson(share.getStringExtra(ShareActivity.KEY_SHARE_INFO), ShareInfo.class).getUrl();
	}

	/**
	 * Only the direct children of each row that are LinearLayouts count as cells, so the row's
	 * other views do not add to the total; each child of the table is cast to ViewGroup.
	 */
	private static int cells(Activity sheet) {
		int count = 0;
		TableView table = (TableView) sheet.findViewById(R.id.list);
		for (int r = 0; r < table.getChildCount(); r++) {
			android.view.ViewGroup row = (android.view.ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				if (row.getChildAt(c) instanceof android.widget.LinearLayout) {
					count++;
				}
			}
		}
		return count;
	}
}
