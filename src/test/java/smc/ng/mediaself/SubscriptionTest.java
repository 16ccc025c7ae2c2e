/*
 * A new user subscribes to author 9002 on that author's home page. SubscriptionActivity must then
 * list only 9002 with its count, open the author page when the row is tapped, and drop the row
 * after unsubscribing. A newly opened author page must then show 0. row() looks through the
 * laid-out ListView rows for a name TextView with the exact text.
 */
package smc.ng.mediaself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.subscription.SubscriptionActivity;
import smc.ng.yuetv.a.R;

/** the subscriptions page ("我的订阅"). */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	/** The row of the list that shows the given author name, or null. */
	static View row(SubscriptionActivity page, String name) {
		// Only rows currently laid out are searched; null means no visible row shows the name.
		ListView list = (ListView) page.findViewById(R.id.subscription_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.name);
			if (text != null && name.equals(text.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void followedAuthorIsListedOpensAndUnsubscribes() throws Exception {
		Login.newUser();
		MediaSelfHomeActivity author = MediaSelfHomeTest.open(9002);
		AppRun.tap(author.findViewById(R.id.btn_subscribe));
		AppRun.settle();

		SubscriptionActivity page = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class));
		View row = row(page, "旅行者");
		assertEquals("1人订阅", ((TextView) row.findViewById(R.id.subscribe_count)).getText().toString());
		// The new user never followed 悦客小编 (9001), so that author must be absent.
		assertNull("only followed authors", row(page, "悦客小编"));

		ListView list = (ListView) page.findViewById(R.id.subscription_list);
		AppRun.tap(row);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(9002, open.getIntExtra("media_self_id", 0));

		// The row's own subscribe button unsubscribes, and only after the confirm dialog.
		AppRun.tap(row.findViewById(R.id.btn_subscribe));
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
		AppRun.settle();
		assertEquals("退订\"旅行者\"成功!", ShadowToast.getTextOfLatestToast());
		// The same lookup now finds nothing, so the list was refreshed after the unsubscribe.
		assertNull(row(page, "旅行者"));
		assertEquals("0\n订阅", MediaSelfHomeTest.text(MediaSelfHomeTest.open(9002), R.id.subscribe_count));
	}
}
