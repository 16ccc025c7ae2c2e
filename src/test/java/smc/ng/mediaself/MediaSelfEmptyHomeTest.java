/*
 * Drives the author page of social-login users, whose user id is 0. loginThird signs in through
 * UserManager and returns the UserInfo handed to its callback. open serializes that UserInfo with
 * Gson into the user_info extra. find searches the decor view for a TextView with the exact text.
 * The owner must be offered phone binding, which also finishes the page; a page seen by another
 * signed-in user must not show it.
 */
package smc.ng.mediaself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ng.custom.util.Listener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.empty.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.BindingActivity;
import smc.ng.yuetv.a.R;

/** the empty author page of a user signed in through a social account (no media-self id). */
@RunWith(RobolectricTestRunner.class)
public class MediaSelfEmptyHomeTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	private static UserInfo loginThird(String openId, String nick) {
		final UserInfo[] user = new UserInfo[1];
		AppRun.settle(); // the start's automatic login of the last user
		// The UserInfo is kept in a one-element array because the anonymous callback can only
		// capture effectively final locals; the result code is ignored.
		UserManager.getInstance().loginThird(RuntimeEnvironment.getApplication(), openId, "qq", nick, "", new Listener<Integer, UserInfo>() {
			@Override
			public void onCallBack(Integer code, UserInfo info) {
				user[0] = info;
			}
		});
		// Settling delivers the queued reply, so user[0] is filled; without it the method would
		// return null.
		AppRun.settle();
		return user[0];
	}

	/** The page as "my media-self" opens it for a user whose id is not above 0. */
	private static MediaSelfHomeActivity open(UserInfo user) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelfHomeActivity.class);
		intent.putExtra("user_info", Public.getGson().toJson(user));
		return AppRun.start(intent);
	}

	private static View find(View root, String text) {
		// Depth-first in child order: the first matching TextView wins, and null means nothing
		// under root matched.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	@Test
	public void ownEmptyPageLeadsToPhoneBinding() throws Exception {
		UserInfo me = loginThird("qq-open-1", "QQ用户");
		// A social login gives id 0, the "not above 0" case that makes open() show the empty page.
		assertEquals(0, me.getId());
		MediaSelfHomeActivity page = open(me);
		assertEquals("QQ用户", ((TextView) page.findViewById(R.id.user_name)).getText().toString());
		View bind = find(page.getWindow().getDecorView(), "马上绑定");
		AppRun.tap(bind);
		assertEquals(BindingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// The bind tap both starts BindingActivity and finishes the author page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void anotherSocialUsersPageSaysNothingPublished() throws Exception {
		UserInfo other = loginThird("qq-open-2", "别人");
		// Signing in as a third user makes the viewer someone other than the page's user, so the
		// page shows the visitor wording instead of the binding prompt.
		loginThird("qq-open-3", "我");
		MediaSelfHomeActivity page = open(other);
		assertEquals("社交账号登录用户暂时无法订阅哦", ((TextView) page.findViewById(R.id.user_abstract)).getText().toString());
		assertTrue(find(page.getWindow().getDecorView(), "TA还没发布任何内容哦") != null);
		assertEquals(null, find(page.getWindow().getDecorView(), "马上绑定"));
	}
}
