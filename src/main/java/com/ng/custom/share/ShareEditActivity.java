/*
 * Lets the user edit the share text before posting to the SHARE_SINA target. onCreate decodes the
 * ShareInfo from the JSON extra and builds the screen in code: a title bar with a send label, and
 * an edit box pre-filled with the share name. Send runs share, which writes the edited text back,
 * hands the ShareInfo to ShareApps and closes the screen.
 */
package com.ng.custom.share;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.data.pojo.ShareInfo;

/**
 * 编辑分享内容后分享到新浪微博（ShareApps 第4项）。extra {@link ShareActivity#KEY_SHARE_INFO}：ShareInfo 的 JSON
 */
public class ShareEditActivity extends Activity {

	private static final int SHARE_SINA = 4;

	private ShareInfo shareInfo;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		shareInfo = Public.getGson().fromJson(getIntent().getStringExtra(ShareActivity.KEY_SHARE_INFO), ShareInfo.class);

		int screenWidth = Public.getScreenWidthPixels(this);
		// Padding is 5% of the screen width, for example 54 pixels on a 1080-pixel screen, used
		// around the send label and as the edit box margin.
		int padding = (int) (screenWidth * 0.05);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 标题栏：取消、标题、发送
		RelativeLayout top = Public.createTitleBar(this, "取消", "分享到新浪微博");
		TextView send = new TextView(this);
		send.setText("发送");
		send.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		send.setGravity(Gravity.CENTER_VERTICAL);
		send.setPadding(padding, 0, padding, 0);
		// -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the label is as tall as the bar and is
		// pinned to the right.
		RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(-2, -1);
		sendParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		top.addView(send, sendParams);
		root.addView(top);

		editText = new EditText(this);
		editText.setGravity(Gravity.TOP);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		editText.setText(shareInfo.getName(false));
		editText.setSelection(editText.getText().length());
		// Full width and half the screen width tall, for example 540 pixels on a 1080-pixel
		// screen.
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(-1, screenWidth / 2);
		editParams.setMargins(padding, padding, padding, padding);
		root.addView(editText, editParams);

		setContentView(root);
	}

	private void share() {
		String text = editText.getText().toString().trim();
		// Blank or whitespace-only text keeps the original name.
		if (!TextUtils.isEmpty(text)) {
			shareInfo.setName(text);
		}
		new ShareApps(this, false).share(SHARE_SINA, shareInfo);
		finish();
	}

}
