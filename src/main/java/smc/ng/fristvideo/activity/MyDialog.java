/*
 * Shows a centered dialog after a successful login that offers to set a password for the given
 * user. The constructor loads the layout, centers the window and then sizes each child from
 * fractions of the screen. The confirm button sends the typed password through UserManager and
 * reacts to an integer status in a callback. Skip closes both the dialog and the host activity.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

public class MyDialog extends Dialog implements View.OnClickListener{

	private EditText putPassword_tv;
	/**
	 * Scratch holder reused for each child's LinearLayout params; it is edited in place, and no
	 * setLayoutParams call follows.
	 */
	private LinearLayout.LayoutParams params;
	private Activity activity;
	private UserInfo userInfo;

	public MyDialog(Activity context,UserInfo userInfo, int theme) {
		super(context, theme);
		this.activity = context;
		this.userInfo = userInfo;
		
		setContentView(R.layout.dialog_login_suss);
		Window win = getWindow();
        // This local shadows the field of the same name and holds the window attributes, not a
        // child's layout params.
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
		
		initUI();
	}
	

	@SuppressWarnings("deprecation")
	private void initUI() {
		// Dialog area is 82.6% of screen width and 44.2% of screen height, e.g. 1080 px wide gives
		// 892 px, so the 0.096 side margins come to about 85 px.
		int width = (int)(Public.getScreenWidthPixels(activity) * 0.826);
		int height = (int)(Public.getScreenHeightPixels(activity) * 0.442);
		
		TextView tip = (TextView)findViewById(R.id.tip);
		tip.setTextSize(Public.textSize_34px);
		// The cast requires the tip's parent in the layout to be a LinearLayout; the same holds
		// for every view below.
		params = (LinearLayout.LayoutParams) tip.getLayoutParams();
		params.setMargins(0,(int)(height * 0.11), 0, 0);
		tip.setText("登录成功，设置密码登录更方便");
		
		putPassword_tv = (EditText)findViewById(R.id.putPassword_tv);
		putPassword_tv.setTextSize(Public.textSize_32px);
		params = (LinearLayout.LayoutParams) putPassword_tv.getLayoutParams();
		params.setMargins((int)(width * 0.096),(int)(height * 0.11), (int)(width * 0.096), 0);
		// The input height follows the dialog width (10%), not its height, unlike the two buttons.
		params.height = (int)(width * 0.1);
		
		
		Button sure_btn = (Button)findViewById(R.id.sure_btn);
		sure_btn.setText("确定");
		sure_btn.setOnClickListener(this);
		sure_btn.setTextSize(Public.textSize_32px);
		params = (LinearLayout.LayoutParams) sure_btn.getLayoutParams();
		params.setMargins((int)(width * 0.096),(int)(width * 0.096), (int)(width * 0.096), 0);
		params.height = (int)(height * 0.15);
		
		Button skip_btn = (Button)findViewById(R.id.skip_btn);
		skip_btn.setText("跳过");
		skip_btn.setOnClickListener(this);
		skip_btn.setTextSize(Public.textSize_32px);
		params = (LinearLayout.LayoutParams) skip_btn.getLayoutParams();
		params.setMargins((int)(width * 0.096),(int)(height * 0.05), (int)(width * 0.096), (int)(width * 0.096));
		params.height = (int)(height * 0.15);
		
		View line = findViewById(R.id.line);
		params = (LinearLayout.LayoutParams) line.getLayoutParams();
		params.setMargins((int)(width * 0.096),0, (int)(width * 0.096), 0);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.skip_btn:
			dismiss();
			activity.finish();
			break;
		case R.id.sure_btn:
			// Leading and trailing spaces are trimmed, and there is no length or empty check
			// before the request is made.
			UserManager.getInstance().updatePassword(activity, userInfo, putPassword_tv.getText().toString().trim(), new Listener<Integer, UserInfo>() {

				@Override
				public void onCallBack(Integer t, UserInfo u) {
					// Status 0 and 1 are failures that keep the dialog open for another try; only
					// 2 closes it, and any other value does nothing.
					if(t == 0){
						Toast.makeText(activity, "设置密码失败，服务器故障", Toast.LENGTH_SHORT).show();
					}else if(t==1){
						Toast.makeText(activity, "设置密码失败", Toast.LENGTH_SHORT).show();
					}else if(t==2){
						Toast.makeText(activity, "设置密码成功", Toast.LENGTH_SHORT).show();
						dismiss();
						// Finishing the activity too means the user leaves the screen behind the
						// dialog once the password is set.
						activity.finish();
					}
				}

				
			});
			break;
			default:
				break;
		}
	}

}
