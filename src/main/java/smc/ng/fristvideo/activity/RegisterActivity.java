/*
 * Registers a new account by phone number, using SMSSDK to send and check an SMS verification code
 * before calling UserManager.register. Pressing obtain_btn asks UserManager whether the number
 * already has a user, and only if it does not, requests a code and starts a 60-second countdown.
 * Pressing finish_btn validates the form and submits the code. The SMS event handler, on a
 * completed submission, calls registerNewAccount, whose callback opens RegiSuccActivity. SMSSDK
 * failures travel through the handler field, which stops the countdown and shows a toast, and the
 * event handler registered in onCreate is unregistered in onDestroy.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ng.custom.util.Listener;

import org.json.JSONException;
import org.json.JSONObject;

import smc.ng.activity.main.live.ChannelInfoManager;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.util.NetWorkUtils;
import smc.ng.yuetv.a.R;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private EditText register_number_et;
	private EditText regis_password_et;
	private EditText password_again_et;
	private EditText code_number_et;
	private RelativeLayout.LayoutParams relatParams = null;
	private LinearLayout.LayoutParams linearParams = null;
	private TextView alreadyAcc_tv;
	/**
	 * Registered with SMSSDK in initSMS and unregistered in onDestroy; the same instance has to
	 * reach both calls.
	 */
	private EventHandler eventHandler;
	/**
	 * Null until the first countdown starts, which is why each cancel is guarded; every
	 * countDownTimer call replaces the reference with a new timer.
	 */
	private CountDownTimer timer;
	private Button obtain_btn;
	/**
	 * Receives SMSSDK failures as what 0 with the error text in obj, stops any running countdown
	 * and shows the text in a toast; other what values are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (timer!=null) {
					timer.cancel();
				}
				String result = (String) msg.obj;
				showToas("错误:" + result);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features can only be requested before content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// initUI runs before initSMS so the EditText fields read by the SMS callback are already
		// bound when events can arrive.
		initUI();
		initSMS();

	}

	private void initSMS() {

		eventHandler = new EventHandler() {
			// SMSSDK calls this for each event; result tells success from failure, and on failure
			// data is cast to a Throwable.
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					// Only the code-submission event leads to registration; completed code
					// requests and other events fall through with no action.
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						if(!TextUtils.isEmpty(register_number_et.getText().toString().trim())){
							if(!TextUtils.isEmpty(code_number_et.getText().toString().trim())){
								// Registration goes ahead only when the returned data's text
								// contains the current phone number, otherwise the code is
								// reported as wrong. The fields are read again here, so edits made
								// after pressing finish take effect.
								if(data.toString().contains(register_number_et.getText().toString().trim())){
									registerNewAccount(register_number_et.getText().toString().trim(), regis_password_et.getText().toString().trim());
								}else{
									showToas("验证码错误");
								}
								
							}else{
								showToas("请输入验证码");
							}
						}else{
							showToas("请输入手机号");
						}

						
					}
				} else {
					((Throwable) data).printStackTrace();  
                    Throwable throwable = (Throwable) data;  
                    throwable.printStackTrace();  
                    // SMSSDK error messages are parsed as JSON and only their detail field is
                    // forwarded; optString yields an empty string when detail is absent.
                    JSONObject object;
					try {
						object = new JSONObject(throwable.getMessage());
					
                    String des = object.optString("detail");// 错误描述  
                    Message message =new Message();
                    message.what=0;
                    message.obj=des;
                    handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
						// When the message is not JSON the raw message text is forwarded instead,
						// so the user still sees a toast.
						handler.obtainMessage(0, throwable.getMessage()).sendToTarget();
					}
				}
			}

			
		};
		SMSSDK.registerEventHandler(eventHandler);
	}

	
	/**
	 * Sizes rows from the screen width rather than fixed dimensions: each form row is one eighth
	 * of the width, the top bar width/7.2 and the finish button width/9. A 720-pixel-wide screen
	 * gives 90-pixel rows, a 100-pixel top bar and an 80-pixel button.
	 */
	private void initUI() {

		int screenWidth = Public.getScreenWidthPixels(this);
		int everyHeight = (int) (screenWidth / 8);

		View topBarView = findViewById(R.id.top_bar);
		topBarView.getLayoutParams().height = (int) (screenWidth / 7.2);

		ImageView register_back = (ImageView) topBarView
				.findViewById(R.id.register_back);
		// The back icon is 16% of the screen width wide, padded 6% on the left and 4.5% top and
		// bottom; 720 pixels gives 115 wide with 43 and 32 pixels of padding after truncation.
		register_back.getLayoutParams().width = (int) (screenWidth * (double) 0.16);
		register_back.setPadding((int) (screenWidth * (double) 0.06),
				(int) (screenWidth * (double) 0.045), 0,
				(int) (screenWidth * (double) 0.045));
		register_back.setOnClickListener(this);
		TextView register_title_tv = (TextView) topBarView
				.findViewById(R.id.register_title);
		register_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_34px);

		RelativeLayout city_Relat = (RelativeLayout) findViewById(R.id.city_Relat);
		city_Relat.getLayoutParams().height = everyHeight;
		
		TextView couAndlocal_tv = (TextView) findViewById(R.id.couAndlocal_tv);
		couAndlocal_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_34px);
		couAndlocal_tv.setText("国家和地区：");
		TextView country_tv = (TextView) findViewById(R.id.country_tv);
		country_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_34px);
		country_tv.setText("中国");

		RelativeLayout phon_layout = (RelativeLayout) findViewById(R.id.phon_layout);
		phon_layout.getLayoutParams().height = everyHeight;

		TextView phone_tv = (TextView) findViewById(R.id.phone_tv);
		phone_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_34px);
		phone_tv.setText("手机号:");

		LinearLayout verifi_layout = (LinearLayout) findViewById(R.id.verifi_layout);
		verifi_layout.getLayoutParams().height = everyHeight;

		TextView verifi_tv = (TextView) findViewById(R.id.verifi_tv);
		verifi_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_34px);
		verifi_tv.setText("验证码:");

		RelativeLayout password_layout = (RelativeLayout) findViewById(R.id.password_layout);
		password_layout.getLayoutParams().height = everyHeight;
		RelativeLayout password_again_layout = (RelativeLayout) findViewById(R.id.password_again_layout);
		password_again_layout.getLayoutParams().height = everyHeight;

		TextView password_tv = (TextView) findViewById(R.id.password_tv);
		password_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_34px);
		password_tv.setText("密  码:");

		TextView passwordagain_tv = (TextView) findViewById(R.id.regist_pass_tv);
		passwordagain_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_34px);
		passwordagain_tv.setText("密  码:");

		alreadyAcc_tv = (TextView) findViewById(R.id.alreadyAcc);
		alreadyAcc_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_28px);
		Button finish_btn = (Button) findViewById(R.id.finish_btn);
		finish_btn.getLayoutParams().height = (int) (screenWidth / 9);
		obtain_btn = (Button) findViewById(R.id.obtain_btn);
		finish_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_36px);
		register_number_et = (EditText) findViewById(R.id.register_number_et);
		register_number_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_34px);
		code_number_et = (EditText) findViewById(R.id.code_number_et);
		code_number_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_34px);
		regis_password_et = (EditText) findViewById(R.id.regis_password_et);
		regis_password_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_34px);
		password_again_et = (EditText) findViewById(R.id.password_again_et);
		password_again_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_34px);
		TextView agree_tv = (TextView) findViewById(R.id.agree_tv);
		agree_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_28px);
		agree_tv.setText("使用即为同意");
		TextView agreement_tv = (TextView) findViewById(R.id.agreement_tv);
		agreement_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) Public.textSize_28px);
		agreement_tv.setText("《" + getString(R.string.app_name) + "用户注册协议》");
		agreement_tv.setOnClickListener(this);
		alreadyAcc_tv.setOnClickListener(this);
		finish_btn.setOnClickListener(this);
		obtain_btn.setOnClickListener(this);
		// The watcher enables obtain_btn only for 11-character input, so the button state follows
		// each edit of the number.
		register_number_et.addTextChangedListener(phoneNumWatcher);
	

	}

	private void showToas(String message) {
		Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alreadyAcc:
			// Tells the ChannelInfoManager listener (true, true) before switching to
			// BindingActivity; the same pair is sent after a successful registration, while the
			// back button sends (false, false).
			ChannelInfoManager.getInstance().finshListener.onCallBack(true, true);
		Intent intent = new Intent(RegisterActivity.this,BindingActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.obtain_btn:// 获取验证码
			if (TextUtils.isEmpty(register_number_et.getText().toString()
					.trim())) {
				showToas("请输入手机号码");
			} else if (register_number_et.getText().toString().trim().length() == 11
					|| !new NetWorkUtils(RegisterActivity.this).isPhoneNumberValid(register_number_et.getText().toString().trim())) {
				 
				try {
					// A null UserInfo in the callback means no user has this number; only then is
					// a code requested and the countdown started, otherwise the user is told it is
					// already registered.
					UserManager.getInstance().getUserIdByPhone(
							RegisterActivity.this,
							register_number_et.getText().toString().trim(), new Listener<Integer, UserInfo>() {
								
							

								@Override
								public void onCallBack(Integer integer, UserInfo array) {
									if (array==null) {
										getSMScode();
										countDownTimer();
									}else {
										
									showToas("该手机号已经注册");
									}
								}
							});
				} catch (Exception e) {
					// Exceptions while starting the lookup are only printed, so the user gets no
					// message in that case.
					e.printStackTrace();
				}

			} else {
				showToas("请输入正确手机号");
			}

			break;
		case R.id.finish_btn:// 完成
			String str_number = register_number_et.getText().toString().trim();
			String str_code_number = code_number_et.getText().toString()
					.trim();
			String str_password = regis_password_et.getText().toString()
					.trim();
			String str_password_again = password_again_et.getText().toString()
					.trim();
			// Checks run in the order number, code, password, repeated password, match, and only
			// the first failing check shows a toast.
			if (TextUtils.isEmpty(str_number)) {
				showToas("请输入手机号码");
			} else if (str_number.length() == 11
					|| new NetWorkUtils(RegisterActivity.this).isPhoneNumberValid(str_number) ) {

				if (TextUtils.isEmpty(str_code_number)) {
					showToas("请输入验证码");
				} else {
					if (TextUtils.isEmpty(str_password)) {
						showToas("请输入密码");

					} else if (TextUtils.isEmpty(str_password_again)) {
						showToas("请再次输入密码");

					} else {
						// Only submits the code; registration itself waits for the SMSSDK
						// submission event handled in initSMS.
						if (str_password.equals(str_password_again)) {
							// 提交验证码
							SMSSDK.submitVerificationCode("86", str_number,str_code_number);
						} else {
							showToas("2次输入密码不一致");

						}
					}

				}
			} else {
				showToas("请输入正确手机号");
			}

			break;

		case R.id.register_back:
			ChannelInfoManager.getInstance().finshListener.onCallBack(false, false);
			// Closes without registering after telling the listener (false, false).
			finish();
			break;
		case R.id.agreement_tv:
			Intent intent_agremment = new Intent(RegisterActivity.this,
					AgreementActivity.class);
			// Opens the agreement screen on top without closing this one.
			startActivity(intent_agremment);
			break;

		}
	}

	/**
	 * 注册新用户
	 */
	private void registerNewAccount(final String number,final String password) {
		try {
			// The phone number is passed as both of the first two values together with the
			// password. The callback code picks the outcome: 0 server failure, 1 account exists, 2
			// success; any other code shows nothing.
			UserManager.getInstance().register(this, number, number, password,
					new Listener<Integer, UserInfo>() {

						@Override
						public void onCallBack(Integer integer, UserInfo array) {
							if (integer == 0) {
								showToas("注册失败,服务器出现故障");
							}
								if (integer == 1) {
	showToas("账号已存在");
							}
							if (integer == 2) {
	showToas("注册成功");
		// On success the number goes to RegiSuccActivity under the extra account, the listener is
		// told (true, true) and this screen closes.
		Intent intent = new Intent(RegisterActivity.this,RegiSuccActivity.class);
		intent.putExtra("account", number);
		startActivity(intent);
	
		ChannelInfoManager.getInstance().finshListener.onCallBack(true, true);
		finish();
							}
							
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取验证码
	 */
	private void getSMScode() {
		SMSSDK.getSupportedCountries();
		// Requests the code for the trimmed number with the same country code that finish_btn
		// later passes to submitVerificationCode.
		SMSSDK.getVerificationCode("86", register_number_et.getText()
				.toString().trim());
	}

	/**
	 * 倒计时
	 */
	private void countDownTimer() {
		// Counts 60 seconds in one-second ticks, disabling obtain_btn and showing the whole
		// seconds left; 42,700 ms left shows 42秒. On finish the button is enabled again with the
		// resend label.
		timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				obtain_btn.setEnabled(false);
				obtain_btn.setText(millisUntilFinished / 1000 + "秒");

			}

			@Override
			public void onFinish() {

				obtain_btn.setEnabled(true);
				obtain_btn.setText("重发");

			}
		};
		timer.start();
	}

	/**
	 * 手机号监听事件
	 */
	private TextWatcher phoneNumWatcher = new TextWatcher() {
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
			// Exactly 11 trimmed characters enable the button and switch its background; any other
			// length cancels a running countdown and resets the label, so a changed number needs a
			// fresh request. If a countdown is still running at 11 characters, its next tick
			// disables the button again.
			if (s.toString().trim().length() == 11) {
				obtain_btn.setEnabled(true);
				obtain_btn
						.setBackgroundResource(R.drawable.shape_verificode_true);
			} else {
				if (timer!=null) {
					timer.cancel();
				}
				obtain_btn.setEnabled(false);
				obtain_btn.setText("获取");
				obtain_btn
						.setBackgroundResource(R.drawable.shape_verificode);

			}
		}
	};

	/**
	 * 注销短信监听事件
	 */
	@Override
	protected void onDestroy() {
		// Unregistering stops SMSSDK events from reaching this finished screen, and cancelling the
		// timer stops its ticks from touching obtain_btn.
		SMSSDK.unregisterEventHandler(eventHandler);
		if (timer != null) {
			timer.cancel();
		}

		super.onDestroy();
	}
}
