/*
 * Shows an about screen whose header, logo and three tappable rows are sized from the screen
 * width, with the app name followed by the installed version name. Every tap goes through one
 * shared click listener. The back button closes the screen, and the phone row asks for
 * confirmation before opening the dialer. The feedback row opens the feedback screen. The update
 * row fetches client info through Public.getClientInfo and compares its version with the installed
 * versionCode, then starts UpdateRemindActivity when a newer build with a download path exists, or
 * shows a toast otherwise.
 */
package smc.ng.activity.my.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ng.custom.util.Listener;

import smc.ng.data.Public;
import smc.ng.data.pojo.ClientInfo;
import smc.ng.yuetv.a.R;

public class AboutActivity extends Activity {
	
	/**
	 * Read once in onCreate and left null if the package lookup fails; then the name shows "1.0"
	 * and every update check reports the app as current.
	 */
	private PackageInfo packageInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		
		int width = Public.getScreenWidthPixels(this);
		
		View topView = findViewById(R.id.top);
		// Header height is a fixed fraction of screen width; a 720 px wide screen gives a 100 px
		// header.
		topView.getLayoutParams().height = (int) (width / 7.2);
		View backBtn = topView.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(onClickListener);
		backBtn.getLayoutParams().width = (int) (width * 0.16);
		backBtn.setPadding((int) (width * 0.06), (int) (width * 0.045), 0, (int) (width * 0.045));
		TextView title = (TextView) topView.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		title.setText("关于我们");
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.app_logo).getLayoutParams();
		layoutParams.width = Public.getScreenWidthPixels(this) / 5;
		// The logo is a fifth of the width and slightly less tall; 720 px gives 144 wide and
		// (int)(144 * 0.947) = 136 tall.
		layoutParams.height = (int) (layoutParams.width * 0.947);
		
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		TextView appName = (TextView) findViewById(R.id.app_name);
		appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		appName.setText(getResources().getString(R.string.app_name) + " " + 
				(packageInfo != null ? packageInfo.versionName : "1.0"));
		((RelativeLayout.LayoutParams) appName.getLayoutParams()).topMargin = 30;
		TextView update = (TextView) findViewById(R.id.btn_update);
		update.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		update.setText("检查更新");
		update.setOnClickListener(onClickListener);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.chForUp_layout);
		// Each row is one eighth of the width tall, and both the row and its inner label get the
		// listener, so either hit area triggers the same case.
		layout.getLayoutParams().height = width / 8;
		layout.setOnClickListener(onClickListener);
		layout = (RelativeLayout) findViewById(R.id.feedback_layout);
		layout.getLayoutParams().height = width / 8;
		layout.setOnClickListener(onClickListener);
		layout = (RelativeLayout) findViewById(R.id.teleForcus_layout);
		layout.getLayoutParams().height = width / 8;
		layout.setOnClickListener(onClickListener);
		TextView textView = (TextView) findViewById(R.id.feedback);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		textView.setText("问题反馈");
		textView.setOnClickListener(onClickListener);
		textView = (TextView) findViewById(R.id.teleForcus);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		textView.setText("客服电话");
		textView.setOnClickListener(onClickListener);
		
		textView = (TextView) findViewById(R.id.app_copyright);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		textView.setText("示例传媒版权所有");
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Row layouts and their labels share cases, so a tap on either runs the same action.
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.teleForcus_layout:
			case R.id.teleForcus:
				// The dialer is opened only when the dialog reports true; ACTION_DIAL fills in the
				// number without placing the call, and NEW_TASK starts it in its own task.
				Public.showDialog(AboutActivity.this, "拨打 400-555-0100", new Listener<Boolean, Void>() {
					@Override
					public void onCallBack(Boolean t, Void result) {
						if (t) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				});
				break;
			case R.id.feedback_layout:
			case R.id.feedback:
				FeedbackAPI.openFeedbackActivity();
				break;
			case R.id.chForUp_layout:
			case R.id.btn_update:
				Public.getClientInfo(AboutActivity.this, new Listener<Void, ClientInfo>() {
					@Override
					public void onCallBack(Void t, ClientInfo clientInfo) {
						// Missing client info, a missing package info, or a server version not
						// above the installed versionCode all count as up to date; server 12
						// against installed 12 shows the toast.
						if (clientInfo == null || packageInfo == null || clientInfo.getVersion() <= packageInfo.versionCode) {
							Toast.makeText(AboutActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
						} else {
							// The callback can arrive after the screen has begun closing, so
							// nothing is started then.
							if (isFinishing()) return;
							if (clientInfo != null) {
								int curVersion = 0;
								try {
									// The version code is read again here; if the lookup fails it
									// stays 0, so any positive server version passes the
									// comparison below.
									curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								if (!TextUtils.isEmpty(clientInfo.getFilepath())) {
									if (curVersion < clientInfo.getVersion()) {
										Intent intent = new Intent(AboutActivity.this, UpdateRemindActivity.class);
										intent.putExtra("updateUrl", clientInfo.getFilepath());
										// Any forceupdate value above zero is passed on as true.
										intent.putExtra("forceUpdate", clientInfo.getForceupdate() > 0);
										intent.putExtra("message", clientInfo.getDescription());
										startActivity(intent);
										overridePendingTransition(R.anim.alpha_in, 0);
									}
								}
							}
						}
					}
				});
				break;
			default: break;
			}
		}
	};
	
}
