/*
 * Lets the user edit a share text and post it to one or both stored weibo accounts at once.
 * onCreate reads the share data from the intent extras, fills the editor and preselects each
 * WeiboType for which WeiboManager already holds a Weibo. The map of selected accounts is state
 * shared by the toggle buttons and the share button. Pressing share starts one Public.addWeibo
 * request per selected type behind dialog 100, and each callback marks its slot in boolDialog.
 * isCompleted closes the dialog and the activity only once every slot is marked.
 */
package com.ng.activity.share;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import smc.ng.data.Public;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.ng.custom.util.Listener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.ql.activity.customtitle.ActActivity;

import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.yuetv.a.R;

public class Share2WeiboActivity extends ActActivity implements
		View.OnClickListener {

	/**
	 * Intent extra keys; ShareManager.sendWeibo fills all five of them.
	 */
	public static final String EXTRA_USER_ID = "userId";

	public static final String EXTRA_CONTENT = "content";

	public static final String EXTRA_CONTENT_ID = "contentId";

	public static final String EXTRA_CONTENT_TYPE = "contentType";

	public static final String EXTRA_PIC_PATH = "picPath";

	private WeiboManager wm;

	private int userId = -1, contentId = 0, contentType = 0;

	private String content = null, picUrl;

	private ImageView authSinaWeibo;

	private ImageView authQQWeibo;

	private ImageView authRRWeibo;

	/**
	 * Accounts currently selected for posting, keyed by type; a type is present only while its
	 * button shows the selected image.
	 */
	private final Map<WeiboType, Weibo> map = new HashMap<WeiboType, Weibo>();

	private EditText edit;

	private TextView tvCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbsHandler(new ActTitleHandler());
		userId = getIntent().getIntExtra(EXTRA_USER_ID, -1);
		content = getIntent().getStringExtra(EXTRA_CONTENT);
		contentId = getIntent().getIntExtra(EXTRA_CONTENT_ID, 0);
		contentType = getIntent().getIntExtra(EXTRA_CONTENT_TYPE, 0);
		picUrl = getIntent().getStringExtra(EXTRA_PIC_PATH);

		// A missing content extra becomes an empty string, so later code never sees null here.
		if (content == null) {
			content = "";
		}

		wm = new WeiboManager(this);
		setContentView(R.layout.share_to_weibo);

		edit = (EditText) findViewById(R.id.edit);
		tvCount = (TextView) findViewById(R.id.tvCount);
		authSinaWeibo = (ImageView) findViewById(R.id.authSinaWeibo);
		authQQWeibo = (ImageView) findViewById(R.id.authQQWeibo);
		authRRWeibo = (ImageView) findViewById(R.id.authRRWeibo);

		authSinaWeibo.setOnClickListener(this);
		authQQWeibo.setOnClickListener(this);
		authRRWeibo.setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		this.edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The remaining count is 100 minus getStrLenght units, so "abc中" (5 GB2312 bytes,
				// 3 units) shows 97. The label only informs, and nothing here stops typing past
				// 100.
				int count = getStrLenght(edit.getText().toString());
				tvCount.setText("还可以输入" + (100 - count) + "个字");
			}
		});
		// This runs after the watcher is attached, so afterTextChanged fires and the counter label
		// shows the starting count.
		edit.setText(content);

		initWeiboMap();
	}

	/**
	 * Synchronous lookup of stored accounts. A non-null Weibo puts the type into map and shows its
	 * selected image; null leaves the type out and shows the unselected image.
	 */
	private void initWeiboMap() {
		Weibo w = wm.getWeibo(userId, WeiboType.SINA_WEIBO);
		if (w != null) {
			map.put(WeiboType.SINA_WEIBO, w);
			authSinaWeibo.setImageResource(R.drawable.btn_sina_select);
		} else {
			authSinaWeibo.setImageResource(R.drawable.btn_sina_unselect);
		}
		w = wm.getWeibo(userId, WeiboType.TENCENT_WEIBO);
		if (w != null) {
			map.put(WeiboType.TENCENT_WEIBO, w);
			authQQWeibo.setImageResource(R.drawable.btn_tengxun_weibo_pressed);
		} else {
			authQQWeibo.setImageResource(R.drawable.btn_tengxun_weibo_default);
		}
	}

	@Override
	public void onClick(View v) {
		Weibo w;
		switch (v.getId()) {
		case R.id.share: {
			// With no selected type there is nothing to post.
			if (map.isEmpty()) {
				Toast.makeText(this, "请选择一种分享方式", Toast.LENGTH_LONG).show();
				break;
			}
			// Posts the edited text; this local hides the content field, which keeps the text the
			// activity was started with.
			String content = edit.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入分享文字", Toast.LENGTH_LONG).show();
				break;
			}
			showDialog(100);
			// Both slots start as done, so a type that is not selected never holds up isCompleted.
			// Each selected type clears its slot just before its request and sets it again in the
			// callback.
			boolDialog[0] = true;
			boolDialog[1] = true;
			w = map.get(WeiboType.SINA_WEIBO);
			if (w != null) {
				boolDialog[0] = false;
				Public.addWeibo(this, contentId, contentType, content, picUrl,
						WeiboType.SINA_WEIBO, new Listener<Boolean, Void>() {

							@Override
							public void onCallBack(Boolean status, Void reply) {
								boolDialog[0] = true;
								isCompleted();
								Toast.makeText(
										Share2WeiboActivity.this,
										status ? "新浪微博分享成功" : "新浪微博分享失败",
										Toast.LENGTH_LONG).show();
							}
						});
			}
			w = map.get(WeiboType.TENCENT_WEIBO);
			if (w != null) {
				boolDialog[1] = false;
				Public.addWeibo(this, contentId, contentType, content, picUrl,
						WeiboType.TENCENT_WEIBO,
						new Listener<Boolean, Void>() {

							@Override
							public void onCallBack(Boolean status, Void reply) {
								boolDialog[1] = true;
								isCompleted();
								Toast.makeText(Share2WeiboActivity.this,
										status ? "腾讯微博分享成功" : "腾讯微博分享失败",
										Toast.LENGTH_LONG).show();
							}
						});

			}
		}
			break;
		// Toggles selection: a selected type is dropped at once. Otherwise WeiboManager is asked
		// asynchronously for the account, and the type becomes selected only if a non-null Weibo
		// comes back, whatever the status.
		case R.id.authSinaWeibo:
			if (map.containsKey(WeiboType.SINA_WEIBO)) {
				map.remove(WeiboType.SINA_WEIBO);
				authSinaWeibo.setImageResource(R.drawable.btn_sina_unselect);
				break;
			}
			wm.getWeibo(userId, WeiboType.SINA_WEIBO,
					new WeiboListener<Boolean, Weibo>() {
						@Override
						public void onCallBack(Boolean status, Weibo reply) {
							if (reply != null) {
								map.put(WeiboType.SINA_WEIBO, reply);

								authSinaWeibo
										.setImageResource(R.drawable.btn_sina_select);
							}
						}
					});
			break;
		case R.id.authQQWeibo:
			if (map.containsKey(WeiboType.TENCENT_WEIBO)) {
				map.remove(WeiboType.TENCENT_WEIBO);
				authQQWeibo
						.setImageResource(R.drawable.btn_tengxun_weibo_default);
				break;
			}
			wm.getWeibo(userId, WeiboType.TENCENT_WEIBO,
					new WeiboListener<Boolean, Weibo>() {
						@Override
						public void onCallBack(Boolean status, Weibo reply) {
							if (reply != null) {
								map.put(WeiboType.TENCENT_WEIBO, reply);

								authQQWeibo
										.setImageResource(R.drawable.btn_tengxun_weibo_pressed);
							}
						}
					});
			break;

		default:
			break;
		}
	}

	/**
	 * Slot 0 tracks SINA_WEIBO and slot 1 TENCENT_WEIBO; true means that post has finished or was
	 * never started.
	 */
	private boolean[] boolDialog = new boolean[] { false, false };

	/**
	 * Synchronized so the two callbacks check the flags one at a time. When every flag is true, it
	 * removes dialog 100 and finishes the activity.
	 */
	private synchronized void isCompleted() {
		boolean bool = true;
		for (boolean b : boolDialog) {
			if (!b) {
				bool = false;
				break;
			}
		}
		if (bool) {
			removeDialog(100);
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id, including the 100 used by share, gets an AppDialog.
		return new AppDialog(this);
	}

	/**
	 * Counts length in units where two GB2312 bytes make one. Re-decoding the bytes as ISO-8859-1
	 * turns each byte into one char, and that count is then halved and rounded up: "ab" is 1,
	 * "abc" is 2, "中文" (4 bytes) is 2. Null gives 0. If the charset is unsupported, the original
	 * char count is halved instead.
	 */
	public static int getStrLenght(String str) {
		int len = 0;
		if (str != null) {
			try {
				str = new String(str.getBytes("gb2312"), "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Comparing the exact half with the integer half detects an odd count; 5/2.0 = 2.5 >
			// 2, so the result rounds up to 3.
			if (str.length() / 2.0 > str.length() / 2)
				len = str.length() / 2 + 1;
			else
				len = str.length() / 2;
		}
		return len;
	}
}
