/*
 * Hosts the upload list fragment under a title bar. The title bar's right-hand button toggles edit
 * mode, and while editing a bottom bar with select-all and delete actions is shown. The static
 * isDelete flag holds the edit state: onClick flips it and then tells the fragment to refresh.
 * getUploadIntent builds the Intent that starts or binds the upload service with its connection
 * extras.
 */
package com.ng.upload.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.activity.player.fragments.UploadFragment;

import smc.ng.data.Public;
import smc.ng.data.upload.core.UploadService;
import smc.ng.yuetv.a.R;

/**
 * 上传列表：承载 UploadFragment，编辑时可全选、删除
 */
public class UploadActivity extends FragmentActivity implements View.OnClickListener {
	/** 编辑（删除）状态，UploadFragment 据此显示勾选框 */
	public static boolean isDelete = false;

	private UploadFragment fragment;
	private TextView edit, selectAll, delete;
	private View bottom;

	/** 启动/绑定上传服务的 Intent，FTP 地址与账号同 Public.loginFTP */
	public static Intent getUploadIntent(Context context) {
		// The extras under keys host, name and pwd carry the server address, user name and
		// password for UploadService.
		Intent intent = new Intent(context, UploadService.class);
		intent.putExtra("host", "ftp.example");
		intent.putExtra("name", "YOUR_FTP_USER");
		intent.putExtra("pwd", "YOUR_FTP_PASSWORD");
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The static flag outlives the activity, so each new screen starts out of edit mode.
		isDelete = false;
		int screenWidth = Public.getScreenWidthPixels(this);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 标题栏，右边是编辑
		RelativeLayout top = Public.createTitleBar(this, "返回", "上传列表");
		edit = button("编辑");
		RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(-2, -1);
		editParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		top.addView(edit, editParams);
		root.addView(top);

		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.upload_content);
		// Zero height with weight 1 gives the fragment area all the height left over after the
		// title bar and the bottom bar.
		root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));

		// 编辑时的底栏：全选、删除
		LinearLayout bar = new LinearLayout(this);
		bar.setVisibility(View.GONE);
		selectAll = button("全选");
		bar.addView(selectAll, new LinearLayout.LayoutParams(0, -1, 1));
		delete = button("删除");
		bar.addView(delete, new LinearLayout.LayoutParams(0, -1, 1));
		// The bottom bar is an eighth of the screen width tall; a 1080 px wide screen gives 135
		// px.
		root.addView(bar, new LinearLayout.LayoutParams(-1, screenWidth / 8));
		bottom = bar;
		setContentView(root);

		fragment = new UploadFragment(this);
		// The container id must already be in the content view set just above.
		getSupportFragmentManager().beginTransaction().add(R.id.upload_content, fragment).commit();
	}

	private TextView button(String text) {
		TextView button = new TextView(this);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		button.setGravity(Gravity.CENTER);
		// Horizontal padding is 5% of the screen width, 54 px on a 1080 px screen.
		int padding = (int) (Public.getScreenWidthPixels(this) * 0.05);
		button.setPadding(padding, 0, padding, 0);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == selectAll) {
			fragment.selectAll();
		} else if (v == delete) {
			fragment.deleteLocalVideo();
		} else {
			isDelete = !isDelete;
			edit.setText(isDelete ? "完成" : "编辑");
			bottom.setVisibility(isDelete ? View.VISIBLE : View.GONE);
			// Called after isDelete and the bar have changed, so the fragment sees the new state.
			fragment.isDeleteShow();
		}
	}
}
