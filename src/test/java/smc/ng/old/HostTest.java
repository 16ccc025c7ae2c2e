/*
 * Starts the older MainTabActivity against the stub server and reads the intents it starts. The
 * first test checks that the start offers the update screen and stores no location, and that each
 * of the five tabs shows its text. It also checks that the title buttons open search and, when
 * signed out, the login screen, and that two back presses first show a toast and then hide the
 * content and start the TV-off animation. MediaStoreRows stands in for the media store; the second
 * test signs in, picks a local video from the upload dialog, returns the picker's result, and
 * checks that the upload form receives the file path.
 */
package smc.ng.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import com.ng.activity.home.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfEditActivity;
import smc.ng.activity.my.update.UpdateRemindActivity;
import smc.ng.activity.search.SearchActivity;
import smc.ng.data.manager.UserManager;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;

/** O1 the older home host: its five tabs, title buttons, update check, location and double-back exit. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void logout() {
		// the signed-in user outlives a test here (UserManager is a singleton)
		if (UserManager.getInstance().isLogin()) {
			UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
		}
	}

	@Test
	public void tabsSwitchTitleButtonsOpenTheirScreensAndDoubleBackTurnsTheTvOff() throws Exception {
		MainTabActivity main = OldHome.start();
		assertEquals("the update check at start offers the stub's newer client", UpdateRemindActivity.class.getName(),
				OldHome.next().getComponent().getClassName());
		// The "location" preferences hold no city, because Robolectric gives the app no location
		// fix.
		assertNull("no location fix, nothing kept",
				main.getSharedPreferences("location", 0).getString("city", null));

		View recommend = OldHome.current(main);
		assertNotNull(OldHome.text(recommend, "正在直播"));
		assertNotNull(OldHome.text(OldHome.tab(main, R.id.btn_live), "央视"));
		assertNotNull(OldHome.text(OldHome.tab(main, R.id.btn_news), "频道"));
		assertNotNull(OldHome.text(OldHome.tab(main, R.id.btn_chanel), "活动"));
		View my = OldHome.tab(main, R.id.btn_more);
		assertNotNull(OldHome.text(my, "我的"));

		AppRun.tap(my.findViewById(R.id.btn_title_left));
		assertEquals(SearchActivity.class.getName(), OldHome.next().getComponent().getClassName());
		AppRun.tap(my.findViewById(R.id.btn_title_right_l));
		assertEquals("signed out: log in first", MyLoginActivity.class.getName(), OldHome.next().getComponent().getClassName());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The back key is sent to the tab's view; the first press only shows the toast, and the
		// second starts the exit.
		my.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		my.dispatchKeyEvent(back);
		assertEquals(View.GONE, main.findViewById(R.id.ly_content).getVisibility());
		View tv = main.findViewById(R.id.tv_close);
		assertEquals(View.VISIBLE, tv.getVisibility());
		assertNotNull("the TV-off animation runs (its end would exit the process)", tv.getAnimation());
	}

	/** The media store as the system's video picker leaves it: one video row. */
	public static class MediaStoreRows extends ContentProvider {
		/**
		 * Set by the test before the provider is registered, and returned as the first value of
		 * the row that query builds.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// addRow needs exactly as many values as the projection has columns, so this row only
			// fits a query that asks for four columns.
			c.addRow(new Object[] { path, "clip.mp4", 1024, 5000 });
			return c;
		}
	}

	@Test
	public void signedInUploadOffersCameraOrLocalVideoAndTheVideoGoesToTheUploadForm() throws Exception {
		OldHome.login("13900000181");
		MainTabActivity main = OldHome.start();
		OldHome.next(); // the update offer
		AppRun.tap(OldHome.current(main).findViewById(R.id.btn_title_right_l));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拍摄视频", shadowOf(dialog).getItems()[0].toString());
		assertEquals("本地视频", shadowOf(dialog).getItems()[1].toString());
		// Row 1 of the dialog is 本地视频, which starts the system picker for a result.
		AppRun.tapRow(dialog.getListView(), 1);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		File clip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
		clip.getParentFile().mkdirs();
		new FileOutputStream(clip).close();
		MediaStoreRows.path = clip.getAbsolutePath();
		// A frame is registered at the clip's path so that reading a thumbnail from the chosen
		// video succeeds under Robolectric.
		ShadowMediaMetadataRetriever.addFrame(MediaStoreRows.path, -1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		// Registering under MediaStore.AUTHORITY sends the content URI below to
		// MediaStoreRows.query.
		Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
		// The result is delivered to the activity the way the system picker would return a chosen
		// video.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		Intent form = OldHome.next();
		assertEquals(MediaSelfEditActivity.class.getName(), form.getComponent().getClassName());
		// The form gets the file path read from the cursor, not the content URI.
		assertEquals(MediaStoreRows.path, form.getStringExtra(MediaSelfEditActivity.KEY_PATH));
	}
}
