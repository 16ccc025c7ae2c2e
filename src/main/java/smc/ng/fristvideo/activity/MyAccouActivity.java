/*
 * Shows the logged-in user's profile (nickname, avatar, sex, description, linked third-party
 * account and certification badges) and lets the user edit each part. onCreate reads the user
 * once, fills the views and prepares the editor intents. The text editors report back through
 * onActivityResult. An avatar change comes back through onNewIntent, which starts the upload
 * thread; that thread saves the cropped bitmap and passes the stored path to modifyHeadImg, and
 * the Handler closes the progress dialog on failure. A local "finsh" broadcast or signing out
 * closes the screen.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.ng.custom.util.Listener;
import com.ng.custom.util.ftp.FTPUtils;
import com.ng.custom.util.image.QLAsyncImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import smc.ng.activity.photo.PhotoActivity;
import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.UploadUtil;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.yuetv.a.R;

public class MyAccouActivity extends Activity implements OnClickListener {
	private ProgressDialog dialog;
	private ImageView auth_one_iv;// 资质图片1
	private ImageView auth_two_iv;// 资质图片2
	private ImageView auth_three_iv;// 资质图片3
	private List<String> autorityList;// 资质列表
	private TextView profile_tv;// 个人简介
	private Intent intent;
	private Intent nickNameIntent;
	private Intent descriIntent;
	private UserInfo userInfo;
	private TextView nickname_tv;// 昵称
	private TextView sex_tv;// 性别
	private TextView weibo_iv;// 微博账号
	private TextView drunbee_tv;// 德比账号
	private TextView myAccWeibo;// 微博账号文字
	private TextView drunbee_change_tv;// 切换账号按钮
	private CircularImage myacc_circularImage;// 头像
	private ImageView smal_auth_iv;// 小图标顶部
	/**
	 * Last authority the server accepted; a failed switch restores the small badge from it.
	 */
	private String shownAuth;// 当前资质
	private QLAsyncImage asyncImage;// 显示头像
	private Bitmap tailorBitmap;// 裁剪过的图片
	private String coverPath;// 上传后的图片路径
	private LinearLayout modify_icon_layout;// 修改头像
	/**
	 * Each of these three values is both the request code sent to an editor and the result code
	 * that editor must return before its data is applied.
	 */
	private final int NICKNAMENUM = 1;
	private final int SEXNUM = 2;
	private final int DESCRIBENUM = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccou);
		userInfo = UserManager.getInstance().getLoginedUserInfo();
		initUI();
		// Registered here and removed in onDestroy, so a "finsh" broadcast closes this screen only
		// while it exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("finsh"));
		MyInfo();
		getAutor();
		// The editor intents are built after MyInfo so their extras carry the text now on screen.
		// The nickname extra is refreshed in onActivityResult; the describe extra is captured
		// once.
		nickNameIntent = new Intent(this, ModifykNameActivity.class);
		nickNameIntent.putExtra("NICKNAME", nickname_tv.getText().toString());// 传递昵称
		descriIntent = new Intent(this, ModifyDescribeActivity.class);
		descriIntent.putExtra("DESCRIBE", profile_tv.getText().toString());// 传递个性签名
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// substring(1) drops the leading "/", so "/logo/<day>/<name>" is submitted as
				// "logo/<day>/<name>".
				String path = coverPath.substring(1);
				modifyHeadImg(path);
				break;
			case 1:
				dialog.dismiss();
				showToas("上传失败");
				break;
			}
		};
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在修改头像,请稍候..");
		dialog.show();
		tailorBitmap = PhotoTailorActivity.tailorBitmap();
		myacc_circularImage.setImageBitmap(tailorBitmap);
		// 开启线程上传头像
		new Thread(upload).start();
	}

	// 更改用户信息
	private void MyInfo() {
		// Nothing is filled unless a user object exists and the user is logged in; otherwise the
		// layout defaults stay.
		boolean isLogined = UserManager.getInstance().isLogin();
		// A switch-account label that already has text from the layout is made visible whatever
		// the login state.
		if (!TextUtils.isEmpty(drunbee_change_tv.getText().toString())) {
			drunbee_change_tv.setVisibility(View.VISIBLE);
		}
		if(userInfo != null){
			if(isLogined){
			String name = userInfo.getName();
			String headimg = userInfo.getHeadimg();
			String sex = userInfo.getSex();
			String description = userInfo.getDescription();
			String account = userInfo.getAccount();
				// Login type 0 uses the app's own name and avatar and shows third-party details
				// only when an account is bound; type 1 always shows the switch control and the
				// third-party section.
				if (userInfo.getLoginType() == 0) {
					if (!TextUtils.isEmpty(name)) {
						nickname_tv.setText(name);
					}
					if (!TextUtils.isEmpty(headimg)) {
						Publics.glideImage(this, headimg, R.drawable.img_mediaself_portrait, myacc_circularImage);
					}
					if (userInfo.isBinding()) {// 表明有绑定账号
						drunbee_change_tv.setVisibility(View.VISIBLE);
						String accountType = userInfo.getAccountType();
						String thirdNickName = userInfo.getThirdNickName();
						if (!TextUtils.isEmpty(accountType)) {
							if (accountType.equals("QQ")) {
								myAccWeibo.setText("QQ账号");
								weibo_iv.setText(thirdNickName);
							}
							if (accountType.equals("SinaWeibo")) {
								myAccWeibo.setText("微博账号");
								weibo_iv.setText(thirdNickName);
							}
							if (accountType.equals("Wechat")) {
								myAccWeibo.setText("微信账号");
								weibo_iv.setText(thirdNickName);
							}
						}
					}
				} else if (userInfo.getLoginType() == 1) {
					// Only the three names QQ, SinaWeibo and Wechat change the label; any other
					// non-empty type leaves the label and the nickname field as they were.
					drunbee_change_tv.setVisibility(View.VISIBLE);
					String accountType = userInfo.getAccountType();
					String thirdNickName = userInfo.getThirdNickName();
					if (!TextUtils.isEmpty(accountType)) {
						if (accountType.equals("QQ")) {
							myAccWeibo.setText("QQ账号");
							weibo_iv.setText(thirdNickName);
						}
						if (accountType.equals("SinaWeibo")) {
							myAccWeibo.setText("微博账号");
							weibo_iv.setText(thirdNickName);
						}
						if (accountType.equals("Wechat")) {
							myAccWeibo.setText("微信账号");
							weibo_iv.setText(thirdNickName);
						}
					} else {
						weibo_iv.setText("暂无绑定");
					}
					// Without a binding, the third-party avatar and nickname replace the app
					// values.
					if (!userInfo.isBinding()) {
						headimg = userInfo.getThirdImg();
						name = thirdNickName;
					}
					// The nickname is set only when an avatar exists, so a type-1 user with no
					// image keeps the default nickname text.
					if (!TextUtils.isEmpty(headimg)) {
						nickname_tv.setText(name);
						Publics.glideImage(this, headimg,R.drawable.img_mediaself_portrait, myacc_circularImage);
					}
				}
				if (!TextUtils.isEmpty(sex)) {
					sex_tv.setText(sex);
				}
				if (!TextUtils.isEmpty(description)) {
					profile_tv.setText(description);
				} else {
					profile_tv.setText("请输入简介");
				}
				if (!TextUtils.isEmpty(account)) {
					drunbee_tv.setText(account);
				} else {
					drunbee_tv.setText("无");
				}
			}
		}
	}

	/**
	 * Sizes scale with screen width w; for example, with w = 1080 the top bar is 150 px, each row
	 * 135 px (w/8), the avatar 120 px square, the avatar row 154 px and the back button 172 px
	 * wide.
	 */
	private void initUI() {
		asyncImage = new QLAsyncImage(this);
		int w = Public.getScreenWidthPixels(this);
		int h = w / 8;
		final View topbar = findViewById(R.id.top_bar);
		topbar.getLayoutParams().height = (int) (w / 7.2);
		final ImageView back = (ImageView) topbar.findViewById(R.id.myaccou_back);
		back.getLayoutParams().width = (int) (w * 0.16);
		back.setPadding((int) (w * 0.06), (int) (w * 0.045), 0, (int) (w * 0.045));
		back.setOnClickListener(this);
		profile_tv = (TextView) findViewById(R.id.profile_tv);
		profile_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		// Value views are disabled so taps fall through to their row layouts, which carry the
		// click listeners.
		profile_tv.setEnabled(false);
		profile_tv.getLayoutParams().width = (int) (w / 1.5);
		myacc_circularImage = (CircularImage) findViewById(R.id.myacc_circularImage);// 获取头像
		myacc_circularImage.getLayoutParams().height = w / 9;// 设置头像大小
		myacc_circularImage.getLayoutParams().width = w / 9;
		smal_auth_iv = (ImageView) findViewById(R.id.smal_auth_iv);
		auth_one_iv = (ImageView) findViewById(R.id.auth_one_iv);
		auth_two_iv = (ImageView) findViewById(R.id.auth_two_iv);
		auth_three_iv = (ImageView) findViewById(R.id.auth_three_iv);
		modify_icon_layout = (LinearLayout) findViewById(R.id.modify_icon_layout);
		modify_icon_layout.getLayoutParams().height = w/7;
		nickname_tv = (TextView) findViewById(R.id.nickname_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		weibo_iv = (TextView) findViewById(R.id.weibo_iv);
		drunbee_tv = (TextView) findViewById(R.id.Drunbee_tv);
		drunbee_change_tv = (TextView) findViewById(R.id.Drunbee_change_tv);
		Button singOutBtn = (Button) findViewById(R.id.singOut_btn);
		singOutBtn.getLayoutParams().height = w / 9;
		TextView title = (TextView) findViewById(R.id.myaccou_title);
		TextView info_tv = (TextView) findViewById(R.id.info_tv);
		TextView cirIcon_tv = (TextView) findViewById(R.id.myAccCirIcon_tv);
		TextView nickName = (TextView) findViewById(R.id.myAccNickName);
		TextView sex = (TextView) findViewById(R.id.myAccSex);
		TextView profile = (TextView) findViewById(R.id.myAccProfile);
		TextView accManage = (TextView) findViewById(R.id.accManage_tv);
		myAccWeibo = (TextView) findViewById(R.id.myAccWeibo);
		TextView myAccDrunbeeAccount = (TextView) findViewById(R.id.myAccDrunbee);
		// 昵称设置
		RelativeLayout nickeNameLayout = (RelativeLayout) findViewById(R.id.nickName_layout);
		nickeNameLayout.getLayoutParams().height = h;
		// 性别设置
		RelativeLayout sexLayout = (RelativeLayout) findViewById(R.id.sex_layout);
		sexLayout.getLayoutParams().height = h;
		// 个性签名设置
		RelativeLayout myAccprofile_Layout = (RelativeLayout) findViewById(R.id.myAccProfile_layout);
		myAccprofile_Layout.getLayoutParams().height = h;
		// 设置字体大小
		nickname_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		sex_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		weibo_iv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		drunbee_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		drunbee_change_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		singOutBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_36px);
		info_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		cirIcon_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		nickName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		sex.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		profile.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		accManage.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		myAccWeibo.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		myAccDrunbeeAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		auth_one_iv.setVisibility(View.GONE);
		auth_two_iv.setVisibility(View.GONE);
		auth_three_iv.setVisibility(View.GONE);
		nickeNameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		myAccprofile_Layout.setOnClickListener(this);
		myacc_circularImage.setEnabled(false);
		nickname_tv.setEnabled(false);
		sex_tv.setEnabled(false);
		drunbee_change_tv.setOnClickListener(this);
		modify_icon_layout.setOnClickListener(this);
		singOutBtn.setOnClickListener(this);
		auth_one_iv.setOnClickListener(this);
		auth_two_iv.setOnClickListener(this);
		auth_three_iv.setOnClickListener(this);

		// The photo picker intent is built once and reused for every avatar change: ratio 1.0 for
		// the crop, and this class name as the originator.
		this.intent = new Intent(MyAccouActivity.this, PhotoActivity.class);
		intent.putExtra("tailor_proportion", 1.0);
		intent.putExtra("originator", MyAccouActivity.class.getName());
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Any broadcast matching the "finsh" filter closes this screen.
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	private void getAutor() {
		// userInfo must be non-null here; a null list leaves the three badge views hidden as
		// initUI set them.
		autorityList = userInfo.getAutorityList();
		Public.setCertificationIcon(smal_auth_iv, userInfo.getAutoname());
		shownAuth = userInfo.getAutoname();
		if (autorityList != null) {
			// Each list size from 0 to 3 shows that many badge views, in list order; a larger list
			// matches none of the branches, so the three stay hidden.
			if (autorityList.size() == 0) {
				auth_one_iv.setVisibility(View.GONE);
				auth_two_iv.setVisibility(View.GONE);
				auth_three_iv.setVisibility(View.GONE);
				smal_auth_iv.setVisibility(View.GONE);
			}
			if (autorityList.size() == 1) {
				auth_one_iv.setVisibility(View.VISIBLE);
				auth_two_iv.setVisibility(View.GONE);
				auth_three_iv.setVisibility(View.GONE);
				smal_auth_iv.setVisibility(View.VISIBLE);
				Public.setCertificationIcon(auth_one_iv, autorityList.get(0));
			}
			if (autorityList.size() == 2) {
				auth_one_iv.setVisibility(View.VISIBLE);
				auth_two_iv.setVisibility(View.VISIBLE);
				auth_three_iv.setVisibility(View.GONE);
				smal_auth_iv.setVisibility(View.VISIBLE);
				Public.setCertificationIcon(auth_one_iv, autorityList.get(0));
				Public.setCertificationIcon(auth_two_iv, autorityList.get(1));
			}
			if (autorityList.size() == 3) {
				auth_one_iv.setVisibility(View.VISIBLE);
				auth_two_iv.setVisibility(View.VISIBLE);
				auth_three_iv.setVisibility(View.VISIBLE);
				smal_auth_iv.setVisibility(View.VISIBLE);
				Public.setCertificationIcon(auth_one_iv, autorityList.get(0));
				Public.setCertificationIcon(auth_two_iv, autorityList.get(1));
				Public.setCertificationIcon(auth_three_iv, autorityList.get(2));
			}
		}
	}

	/**
	 * onClick has already shown the new badge in the small icon, so this call only confirms or
	 * reverts it.
	 */
	private void updateAuth(UserInfo userInfo, String authority) {
		UserManager.getInstance().alterAutority(this, userInfo, authority, new Listener<Boolean, UserInfo>() {
			@Override
			public void onCallBack(Boolean success, UserInfo info) {
				if (success) {
					shownAuth = authority;
					showToas("切换成功");
				} else {
					// On failure the small icon goes back to the last accepted authority; on
					// success that authority becomes the new value of shownAuth.
					Public.setCertificationIcon(smal_auth_iv, shownAuth);
					showToas("切换失败");
				}
			}
		});
	}

	private void showToas(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 切换账号
		case R.id.Drunbee_change_tv:
			Intent intent = new Intent(this, MyLoginActivity.class);
			startActivity(intent);
			finish();
			break;
		// 资质名称
		case R.id.auth_one_iv:
			// View index matches list index; the view is visible only when getAutor found an entry
			// at that position.
			updateAuth(userInfo, autorityList.get(0));
			Public.setCertificationIcon(smal_auth_iv, autorityList.get(0));
			break;
		case R.id.auth_three_iv:
			updateAuth(userInfo, autorityList.get(2));
			Public.setCertificationIcon(smal_auth_iv, autorityList.get(2));
			break;
		case R.id.auth_two_iv:
			updateAuth(userInfo, autorityList.get(1));
			Public.setCertificationIcon(smal_auth_iv, autorityList.get(1));
			break;
		// 更换头像
		case R.id.modify_icon_layout:
			// These conditions reduce to "bound account or login type 0": such users may edit, and
			// any other user is sent to BindDialogShow. The nickname, sex and description rows
			// below follow the same rule.
			if (userInfo.isBinding() || (userInfo.getLoginType() == 0)
					|| (userInfo.isBinding() && userInfo.getLoginType() == 1)) {
				startActivity(this.intent);
			} else if (userInfo.isBinding() && userInfo.getLoginType() == 1) {
				startActivity(this.intent);
			} else {
				Intent showDialogIntent = new Intent(this, BindDialogShow.class);
				startActivity(showDialogIntent);
			}
			break;
		case R.id.myAccProfile_layout:// 修改个性签名
			if (userInfo.isBinding() || (userInfo.getLoginType() == 0)
					|| (userInfo.isBinding() && userInfo.getLoginType() == 1)) {
				startActivityForResult(descriIntent, DESCRIBENUM);
			} else if (userInfo.isBinding() && userInfo.getLoginType() == 1) {
				startActivityForResult(descriIntent, DESCRIBENUM);
			} else {
				Intent showDialogIntent = new Intent(this, BindDialogShow.class);
				startActivity(showDialogIntent);
			}
			break;
		case R.id.myaccou_back: // 返回键
			finish();
			break;
		case R.id.nickName_layout: // 修改昵称
			if (userInfo.isBinding() || (userInfo.getLoginType() == 0)
					|| (userInfo.isBinding() && userInfo.getLoginType() == 1)) {
				startActivityForResult(nickNameIntent, NICKNAMENUM);
			} else if (userInfo.isBinding() && userInfo.getLoginType() == 1) {
				startActivityForResult(nickNameIntent, NICKNAMENUM);
			} else {
				Intent showDialogIntent = new Intent(this, BindDialogShow.class);
				startActivity(showDialogIntent);
			}
			break;
		case R.id.sex_layout: // 修改性别
			if (userInfo.isBinding() || (userInfo.getLoginType() == 0)
					|| (userInfo.isBinding() && userInfo.getLoginType() == 1)) {
				Intent sexIntent = new Intent(this, ModifySexActivity.class);
				startActivityForResult(sexIntent, SEXNUM);
			} else if (userInfo.isBinding() && userInfo.getLoginType() == 1) {
				Intent sexIntent = new Intent(this, ModifySexActivity.class);
				startActivityForResult(sexIntent, SEXNUM);
			} else {
				Intent showDialogIntent = new Intent(this, BindDialogShow.class);
				startActivity(showDialogIntent);
			}
			break;
		case R.id.singOut_btn:
			// Third-party authorization is removed first, while userInfo still gives the account
			// type; the screen then closes and the user is logged out.
			cancelOuth();
			finish();
			UserManager.getInstance().logout(this);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == NICKNAMENUM && resultCode == NICKNAMENUM) {// 获取昵称
				nickname_tv.setText(data.getExtras().getString("nickNameResult"));
				// The nickname intent's extra is refreshed so the next edit opens with the new
				// name; the description intent keeps the text it had in onCreate.
				nickNameIntent.putExtra("NICKNAME", nickname_tv.getText().toString());
			} else if (requestCode == SEXNUM && resultCode == SEXNUM) {// 获取性别
				sex_tv.setText(data.getExtras().getString("sexResult"));
			} else if (requestCode == DESCRIBENUM && resultCode == DESCRIBENUM) {// 获取个性签名
				profile_tv.setText(data.getExtras().getString("descrobeResult"));
			}
		}
	}

	// 注销第三方平台授权
	private void cancelOuth() {
		// Only the three platform names known to ShareSDK are handled; other or null types do
		// nothing.
		String loginType = userInfo.getAccountType();
		if ("QQ".equals(loginType) || "SinaWeibo".equals(loginType) || "Wechat".equals(loginType)) {
			Platform pf = ShareSDK.getPlatform(this, loginType);
			if (pf.isValid()) {
				pf.removeAccount();
			}
		}
	}

	private void modifyHeadImg(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			// The user is read again from UserManager here, and its description and sex are sent
			// together with the new image path. An empty path sends nothing.
			final UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
			UserManager.getInstance().updateUserMsg(this, filePath, userInfo, null, userInfo.getDescription(),
					userInfo.getSex(), new Listener<Integer, UserInfo>() {
						@Override
						public void onCallBack(Integer code, UserInfo info) {
							// Codes 0, 1 and 2 each close the dialog and show their own message.
							if (code == 0) {
								dialog.dismiss();
								showToas("修改失败，服务器故障");
							} else if (code == 1) {
								dialog.dismiss();
								showToas("已存在");
							} else if (code == 2) {
								dialog.dismiss();
								showToas("修改成功");
							}
						}
					});
		}
	}

	/**
	 * Runs on the thread started in onNewIntent, so tailorBitmap must already be set.
	 */
	private Runnable upload = new Runnable() {
		@Override
		public void run() {
			FTPUtils ftpUtils = new FTPUtils();
			String path = "/logo";
			String datePath = "/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
					.format(new Date(Public.currentTimeMillis()));
			// The file name joins the user id, the current millis and a random number from 0 to
			// 999 with no separators; for example, id 42, millis 1700000000000 and random 7 give
			// "4217000000000007.jpg".
			String name = String.valueOf(UserManager.getInstance().getUserId()) + Public.currentTimeMillis()
					+ new Random().nextInt(1000) + ".jpg";
			coverPath = path + datePath + "/" + name;
			// On success the path reported by saveBitmap, not coverPath, goes to modifyHeadImg.
			UploadUtil.saveBitmap(tailorBitmap, name, new Listener<Boolean, String>() {
				@Override
				public void onCallBack(Boolean success, String uploadedPath) {
					// A failed save posts the failure message, which closes the progress dialog.
					if (success) {
						String path = uploadedPath;
						modifyHeadImg(path);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
}
