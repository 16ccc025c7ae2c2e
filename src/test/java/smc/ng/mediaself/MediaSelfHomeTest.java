/*
 * Tests an author's home page, opened by open() with the media_self_id and visitor extras as the
 * feed sends them. work and shows find a works row by checking the laid-out rows and scrolling
 * half the list height, up to 30 times. startInline supplies the SurfaceTexture a device would
 * create, so the inline VideoPlayer can start. link and ownPageWith add works to the shared stub
 * store. The viewer is set either by Login.newUser or by signing in as 13800000001, which is
 * author 9001. The tests cover subscribing, inline play, sharing, rotation, picture saving, link
 * works, deleting, praise, works under review, tab counts and subscribing while logged out.
 */
package smc.ng.mediaself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ng.custom.share.ShareActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfActionActivity;
import smc.ng.activity.photo.DownloadActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.database.DBHelper;
import smc.ng.player.VideoPlayer;
import smc.ng.stub.StubServer;
import smc.ng.stub.StubStore;
import smc.ng.yuetv.a.R;

/** an author's home page. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelfHomeTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** The author page as the feed opens it. */
	static MediaSelfHomeActivity open(int id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfHomeActivity.class);
		// visitor true opens the page as seen by someone other than the author; ownPageWith passes
		// false.
		intent.putExtra("media_self_id", id);
		intent.putExtra("visitor", true);
		return AppRun.start(intent);
	}

	static String text(Activity a, int id) {
		// Casts without checking, so an id that is not a TextView fails with ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedInUserSeesProfileAndWorksAndSubscribes() throws Exception {
		// A new random account has no earlier subscriptions, so the count moves from 0 to 1 and
		// back to 0.
		Login.newUser();
		MediaSelfHomeActivity home = open(9001);
		assertEquals("悦客小编", text(home, R.id.user_name));
		assertEquals("分享身边的新鲜事", text(home, R.id.user_abstract));

		AppRun.tap(home.findViewById(R.id.btn_subscribe));
		AppRun.settle();
		assertEquals("订阅\"悦客小编\"成功!", ShadowToast.getTextOfLatestToast());
		// The count is read from a newly opened page, so it reflects what the server stored. The
		// format is number, newline, label.
		home = open(9001);
		assertEquals("1\n订阅", text(home, R.id.subscribe_count));

		AppRun.tap(home.findViewById(R.id.btn_subscribe));
		// Unsubscribing asks for confirmation first; the request is sent only after confirm is
		// tapped.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		AppRun.tap(dialog.findViewById(R.id.btn_confirm));
		AppRun.settle();
		assertEquals("退订\"悦客小编\"成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("0\n订阅", text(open(9001), R.id.subscribe_count));
	}

	@Test
	public void workPlaysInlineAndShares() throws Exception {
		// Every media source reports a length of 60000 ms, so the shadow player can prepare and
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaSelfHomeActivity home = open(9001);
		View item = work(home, "晨读");
		startInline(item);
		AppRun.settle();
		assertTrue(VideoPlayer.isVideoPlaying());

		AppRun.tap(item.findViewById(R.id.btn_share));
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("share_info").contains("晨读"));
		// The player is reached through static methods, so it is released here and later tests do
		// not find it playing.
		VideoPlayer.release();
	}

	@Test
	public void turningThePhoneAndBackKeepsTheWorksAndTheirPlayer() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfHomeActivity.class);
		intent.putExtra("media_self_id", 9001);
		intent.putExtra("visitor", true);
		ActivityController<MediaSelfHomeActivity> page = Robolectric.buildActivity(MediaSelfHomeActivity.class, intent).setup();
		AppRun.settle();
		// The page is rotated to landscape and back, and configurationChange recreates it each
		// time. visible() attaches the window so the rows are laid out before the work lookup.
		RuntimeEnvironment.setQualifiers("+land");
		page.configurationChange();
		AppRun.settle();
		RuntimeEnvironment.setQualifiers("+port");
		page.configurationChange().visible();
		AppRun.settle();
		startInline(work(page.get(), "晨读"));
		AppRun.settle();
		assertTrue(VideoPlayer.isVideoPlaying());
		VideoPlayer.release();
	}

	@Test
	public void pictureWorkOpensToBeSaved() throws Exception {
		ContentFragmentTest.picture(9001, "相册一页");
		MediaSelfHomeActivity home = open(9001);
		AppRun.tap(work(home, "相册一页").findViewById(R.id.img));
		Intent save = shadowOf(home).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), save.getComponent().getClassName());
		// The save screen receives the image's full URL, built by the store from img/c2.jpg.
		assertEquals(StubServer.store.url("img/c2.jpg"), save.getStringExtra("photo_path"));
	}

	/** Taps a work's start button; the phone then draws the player's TextureView, which makes its surface. */
	static void startInline(View item) {
		ViewGroup panel = (ViewGroup) item.findViewById(R.id.screen_panel);
		// Robolectric does not draw, so a TextureView never gets a surface on its own. When the
		// player adds its TextureView to screen_panel, this listener posts a step that sets a
		// SurfaceTexture and calls the view's listener, as the first frame would.
		panel.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child instanceof TextureView) {
					TextureView screen = (TextureView) child;
					// drawn on the next frame, before the player's reply comes in
					screen.post(() -> {
						SurfaceTexture texture = new SurfaceTexture(false);
						screen.setSurfaceTexture(texture);
						screen.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 180);
					});
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// The listener is set before the tap because the tap is what adds the TextureView.
		AppRun.tap(item.findViewById(R.id.btn_start));
	}

	/** A shared-link work of author 9001, put in the server's store as the link publish step would. */
	static void link(String name, String url) {
		JsonObject work = new JsonObject();
		work.addProperty("id", StubServer.store.newId());
		work.addProperty("type", 1113);
		work.addProperty("author", 9001);
		work.addProperty("name", name);
		// media carries the shared URL that the page resolves when the work is started.
		work.addProperty("media", url);
		work.addProperty("status", 1);
		StubServer.store.contents.add(work);
	}

	@Test
	public void linkWorkPlaysWhatTheLinkParserFindsAndSaysSoWhenNothing() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		link("分享的链接", "http://v.example/share/1");
		link("坏的链接", "http://v.example/share/none");
		MediaSelfHomeActivity home = open(9001);
		// The unresolvable link must give the toast and leave the player released; the other link
		// must play.
		startInline(work(home, "坏的链接"));
		AppRun.settle();
		assertEquals("该视频暂时无法播放，请稍后再试···", ShadowToast.getTextOfLatestToast());
		assertTrue(VideoPlayer.isRelease());

		startInline(work(home, "分享的链接"));
		AppRun.settle();
		assertTrue(VideoPlayer.isVideoPlaying());
		VideoPlayer.release();
	}

	@Test
	public void ownerDeletesOwnWork() throws Exception {
		JsonObject work = new JsonObject();
		work.addProperty("name", "要删的作品");
		MediaSelfHomeActivity home = ownPageWith(work);
		// ownPageWith wrote the id into the work, so the id is read back only after that call.
		int id = StubStore.num(work, "id");
		AppRun.tap(work(home, "要删的作品").findViewById(R.id.btn_action));
		// AppRun.next returns the activity started by the tap, here the choices screen.
		Activity action = AppRun.next(home);
		assertEquals(MediaSelfActionActivity.class, action.getClass());
		deleteAndConfirm(action);
		assertNull(StubServer.store.content(id));
		Intent back = shadowOf(action).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), back.getComponent().getClassName());
		// Android hands the SINGLE_TOP intent to the author page already on top
		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		String before = pager.getAdapter().getPageTitle(0).toString();
		// onNewIntent is called through reflection to deliver the intent to the existing page. The
		// video tab title "视频 N" must drop by one: "视频 5" becomes "视频 4", with N parsed from index
		// 3 onward.
		ReflectionHelpers.callInstanceMethod(home, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
		assertEquals("视频 " + (Integer.parseInt(before.substring(3)) - 1), pager.getAdapter().getPageTitle(0).toString());
	}

	@Test
	public void deletingAWorkTheServerNoLongerHasSaysSoAndClosesTheChoices() throws Exception {
		JsonObject work = new JsonObject();
		work.addProperty("name", "已被删的作品");
		MediaSelfHomeActivity home = ownPageWith(work);
		AppRun.tap(work(home, "已被删的作品").findViewById(R.id.btn_action));
		Activity action = AppRun.next(home);
		synchronized (StubServer.store.contents) {
			// The removal happens after the choices screen is already open, so the delete request
			// finds no work.
			StubServer.store.contents.remove(work); // deleted from another phone meanwhile
		}
		deleteAndConfirm(action);
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		assertTrue(action.isFinishing());
		// On failure the choices screen finishes without starting the author page again.
		assertNull(shadowOf(action).getNextStartedActivity());
	}

	/** Author 9001 signs in and opens his own page, where the given work (named) is new. */
	private static MediaSelfHomeActivity ownPageWith(JsonObject work) throws Exception {
		AppRun.settle(); // the start's automatic login of the last user
		// The id check that follows confirms this account is author 9001; a null listener means no
		// callback is made.
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800000001", "123456", null);
		AppRun.settle();
		assertEquals(9001, UserManager.getInstance().getUserId());
		work.addProperty("id", StubServer.store.newId());
		work.addProperty("type", 1);
		work.addProperty("author", 9001);
		work.addProperty("status", 1);
		// The work is added after login and before the page opens, so the page's first load
		// includes it.
		StubServer.store.contents.add(work);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfHomeActivity.class);
		intent.putExtra("visitor", false);
		intent.putExtra("media_self_id", 9001);
		return AppRun.start(intent);
	}

	/** Taps 删除 on a work's choices and confirms it. */
	private static void deleteAndConfirm(Activity action) {
		AppRun.tap(action.findViewById(R.id.btn_delete));
		// Two seconds of looper time let the confirm dialog appear before its button is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
		AppRun.settle();
	}

	@Test
	public void praiseCountsOnceAtTheServer() throws Exception {
		Login.newUser();
		MediaSelfHomeActivity home = open(9001);
		View item = work(home, "晨读");
		// Work 2002 in the store is 晨读; its upCount is compared before and after each praise.
		int before = StubStore.num(StubServer.store.content(2002), "upCount");
		AppRun.tap(item.findViewById(R.id.btn_praise));
		AppRun.settle();
		assertEquals(before + 1, StubStore.num(StubServer.store.content(2002), "upCount"));
		assertEquals(String.valueOf(before + 1), ((TextView) item.findViewById(R.id.txt_praise)).getText().toString());

		AppRun.tap(item.findViewById(R.id.btn_praise));
		AppRun.settle();
		assertEquals("您已经点过赞啦", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, StubStore.num(StubServer.store.content(2002), "upCount"));

		// the phone forgets its praises (the app reinstalled): the server still knows who praised
		DBHelper.getInstance().getSQLiteHelper().getWritableDatabase().delete(DBHelper.TABLE_PRAISE, null, null);
		work(open(9001), "晨读").findViewById(R.id.btn_praise).performClick();
		AppRun.settle();
		assertEquals(before + 1, StubStore.num(StubServer.store.content(2002), "upCount"));
	}

	@Test
	public void worksUnderReviewAreShownToTheirAuthorOnly() throws Exception {
		JsonObject work = new JsonObject();
		work.addProperty("id", StubServer.store.newId());
		work.addProperty("type", 1);
		work.addProperty("author", 9001);
		work.addProperty("name", "审核中的作品");
		// The page must hide a work with status 3 from visitors and show it to its author with the
		// label 待审核.
		work.addProperty("status", 3);
		StubServer.store.contents.add(work);
		Login.newUser();
		RecyclerView visited = (RecyclerView) open(9001).findViewById(R.id.list_view);
		// Every laid-out row is checked at each of 30 half-height scroll steps, so works further
		// down are covered too.
		for (int page = 0; page < 30; page++) {
			for (int i = 0; i < visited.getChildCount(); i++) {
				assertTrue("a visitor sees no work under review", !shows((ViewGroup) visited.getChildAt(i), "审核中的作品"));
			}
			visited.scrollBy(0, visited.getHeight() / 2);
		}

		UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		UserManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800000001", "123456", null);
		AppRun.settle();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfHomeActivity.class);
		intent.putExtra("visitor", false);
		intent.putExtra("media_self_id", 9001);
		// Signing in again as 13800000001 makes the viewer author 9001, and visitor false opens
		// the owner's view.
		assertTrue(shows((ViewGroup) work(AppRun.start(intent), "审核中的作品"), "待审核"));
	}

	@Test
	public void videoTabCountsTheImageTextWorksItLists() throws Exception {
		MediaSelfHomeActivity home = open(9002);
		// The video tab's count for author 9002 includes image-text works; the work lookup fails
		// if that work is not listed.
		assertEquals("视频 1", ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getPageTitle(0).toString());
		work(home, "第一天到达古镇，天气晴。");
	}

	@Test
	public void loggedOutSubscribeAsksForLogin() throws Exception {
		AppRun.settle(); // the start's automatic login of the last user
		// Logs out only when the automatic login signed someone in.
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		}
		MediaSelfHomeActivity home = open(9002);
		assertEquals("旅行者", text(home, R.id.user_name));
		AppRun.tap(home.findViewById(R.id.btn_subscribe));
		// A logged-out subscribe tap shows this toast and starts the login screen instead of
		// sending a request.
		assertEquals("请登录后使用订阅功能", ShadowToast.getTextOfLatestToast());
		assertEquals(smc.ng.fristvideo.activity.MyLoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The works list item with the given name, scrolling the list down to it as a user does. */
	public static View work(MediaSelfHomeActivity home, String name) {
		RecyclerView list = (RecyclerView) home.findViewById(R.id.list_view);
		// Each step checks all laid-out rows and then scrolls half the list height; after 30 steps
		// it throws with the name.
		for (int page = 0; page < 30; page++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (shows((ViewGroup) list.getChildAt(i), name)) {
					return list.getChildAt(i);
				}
			}
			list.scrollBy(0, list.getHeight() / 2);
		}
		throw new AssertionError("no work " + name);
	}

	static boolean shows(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// && binds tighter than ||, so a row matches when a direct child TextView has the
			// exact text or a nested group does. The group itself is never compared.
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())
					|| v instanceof ViewGroup && shows((ViewGroup) v, text)) {
				return true;
			}
		}
		return false;
	}
}
