/*
 * Tests the main player screen and PlayerManager's dispatch against StubServer: which activity
 * each content type opens, playing and the saved play record, sliding panels, landscape controls,
 * writing a comment, praise and favourites. login is also used by the other player tests. It needs
 * the server started in @BeforeClass and leaves the user logged in, which tearDown undoes. Screens
 * opened from the player are built from the intent Robolectric recorded, and their results are
 * passed back by hand.
 */
package smc.ng.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import smc.ng.AppRun;
import smc.ng.activity.main.homemediaSelf.WebPlayerActivity;
import smc.ng.activity.player.ImgTxtPlayerActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.portrait.CommentEditActivity;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.stub.StubServer;
import smc.ng.stub.StubStore;
import smc.ng.yuetv.a.R;

/** dispatch, playing, comments, praise and favourites on the player screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private Activity host;

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		VideoPlayer.release();
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		}
	}

	/** Registers a user on the stub server and logs in through the app's own login. */
	static void login(String phone) {
		UserManager users = UserManager.getInstance();
		users.register(RuntimeEnvironment.getApplication(), phone, phone, "123456", null);
		AppRun.settle();
		users.logout(RuntimeEnvironment.getApplication());
		// Logging out after register means the isLogin check below depends on login() itself
		// succeeding.
		users.login(RuntimeEnvironment.getApplication(), phone, "123456", null);
		AppRun.settle();
		assertTrue(users.isLogin());
	}

	private VideoPlayerActivity open(int type, int sectionId, int id) throws Exception {
		PlayerManager.play(host, type, sectionId, id, null);
		return AppRun.next(host);
	}

	private Intent dispatched(int type, String url) {
		PlayerManager.play(host, type, 5, 7, url);
		// Robolectric only records the start, so the intent is read back rather than an activity;
		// null means nothing was started.
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void dispatchOpensTheScreenForEachContentType() {
		// Each of these types opens VideoPlayerActivity with the type and id passed through
		// unchanged.
		for (int type : new int[] {111, 112, 115, 3, 1, 2, 1113, 4}) {
			Intent intent = dispatched(type, null);
			assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(type, intent.getIntExtra("videoType", 0));
			assertEquals(7, intent.getIntExtra("videoId", 0));
		}
		assertEquals(ImgTxtPlayerActivity.class.getName(), dispatched(1111, null).getComponent().getClassName());
		Intent web = dispatched(6, "http://web.example/p?a=1");
		assertEquals(WebPlayerActivity.class.getName(), web.getComponent().getClassName());
		// For type 6 the URL's existing query gets &portalId=2 added, while type 8 keeps its URL
		// exactly as given.
		assertEquals("http://web.example/p?a=1&portalId=2", web.getStringExtra("web_url"));
		assertEquals("http://web.example/p", dispatched(8, "http://web.example/p").getStringExtra("web_url"));
		// An unknown type such as 99 starts nothing.
		assertNull(dispatched(99, null));
	}

	@Test
	public void videoOnDemandPlaysAndSavesItsPlayRecord() throws Exception {
		VideoPlayerActivity player = open(111, 341, 1001);
		assertEquals("城市夜景", ((android.widget.TextView) player.findViewById(R.id.video_name)).getText().toString());

		AppRun.tap(player.findViewById(R.id.btn_start));
		AppRun.settle();
		assertTrue(VideoPlayer.isVideoPlaying());

		// The back key is what saves the play record: name plus the 10000 ms duration from setUp's
		// media info.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PlayRecordInfo record = PlayRecordManager.getInstance().getPlayRecordInfo(341, 1001, 111);
		assertEquals("城市夜景", record.getName());
		assertEquals(10000, record.getVideoDuration());
	}

	/** Lets a panel's slide finish. */
	private static void slid() {
		// Runs the main-looper tasks due within one second of simulated time, so a panel's slide
		// can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void albumsArrowsOpenTheDetailsAndEpisodePanels() throws Exception {
		VideoPlayerActivity player = open(115, 341, 1150);
		AppRun.tap(player.findViewById(R.id.video_enter));
		slid();
		assertTrue(player.findViewById(R.id.video_info_panel).isShown());
		AppRun.tap(player.findViewById(R.id.btn_video_info_colse));
		slid();
		// The info panel is closed first, then the episode panel's arrow is tapped.
		AppRun.tap(player.findViewById(R.id.series_more_concise));
		slid();
		assertTrue(player.findViewById(R.id.series_panel).isShown());
	}

	@Test
	public void landscapeBarsSetVolumeCloseTheSettingsPanelAndLock() throws Exception {
		VideoPlayerActivity player = open(111, 341, 1001);
		RuntimeEnvironment.setQualifiers("+land");
		player.onConfigurationChanged(player.getResources().getConfiguration());
		View land = player.findViewById(R.id.video_player_landscape);
		// Counts the window manager's views: the volume bar is checked as one more window, not as
		// a view inside the layout.
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) player.getSystemService(Context.WINDOW_SERVICE));
		int shown = windows.getViews().size();
		AppRun.tap(land.findViewById(R.id.btn_volume));
		assertEquals("the volume bar", shown + 1, windows.getViews().size());

		AppRun.tap(land.findViewById(R.id.btn_setting));
		slid();
		// The Wi-Fi switch being visible shows the settings panel is open.
		assertTrue(land.findViewById(R.id.btn_wifi_auto_switch).isShown());
		AppRun.tap(land.findViewById(R.id.slide_panel_colse));
		slid();
		assertFalse(land.findViewById(R.id.slide_panel).isShown());

		android.widget.ImageView lock = (android.widget.ImageView) land.findViewById(R.id.btn_lock_screen);
		AppRun.tap(lock);
		// The lock button's drawable switches to the locked selector.
		assertEquals(R.drawable.selector_video_player_screen_locked, shadowOf(lock.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void commentIsWrittenAndListed() throws Exception {
		login("13911110001");
		VideoPlayerActivity player = open(111, 341, 1002);
		AppRun.tap(player.findViewById(R.id.mobile_edit));
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(CommentEditActivity.class.getName(), intent.getComponent().getClassName());
		CommentEditActivity edit = Robolectric.buildActivity(CommentEditActivity.class, intent).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.fixation_edit);

		text.setText("   ");
		AppRun.tap(edit.findViewById(R.id.send_comment));
		// Blank text is refused with a toast, before anything is sent.
		assertEquals("不能发送空白信息！", ShadowToast.getTextOfLatestToast());
		text.setText("这里有敏感词");
		AppRun.tap(edit.findViewById(R.id.send_comment));
		// The toast names the sensitive word it found in the text.
		assertEquals("您所输入的内容含敏感字\"敏感词\"请修改", ShadowToast.getTextOfLatestToast());

		text.setText("山里真美");
		AppRun.tap(edit.findViewById(R.id.send_comment));
		AppRun.settle();
		assertEquals("评论发送成功!", ShadowToast.getTextOfLatestToast());
		// A successful send finishes the editor.
		assertTrue(edit.isFinishing());
		// Passes the editor's result back, after which the player lists the new comment.
		shadowOf(player).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		AppRun.settle();
		assertTrue(AppRun.describe(player).contains("\"山里真美\""));
	}

	@Test
	public void praiseNeedsLoginAndCountsOnce() throws Exception {
		VideoPlayerActivity player = open(111, 341, 1001);
		AppRun.tap(player.findViewById(R.id.btn_praise));
		assertEquals("请登录后使用点赞功能", ShadowToast.getTextOfLatestToast());
		assertEquals(MyLoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

		login("13911110002");
		JsonObject content = StubServer.store.content(1001);
		// The content record counts praise in upCount, while comment records use upcount.
		int before = StubStore.num(content, "upCount");
		AppRun.tap(player.findViewById(R.id.btn_praise));
		AppRun.settle();
		assertEquals(before + 1, StubStore.num(content, "upCount"));
		AppRun.tap(player.findViewById(R.id.btn_praise));
		AppRun.settle();
		assertEquals("您已经点过赞啦", ShadowToast.getTextOfLatestToast());
		// A second praise only shows a toast; the count stays at before + 1.
		assertEquals(before + 1, StubStore.num(content, "upCount"));
	}

	@Test
	public void favouriteIsAddedAndRemoved() throws Exception {
		login("13911110003");
		VideoPlayerActivity player = open(111, 341, 1002);
		// Compares against the count taken before, so favourites left by other tests do not
		// matter.
		int before = StubServer.store.favorites.size();
		AppRun.tap(player.findViewById(R.id.btn_collect));
		AppRun.settle();
		assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, StubServer.store.favorites.size());
		AppRun.tap(player.findViewById(R.id.btn_collect));
		AppRun.settle();
		assertEquals("删除收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, StubServer.store.favorites.size());
	}

	@Test
	public void demandAlbumFavouriteIsAddedAndRemoved() throws Exception {
		login("13911110004");
		PlayerManager.playDemand(host, 17, 2, 5112, 3003);
		VideoPlayerActivity player = AppRun.next(host);
		int before = StubServer.store.favorites.size();
		// No settle between these taps; each toast is expected at once.
		AppRun.tap(player.findViewById(R.id.btn_collect));
		assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
		AppRun.tap(player.findViewById(R.id.btn_collect));
		assertEquals("删除收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, StubServer.store.favorites.size());
	}
}
