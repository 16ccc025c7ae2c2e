/*
 * Resets a forgotten password through SMS verification, then signs the user in with the new
 * password. Typing an 11-character number enables the fetch button, which starts a 60-second
 * countdown and asks SMSSDK to send a code. The finish button checks the fields and submits the
 * code. A successful verification starts a chain of callbacks: look up the user by phone, update
 * the password, then log in. Failures along the way dismiss the shared progress dialog and show a
 * toast. SMSSDK errors are routed through the main-thread handler, which also cancels the
 * countdown.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

public class ForgetActivity extends Activity implements View.OnClickListener {
	private EditText forget_number_et;
	private EditText forgeCode_et;
	private EditText new_password_et;
	private EditText new_again_et;
	private Button forgetObtain_btn;
	/**
	 * Registered with SMSSDK in initSMS and unregistered in onDestroy, so it must be the same
	 * instance in both places.
	 */
	private EventHandler eventHandler;
	/**
	 * Replaced by each countDownTimer call and cancelled on an SMS error, on any number edit away
	 * from 11 characters, and in onDestroy.
	 */
	private CountDownTimer timer;
	private TextView newpassword_tv;
	private TextView new_pass_tv;
	/**
	 * Created once in initUI and reused. It is shown before the code is submitted and stays up
	 * across the lookup and update calls until a failure branch or the login result dismisses it.
	 */
	private ProgressDialog dialog;

	private void showToas(String toas) {
		// Duration 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this, toas, 0).show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because the window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		// initUI creates the fields and the dialog that the SMS callback reads, so it runs before
		// the handler is registered.
		initUI();
		initSMS();

	}

	@Override
	protected void onDestroy() {
		// Stops SMSSDK from delivering events into an activity that has been destroyed.
		SMSSDK.unregisterEventHandler(eventHandler);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void initSMS() {

		// 创建EventHandler对象
		eventHandler = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				// Any result other than RESULT_COMPLETE is handled as an error, with data cast to
				// a Throwable.
				if (result == SMSSDK.RESULT_COMPLETE) {
					// 根据回调对象的事件，判断进行哪种操作
					// 回调完成
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						// 处理验证成功的结果
						if (!TextUtils.isEmpty(forget_number_et.getText()
								.toString().trim())) {
							if (!TextUtils.isEmpty(forgeCode_et.getText()
									.toString().trim())) {
								String phone = data.toString();
								Log.i("信息",
										"提交服务器，返回国家代码和电话号码为：" + phone);
								// The verified data is expected to include the phone number, so it
								// is matched against the current trimmed number field. If the
								// number was edited after submitting, this fails and shows the
								// wrong-code toast.
								if (phone.contains(forget_number_et.getText()
										.toString().trim())) {
									getUserIdByPhone();
								} else {
									dialog.dismiss();
									showToas("验证码错误");
								}
							} else {
								showToas("请输入验证码");
							}

						} else {
							showToas("请输入手机号");
						}

					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						// 处理验证码请求成功的结果
						Log.i("信息", "获取验证码成功");

					} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
						// 返回支持发送验证码的国家列表
						Log.i("信息", "返回支持发送验证码的国家列表");
					}
				} else {
					// 根据服务器返回的错误，给toast提示
					((Throwable) data).printStackTrace();
					// The throwable's message is expected to hold a JSON object with "detail" and
					// "status". Only "detail" reaches the user.
					Throwable throwable = (Throwable) data;
					throwable.printStackTrace();
					JSONObject obj = null;
					try {
						obj = new JSONObject(throwable.getMessage());
						final String des = obj.optString("detail");
						int status = obj.optInt("status");
						Log.i("信息", des + status);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = des;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// If the message is not JSON, the raw message text is shown instead.
						handler.obtainMessage(0, throwable.getMessage()).sendToTarget();
					}
				}
			}
		};

		// 注册监听器
		SMSSDK.registerEventHandler(eventHandler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Only what == 0 is produced in this class, by the SMS error path.
			switch (msg.what) {
			case 0:
				if (timer != null) {
					timer.cancel();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				String errordes = (String) msg.obj;
				showToas("错误:" + errordes);
				break;

			default:
				break;
			}
		};
	};

	private void initUI() {
		int screenWidth = Public.getScreenWidthPixels(this);
		// With a 1080-pixel-wide screen, code_width is 135, so each input row is 135 px tall and
		// the fetch button is 135 × 67. The top bar is 1080 / 7.2 = 150 px tall.
		int code_width = screenWidth / 8;
		int layout_margin_left = (int) (screenWidth * 0.05);
		View top_bar = findViewById(R.id.top_bar);
		top_bar.getLayoutParams().height = (int) (screenWidth / 7.2);
		TextView forget_title = (TextView) top_bar
				.findViewById(R.id.forget_title);
		forget_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);
		ImageView forget_back = (ImageView) top_bar
				.findViewById(R.id.forget_back);
		// At 1080 px, the back icon is 172 px wide with 64 px of left padding and 48 px of top and
		// bottom padding.
		forget_back.getLayoutParams().width = (int) (screenWidth * 0.16);
		forget_back.setPadding((int) (screenWidth * 0.06),
				(int) (screenWidth * 0.045), 0, (int) (screenWidth * 0.045));
		forget_back.setOnClickListener(this);
		TextView forgetNumber_tv = (TextView) findViewById(R.id.forgetNumber_tv);
		TextView forgetVerifi_tv = (TextView) findViewById(R.id.forgetVerifi_tv);
		newpassword_tv = (TextView) findViewById(R.id.newpassword_tv);
		new_pass_tv = (TextView) findViewById(R.id.new_pass_tv);

		forgetNumber_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);
		forgetVerifi_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);
		newpassword_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);
		new_pass_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);

		forget_number_et = (EditText) findViewById(R.id.forget_number_et);
		forgeCode_et = (EditText) findViewById(R.id.forgeCode_et);
		new_password_et = (EditText) findViewById(R.id.new_password_et);
		new_again_et = (EditText) findViewById(R.id.new_again_et);
		forget_number_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);
		forgeCode_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);
		new_password_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);
		new_again_et.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);

		forgetObtain_btn = (Button) findViewById(R.id.forgetObtain_btn);
		forgetObtain_btn.getLayoutParams().width = code_width;
		forgetObtain_btn.getLayoutParams().height = (int) (code_width * 0.5);
		Button forfinish_btn = (Button) findViewById(R.id.forfinish_btn);
		forgetObtain_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);
		forfinish_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_36px);
		// At 1080 px, the finish button is 120 px tall.
		forfinish_btn.getLayoutParams().height = (int) (screenWidth / 9.0);

		RelativeLayout phon_layout = (RelativeLayout) findViewById(R.id.phon_layout);
		phon_layout.getLayoutParams().height = code_width;
		LinearLayout code_layout = (LinearLayout) findViewById(R.id.VerifiyCode_layout);
		code_layout.getLayoutParams().height = code_width;
		RelativeLayout new_password_layout = (RelativeLayout) findViewById(R.id.newPasswori_layout);
		new_password_layout.getLayoutParams().height = code_width;
		RelativeLayout twice_new_password_layout = (RelativeLayout) findViewById(R.id.trueNewPass_layout_);
		twice_new_password_layout.getLayoutParams().height = code_width;

		forfinish_btn.setOnClickListener(this);
		forgetObtain_btn.setOnClickListener(this);
		dialog = new ProgressDialog(ForgetActivity.this);
		// Attached last, because its callback uses forgetObtain_btn and timer.
		forget_number_et.addTextChangedListener(numWatcher);
	}

	private TextWatcher numWatcher = new TextWatcher() {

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
			// Exactly 11 trimmed characters enable the fetch button. Any other length cancels a
			// running countdown, resets the label, and disables the button.
			if (s.toString().trim().length() == 11) {
				forgetObtain_btn.setEnabled(true);
				forgetObtain_btn
						.setBackgroundResource(R.drawable.shape_verificode_true);
			} else {
				if (timer != null) {
					timer.cancel();
				}
				forgetObtain_btn.setEnabled(false);
				forgetObtain_btn.setText("获取");
				forgetObtain_btn
						.setBackgroundResource(R.drawable.shape_verificode);
			}

		}
	};

	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.forget_back:
			// The shared finish listener receives (false, false) when the user backs out and
			// (true, true) after a successful login.
			ChannelInfoManager.getInstance().finshListener.onCallBack(false, false);
			ForgetActivity.this.finish();
			break;
		case R.id.forgetObtain_btn:
			if (TextUtils.isEmpty(forget_number_et.getText().toString().trim())) {
				showToas("请输入手机号码");
			} else {
				// Eleven characters skip the format check. Other lengths must pass
				// NetWorkUtils.isPhoneNumberValid before the countdown and code request start.
				if (forget_number_et.getText().toString().trim().length() == 11) {
					countDownTimer(60);
					getSMScode();
				} else {
					NetWorkUtils nw = new NetWorkUtils(this);
					if (nw.isPhoneNumberValid(forget_number_et.getText()
							.toString().trim())) {
						countDownTimer(60);
						getSMScode();
					} else {
						showToas("请输入正确手机号");
						return;
					}
				}
			}

			break;
		case R.id.forfinish_btn:
			// Unlike the fetch path, these values are not trimmed, so they are validated and
			// submitted exactly as typed.
			String forphoneNum = forget_number_et.getText().toString();
			String forVerifiCode = forgeCode_et.getText().toString();
			String newPassword = new_password_et.getText().toString();
			String twiceNePassword = new_again_et.getText().toString();

			if (TextUtils.isEmpty(forphoneNum)) {
				showToas("请输入手机号码");
				return;
			} else {
				// An 11-character number is accepted without the format check.
				if (forphoneNum.length() == 11) {

				} else {
					NetWorkUtils nw = new NetWorkUtils(this);
					if (!nw.isPhoneNumberValid(forphoneNum)) {
						showToas("请输入正确手机号");
						return;
					}

				}
			}

			// Checks run in order: code, password, confirmation, then equality. Only the first
			// failure is reported.
			if (TextUtils.isEmpty(forVerifiCode)) {
				showToas("请输入验证码");
			} else {
				if (TextUtils.isEmpty(newPassword)) {
					showToas("请输入密码");
				} else {
					if (TextUtils.isEmpty(twiceNePassword)) {
						showToas("请再次输入密码");
					} else {
						if (newPassword.equals(twiceNePassword)) {
							dialog.setMessage("修改中,请稍候...");
							dialog.show();
							// The outcome arrives in afterEvent as EVENT_SUBMIT_VERIFICATION_CODE,
							// which continues the reset chain.
							SMSSDK.submitVerificationCode("86",
									forget_number_et.getText().toString(),
									forgeCode_et.getText().toString());

						} else {
							showToas("2次输入密码不一致");
							return;
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void getSMScode() {
		// 获取验证码
		SMSSDK.getSupportedCountries();
		SMSSDK.getVerificationCode("86", forget_number_et.getText().toString()
				.trim());
	}

	private void countDownTimer(long total) {

		// Seconds become milliseconds, with a tick every second. For example, 45300 ms remaining
		// shows as "45秒". When it finishes, the button is re-enabled with a resend label.
		timer = new CountDownTimer(total * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				forgetObtain_btn.setEnabled(false);
				forgetObtain_btn.setText(millisUntilFinished / 1000 + "秒");

			}

			@Override
			public void onFinish() {
				forgetObtain_btn.setEnabled(true);
				forgetObtain_btn.setText("重发");
			}
		};
		timer.start();
	}

	private void getUserIdByPhone() {

		try {
			UserManager.getInstance().getUserIdByPhone(this,
					forget_number_et.getText().toString(),
					new Listener<Integer, UserInfo>() {

						@Override
						public void onCallBack(Integer resultCode,
								UserInfo userinfo) {

							// Code 0 means a server failure and code 1 means the number is
							// unknown; both end the flow. Code 2 passes the returned user to
							// updatePassword. Any other code leaves the dialog showing.
							if (resultCode == 0) {
								dialog.dismiss();
								showToas("获取失败,服务器出现故障");

							} else if (resultCode == 1) {
								dialog.dismiss();
								showToas("获取失败（用户提供的电话号码不存在）");
							} else if (resultCode == 2) {
								updatePassword(userinfo);
							}

						}
					});
		} catch (Exception e) {
			// Only exceptions thrown while starting the request land here, and the dialog is left
			// showing.
			e.printStackTrace();
		}

	}

	/**
	 * Sends the new password for the user found by phone. On code 2 it logs in with the same
	 * number and password instead of dismissing the dialog.
	 */
	private void updatePassword(UserInfo userinfo) {

		try {
			UserManager.getInstance().updatePassword(this, userinfo,
					new_password_et.getText().toString(),
					new Listener<Integer, UserInfo>() {

						@Override
						public void onCallBack(Integer resultCode,
								UserInfo userinfo) {

							if (resultCode == 0) {
								dialog.dismiss();
								showToas("修改失败,服务器出现故障");

							} else if (resultCode == 1) {
								dialog.dismiss();
								showToas("修改失败");
							} else if (resultCode == 2) {
								// The dialog is not dismissed here, because userLogin dismisses it
								// when its result arrives.
								showToas("修改成功");
								userLogin(forget_number_et.getText().toString(), new_password_et.getText().toString());
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void userLogin(String number,String pas){
		
		// Uses the same result codes as the earlier steps. Only code 2 notifies the finish
		// listener with (true, true) and closes the activity.
		UserManager.getInstance().login(ForgetActivity.this, number, pas,
				new Listener<Integer, UserInfo>() {

					@Override
					public void onCallBack(Integer resultCode, UserInfo userinfo) {

						if (resultCode == 0) {

							dialog.dismiss();
							showToas("登录失败，服务器故障");
						} else if (resultCode == 1) {
							dialog.dismiss();
							showToas("帐号不存在或密码错误");
						} else if (resultCode == 2) {
							dialog.dismiss();
							showToas("登录成功");
							ChannelInfoManager.getInstance().finshListener
									.onCallBack(true, true);
							ForgetActivity.this.finish();

						}

					}
				});
	}

}
