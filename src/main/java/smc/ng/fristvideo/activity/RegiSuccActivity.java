/*
 * Lets a newly registered user set a profile (avatar, sex, nickname and introduction) and submit
 * it through UserManager. initUI sizes each row and control from the screen width, wires the
 * clicks and preselects the male button. Tapping the avatar opens PhotoActivity. onNewIntent then
 * takes the cropped bitmap from PhotoTailorActivity, shows it and uploads it on a new thread, and
 * the upload callback stores the image reference in headImg. The finish button checks all four
 * fields, headImg included, before sending them, and one shared ProgressDialog covers both the
 * upload and the submit steps.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.ftp.FTPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.data.UploadUtil;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.yuetv.a.R;

public class RegiSuccActivity extends Activity implements OnClickListener {
	private ProgressDialog dialog;
	private CircularImage regisuccIcon_iv;
	private TextView accinfo_tv;
	private EditText profile_et, nickName_et;
	private Button regsucc_man, regsucc_girl;
	/**
	 * Scratch reference reused in initUI for the layout params of the check mark, the avatar and
	 * both sex buttons in turn, so afterwards it holds the last one assigned.
	 */
	private RelativeLayout.LayoutParams params;
	private UserInfo userInfo;
	/**
	 * sex holds the selected button's label text, not a code. headImg stays null until an upload
	 * callback succeeds, so updateUserMsg rejects the form until an avatar has been uploaded.
	 */
	private String sex, headImg;
	/**
	 * Built on the upload thread in the form /logo/<yyyyMMdd>/<fileName> and read by the handler.
	 */
	private String coverPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regisucc);
		initUI();
	}
	/**
	 * Written on the main thread in onNewIntent and read by the upload thread, which hands it to
	 * UploadUtil.saveBitmap.
	 */
	private Bitmap tailorBitmap;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// dialog is created in initUI, so this relies on onCreate having run first. It stays up
		// until the upload callback dismisses it.
		dialog.setMessage("正在修改头像,请稍候..");
		dialog.show();
		// 从活动上下文中获取裁减完的图像
		tailorBitmap = PhotoTailorActivity.tailorBitmap();
		regisuccIcon_iv.setImageBitmap(tailorBitmap);

		// The upload runs on its own thread, so the UI thread is not blocked while the dialog is
		// showing.
		new Thread(upload).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x00:
				dialog.dismiss();
				// Drops the first character of coverPath, its leading slash, so
				// /logo/<date>/<name>.jpg becomes logo/<date>/<name>.jpg.
				headImg = coverPath.substring(1);
				showToas("上传成功");
				break;
			case 0x01:
				dialog.dismiss();
				showToas("上传头像失败");
				break;
			}

		}
	};

	private Runnable upload = new Runnable() {

		@Override
		public void run() {
			new FTPUtils();
			// The directory part is the current time from Public.currentTimeMillis, formatted as
			// yyyyMMdd in the default locale.
			String category = "/logo/"
					+ new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(
							Public.currentTimeMillis()));
			// Joins the user id, the current millis and a random 0–999 with no separators. For
			// example, user id 7, millis 1000 and random 45 give 7100045.jpg. The random part
			// lowers the chance that two uploads in the same millisecond get the same name.
			String fileName = String.valueOf(UserManager.getInstance().getUserId())
					+ Public.currentTimeMillis() + new Random().nextInt(1000)
					+ ".jpg";

			coverPath = category + "/" + fileName;
			// Runs on a worker thread. On success the callback's string becomes headImg, which
			// updateUserMsg requires before the profile can be submitted; on failure the dialog
			// closes, an error is shown and headImg is cleared.
			UploadUtil.saveBitmap(tailorBitmap, fileName, new Listener<Boolean, String>() {
				@Override
				public void onCallBack(Boolean isSuccess, String argv) {
					if (isSuccess) {
						dialog.dismiss();
						headImg = argv;
					} else {
						dialog.dismiss();
						headImg = null;
						// The handler was created on the main thread, so its handleMessage shows
						// the failure toast there rather than on the calling thread.
						handler.sendEmptyMessage(0x01);
					}
				}
			});
		}
	};

	// 初始化ui
	private void initUI() {

		// 获取标题栏,并设置高度为屏幕宽度的1/7.2
		int screenWidth = Public.getScreenWidthPixels(this);
		// With a 1080 px wide screen, the row height is 135 and the top bar is 150 (1080/7.2). The
		// back icon is 172 wide (172.8 truncated), with left padding 64 and top and bottom padding
		// 48.
		int itemHeight = (int) (screenWidth / 8);
		int padding = (int) (screenWidth * 0.05);
		View top_bar = findViewById(R.id.top_bar);
		ViewGroup.LayoutParams top_bar_param = top_bar
				.getLayoutParams();
		int top_bar_param_height = (int) (screenWidth / 7.2);
		top_bar_param.height = top_bar_param_height;
		// 回退图标
		ImageView regisucc_back = (ImageView) top_bar
				.findViewById(R.id.regisucc_back);
		ViewGroup.LayoutParams regisucc_back_param = regisucc_back
				.getLayoutParams();
		int back_img_width_height = (int) (screenWidth * 0.16);
		regisucc_back_param.width = back_img_width_height;
		int back_iv_padding1i = (int) (screenWidth * 0.06);
		int back_iv_padding2i = (int) (screenWidth * 0.045);
		regisucc_back.setPadding(back_iv_padding1i, back_iv_padding2i, 0,
				back_iv_padding2i);
		regisucc_back.setOnClickListener(this);
		TextView regisucc_title = (TextView) top_bar
				.findViewById(R.id.regisucc_title);
		regisucc_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);

		// 对勾
		ImageView hooksucc_iv = (ImageView) findViewById(R.id.hooksucc_iv);
		params = (RelativeLayout.LayoutParams) hooksucc_iv.getLayoutParams();
		// The check mark is a square of screenWidth/5.5, which is 196 px at 1080, and its top
		// margin is 196/2.5 = 78.
		params.width = (int) (screenWidth / 5.5);
		params.height = (int) (screenWidth / 5.5);
		params.setMargins(0, (int) (params.width / 2.5), 0, 0);

		// 头像布局,设置高度
		RelativeLayout icon_layout = (RelativeLayout) findViewById(R.id.icon_layout);
		ViewGroup.LayoutParams icon_param = icon_layout
				.getLayoutParams();
		icon_param.height = itemHeight;

		// 选择性别设置高度
		RelativeLayout sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
		ViewGroup.LayoutParams sex_param = sex_layout
				.getLayoutParams();
		sex_param.height = itemHeight;

		// 昵称布局,设置高度
		RelativeLayout nickName_layout = (RelativeLayout) findViewById(R.id.nickName_layout);
		ViewGroup.LayoutParams nickName_param = nickName_layout
				.getLayoutParams();
		nickName_param.height = itemHeight;

		// 个人简介布局,设置高度
		RelativeLayout profile_layout = (RelativeLayout) findViewById(R.id.profile_layout);
		ViewGroup.LayoutParams profile_param = profile_layout
				.getLayoutParams();
		profile_param.height = itemHeight;

		// 头像图片

		regisuccIcon_iv = (CircularImage) findViewById(R.id.regisuccIcon_iv);
		params = (RelativeLayout.LayoutParams) regisuccIcon_iv
				.getLayoutParams();

		// The avatar is 80% of the row height, so 108 px when the row is 135.
		int image_width_height = (int) (itemHeight * 0.8);
		params.width = image_width_height;
		params.height = image_width_height;

		// 注册成功提示
		TextView estsucc_tv = (TextView) findViewById(R.id.estsucc_tv);
		estsucc_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

		// 您的账号为.....
		accinfo_tv = (TextView) findViewById(R.id.accinfo_tv);
		accinfo_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

		// 显示头像
		TextView regisuccIcon_tv = (TextView) findViewById(R.id.regisuccIcon_tv);
		regisuccIcon_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_28px);

		// 选择性别
		TextView regisuccSex_tv = (TextView) findViewById(R.id.regisuccSex_tv);
		regisuccSex_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_28px);

		// 昵称
		TextView regsuccNickname_tv = (TextView) findViewById(R.id.regsuccNickname_tv);
		regsuccNickname_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_28px);

		// 昵称输入框
		nickName_et = (EditText) findViewById(R.id.nickName_et);
		nickName_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

		// 个人简介
		TextView regisuccProfile_tv = (TextView) findViewById(R.id.regisuccProfile_tv);
		regisuccProfile_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_28px);

		// 简介输入框
		profile_et = (EditText) findViewById(R.id.profile_et);
		profile_et.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

		// 完成
		Button regsuccFinish_btn = (Button) findViewById(R.id.regsuccFinish_btn);
		ViewGroup.LayoutParams regsuccFinish_params = regsuccFinish_btn
				.getLayoutParams();
		// The finish button is 70% of the row height, 94 px at a 135 px row (94.5 truncated).
		regsuccFinish_params.height = (int) (itemHeight * 0.7);
		regsuccFinish_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_36px);

		// 男
		regsucc_man = (Button) findViewById(R.id.regsucc_man);
		regsucc_man.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		params = (RelativeLayout.LayoutParams) regsucc_man.getLayoutParams();

		// Both sex buttons are squares at 60% of the row height, 81 px at 135.
		params.width = (int) (itemHeight * 0.6);
		params.height = (int) (itemHeight * 0.6);

		// 女
		regsucc_girl = (Button) findViewById(R.id.regsucc_girl);
		regsucc_girl
				.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		params = (RelativeLayout.LayoutParams) regsucc_girl.getLayoutParams();

		params.width = (int) (itemHeight * 0.6);
		params.height = (int) (itemHeight * 0.6);
		dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		regisucc_back.setOnClickListener(this);
		regsuccFinish_btn.setOnClickListener(this);
		regsucc_man.setOnClickListener(this);
		regsucc_girl.setOnClickListener(this);
		regisuccIcon_iv.setOnClickListener(this);

		// May be null when no user is logged in. The account line then keeps its layout text, and
		// updateUserMsg still passes the null on.
		userInfo = UserManager.getInstance().getLoginedUserInfo();

		if (userInfo != null) {
			accinfo_tv.setText("您的账号为:" + userInfo.getAccount());
		}

		// Male is preselected, so sex is non-empty from the start unless that button's label is
		// empty. The selected button gets black text and shape_sex2, the other gets gray text and
		// shape_sex, and the click handlers below follow the same pattern.
		regsucc_man.setTextColor(getResources().getColor(R.color.black));
		regsucc_girl.setTextColor(getResources().getColor(R.color.gray));
		regsucc_man.setBackgroundResource(R.drawable.shape_sex2);
		regsucc_girl.setBackgroundResource(R.drawable.shape_sex);
		sex = regsucc_man.getText().toString();
	}

	private void showToas(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regisuccIcon_iv:
			// 选择头像
			Intent intent = new Intent(this, PhotoActivity.class);
			// 头像裁减比例标示
			int tailorFlag = 2;
			// Sends crop proportion flag 2 and this class's name as originator to PhotoActivity.
			// onNewIntent later reads the cropped bitmap from PhotoTailorActivity.
			intent.putExtra("tailor_proportion", tailorFlag);
			String originator = RegiSuccActivity.class.getName();
			intent.putExtra("originator", originator);
			startActivity(intent);

			break;
		case R.id.regisucc_back:
			finish();
			break;
		case R.id.regsuccFinish_btn:
			// 完成
			String nickName = nickName_et.getText().toString();
			String profile = profile_et.getText().toString();
			// Takes the raw field text with no trimming, so a nickname of spaces only passes the
			// emptiness check.
			updateUserMsg(nickName, profile);
			break;
		case R.id.regsucc_man:
			regsucc_man
					.setTextColor(getResources().getColor(R.color.black));
			regsucc_girl
					.setTextColor(getResources().getColor(R.color.gray));
			regsucc_man.setBackgroundResource(R.drawable.shape_sex2);
			regsucc_girl.setBackgroundResource(R.drawable.shape_sex);
			sex = regsucc_man.getText().toString();
			break;
		case R.id.regsucc_girl:
			regsucc_girl.setTextColor(getResources().getColor(R.color.black));
			regsucc_man.setTextColor(getResources().getColor(R.color.gray));
			regsucc_girl.setBackgroundResource(R.drawable.shape_sex2);
			regsucc_man.setBackgroundResource(R.drawable.shape_sex);
			sex = regsucc_girl.getText().toString();
			break;
		}
	}

	private void updateUserMsg(String nickName, String profile) {
		dialog.setMessage("正在修改信息，请稍候...");
		dialog.show();
		// The checks run after the dialog is shown, so on failure it is dismissed at once. Each
		// empty field gets its own toast, and several can queue: an empty nickname plus no avatar
		// shows two toasts one after the other.
		if (TextUtils.isEmpty(sex) || TextUtils.isEmpty(nickName)
				|| TextUtils.isEmpty(profile) || TextUtils.isEmpty(headImg)) {
			dialog.dismiss();
			if (TextUtils.isEmpty(sex)) {
				showToas("请选择性别");
			}
			if (TextUtils.isEmpty(nickName)) {
				showToas("请输入昵称");
			}
			if (TextUtils.isEmpty(profile)) {
				showToas("请输入简介");
			}
			if (TextUtils.isEmpty(headImg)) {
				showToas("请修改头像");
			}
			return;
		}
		UserManager userManager = UserManager.getInstance();
		// The callback code decides the outcome: 0 means server failure, 1 means the nickname is
		// taken, and 2 means success, which closes the activity. Any other code only dismisses the
		// dialog and leaves the screen open.
		userManager.updateUserMsg(this, headImg, userInfo, nickName,
				profile, sex, new Listener<Integer, UserInfo>() {
					@Override
					public void onCallBack(Integer code, UserInfo argv) {
						dialog.dismiss();
						if (code == 0) {
							showToas("修改失败，服务器故障");
						} else if (code == 1) {
							showToas("昵称已存在");
						} else if (code == 2) {
							showToas("修改成功");
							finish();
						}
					}
				});

	}
}
