package smc.ng.activity.my.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.data.Public;

/**
 * 我的消息：系统通知、评论、回复、订阅四类，点击进入 {@link MessageListActivity}（extra "type" 0~3）
 */
public class MessageActivity extends Activity {

	private static final String[] TYPES = { "系统通知", "评论通知", "回复通知", "订阅通知" };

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
		RelativeLayout top = new RelativeLayout(this);
		top.setBackgroundColor(Color.WHITE);
		top.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (screenWidth / 7.2)));
		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setPadding(padding, 0, padding, 0);
		back.setLayoutParams(new RelativeLayout.LayoutParams(-2, -1));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top.addView(back);
		TextView title = new TextView(this);
		title.setText("我的消息");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		top.addView(title, titleParams);
		root.addView(top);

		for (int i = 0; i < TYPES.length; i++) {
			final int type = i;
			TextView item = new TextView(this);
			item.setText(TYPES[i]);
			item.setTextColor(Color.BLACK);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_32px);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(padding, 0, padding, 0);
			item.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, screenWidth / 8);
			params.topMargin = 1;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MessageActivity.this, MessageListActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}
			});
			root.addView(item, params);
		}

		setContentView(root);
	}

}
