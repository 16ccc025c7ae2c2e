/*
 * Binds a phone number to the logged-in account using an SMS verification code. The user enters an
 * 11-digit number and requests a code, which starts a 60-second resend countdown on the button.
 * The user then submits the code and a password. The SMSSDK callback checks the result and, on
 * success, passes the number and the MD5-hashed password to UserManager.binding. SMS errors go
 * through the handler, which cancels the countdown and dismisses the progress dialog before
 * showing the message. The SMS callback is registered in onCreate and unregistered in onDestroy.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ng.custom.util.Listener;
import com.ng.custom.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.util.NetWorkUtils;
import smc.ng.yuetv.a.R;

public class BindingActivity extends Activity implements View.OnClickListener {

	private EditText bind_number_et, bindCode_et, bindPassword_et;
	private Button bindObtain_btn;
	/**
	 * Resend countdown. It is null until the first code request and is replaced on each request.
	 * It is cancelled on SMS errors, on edits that leave the number at any length other than 11,
	 * and in onDestroy.
	 */
	private CountDownTimer timer;
	private EventHandler eventHandler;
	/**
	 * Created each time Finish passes validation; dismissed by the error handler and by the bind
	 * result callback.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before any content is set, as window feature requests must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		// initUI runs first because the SMS callback reads the number and code fields it assigns.
		initUI();
		initSMS();
	}

	private void initSMS() {
		// Receives every SMSSDK event. On a completed code submission it re-reads both fields and
		// binds only if the returned data string contains the entered number.
		eventHandler = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) { // 回调完成
					// 提交验证码成功
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						if (!(TextUtils.isEmpty(bind_number_et.getText().toString().trim()))) {
							if (!(TextUtils.isEmpty(bindCode_et.getText().toString().trim()))) {
								String str = data.toString();
								Log.i("信息", "提交服务器，返回国家代码和电话号码为：" + str);
								// The trimmed 11 digits in the number field must appear as a
								// substring of data.toString(); any other result is reported to
								// the user as a wrong code.
								if (str.contains(bind_number_et.getText().toString().trim())) {
									bindPhoneNum();
								} else {
									showToas("验证码错误");
								}
							} else {
								showToas("请输入验证码");
							}

						} else {
							showToas("请输入手机号");
						}
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						Log.i("信息", "获取验证码成功");
					} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
						Log.i("信息", "返回支持发送验证码的国家列表");
					}
				} else {
					((Throwable) data).printStackTrace();
					// On failure, data is cast to a Throwable whose message is expected to be JSON
					// with detail and status fields; only detail reaches the user.
					Throwable throwable = (Throwable) data;
					throwable.printStackTrace();
					try {
						// 把返回的json转化为JSONObject 然后判断 接口状态的信息
						JSONObject object = new JSONObject(throwable.getMessage());
						String des = object.optString("detail");// 错误描述
						int status = object.optInt("status");// 错误代码
						Log.i("信息", des + status);
						// Posting to the handler means the timer, dialog and toast work is done in
						// handleMessage rather than in this callback.
						Message message = new Message();
						message.what = 0;
						message.obj = des;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
						// If the message is not JSON, the raw message text is sent instead, under
						// the same what code 0.
						handler.obtainMessage(0, throwable.getMessage()).sendToTarget();
					}
				}
			}
		};
		SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (timer != null) {
					timer.cancel();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				String des = (String) msg.obj;
				showToas("错误:" + des);
				break;
			}
		};
	};

	private void initUI() {
		TextView binding_title_tv = (TextView) findViewById(R.id.binding_title);
		// Text sizes are Public's scaled values applied in sp: labels and inputs use 34px, the
		// register and forget links 28px, and the Finish button 36px.
		binding_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		// 本地
		TextView bindlocal_tv = (TextView) findViewById(R.id.bindlocal_tv);
		bindlocal_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		// 国家
		TextView bindCountry_tv = (TextView) findViewById(R.id.bindCountry_tv);
		bindCountry_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		// 电话
		TextView bindPhone_tv = (TextView) findViewById(R.id.bindPhone_tv);
		bindPhone_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		// 验证
		TextView bindVerifi_tv = (TextView) findViewById(R.id.bindVerifi_tv);
		bindVerifi_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		// 密码
		TextView bindPassword_tv = (TextView) findViewById(R.id.bindPassword_tv);
		bindPassword_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		// 注册
		TextView bindingRegist_tv = (TextView) findViewById(R.id.bindingRegist_tv);
		bindingRegist_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		// 忘记密码
		TextView bindForget_tv = (TextView) findViewById(R.id.bindForget_tv);
		bindForget_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

		ImageView binding_back = (ImageView) findViewById(R.id.binding_back);

		Button bindFinish_btn = (Button) findViewById(R.id.bindFinish_btn);
		bindFinish_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_36px);

		bindObtain_btn = (Button) findViewById(R.id.bindObtain_btn);
		bindObtain_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

		bind_number_et = (EditText) findViewById(R.id.bind_number_et);
		bind_number_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

		bindCode_et = (EditText) findViewById(R.id.bindCode_et);
		bindCode_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

		bindPassword_et = (EditText) findViewById(R.id.bindPassword_et);
		bindPassword_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

		// The watcher gates the code button on number length; clicks on all five controls go to
		// onClick.
		bind_number_et.addTextChangedListener(numWatcher);
		bindFinish_btn.setOnClickListener(this);
		bindingRegist_tv.setOnClickListener(this);
		binding_back.setOnClickListener(this);
		bindObtain_btn.setOnClickListener(this);
		bindForget_tv.setOnClickListener(this);
	}

	private TextWatcher numWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Exactly 11 trimmed characters enables the button. Any other length, such as 10 while
			// deleting, cancels a running countdown and resets the button to disabled with its
			// initial label.
			if (s.toString().trim().length() == 11) {
				bindObtain_btn.setEnabled(true);
				bindObtain_btn.setBackgroundResource(R.drawable.shape_verificode_true);
			} else {
				if (timer != null) {
					timer.cancel();
				}
				bindObtain_btn.setEnabled(false);
				bindObtain_btn.setText("获取");
				bindObtain_btn.setBackgroundResource(R.drawable.shape_verificode);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_back:
			finish();
			break;
		case R.id.bindingRegist_tv:
			// Register and forget-password both finish this screen after opening theirs, so they
			// replace it rather than stack on it.
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		case R.id.bindForget_tv:
			startActivity(new Intent(this, ForgetActivity.class));
			finish();
			break;
		case R.id.bindFinish_btn:
			String number = bind_number_et.getText().toString().trim();
			String code = bindCode_et.getText().toString().trim();
			String password = bindPassword_et.getText().toString().trim();
			// The number must be non-empty, exactly 11 characters and pass
			// NetWorkUtils.isPhoneNumberValid; after that, the code and password only need to be
			// non-empty.
			if (TextUtils.isEmpty(number) || number.length() != 11
					|| !new NetWorkUtils(this).isPhoneNumberValid(number)) {
				showToas("请输入正确手机号码");
			} else {
				if (TextUtils.isEmpty(code)) {
					showToas("请输入获取到的验证码");
				} else {
					if (TextUtils.isEmpty(password)) {
						showToas("请输入密码");
					} else {
						dialog = new ProgressDialog(this);
						dialog.setMessage("正在进行绑定操作,请稍候...");
						dialog.show();
						// Submission is asynchronous: eventHandler receives the result and either
						// calls bindPhoneNum or routes the error to the handler.
						SMSSDK.submitVerificationCode("86", number, code);
					}
				}
			}

			break;
		case R.id.bindObtain_btn:
			// 获取到验证码后开始倒计时 并验证
			if (TextUtils.isEmpty(bind_number_et.getText().toString().trim())
					|| bind_number_et.getText().toString().trim().length() != 11
					|| !new NetWorkUtils(this).isPhoneNumberValid(bind_number_et.getText().toString().trim())) {
				showToas("请输入正确手机号码");
			} else {
				// Uses the same number checks as Finish, then requests the code and starts a
				// 60-second countdown without waiting for the SMS result.
				getSMScode();
				countDownTimer(60);
			}
			break;
		}
	}

	@SuppressLint("NewApi")
	private void bindPhoneNum() {
		try {
			UserManager userManager = UserManager.getInstance();
			// With no logged-in user, nothing is sent.
			final UserInfo info = userManager.getLoginedUserInfo();
			if (info != null) {

				// The password is MD5-hashed from its untrimmed text. It is sent with the
				// untrimmed number and the logged-in user's account type, open id, nickname and
				// image.
				String string = MD5.encode(bindPassword_et.getText().toString().getBytes());
				userManager.binding(BindingActivity.this, bind_number_et.getText().toString(), string,
						info.getAccountType(), info.getOpenId(), info.getThirdNickName(), info.getThirdImg(),
						new Listener<Integer, UserInfo>() {
							@Override
							public void onCallBack(Integer t1, UserInfo t2) {
								// Result codes are 0 server fault, 1 wrong account or password, 2
								// success and 3 already bound; each of these dismisses the dialog,
								// and any other code leaves it showing.
								if (t1.intValue() == 0) {
									dialog.dismiss();
									showToas("服务端故障");
								} else if (t1.intValue() == 1) {
									dialog.dismiss();
									showToas("账号或密码错误");
								} else if (t1.intValue() == 2) {
									dialog.dismiss();
									startActivity(new Intent(BindingActivity.this, MyAccouActivity.class));
									// On success the account screen opens and a local broadcast
									// with action "finsh" goes to any registered receivers before
									// this screen finishes.
									LocalBroadcastManager.getInstance(BindingActivity.this)
											.sendBroadcast(new Intent("finsh"));
									showToas("绑定成功");
									finish();
								} else if (t1.intValue() == 3) {
									dialog.dismiss();
									showToas("账号已被绑定");
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSMScode() {
		// 请求支持国家列表
		SMSSDK.getSupportedCountries();
		String number = bind_number_et.getText().toString().trim();
		SMSSDK.getVerificationCode("86", number);
	}

	private void showToas(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	// 开始倒计时;
	private void countDownTimer(long timeMillis) {
		// The duration is seconds times 1000. With 60, the timer runs 60000 ms and ticks every
		// 1000 ms, showing whole seconds left, for example 45000 / 1000 = 45秒.
		timer = new CountDownTimer(1000 * timeMillis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Disabled on every tick so the code cannot be re-requested during the countdown.
				bindObtain_btn.setEnabled(false);
				bindObtain_btn.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				// When the countdown ends, the button re-enables with the resend label.
				bindObtain_btn.setEnabled(true);
				bindObtain_btn.setText("重发");
			}
		};
		timer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops SMS callbacks from reaching this activity's views after it is
		// destroyed; cancelling the timer stops ticks from updating the button.
		SMSSDK.unregisterEventHandler(eventHandler);
		if (timer != null) {
			timer.cancel();
		}
	}

}
