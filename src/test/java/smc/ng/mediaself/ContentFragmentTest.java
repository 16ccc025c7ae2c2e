package smc.ng.mediaself;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smc.ng.AppRun;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.section.ContentFragment;
import smc.ng.player.concise.ListVideoPlayer;
import smc.ng.yuetv.a.R;

/**
 * J21 the generic content list. Nothing creates ContentFragment, so the test hosts it the way its
 * factory allows: a list URL and a list player of the hosting activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest {

	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	static FragmentActivity host(String url) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ContentFragment fragment = ContentFragment.newInstance(url, new ListVideoPlayer(activity, null));
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		AppRun.settle();
		return activity;
	}

	static View row(FragmentActivity activity, String text) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (MediaSelfHomeTest.shows((ViewGroup) list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void listsTheUrlsContentsAndOpensTheirAuthor() throws Exception {
		FragmentActivity activity = host("/topic-service/original/getImgAndText.to?portal=2&userId=9002");
		View row = row(activity, "第一天到达古镇，天气晴。");
		row.findViewById(R.id.user_portrait).performClick();
		Intent author = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaSelfHomeActivity.class.getName(), author.getComponent().getClassName());
		assertEquals(9002, author.getIntExtra("media_self_id", 0));

		ListView list = (ListView) activity.findViewById(R.id.list_view);
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(2003, open.getIntExtra("videoId", 0));
	}
}
