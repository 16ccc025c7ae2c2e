/*
 * Presents a tipping dialog for the creator in a MediaSelfDemandInfo, with a preset, random or
 * typed amount, and hands payment off to WXPay. initUI wires the views, registers a local
 * broadcast receiver for the payment result and loads the creator's avatar. onClick switches
 * between preset and custom entry, and ToWXPay validates the amount, converts it to fen and
 * prefixes the order number by login type. The text watcher trims typed amounts to two decimals
 * and enables the give button only for amounts strictly between 0 and 200. The receiver closes the
 * dialog according to the result code and then unregisters itself.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.util.NetWorkUtils;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.yuetv.a.R;

@SuppressWarnings("deprecation")
public class MyGiveDialog extends Dialog implements
		android.view.View.OnClickListener {

	private TextView user_name_Tv, dicuss_Tv, moneyNumber_Tv, random_Tv;
	private CircularImage cover_user_photo;
	private EditText money_et;
	private Button give_Btn;
	private Activity activity;
	private MediaSelfDemandInfo mediaSelfDemandInfo;
	private UserInfo userInfo;
	private String userName;
	private ImageView setMoneyIv, symbol_iv, delete_Iv;// 打赏
	private View line;// 分割线
	String payOrderNo;// 商户订单号
	String payTitle;// 商品描述
	String payDescription;// 商品详情
	private String text;
	private Drawable rmb_black, rmb_red;
	/**
	 * Amount parsed by the text watcher on each edit, or -1 when the text cannot be parsed.
	 */
	private double rmb;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The code arrives as a string extra and is parsed here. 0 closes the dialog and shows
			// the confirmation, -1 reports failure and -2 reports a cancel. Any other code leaves
			// the dialog open.
			int errorCode = Integer
					.valueOf(intent.getStringExtra("arg0.errCode"));
			if (errorCode == 0) {
				MyGiveDialog.this.dismiss();
				showMyDialog();
			} else if (errorCode == -1) {
				MyGiveDialog.this.dismiss();
				Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			} else if (errorCode == -2) {
				MyGiveDialog.this.dismiss();
				Toast.makeText(activity, "您取消了支付", Toast.LENGTH_SHORT).show();
			}
			// Runs for every code, so each registration handles exactly one payment result.
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(
					receiver);
		}
	};

	/**
	 * 自定义DIALOG
	 */
	@SuppressLint("InflateParams")
	private void showMyDialog() {
		final LayoutInflater inflater = activity.getLayoutInflater();
		final View dialoglayout = inflater.inflate(R.layout.mydialog, null);
		final smc.ng.fristvideo.views.MyDialog mydialog = new smc.ng.fristvideo.views.MyDialog(activity, 0, 0, dialoglayout,
				R.style.dialog);
		mydialog.show();

		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = mydialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// The confirmation is 70% opaque, does not dim what is behind it, and is 55% of screen
		// width, e.g. 594 px on a 1080 px display.
		p.alpha = 0.7f;
		p.dimAmount = 0.0f;
		p.width = (int) (d.getWidth() * 0.55); // 宽度设置为屏幕宽度的0.55
		mydialog.getWindow().setAttributes(p); // 设置生效
	}

	public MyGiveDialog(Activity activity,
			MediaSelfDemandInfo mediaSelfDemandInfo, int moneyNumber,
			int sendId, String payOrderNo, String payTitle,
			String payDescription, int dialog) {
		// mediaSelfDemandInfo must be assigned before initUI, which reads the creator's name,
		// description and image from it.
		super(activity, dialog);
		this.activity = activity;
		this.payOrderNo = payOrderNo;
		this.payTitle = payTitle;
		this.payDescription = payDescription;
		this.mediaSelfDemandInfo = mediaSelfDemandInfo;
		setContentView(R.layout.new_give_dialog);
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		initUI();
	}

	private void initUI() {
		cover_user_photo = (CircularImage) findViewById(R.id.cover_user_photo);
		cover_user_photo.setImageResource(R.drawable.img_mediaself_portrait);
		delete_Iv = (ImageView) findViewById(R.id.delete_Iv);
		user_name_Tv = (TextView) findViewById(R.id.user_name_Tv);
		user_name_Tv.setTextSize(Public.textSize_28px);
		user_name_Tv.setTextSize(20);
		dicuss_Tv = (TextView) findViewById(R.id.dicuss_Tv);
		dicuss_Tv.setTextSize(Public.textSize_28px);
		dicuss_Tv.setTextSize(15);
		moneyNumber_Tv = (TextView) findViewById(R.id.moneyNumber_Tv);
		moneyNumber_Tv.setTextSize(Public.textSize_28px);
		moneyNumber_Tv.setTextSize(40);
		// Default tip; ToWXPay falls back to this shown value when the input field is empty.
		moneyNumber_Tv.setText("6.66");
		money_et = (EditText) findViewById(R.id.et);
		// Allows digits and one decimal point, with no sign.
		money_et.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		SpannableString ss = new SpannableString("金额不能超过200");
		// The hint is drawn at 20 dp (the true flag means dip), independent of the field's own
		// text size.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		money_et.setHint(new SpannedString(ss));
		line = (View) findViewById(R.id.line);
		setMoneyIv = (ImageView) findViewById(R.id.setMoney_Iv);
		random_Tv = (TextView) findViewById(R.id.random_Tv);
		random_Tv.setTextSize(Public.textSize_34px);
		give_Btn = (Button) findViewById(R.id.give_Btn);
		symbol_iv = (ImageView) findViewById(R.id.symbol_iv);
		rmb_black = activity.getResources().getDrawable(R.drawable.rmb_black);
		rmb_red = activity.getResources().getDrawable(R.drawable.rmb_red);
		setMoneyIv.setOnClickListener(this);
		delete_Iv.setOnClickListener(this);
		give_Btn.setOnClickListener(this);
		random_Tv.setOnClickListener(this);

		// 广播接收器
		IntentFilter filter = new IntentFilter(
				"WXPayEntryActivityTOPaymentActivity");
		// Registered once per dialog instance; only the receiver itself unregisters it, when a
		// result arrives.
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
				filter);

		money_et.addTextChangedListener(textWatcher);

		String cover = mediaSelfDemandInfo.getUserInfo().getUserImg();
		userName = mediaSelfDemandInfo.getUserInfo().getUserName();
		String description = mediaSelfDemandInfo.getUserInfo().getDescription();
		user_name_Tv.setText(userName);
		if (TextUtils.isEmpty(description)) {
			dicuss_Tv.setVisibility(View.GONE);
		} else {
			// Descriptions longer than 10 characters are cut, e.g. 15 characters become the first
			// 10 plus "...".
			if (description.length() > 10) {
				dicuss_Tv.setText(description.substring(0, 10) + "...");
			} else {
				dicuss_Tv.setText(description);
			}
		}

		QLAsyncImage loader = new QLAsyncImage(activity);
		loader.loadImage(
				Public._addParamsToImageUrl(cover,
						cover_user_photo.getWidth(),
						0), new QLAsyncImage.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap bitmap, String key) {
				// A null bitmap keeps the placeholder portrait set at the top of initUI.
				if (bitmap != null) {
					cover_user_photo.setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setMoney_Iv:

			// Custom entry hides the preset amount, its symbol and the random option, and shows
			// the input with its divider line.
			money_et.setEnabled(true);
			symbol_iv.setVisibility(View.GONE);
			moneyNumber_Tv.setVisibility(View.GONE);
			setMoneyIv.setVisibility(View.GONE);
			random_Tv.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
			money_et.setVisibility(View.VISIBLE);
			break;
		case R.id.give_Btn:
			ToWXPay();
			break;
		case R.id.delete_Iv:
			MyGiveDialog.this.dismiss();
			break;
		case R.id.random_Tv:
			// Math.random is in [0,1), so rand is 0 to 9, matching the 10 entries.
			int rand = (int) (Math.random() * 10);
			Double[] moneyArr = { 2.50, 5.20, 6.66, 8.88, 9.99, 11.11, 12.12,
					13.14, 18.88, 19.99 };// 随机打赏金额
			// Double's string form drops trailing zeros, so 5.20 shows as "5.2". Setting the input
			// text also runs the watcher, which enables the button because every entry is under
			// 200.
			moneyNumber_Tv.setText(moneyArr[rand] + "");
			money_et.setText(moneyArr[rand] + "");
			break;

		default:
			break;
		}
	}

	private void ToWXPay() {
		// A typed amount wins and is mirrored to the display. Otherwise the displayed preset is
		// copied into the input so both agree.
		String money_et_text = money_et.getText().toString();
		if (!TextUtils.isEmpty(money_et_text)) {
			moneyNumber_Tv.setText(money_et_text);
		} else {
			money_et_text = moneyNumber_Tv.getText().toString();
			money_et.setText(money_et_text);
		}

		// 判断是否输入的正确金额
		Pattern p = Pattern.compile("^\\d+$|^\\d+\\.\\d+$");
		Matcher m = p.matcher(money_et_text);
		if (m.matches()) {
			// Rounding instead of truncating guards against binary error, since 6.66 * 100 as a
			// double may not be exactly 666. The rounded result is "666".
			String fee = (int) Math.round(Double.valueOf(money_et_text) * 100) + ""; // 总金额,以分为单位,不带小数点
			NetWorkUtils netWorkUtils = new NetWorkUtils(activity);
			boolean isNetWork = netWorkUtils.isNetworkAvailable(activity);
			if (isNetWork == true) {
				String ip = netWorkUtils.getLocalHostIp(); // 调用的接口处的ip地址
				// Assumes a logged-in user; the login type chooses the order number prefix, and
				// types other than 0 and 1 add none.
				userInfo = UserManager.getInstance().getLoginedUserInfo();
				int type = userInfo.getLoginType();// 登录方式
				if (type == 0) {
					payOrderNo ="ty_z_" + payOrderNo;
				}else if(type ==1){
					payOrderNo ="ty_t_" + payOrderNo;
				}
				// The result of this request comes back through the broadcast receiver registered
				// in initUI.
				WXPay wxPay = new WXPay(activity, payOrderNo, payTitle, payDescription, fee, ip);
			} else {
				Toast.makeText(activity, "请检查网络数据", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, "请输入正确的金额", Toast.LENGTH_SHORT).show();
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			text = s.toString();
			if (text.matches("\\.\\d+$")) {
				Toast.makeText(activity, "小数点不能开头", Toast.LENGTH_SHORT).show();
			}
			if (text.contains(".")) {
				// More than two digits after the point are cut, e.g. "3.456" becomes "3.45". The
				// setText call re-enters this watcher with the trimmed text, which then passes,
				// and the cursor is moved to the end.
				if (text.indexOf(".") + 3 < text.length()) {
					text = text.substring(0, text.indexOf(".") + 3);
					money_et.setText(text);
					money_et.setSelection(text.length());
				}
			}

			try {
				// Parses the field's current text rather than s, so the trimmed value is used;
				// empty or unparsable text gives -1.
				rmb = Double.parseDouble(money_et.getText().toString());
			} catch (NumberFormatException e) {
				rmb = -1;
			}

			// Bounds are exclusive: 200 or 0 disables the button and turns the symbol and text
			// red, while 199.99 is accepted.
			if (rmb >= 200 || rmb <= 0) {
				give_Btn.setEnabled(false);
				money_et.setCompoundDrawablesWithIntrinsicBounds(rmb_red, null,
						null, null);
				give_Btn.setBackgroundResource(R.drawable.shape_btn_2);
				money_et.setTextColor(activity.getResources().getColor(
						R.color.lightRed));
			} else if (rmb < 200 || TextUtils.isEmpty(s)) {
				give_Btn.setEnabled(true);
				give_Btn.setBackgroundResource(R.drawable.shape_btn_1);
				money_et.setTextColor(activity.getResources().getColor(
						R.color.black));
				money_et.setCompoundDrawablesWithIntrinsicBounds(rmb_black,
						null, null, null);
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

}
