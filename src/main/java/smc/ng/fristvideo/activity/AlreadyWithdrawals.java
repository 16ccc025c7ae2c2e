/*
 * Confirmation screen shown after a withdrawal request has been submitted. It displays the amount
 * passed in the "rmb" string extra, and both the back icon and the complete button simply close
 * it.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

/**
 * 
 * @ClassName: AlreadyWithdrawals
 * @Description:提现，已提交提现申请页面
 */
public class AlreadyWithdrawals extends Activity implements View.OnClickListener{

	private TextView submit_tv;
	private TextView arrival_tv;
	private TextView symbolRmb_tv;
	private TextView symbolRmbtip_tv;
	private Button complete_btn;
	private ImageView alread_black_iv;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alreadywithdrawals);
		initUI();
	}
	
	private void initUI() {
		alread_black_iv = (ImageView)findViewById(R.id.alread_black_iv);
		submit_tv = (TextView)findViewById(R.id.Submit_tv);
		submit_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_36px);
		arrival_tv = (TextView)findViewById(R.id.Arrival_tv);
		arrival_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_36px);
		symbolRmb_tv = (TextView)findViewById(R.id.SymbolRmb_tv);
		symbolRmb_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_36px);
		symbolRmbtip_tv = (TextView)findViewById(R.id.SymbolRmbtip_tv);
		symbolRmbtip_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		//接收人民币的钱
		Intent intent = getIntent();
		// The amount string is shown exactly as the caller passed it, with no formatting or
		// currency handling here.
		String extra = intent.getStringExtra("rmb");
		symbolRmb_tv.setText(extra);
		//完成按钮
		complete_btn = (Button)findViewById(R.id.complete_btn);
		complete_btn.setOnClickListener(this);
		alread_black_iv.setOnClickListener(this);
	}
	
	
	/**
	 * Back and complete both only finish this screen; neither sends a result or starts another
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alread_black_iv:
			finish();
			break;
		case R.id.complete_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	
}
