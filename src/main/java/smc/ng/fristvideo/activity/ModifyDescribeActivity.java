/*
 * Lets the logged-in user edit their profile description. initUI sizes the title bar from the
 * screen width, fills the EditText with the stored description and attaches a watcher that shows
 * how many of 20 characters remain. Tapping finish sends the trimmed text through
 * UserManager.updateUserMsg with the user's current head image and sex, behind a progress dialog
 * that outside taps cannot close. On status 2 the new text is returned to the caller under
 * "descrobeResult" with result code 3, and the screen closes.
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

public class ModifyDescribeActivity extends Activity implements OnClickListener{

	private EditText inPutDescribe_et;
	private TextView canPutDescribe_tv;
	
	private ProgressDialog dialog;
	/**
	 * Counts the whole current text, not just the change. For a 15-character text it shows 5
	 * remaining in the normal colour, and at exactly 20 it shows 0 in red. Above 20 neither branch
	 * runs, so the label keeps its last value.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String nickName = s.toString();
			
			if(nickName.length() < 20){
				int number = 20 - nickName.length();
				canPutDescribe_tv.setText("还可以输入"+number+"个字");
				canPutDescribe_tv.setTextColor(ModifyDescribeActivity.this.getResources().getColor(R.color.modify_color));
			}
			if(nickName.length() == 20){
				canPutDescribe_tv.setText("还可以输入0个字");
				canPutDescribe_tv.setTextColor(ModifyDescribeActivity.this.getResources().getColor(R.color.red));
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
		// A window feature must be requested before setContentView, so this runs ahead of layout
		// inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifydescribe);
		initUI();
	}
	
	private void showToas(String str){
		Toast.makeText(ModifyDescribeActivity.this, str, Toast.LENGTH_SHORT).show();
	}
	private void initUI() {
		int screenWidthPixels = Public.getScreenWidthPixels(ModifyDescribeActivity.this);
		
		
		View top_bar = (View)findViewById(R.id.top_bar);
		// Bar height is the screen width divided by 7.2. On a 720 px wide screen that is 100 px,
		// and the back icon below gets a 115 px width with 43 px left padding and 32 px top and
		// bottom padding.
		top_bar.getLayoutParams().height = (int)(screenWidthPixels/7.2);
		
		ImageView modifyDescribe_back = (ImageView)top_bar.findViewById(R.id.modifyDescribe_back);
		modifyDescribe_back.getLayoutParams().width = (int)(screenWidthPixels * 0.16);
		modifyDescribe_back.setPadding((int)(screenWidthPixels*0.06),(int)(screenWidthPixels*0.045),0,(int)(screenWidthPixels*0.045));
		modifyDescribe_back.setOnClickListener(this);
		
		TextView modifyDescribe_title = (TextView)top_bar.findViewById(R.id.modifyDescribe_title);
		modifyDescribe_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		
		TextView modifyDescribe_finish = (TextView)top_bar.findViewById(R.id.modifyDescribe_finish);
		modifyDescribe_finish.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		modifyDescribe_finish.setOnClickListener(this);
		
		inPutDescribe_et = (EditText)findViewById(R.id.inPutDescribe_et);
		canPutDescribe_tv = (TextView)findViewById(R.id.canPutDescribe_tv);
		
		inPutDescribe_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		canPutDescribe_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		// The watcher is attached before setText, so loading the stored description also updates
		// the counter label.
		inPutDescribe_et.addTextChangedListener(textWatcher);
		
		// getLoginedUserInfo is dereferenced directly, so this screen expects a user to be logged
		// in.
		String desCribe = UserManager.getInstance().getLoginedUserInfo().getDescription();
		inPutDescribe_et.setText(desCribe);
		
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Back closes the screen without setting a result.
		case R.id.modifyDescribe_back:
			finish();
			break;
		case R.id.modifyDescribe_finish:
			modifyDescribe();
			break;
		default:
			break;
		}
	}
	
	private void modifyDescribe(){
		// The trimmed text is tested, so an input of only spaces counts as empty and only shows a
		// prompt toast.
		String describeStr = inPutDescribe_et.getText().toString().trim();
		if(!TextUtils.isEmpty(describeStr)){
			UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
			
			dialog = new ProgressDialog(ModifyDescribeActivity.this);
			// The dialog stays up until the callback dismisses it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在修改简介，请稍候...");
			dialog.show();
			
			// Resends the current head image and sex unchanged, and passes null where
			// ModifykNameActivity passes the new name.
			UserManager.getInstance().updateUserMsg(ModifyDescribeActivity.this, userInfo.getHeadimg(), userInfo, null, describeStr, userInfo.getSex(),
					new Listener<Integer, UserInfo>() {

						@Override
						public void onCallBack(Integer i, UserInfo data) {
							// Dismissed before the status checks, so the dialog closes for every
							// status. Values other than 0, 1 and 2 show no toast and leave the
							// screen open.
							dialog.dismiss();
							if(i == 0){
								showToas("修改失败，服务器故障");
							}else if(i == 1){
								
								showToas("昵称已存在");
							}else if(i == 2){
								showToas("修改成功");
								Intent intent = new Intent();
								// Re-reads the EditText instead of reusing describeStr, so the
								// result holds the field's trimmed content at callback time.
								intent.putExtra("descrobeResult", inPutDescribe_et.getText().toString().trim());
								setResult(3,intent);
								finish();
								
							}
							
						}
					});
			
		}else{
			
			showToas("请输入");
		}
	}

}
