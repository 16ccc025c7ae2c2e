/*
 * Lets the logged-in user pick a sex from two rows, each with a check image; initUI sizes the
 * title bar from the screen width and checks the row matching the stored value. The sex field
 * holds the pending choice: it starts null, becomes "男" when the stored value is neither "男" nor
 * "女", and is overwritten by each row tap. Finish sends that value with the stored head image and
 * description through UserManager.updateUserMsg. On status 2 it returns the value under
 * "sexResult" with result code 2.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

public class ModifySexActivity extends Activity implements OnClickListener{

	private ImageView modifSex_manyes_iv;
	private ImageView modifSex_grilyes_iv;
	
	/**
	 * Pending selection. It stays null when the stored value is "男" or "女" and no row has been
	 * tapped, and in that case finish only shows a prompt toast.
	 */
	private String sex;
	/**
	 * Snapshot of the logged-in user, read in initUI and reused by modifySex for the fields that
	 * are not being edited.
	 */
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView for the title bar to be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifysex);
		initUI();
	}
	
	private void initUI() {
		int screenWidthPixels = Public.getScreenWidthPixels(ModifySexActivity.this);
		
		View top_bar = (View)findViewById(R.id.top_bar);
		top_bar.getLayoutParams().height = (int)(screenWidthPixels/7.2);
		
		ImageView modifySex_back = (ImageView)top_bar.findViewById(R.id.modifySex_back);
		modifySex_back.getLayoutParams().width = (int)(screenWidthPixels * 0.16);
		modifySex_back.setPadding((int)(screenWidthPixels*0.06),(int)(screenWidthPixels*0.045),0,(int)(screenWidthPixels*0.045));
		modifySex_back.setOnClickListener(this);
		
		TextView modifySex_title = (TextView)top_bar.findViewById(R.id.modifySex_title);
		modifySex_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		
		TextView modifySex_finish = (TextView)top_bar.findViewById(R.id.modifySex_finish);
		modifySex_finish.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		modifySex_finish.setOnClickListener(this);
		
		TextView modifSex_man_tv = (TextView)findViewById(R.id.modifSex_man_tv);
		TextView modifSex_girl_tv = (TextView)findViewById(R.id.modifSex_girl_tv);
		modifSex_manyes_iv = (ImageView)findViewById(R.id.modifSex_manyes_iv);
		modifSex_grilyes_iv = (ImageView)findViewById(R.id.modifSex_grilyes_iv);
		RelativeLayout modifSex_man_layout = (RelativeLayout)findViewById(R.id.modifSex_man_layout);
		RelativeLayout modifSex_girl_layout = (RelativeLayout)findViewById(R.id.modifSex_gril_layout);
		
		modifSex_man_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		modifSex_girl_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		
		modifSex_man_layout.setOnClickListener(this);
		modifSex_girl_layout.setOnClickListener(this);
		
		sex = null;
		userInfo = UserManager.getInstance().getLoginedUserInfo();
		// This local shadows the field. The branches read the stored value, and only this.sex in
		// the last branch writes the field.
		String sex = userInfo.getSex();
		if(!TextUtils.isEmpty(sex)&&sex.equals("男")){
			modifSex_manyes_iv.setVisibility(View.VISIBLE);
			modifSex_grilyes_iv.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(sex)&&sex.equals("女")){
			modifSex_manyes_iv.setVisibility(View.GONE);
			modifSex_grilyes_iv.setVisibility(View.VISIBLE);
		}else{
			modifSex_manyes_iv.setVisibility(View.VISIBLE);
			modifSex_grilyes_iv.setVisibility(View.GONE);
			this.sex = "男";
		}
	}
	private void showToas(String str){
		Toast.makeText(ModifySexActivity.this, str, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Row taps only switch the check images and the field; nothing is sent until finish is
		// tapped.
		case R.id.modifSex_gril_layout:
			modifSex_grilyes_iv.setVisibility(View.VISIBLE);
			modifSex_manyes_iv.setVisibility(View.GONE);
			sex="女";
			break;
		case R.id.modifSex_man_layout:
			modifSex_manyes_iv.setVisibility(View.VISIBLE);
			modifSex_grilyes_iv.setVisibility(View.GONE);
			sex="男";
			break;
		case R.id.modifySex_back:
			finish();
			break;
		case R.id.modifySex_finish:
			modifySex();
			break;

		default:
			break;
		}
	}
	private void modifySex(){
		if(!TextUtils.isEmpty(sex)){
			// No progress dialog is shown here. null goes where the nickname screen passes the new
			// name.
			UserManager.getInstance().updateUserMsg(ModifySexActivity.this, userInfo.getHeadimg(), userInfo, null, userInfo.getDescription(),sex, new Listener<Integer, UserInfo>() {
				
				@Override
				public void onCallBack(Integer i, UserInfo data) {
					
					// Statuses other than 0, 1 and 2 produce no toast and keep the screen open.
					if(i == 0){
						showToas("修改失败，服务器故障");
					}else if(i == 1){
						showToas("昵称已存在");
					}else if(i == 2){
						showToas("修改成功");
						Intent intent = new Intent();
						intent.putExtra("sexResult", sex);
						setResult(2, intent);
						finish();
					}
					
				}
			});
		}else{
			showToas("请选择");
		}
	}
}
