/*
 * Tests adding a live channel to favourites from a section's channel list on the TV tab, then
 * deleting it from the 收藏 page. A second test checks that a logged-out user is sent to the login
 * screen. Favourites are checked in StubServer's store as well as in the button text and toast, so
 * a change that only updates the UI still fails. LiveTvTest and LiveLogin provide navigation and
 * login state.
 */
package smc.ng.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** my favourite channels on the TV tab's first page (收藏), added from a section's channel list. */
@RunWith(RobolectricTestRunner.class)
public class LiveFavoriteTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/**
	 * Counts stored favourites for one channel id with contentType 4, the type these live
	 * favourites use. The list is locked during the count so the iteration sees a fixed list.
	 */
	private static int favouritesOf(int channel) {
		int n = 0;
		synchronized (StubServer.store.favorites) {
			for (JsonObject f : StubServer.store.favorites) {
				if (f.get("contentId").getAsInt() == channel && f.get("contentType").getAsInt() == 4) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void favouriteChannelIsListedAndDeleted() throws Exception {
		LiveLogin.logIn();
		Activity main = LiveTvTest.openTv();
		LiveTvTest.clickTab(main, "央视");
		// rowOf gives an array whose index 2 is the channel's row view and index 0 the ListView
		// that holds it.
		View row = (View) LiveTvTest.rowOf(main.getWindow().getDecorView(), "新闻频道")[2];
		TextView collect = (TextView) row.findViewById(R.id.collect_live_btn);
		assertEquals("收藏", collect.getText().toString());
		// The count is taken first and compared relatively, so favourites left by other tests
		// don't matter.
		int before = favouritesOf(402);

		AppRun.tap(collect);
		AppRun.settle();
		assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("已收藏", collect.getText().toString());
		assertEquals(before + 1, favouritesOf(402));

		// A second tap on the same row adds no duplicate: the toast says the channel is already
		// saved and the count stays at before + 1.
		AppRun.tap(collect);
		AppRun.settle();
		assertEquals("该频道已收藏！", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, favouritesOf(402));

		LiveTvTest.clickTab(main, "收藏");
		Object[] favourite = LiveTvTest.rowOf(main.getWindow().getDecorView(), "新闻频道");
		assertNotNull("listed under 收藏", favourite);
		TextView delete = (TextView) ((View) favourite[2]).findViewById(R.id.collect_live_btn);
		assertEquals("删除", delete.getText().toString());
		AppRun.tap(delete);
		AppRun.settle();
		assertEquals("删除收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, favouritesOf(402));
		android.widget.ListView list = (android.widget.ListView) favourite[0];
		// Only data rows are counted, excluding header and footer views; after the deletion the 收藏
		// list has none.
		assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void favouritesNeedALogin() throws Exception {
		// Logged out, the favourite button shows a toast and starts MyLoginActivity instead of
		// saving anything.
		LiveLogin.logOut();
		Activity main = LiveTvTest.openTv();
		LiveTvTest.clickTab(main, "央视");
		View row = (View) LiveTvTest.rowOf(main.getWindow().getDecorView(), "新闻频道")[2];
		AppRun.tap(row.findViewById(R.id.collect_live_btn));
		AppRun.settle();
		assertEquals("请登录后使用收藏功能", ShadowToast.getTextOfLatestToast());
		assertTrue(LiveTvTest.started(main).contains(MyLoginActivity.class.getName()));
	}
}
