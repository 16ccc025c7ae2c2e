/*
 * Shows one row per message type with a red unread badge, and refreshes every badge from
 * UserManager each time the screen resumes. Badges live in an array indexed like the type names,
 * so a row's index is both its badge slot and the type value passed on click. Opening the system
 * row also clears the locally stored system count before the list opens.
 */
package smc.ng.activity.my.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.Listener;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MessageCountInfo;

/**
 * 我的消息：系统通知、评论、回复、订阅四类及各自的未读数，点击进入 {@link MessageListActivity}（extra "type" 0~3）
 */
public class MessageActivity extends Activity {

	private static final String[] TYPES = { "系统通知", "评论通知", "回复通知", "订阅通知" };

	/**
	 * Badge views by row index, created in onCreate and updated in onResume, so onCreate must run
	 * first.
	 */
	private final TextView[] counts = new TextView[TYPES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		int screenWidth = Public.getScreenWidthPixels(this);
		int padding = (int) (screenWidth * 0.05);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xfff2f2f2);

		// 标题栏
		RelativeLayout top = Public.createTitleBar(this, "返回", "我的消息");
		top.setBackgroundColor(Color.WHITE);
		root.addView(top);

		for (int i = 0; i < TYPES.length; i++) {
			// Copied into a final local because the anonymous listener can only capture
			// effectively final values.
			final int type = i;
			RelativeLayout item = new RelativeLayout(this);
			item.setPadding(padding, 0, padding, 0);
			item.setBackgroundColor(Color.WHITE);
			TextView name = new TextView(this);
			name.setText(TYPES[i]);
			name.setTextColor(Color.BLACK);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_32px);
			RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(-2, -2);
			nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
			item.addView(name, nameParams);
			// 未读数：为0时不显示
			counts[i] = new TextView(this);
			counts[i].setTextColor(Color.WHITE);
			counts[i].setBackgroundColor(Color.RED);
			counts[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
			counts[i].setPadding(15, 0, 15, 0);
			// Stays hidden until onResume reports a positive count for this row.
			counts[i].setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(-2, -2);
			countParams.addRule(RelativeLayout.CENTER_VERTICAL);
			countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			item.addView(counts[i], countParams);
			// Row height is an eighth of the screen width, which is 135 pixels on a
			// 1080-pixel-wide screen.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, screenWidth / 8);
			// The one-pixel gap lets the grey root background show between the white rows as a
			// divider.
			params.topMargin = 1;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == 0) {
						// 系统消息数只记在本机（推送累加），看过即清零
						MessageCountInfo info = UserManager.getInstance().getMessageCountInfo();
						// Saving only when the count is positive skips a write when there is
						// nothing to clear.
						if (info != null && info.getSystemCount() > 0) {
							info.setSystemCount(0);
							UserManager.getInstance().setMessageCountInfo(info);
						}
					}
					Intent intent = new Intent(MessageActivity.this, MessageListActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}
			});
			root.addView(item, params);
		}

		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 与“我的”页角标同一来源：服务端的评论、回复、订阅数加本机的系统消息数
		UserManager.getInstance().getMessageCountInfo(this, new Listener<Boolean, MessageCountInfo>() {
			@Override
			public void onCallBack(Boolean success, MessageCountInfo info) {
				if (success) {
					// The order must match TYPES so that each value lands on its own row's badge.
					int[] values = { info.getSystemCount(), info.getCommencount(), info.getReplaycount(), info.getFollowcount() };
					for (int i = 0; i < values.length; i++) {
						counts[i].setText(String.valueOf(values[i]));
						counts[i].setVisibility(values[i] > 0 ? View.VISIBLE : View.INVISIBLE);
					}
				}
			}
		});
	}

}
