/*
 * Lets the logged-in user change their nickname. initUI sizes the title bar, fills the EditText
 * with the stored user name and attaches a watcher that counts down from 10 characters. Finish
 * sends the trimmed name through UserManager.updateUserMsg together with the stored head image,
 * description and sex, while a progress dialog blocks outside taps. Statuses 0 and 1 produce
 * toasts, and status 2 returns the name under "nickNameResult" with result code 1 and closes the
 * screen.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

public class ModifykNameActivity extends Activity implements OnClickListener {

	private TextView canPut_tv;
	private EditText inPutName_et;

	private ProgressDialog dialog;
	/**
	 * Uses <= 10, so at exactly 10 the first branch writes 0 in the normal colour and the second
	 * immediately overrides it in red. Seven characters shows 3 remaining. Above 10 the label is
	 * left unchanged.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String nickName = s.toString();

			if (nickName.length() <= 10) {
				int number = 10 - nickName.length();
				canPut_tv.setText("还可以输入" + number + "个字");
				canPut_tv.setTextColor(ModifykNameActivity.this.getResources()
						.getColor(R.color.modify_color));
			}
			if (nickName.length() == 10) {
				canPut_tv.setText("还可以输入0个字");
				canPut_tv.setTextColor(ModifykNameActivity.this.getResources()
						.getColor(R.color.red));
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which the window feature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyname);
		initUI();
	}

	private void initUI() {

		int screenWidthPixels = Public
				.getScreenWidthPixels(ModifykNameActivity.this);

		View top_bar = (View) findViewById(R.id.top_bar);
		// Uses the same proportions as the other edit screens: a 720 px wide screen gives a 100 px
		// bar and a 115 px wide back icon.
		top_bar.getLayoutParams().height = (int) (screenWidthPixels / 7.2);

		ImageView modifyName_back = (ImageView) top_bar
				.findViewById(R.id.modifyName_back);
		modifyName_back.getLayoutParams().width = (int) (screenWidthPixels * 0.16);
		modifyName_back.setPadding((int) (screenWidthPixels * 0.06),
				(int) (screenWidthPixels * 0.045), 0,
				(int) (screenWidthPixels * 0.045));
		modifyName_back.setOnClickListener(this);

		TextView modifyName_title = (TextView) top_bar
				.findViewById(R.id.modifyName_title);
		modifyName_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);

		TextView modifyName_finish = (TextView) top_bar
				.findViewById(R.id.modifyName_finish);
		modifyName_finish.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);
		modifyName_finish.setOnClickListener(this);

		inPutName_et = (EditText) findViewById(R.id.inPutName_et);
		canPut_tv = (TextView) findViewById(R.id.canPut_tv);

		canPut_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		inPutName_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);
		// Attached before setText, so the stored name immediately sets the counter label.
		inPutName_et.addTextChangedListener(textWatcher);
		String userName = UserManager.getInstance().getLoginedUserInfo()
				.getUserName();
		inPutName_et.setText(userName);

	}

	private void showToas(String str) {
		Toast.makeText(ModifykNameActivity.this, str, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes the screen without setting a result.
		case R.id.modifyName_back:
			finish();
			break;
		case R.id.modifyName_finish:
			modifyNickName();
			break;
		default:
			break;
		}
	}

	private void modifyNickName() {

		// Trimmed before the check, so a name of only spaces is rejected with a prompt toast.
		String name = inPutName_et.getText().toString().trim();
		if (!TextUtils.isEmpty(name)) {
			dialog = new ProgressDialog(ModifykNameActivity.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在修改昵称，请稍候");
			dialog.show();
			UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
			// The new name goes in the fourth argument. The other profile fields are resent from
			// the stored user info.
			UserManager.getInstance().updateUserMsg(ModifykNameActivity.this,userInfo.getHeadimg(), userInfo, name,userInfo.getDescription(), userInfo.getSex(),
					new Listener<Integer, UserInfo>() {

						@Override
						public void onCallBack(Integer i, UserInfo data) {
							// Dismissed before the status is checked, so the dialog closes even
							// for statuses other than 0, 1 and 2, which show nothing.
							dialog.dismiss();
							if (i == 0) {
								Toast.makeText(ModifykNameActivity.this,
										"修改失败，服务器故障", Toast.LENGTH_SHORT).show();
							} else if (i == 1) {
								Toast.makeText(ModifykNameActivity.this, "昵称已存在", Toast.LENGTH_SHORT).show();
							} else if (i == 2) {
								Toast.makeText(ModifykNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								// Reads the field again at callback time rather than reusing the
								// submitted name.
								intent.putExtra("nickNameResult",
										inPutName_et.getText().toString().trim());
								setResult(1, intent);
								finish();
							}
						}
					});

		} else {
			showToas("请输入昵称");
		}
		
	}
}
