/*
 * Shows which third-party account (Sina Weibo, QQ or WeChat) the logged-in user has bound, and
 * lets the user bind one or unbind it. initUI finds the views and disables every row, then
 * initUserInfo re-enables rows from the user's binding state and login type. Clicking a row does
 * one of two things. If the user is already bound, removeBind asks for confirmation and calls
 * UserManager.removeBinding. If the user is unbound and the login type is 0, platLogin starts
 * ShareSDK authorization. The platform listener sends its result to the handler as a Message, and
 * on success the handler calls bindPhoneNum to submit the binding. userInfo, prodialog, message
 * and acc are shared across these steps, and a successful bind re-runs initUI to rebuild the
 * screen.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ng.custom.util.Listener;

import java.util.HashMap;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

/**
 * 
 * @ClassName: AccouManageActivtiy
 * @Description:账号管理界面
 */
public class AccouManageActivtiy extends Activity implements
		View.OnClickListener {
	/**
	 * For each platform there is a name view, which shows the third-party nickname when bound, and
	 * a status view, which reads "解绑" and becomes enabled only for the bound platform.
	 */
	private TextView sinweibo_tv, removeBind_weibo_tv;// 新浪微博账户
	private TextView qq_tv, removeBind_qq_tv;// QQ账户
	private TextView wechat_tv, removeBind_WeChatBind_tv;// 微信账户
	/**
	 * One progress dialog is shared by the bind and unbind flows; each result-code branch in the
	 * callbacks dismisses it.
	 */
	private ProgressDialog prodialog;
	/**
	 * Obtained from the handler in platLogin, then filled in and sent by whichever listener
	 * callback fires.
	 */
	private Message message;
	/**
	 * Label for the account of the row that was last clicked, set alongside platLogin; it is only
	 * read to build the "already bound" toast for binding result code 3.
	 */
	private String acc = null;

	/**
	 * Values of Message.what that carry the authorization outcome from the platform listener to
	 * the handler.
	 */
	private static final int ONERROR = 0;
	private static final int ONCOMPLETE = 1;
	private static final int ONCANCLE = 2;
	private RelativeLayout weiboBind_layout;
	private RelativeLayout qqBind_layout;
	private RelativeLayout weChatBind_layout;
	private UserInfo userInfo;

	/**
	 * Turns authorization results into UI work. ONCOMPLETE reads the bundle keys "icon",
	 * "useName", "useId" and "plat" written in onComplete, so those key strings must stay
	 * identical in both places.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ONERROR:
				showToas("授权出错");
				break;
			case ONCOMPLETE:
				prodialog.setMessage("授权成功，正在进行操作…");
				prodialog.show();
				Bundle bundle = msg.getData();
				String icon = bundle.getString("icon");
				String useName = bundle.getString("useName");
				String useId = bundle.getString("useId");
				String plat = bundle.getString("plat");
				bindPhoneNum(plat, useId, useName, icon);
				break;
			case ONCANCLE:
				showToas("授权取消");
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The title feature has to be requested before setContentView installs the layout.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accoumanage);
		initUI();
	}

	private void initUI() {
		// 返回
		ImageView removeBind_back_iv = (ImageView) findViewById(R.id.removeBind_back);
		// 标题
		TextView removeBind_title_tv = (TextView) findViewById(R.id.removeBind_title);
		// 新浪微博账户
		sinweibo_tv = (TextView) findViewById(R.id.sinweibo_tv);

		// 解除
		removeBind_weibo_tv = (TextView) findViewById(R.id.removeBind_weibo_tv);
		// QQ账户
		qq_tv = (TextView) findViewById(R.id.qq_tv);
		removeBind_qq_tv = (TextView) findViewById(R.id.removeBind_qq_tv);
		// 微信账户
		wechat_tv = (TextView) findViewById(R.id.wechat_tv);
		removeBind_WeChatBind_tv = (TextView) findViewById(R.id.removeBind_WeChatBind_tv);
		// 微博绑定
		weiboBind_layout = (RelativeLayout) findViewById(R.id.weiboBind_layout);
		qqBind_layout = (RelativeLayout) findViewById(R.id.qqBind_layout);
		weChatBind_layout = (RelativeLayout) findViewById(R.id.WeChatBind_layout);

		weiboBind_layout.setOnClickListener(this);
		qqBind_layout.setOnClickListener(this);
		weChatBind_layout.setOnClickListener(this);
		removeBind_back_iv.setOnClickListener(this);
		// Every row and status label starts disabled, so initUserInfo only has to enable what the
		// current binding state allows. If there is no logged-in user, everything stays disabled.
		removeBind_weibo_tv.setEnabled(false);
		removeBind_qq_tv.setEnabled(false);
		removeBind_WeChatBind_tv.setEnabled(false);
		weiboBind_layout.setEnabled(false);
		qqBind_layout.setEnabled(false);
		weChatBind_layout.setEnabled(false);
		removeBind_weibo_tv.setEnabled(false);
		removeBind_qq_tv.setEnabled(false);
		removeBind_WeChatBind_tv.setEnabled(false);
		removeBind_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_34px);
		sinweibo_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_28px);
		removeBind_weibo_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_28px);
		qq_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		removeBind_qq_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_28px);
		wechat_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		removeBind_WeChatBind_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_28px);
		prodialog = new ProgressDialog(this);
		prodialog.setCanceledOnTouchOutside(false);
		// The same instance is later read by onClick, removeBind and bindPhoneNum.
		userInfo = UserManager.getInstance().getLoginedUserInfo();
		initUserInfo(userInfo);
	}

	/**
	 * For a bound user, only the row whose accountType matches is enabled and labelled for
	 * unbinding, and the other labels are greyed with modify_color. For example, "Wechat" enables
	 * just the WeChat row. For an unbound user, loginType 1 keeps every row disabled and greyed,
	 * and any other login type enables all three rows.
	 */
	private void initUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			// 已经绑定了
			if (userInfo.isBinding()) {
				String accountType = userInfo.getAccountType();
				// An empty accountType, or one other than "QQ", "SinaWeibo" or "Wechat", leaves
				// every row disabled as initUI set it.
				if (!TextUtils.isEmpty(accountType)) {
					if (accountType.equals("QQ")) {
						qq_tv.setText(userInfo.getThirdNickName());
						removeBind_qq_tv.setText("解绑");
						removeBind_qq_tv.setEnabled(true);
						qqBind_layout.setEnabled(true);
						removeBind_weibo_tv.setTextColor(getResources()
								.getColor(R.color.modify_color));
						removeBind_WeChatBind_tv.setTextColor(getResources()
								.getColor(R.color.modify_color));
					}
					if (accountType.equals("SinaWeibo")) {
						sinweibo_tv.setText(userInfo.getThirdNickName());
						removeBind_weibo_tv.setText("解绑");
						removeBind_weibo_tv.setEnabled(true);
						// QQ禁点
						weiboBind_layout.setEnabled(true);
						qqBind_layout.setEnabled(false);
						weChatBind_layout.setEnabled(false);
						removeBind_qq_tv.setTextColor(getResources().getColor(
								R.color.modify_color));
						removeBind_WeChatBind_tv.setTextColor(getResources()
								.getColor(R.color.modify_color));
					}
					if (accountType.equals("Wechat")) {
						wechat_tv.setText(userInfo.getThirdNickName());
						removeBind_WeChatBind_tv.setText("解绑");
						removeBind_WeChatBind_tv.setEnabled(true);
						weiboBind_layout.setEnabled(false);
						qqBind_layout.setEnabled(false);
						weChatBind_layout.setEnabled(true);
						removeBind_qq_tv.setTextColor(getResources().getColor(
								R.color.modify_color));
						removeBind_weibo_tv.setTextColor(getResources()
								.getColor(R.color.modify_color));
					}
				}
			} else {// 没有绑定
				int loginType = userInfo.getLoginType();
				// 当前辈所登录
				if (loginType == 1) {
					removeBind_weibo_tv.setEnabled(false);
					removeBind_qq_tv.setEnabled(false);
					removeBind_WeChatBind_tv.setEnabled(false);
					removeBind_WeChatBind_tv.setTextColor(getResources()
							.getColor(R.color.modify_color));
					removeBind_qq_tv.setTextColor(getResources().getColor(
							R.color.modify_color));
					removeBind_weibo_tv.setTextColor(getResources().getColor(
							R.color.modify_color));
				} else {// 侧面进来的
					removeBind_weibo_tv.setEnabled(true);
					removeBind_qq_tv.setEnabled(true);
					removeBind_WeChatBind_tv.setEnabled(true);
					weiboBind_layout.setEnabled(true);
					qqBind_layout.setEnabled(true);
					weChatBind_layout.setEnabled(true);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.removeBind_back:
			finish();
			break;
		case R.id.weiboBind_layout:
			// Only the bound row is enabled while bound, so any bound click leads to unbinding
			// whichever account is stored in userInfo.
			if (userInfo.isBinding()) {
				removeBind();
			} else {
				int loginType = userInfo.getLoginType();
				// Authorization starts only for an unbound user with login type 0. With any other
				// type the click does nothing.
				if (loginType == 0 && !userInfo.isBinding()) {
					platLogin(SinaWeibo.NAME);
					acc = "该微博账号";
				}
			}
			break;
		case R.id.qqBind_layout:
			if (userInfo.isBinding()) {
				removeBind();
			} else {
				if (userInfo.getLoginType() == 0 && !userInfo.isBinding()) {
					platLogin(QQ.NAME);
					acc = "该QQ账号";
				}
			}
			break;
		case R.id.WeChatBind_layout:
			if (userInfo.isBinding()) {
				removeBind();
			} else {
				if (userInfo.getLoginType() == 0 && !userInfo.isBinding()) {
					platLogin(Wechat.NAME);
					acc = "该微信账号";
				}
			}
			break;
		default:
			break;
		}
	}

	private void showToas(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * @Title: removeBind
	 * @Description:解除绑定
	 */
	private void removeBind() {
		// The confirm button shows progress and calls UserManager.removeBinding. Result code 1
		// reports that the account was not bound. Code 2 reports success and closes the screen.
		// Code 3 reports a server failure.
		new AlertDialog.Builder(this).setMessage("确定解除第三方绑定？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prodialog.setMessage("正在进行解除绑定！");
						prodialog.show();
						UserManager.getInstance().removeBinding(
								AccouManageActivtiy.this, userInfo,
								new Listener<Integer, UserInfo>() {
									@Override
									public void onCallBack(Integer code,
											UserInfo obj) {
										if (code == 1) {
											prodialog.dismiss();
											showToas("账号未绑定");
										} else if (code == 2) {
											prodialog.dismiss();
											showToas("解除绑定成功");
											finish();
										} else if (code == 3) {
											prodialog.dismiss();
											showToas("解除绑定失败,服务端故障");
										}
									}
								});
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 
	 * @Title: platLogin
	 * @Description:第三方登录
	 * @param plat
	 */
	private void platLogin(String plat) {
		// One Message is obtained per authorization attempt. The listener fills in its what field,
		// plus a data bundle on success, before sending it to the handler.
		Platform platform = ShareSDK.getPlatform(this, plat);
		message = handler.obtainMessage();
		platform.setPlatformActionListener(new PlatformActionListener() {

			/**
			 * 取消
			 */
			public void onCancel(Platform platform, int action) {
				message.what = ONCANCLE;
				handler.sendMessage(message);

			}

			/**
			 * 完成
			 */
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// Copies the avatar, user id, user name and platform name from the platform's
				// local store into the bundle that the handler passes to bindPhoneNum.
				Bundle bundle = new Bundle();
				PlatformDb platDB = platform.getDb();// 获取数据库数据
				String icon = platDB.getUserIcon();// 获取头像
				String useId = platDB.getUserId();// 获取用户账号
				String useName = platDB.getUserName();// 获取用户名字
				String plat = platform.getName();
				bundle.putString("icon", icon);
				bundle.putString("useName", useName);
				bundle.putString("useId", useId);
				bundle.putString("plat", plat);
				message.setData(bundle);
				message.what = ONCOMPLETE;
				handler.sendMessage(message);
			}

			/**
			 * 错误
			 */
			public void onError(Platform platform, int action, Throwable throwable) {
				message.what = ONERROR;
				handler.sendMessage(message);
			}
		});
		// Called after the listener is set, so every callback from this authorization reaches it.
		platform.authorize();// 授权
	}

	/**
	 * 
	 * @Title: bindPhoneNum
	 * @Description:绑定
	 */
	private void bindPhoneNum(String plat, String useId, String useName,
			String icon) {
		// Sends the logged-in user's phone and password together with the third-party id, name and
		// avatar. Code 0 means a server fault and code 1 means wrong credentials. Code 2 re-runs
		// initUI, which re-reads the user from UserManager and rebuilds the row states. Code 3
		// prefixes acc, giving for example "该QQ账号已被绑定".
		try {
			// If no user is logged in, no request is sent.
			if (userInfo != null) {
				UserManager.getInstance().binding(this, userInfo.getPhone(),
						userInfo.getPassword(), plat, useId, useName, icon,
						new Listener<Integer, UserInfo>() {
							@Override
							public void onCallBack(Integer code, UserInfo obj) {
								if (code == 0) {
									prodialog.dismiss();
									showToas("服务端故障");
								} else if (code == 1) {
									prodialog.dismiss();
									showToas("绑定失败！账号或密码错误");
								} else if (code == 2) {
									prodialog.dismiss();
									showToas("绑定成功");
									// 刷新界面
									initUI();
								} else if (code == 3) {
									prodialog.dismiss();
									showToas(acc + "已被绑定");
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
