/*
 * Runs a cash-withdrawal screen. On start it picks a user id from the login type and binding flag,
 * then fetches the available balance from the server and shows it. A text watcher checks each
 * typed amount against that balance and a 2 to 2000 range, and turns the submit button on or off.
 * Submitting parses the amount, converts it to whole cents and sends the withdrawal request behind
 * a progress dialog. On the server's success message it opens AlreadyWithdrawals and closes
 * itself. The fields amount and rmb are shared between the balance fetch, the watcher and the
 * click handler.
 */
package smc.ng.fristvideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

/**
 * 提现
 * 
 */
public class GetRmbWithdrawalsActivity extends Activity implements
		OnClickListener {

	private ImageView getRmb_black_iv;
	private EditText getRmb_et;
	private TextView allExtract_tv;
	private Button truewithdraw_btn;
	private TextView getRmb_exceed;
	/**
	 * Available balance; it stays 0 until the balance reply arrives, and the watcher and the
	 * withdraw-all action both read it.
	 */
	private float amount;
	/**
	 * Last parsed input amount, written by both the watcher and the submit click.
	 */
	private float rmb;
	private ProgressDialog dialog;
	private UserInfo userInfo;
	private String accountDetails_BASEURL = "http://203.0.113.1:8080/dShang/PayeeUserInfo";
	private String getToUserBaseUrl = "http://203.0.113.1:8080/dShang/zhifuToUser";
	private int get_user_id;
	private int get_amount;
	private int details_user_id;
	private String return_msg_show;
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getrmbwithdrawals);
		initUI();
	}

	private void initUI() {
		getRmb_et = (EditText) findViewById(R.id.getRmb_et);
		getRmb_et.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
        SpannableString ss= new SpannableString("单笔提现不能低于2元");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20,true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getRmb_et.setHint(new SpannedString(ss));
		getRmb_black_iv = (ImageView) findViewById(R.id.getRmb_black_iv);
		TextView getRmb_title_tv = (TextView) findViewById(R.id.getRmb_title_tv);
		getRmb_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		        Public.textSize_34px);
		getRmb_title_tv.setTextSize(20.0f);
		TextView getRmb_tv = (TextView) findViewById(R.id.getRmb_tv);
		getRmb_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		        Public.textSize_34px);
		getRmb_exceed = (TextView) findViewById(R.id.getRmb_exceed);
		getRmb_exceed.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		        Public.textSize_28px);
		allExtract_tv = (TextView) findViewById(R.id.allExtract_tv);
		allExtract_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		        Public.textSize_28px);
		TextView mark_tip_tv = (TextView) findViewById(R.id.mark_tip_tv);
		mark_tip_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		        Public.textSize_28px);
		TextView tip_tv = (TextView) findViewById(R.id.tip_tv);
		tip_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
		        Public.textSize_28px);
		truewithdraw_btn = (Button) findViewById(R.id.truewithdraw_btn);

		getRmb_black_iv.setOnClickListener(this);
		allExtract_tv.setOnClickListener(this);
		truewithdraw_btn.setOnClickListener(this);
		getRmb_et.addTextChangedListener(watcher);
		userInfo = UserManager.getInstance().getLoginedUserInfo();
		// Unbound login type 0 and any bound account use getId, unbound type 1 uses getThirdId,
		// and any other unbound type leaves the id at 0.
		if (userInfo.getLoginType() == 0 && !userInfo.isBinding()) {
			details_user_id = userInfo.getId();
		} else if (userInfo.getLoginType() == 1 && !userInfo.isBinding()) {
			details_user_id = userInfo.getThirdId();
		} else if (userInfo.isBinding()) {
			details_user_id = userInfo.getId();
		}
		// Sent as soon as the UI is built, so the balance arrives asynchronously after the screen
		// is already usable.
		detailsNetOperation(accountDetails_BASEURL, details_user_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getRmb_black_iv:
			finish();
			break;
		case R.id.allExtract_tv:
			// Copies the balance as Java prints a float, e.g. 12.5 becomes "12.5", and this
			// setText also fires the watcher.
			getRmb_et.setText("" + amount);
			break;
		case R.id.truewithdraw_btn:
			 money = getRmb_et.getText().toString();
			try {
				// Parses the raw field text, so "2", "2.5" and ".5" are all accepted here, and a
				// parse error shows the exception message instead.
				rmb = (float) Double.parseDouble(money);
			} catch (NumberFormatException e) {
				Toast.makeText(GetRmbWithdrawalsActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Amounts below 2 are rejected before any dialog or request is made, matching the hint
			// text.
			if (rmb < 2) {
				 Toast.makeText(GetRmbWithdrawalsActivity.this, "单笔提现不能低于2元",
						 Toast.LENGTH_SHORT).show();
				return;
			}
			dialog = new ProgressDialog(GetRmbWithdrawalsActivity.this);
			dialog.setMessage("正在发送取现请求....");
			get_user_id = details_user_id;
			// Converts yuan to integer cents, e.g. 2.35 gives 235, and rounds rather than
			// truncates to absorb float error.
			get_amount = Math.round(rmb * 100);
			if (get_amount > 0) {
				dialog.show();
				getNetOperation(getToUserBaseUrl, get_user_id, get_amount);
			}
			break;
		}
	}

	private void detailsNetOperation(String baseUrl, int user_id) {
		// The user id is appended unencoded as a query parameter.
		String url = baseUrl + "?user_id=" + user_id;
		QLHttpUtil ql = new SMCHttpGet(this);
		ql.setUrl(url);
		ql.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply qlHttpReply) {
				String result = qlHttpReply.getReplyMsgAsString();
				JSONObject jsonObject = QLJsonUtil.doJSONObject(result);
				if (jsonObject != null) {
					JSONArray jsonArray = QLJsonUtil.doJSONArray(jsonObject
							.get("user"));
					// The balance is taken from the first element of the reply's "user" array.
					JSONObject object = (JSONObject) jsonArray.get(0);
					amount = QLJsonUtil.doFloat(object.get("amount"));
					getRmb_exceed.setText("可用余额￥" + amount);
				} else {
					Toast.makeText(GetRmbWithdrawalsActivity.this, "服务器出错！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String text = s.toString();
			// Matches text that starts with a dot followed only by digits, e.g. ".5". It only
			// warns, and parsing still goes on.
			if (text.matches("\\.\\d+$")) {
				Toast.makeText(GetRmbWithdrawalsActivity.this, "小数点不能开头",
						Toast.LENGTH_SHORT).show();
			}
			try {
				rmb = (float) Double.parseDouble(text);
			} catch (NumberFormatException badParse) {
				badParse.getMessage();
				// Unparsable text, including an empty field, counts as 0 and falls into the
				// disabled zero branch.
				rmb = 0;
			}
			// Branch order matters: the balance check runs first, so before the balance arrives
			// (amount 0) any positive input shows the over-balance message. The 2000 limit is
			// reached only when the balance is above 2000, e.g. input 2500 with balance 3000.
			if (rmb > amount) {
				truewithdraw_btn.setEnabled(false);
				truewithdraw_btn.setBackgroundResource(R.drawable.shape_getrmb_2);
				getRmb_exceed.setText("输入金额超过可用金额");
				getRmb_exceed
						.setTextColor(getResources().getColor(R.color.red));
				allExtract_tv.setVisibility(View.GONE);
			} else if (rmb == 0) {
				truewithdraw_btn.setEnabled(false);
				truewithdraw_btn.setBackgroundResource(R.drawable.shape_getrmb_2);
				getRmb_exceed
						.setTextColor(getResources().getColor(R.color.red));
				allExtract_tv.setVisibility(View.GONE);
			} else if(rmb>0&&rmb<2){
				truewithdraw_btn.setEnabled(false);
				truewithdraw_btn.setBackgroundResource(R.drawable.shape_getrmb_2);
				getRmb_exceed
						.setTextColor(getResources().getColor(R.color.red));
				allExtract_tv.setVisibility(View.GONE);
			}else if(rmb>2000){
				truewithdraw_btn.setEnabled(false);
				truewithdraw_btn.setBackgroundResource(R.drawable.shape_getrmb_2);
				getRmb_exceed.setText("输入金额不能超过2000");
				getRmb_exceed
						.setTextColor(getResources().getColor(R.color.red));
				allExtract_tv.setVisibility(View.GONE);
			} else if (rmb > 0 && rmb <= amount) {
				truewithdraw_btn.setEnabled(true);
				truewithdraw_btn.setBackgroundResource(R.drawable.shape_getrmb_1);
				getRmb_exceed.setText("可用余额￥" + amount);
				getRmb_exceed.setTextColor(getResources().getColor(
						R.color.black));
				allExtract_tv.setVisibility(View.VISIBLE);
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

	private void getNetOperation(String baseUrl, int user_id, int amount) {
		// The amount parameter is the cents value, not the typed yuan string.
		String url = baseUrl + "?user_id=" + user_id + "&amount=" + amount;
		QLHttpUtil ql = new SMCHttpGet(this);
		ql.setUrl(url);
		ql.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply qlHttpReply) {
				String result = qlHttpReply.getReplyMsgAsString();
				JSONObject jsonObject = QLJsonUtil.doJSONObject(result);
				if (jsonObject != null) {
					return_msg_show = QLJsonUtil
							.doString(jsonObject.get("return_msg_show"));
					// Success is detected only by this exact server message, and any other message
					// is shown to the user as is.
					if (return_msg_show.equals("取现请求成功")) {
						dialog.dismiss();
						Intent it = new Intent(GetRmbWithdrawalsActivity.this,
								AlreadyWithdrawals.class);
						// Passes the typed yuan string, not the cents sent to the server.
						it.putExtra("rmb", money);
						startActivity(it);
						finish();
					} else {
						dialog.dismiss();
						 Toast.makeText(GetRmbWithdrawalsActivity.this,
						 return_msg_show,
						 Toast.LENGTH_SHORT).show();
					}
				} else {
					dialog.dismiss();
					Toast.makeText(GetRmbWithdrawalsActivity.this, "服务器出错！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}
