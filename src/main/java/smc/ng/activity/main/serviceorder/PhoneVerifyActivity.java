/*
 * Runs a phone check by SMS code through SMSSDK and reports the outcome as an in-app broadcast.
 * The phone field's watcher enables the get-code button only for a valid number. Tapping the
 * button checks a fixed prefix pattern, requests a code and starts a 60-second countdown. "完成"
 * runs a chain of checks and then submits the code. The registered EventHandler posts its UI work
 * onto btnVerify; on success it records the pay account and calls result(phone), while both back
 * paths call result(""). The handler is registered in onCreate and unregistered in onDestroy.
 */
package smc.ng.activity.main.serviceorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.QLStringUtils;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

/**
 * 用户校验
 */
public class PhoneVerifyActivity extends Activity {

	/**
	 * Action of the broadcast sent by result; its extra "activity_result" holds the verified
	 * phone, or an empty string when the user backs out.
	 */
	public static final String ACTION = "action.phone.verify";//返回的广播
	private EditText phoneInput;//电话号码
	private EditText verifyInput;//验证码号码
	/**
	 * Button that requests the code and shows the countdown; the SMS callback also uses it as the
	 * view to post UI work to.
	 */
	private TextView btnVerify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verify);

		int screenWidthPixels = Public.getScreenWidthPixels(this);
		// Row height is screen width divided by 7.2; for example a 720px-wide screen gives 100px
		// for the top bar and both input rows.
		int height = (int) (screenWidthPixels/7.2);

		//bar
		View topbar = findViewById(R.id.top_bar);
		topbar.getLayoutParams().height = height;
		ImageView btnLeft = (ImageView) topbar.findViewById(R.id.btn_back);
		btnLeft.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
		// The back icon is a square one sixteenth of the screen width, so 45px on a 720px screen.
		layoutParams.width = screenWidthPixels / 16;
		layoutParams.height = layoutParams.width;
		layoutParams.leftMargin = 10;

		TextView textView = (TextView) topbar.findViewById(R.id.title);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		textView.setText("用户校验");

		View phoneView = findViewById(R.id.phone_input_bar);
		LinearLayout.LayoutParams phoneLayout = (LinearLayout.LayoutParams) phoneView.getLayoutParams();
		phoneLayout.height = height;
		phoneLayout.topMargin = 40;

		textView = (TextView) phoneView.findViewById(R.id.phone_input_text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		textView.setText("手机号:");
		textView.setPadding(20,0,0,0);

		phoneInput = (EditText) phoneView.findViewById(R.id.phon_input);
		phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		phoneInput.setHint("请输入手机号");
		phoneInput.setPadding(10,0,0,0);
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A valid number enables the button; any other text cancels a running countdown
				// and resets the button to "获取", so editing the number mid-countdown restarts the
				// flow.
				if (QLStringUtils.isPhoneNumberValid(s.toString())) {
					btnVerify.setEnabled(true);
					btnVerify.setBackgroundResource(R.drawable.shape_verificode_true);
				} else {
					timer.cancel();
					btnVerify.setEnabled(false);
					btnVerify.setBackgroundResource(R.drawable.shape_verificode);
					btnVerify.setText("获取");
				}
			}
		});
		//设置边距
		((LinearLayout.LayoutParams) findViewById(R.id.divider).getLayoutParams())
				.leftMargin = 20;

		View verifyView = findViewById(R.id.verify_input_bar);
		ViewGroup.LayoutParams layoutParams1 = verifyView.getLayoutParams();
		layoutParams1.height = height;

		textView = (TextView) verifyView.findViewById(R.id.verify_input_text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		textView.setText("验证码:");
		textView.setPadding(20,0,0,0);

		verifyInput = (EditText) verifyView.findViewById(R.id.verify_input);
		verifyInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		verifyInput.setHint("请输入验证码");
		verifyInput.setPadding(10,0,0,0);

		btnVerify = (TextView) verifyView.findViewById(R.id.btn_verify);
		btnVerify.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnVerify.setText("获取");
		btnVerify.setOnClickListener(onClickListener);
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) btnVerify.getLayoutParams();
		// The button is one twelfth of the screen width high and twice that wide, so 60 by 120px
		// on a 720px screen.
		layoutParams2.height = screenWidthPixels / 12;
		layoutParams2.width = layoutParams2.height * 2;
		layoutParams2.rightMargin = 20;

		textView = (TextView) findViewById(R.id.attention);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		textView.setText("本软件仅服务于广东联通用户，首次使用需进行手机校验.");
		LinearLayout.LayoutParams attention = (LinearLayout.LayoutParams) textView.getLayoutParams();
		attention.setMargins(20, 20, 20, 20);


		textView = (TextView) findViewById(R.id.btn_registration);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		textView.setText("完成");
		textView.setOnClickListener(onClickListener);
		LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		// With the 720px example, 720/8.5 is 84.7, which truncates to 84px.
		buttonLayoutParams.height = (int) (screenWidthPixels / 8.5);
		buttonLayoutParams.setMargins(20,0,20,0);

		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result, final Object data) {
				// On success only code-submit events are handled, and successful results of any
				// other event are ignored; a failure casts data to Throwable and shows the
				// "detail" field of its message read as JSON.
				if (result == SMSSDK.RESULT_COMPLETE) {
					//回调完成
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						final String phone = phoneInput.getText().toString();
						if (QLStringUtils.isPhoneNumberValid(phone)) {
							// Success requires the returned data's text to contain the number
							// currently in the field, so a number edited after submitting reports
							// "验证码错误".
							if (data.toString().contains(phone)) {
								btnVerify.post(new Runnable() {
									@Override
									public void run() {
										// Records the pay account before result broadcasts the
										// phone and closes the screen.
										Serviceorder.getInstance().updatePayAccount(phone);
										Toast.makeText(PhoneVerifyActivity.this, "付费账户登记成功", Toast
												.LENGTH_LONG)
												.show();
										PhoneVerifyActivity.this.result(phone);

									}
								});

							} else {
								btnVerify.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(PhoneVerifyActivity.this, "验证码错误",
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						} else {
							btnVerify.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(PhoneVerifyActivity.this, "手机号码有误",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}//end if

				} else {
					((Throwable) data).printStackTrace();
					final Throwable  throwable = (Throwable) data;
					throwable.printStackTrace();
					// If the message does not parse as JSON, json is null and the toast shows
					// empty text.
					final JSONObject json = QLJsonUtil.doJSONObject(throwable.getMessage());
					btnVerify.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PhoneVerifyActivity.this,
									json == null ? "" : QLJsonUtil.doString(json.get("detail"),""),
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		};
		SMSSDK.registerEventHandler(eventHandler);
	}// end onCreate

	/**
	 * Sixty seconds, ticking once a second; integer division shows for example 59850ms as "59秒".
	 * When it finishes, the button is re-enabled with the label "重发".
	 */
	private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btnVerify.setText((millisUntilFinished / 1000) + "秒");
		}

		@Override
		public void onFinish() {
			btnVerify.setEnabled(true);
			btnVerify.setBackgroundResource(R.drawable.shape_verificode_true);
			btnVerify.setText("重发");
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.btn_back://返回
					result("");
					break;

				case R.id.btn_verify://获取验证码
					String phone1 = phoneInput.getText().toString();
					// The number must be eleven digits: one of the prefixes 130-132, 145, 155,
					// 156, 185, 186 or 176, followed by eight digits. The button stays disabled
					// until the timer finishes or the text becomes invalid.
					if (phone1.matches("(13[0-2]|145|15[56]|18[56]|176)\\d{8}")) {
						btnVerify.setEnabled(false);
						btnVerify.setBackgroundResource(R.drawable.shape_verificode);
						SMSSDK.getSupportedCountries();// 方法调用了发送短信的SDK的方法
						// Requests a code for country code "86"; any failure comes back through
						// eventHandler.
						SMSSDK.getVerificationCode("86", phone1);
						timer.start();
					} else {
						Toast.makeText(v.getContext(), "对不起，本产品仅为广东联通用户提供服务。", Toast.LENGTH_LONG).show();
					}
					break;

				case R.id.btn_registration:
					// Checks run in order: empty number, general validity, prefix pattern, empty
					// code. Each failure shows a toast and breaks before anything is submitted.
					String phone = phoneInput.getText().toString();
					if (TextUtils.isEmpty(phone)) {
						Toast.makeText(v.getContext(), "请输入您的手机号码", Toast.LENGTH_SHORT).show();
						break;
					}
					if (QLStringUtils.isPhoneNumberValid(phone)) {
					} else {
						Toast.makeText(v.getContext(), "您输入的手机号码有误", Toast.LENGTH_SHORT).show();
						break;

					}
					//判断是不是广东联通卡
					if (phone.matches("(13[0-2]|145|15[56]|18[56]|176)\\d{8}")) {
					} else {
						Toast.makeText(v.getContext(), "对不起，本产品仅为广东联通用户提供服务。", Toast.LENGTH_LONG).show();
						break;
					}
					String verifyCode = verifyInput.getText().toString();
					if (TextUtils.isEmpty(verifyCode)) {
						Toast.makeText(v.getContext(), "请输入验证码", Toast.LENGTH_LONG).show();
						break;
					}
					// The outcome arrives later, asynchronously, in eventHandler.
					SMSSDK.submitVerificationCode("86", phone, verifyCode);// 方法调用了发送短信的SDK的方法
					break;

			}
		}
	};

	private EventHandler eventHandler;

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from touching the button after destroy, and unregistering ends
		// the SDK callbacks into this activity.
		timer.cancel();
		SMSSDK.unregisterEventHandler(eventHandler);
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Routes the back key through result("") so listeners get an empty-string broadcast
			// instead of a plain finish.
			this.result("");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回结果
	 * @param data 数据
	 */
	private void result(String data) {
		Intent intent =new Intent();//创建Intent对象
		intent.setAction(ACTION);//设置Intent对象的自定义Action字符串
		// Limiting the broadcast to this package means only receivers in this app get the result.
		intent.setPackage(getPackageName());//仅发送给本应用
		intent.putExtra("activity_result", data);//存入字符串信息
		sendBroadcast(intent);//发送广播
		this.finish();//退出Activity
		// Called after finish: no enter animation and the alpha_out exit animation.
		this.overridePendingTransition(0, R.anim.alpha_out);
	}

}
