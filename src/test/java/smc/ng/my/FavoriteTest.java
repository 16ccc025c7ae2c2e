/*
 * Checks the favourites grid reached from the my page, with each test logged in as its own account
 * through MyRun and logged out afterwards. favour saves favourites through FavoriteManager to the
 * stub server, and stored counts the stub's records for that user, so deletes are checked both on
 * screen and on the server. The grid is driven by tapping its children. Outside edit mode a tap
 * starts VideoPlayerActivity, and in edit mode it toggles selection. The edit button enters edit
 * mode and, pressed again, deletes whatever is selected.
 */
package smc.ng.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.MainActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.stub.StubServer;
import smc.ng.yuetv.a.R;

/** my favourites: listed, played, several deleted at once. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void logout() {
		// UserManager keeps the login across tests, so each test ends logged out.
		MyRun.logout();
	}

	private static void favour(UserInfo user, int id, String name) {
		// Section 341 and type 111 are the defaults here; the on-demand test passes its own
		// section and type through the five-argument form.
		favour(user, 341, id, 111, name);
	}

	private static void favour(UserInfo user, int sectionId, int id, int type, String name) {
		// The favourite carries the user's id, so the stub files it under that user and stored can
		// count it.
		FavoriteManager.getInstance().saveFavorite(RuntimeEnvironment.getApplication(), false, 0, 0, 0,
				new FavoriteInfo(user.getId(), 0, sectionId, id, type, name, "", "img/c1.jpg"), null);
		AppRun.settle();
	}

	private static int stored(UserInfo user) {
		int n = 0;
		for (com.google.gson.JsonObject f : StubServer.store.favorites) {
			// Counts only this user's records; favourites saved by other tests' accounts stay in
			// the shared store.
			n += f.get("userId").getAsInt() == user.getId() ? 1 : 0;
		}
		return n;
	}

	private static void tapItem(GridView grid, int position) {
		AppRun.tap(grid.getChildAt(position));
		AppRun.settle();
	}

	@Test
	public void favouritesArePlayedAndSeveralDeletedAtOnce() throws Exception {
		// Each test uses its own account, so its favourites start empty and the grid count is
		// exact.
		UserInfo user = MyRun.login("13900000421");
		favour(user, 1001, "城市夜景");
		favour(user, 1002, "山间溪流");
		favour(user, 1003, "海边日落");
		MainActivity main = MyRun.openMy();
		MyRun.tap(main, R.id.favorite_parent);
		Activity favourites = AppRun.next(main);
		GridView grid = (GridView) favourites.findViewById(R.id.list);
		assertEquals(3, grid.getAdapter().getCount());

		// Position 1 is the second favourite saved, id 1002, as the videoId extra below confirms.
		tapItem(grid, 1);
		Intent play = shadowOf(favourites).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1002, play.getIntExtra("videoId", 0));
		assertEquals(111, play.getIntExtra("videoType", 0));

		TextView edit = (TextView) favourites.findViewById(R.id.btn_delete);
		AppRun.tap(edit);
		// In edit mode the button reads 删除, and pressing it again deletes the selection.
		assertEquals("删除", edit.getText().toString());
		tapItem(grid, 0);
		tapItem(grid, 2);
		// Items 0 and 2, ids 1001 and 1003, are selected, so this press leaves only 1002 on screen
		// and at the stub.
		AppRun.tap(edit);
		AppRun.settle();
		assertEquals("删除收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("编辑", edit.getText().toString());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("山间溪流", ((FavoriteInfo) grid.getAdapter().getItem(0)).getContentName());
		assertEquals(1, stored(user));
		// Selection taps in edit mode must not start a player.
		assertNull("nothing else started", shadowOf(favourites).getNextStartedActivity());
	}

	@Test
	public void onDemandFavouritePlaysInTheOnDemandPlayer() throws Exception {
		UserInfo user = MyRun.login("13900000424");
		favour(user, 5111, 3001, 20000 + 1, "纪录片：江河"); // the player adds 20000 to an on-demand film's type
		MainActivity main = MyRun.openMy();
		MyRun.tap(main, R.id.favorite_parent);
		Activity favourites = AppRun.next(main);
		tapItem((GridView) favourites.findViewById(R.id.list), 0);
		Intent play = shadowOf(favourites).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		// For this favourite the player is given demandType 17 and videoType 1, which is 20001
		// minus 20000, while the id passes through unchanged.
		assertEquals(17, play.getIntExtra("demandType", 0));
		assertEquals(1, play.getIntExtra("videoType", 0));
		assertEquals(3001, play.getIntExtra("videoId", 0));
	}

	@Test
	public void deletingWithNothingSelectedOnlyLeavesEditMode() throws Exception {
		UserInfo user = MyRun.login("13900000422");
		favour(user, 1001, "城市夜景");
		MainActivity main = MyRun.openMy();
		MyRun.tap(main, R.id.favorite_parent);
		Activity favourites = AppRun.next(main);
		GridView grid = (GridView) favourites.findViewById(R.id.list);
		TextView edit = (TextView) favourites.findViewById(R.id.btn_delete);
		AppRun.tap(edit);
		// Tapping the same item twice selects it and then deselects it, so the next press has
		// nothing to delete.
		tapItem(grid, 0);
		tapItem(grid, 0);
		AppRun.tap(edit);
		AppRun.settle();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, stored(user));
		// With nothing selected the press only leaves edit mode: no toast and no change at the
		// server.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull("a tap in edit mode plays nothing", shadowOf(favourites).getNextStartedActivity());
	}

	@Test
	public void lastFavouriteDeletedShowsTheEmptyPanel() throws Exception {
		UserInfo user = MyRun.login("13900000423");
		favour(user, 1001, "城市夜景");
		MainActivity main = MyRun.openMy();
		MyRun.tap(main, R.id.favorite_parent);
		Activity favourites = AppRun.next(main);
		GridView grid = (GridView) favourites.findViewById(R.id.list);
		View edit = favourites.findViewById(R.id.btn_delete);
		AppRun.tap(edit);
		tapItem(grid, 0);
		AppRun.tap(edit);
		AppRun.settle();
		// Deleting the only favourite empties the adapter, and the empty panel becomes visible.
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty_panel).getVisibility());
	}

	@Test
	public void loggedOutUserIsSentToLogin() throws Exception {
		// Makes sure no login is left over; the favourites tap then toasts and starts
		// MyLoginActivity instead of opening the list.
		MyRun.logout();
		MainActivity main = MyRun.openMy();
		MyRun.tap(main, R.id.favorite_parent);
		assertEquals("请先登陆！", ShadowToast.getTextOfLatestToast());
		assertEquals(MyLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
