/*
 * Keeps a local record of the phone number used for payment in the pay_account table and runs the
 * payment checks built on it. updatePayAccount clears the registration flag on every row before
 * setting it for one number, getPayAccount reads the flagged row, and logOffPayAccount clears
 * every flag. initPayAccount fills the record in the background from a network lookup when it is
 * empty, then fires its listener. isPay and serviceorder resolve a number from that record or the
 * logged-in user. They then ask the server whether the product is owned and otherwise open
 * PayActivity, whose outcome comes back through a one-shot broadcast receiver.
 */
package smc.ng.activity.main.serviceorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.QLStringUtils;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.QLNetworkTool;
import com.ng.custom.util.network.SMCHttpGet;

import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.live.ResultInfo;
import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;

public class Serviceorder {

	/**
	 * Shared instance, replaced in getInstance when its helper is gone or closed.
	 */
	private static Serviceorder instance = null;
	/**
	 * Helper from DBHelper; each database method opens its own handle from it and closes that
	 * handle before returning.
	 */
	private SQLiteHelper helper = null;
	
	private Serviceorder() {
		helper = DBHelper.getInstance().getSQLiteHelper();
	}
	
	public static synchronized Serviceorder getInstance(){
		// Rebuilds the singleton when the cached helper is missing or reports closed, so callers
		// get a fresh helper; synchronized keeps two threads from building it at once.
		if (instance == null || instance.helper == null || instance.helper.isClose()) {
			instance = new Serviceorder();
		}
		return instance;
	}
	
	/**
	 * 获取用于付费的账号信息
	 */
	public PayAccount getPayAccount(){
		// Stays null when no row has registration=1; if several rows are flagged, the loop keeps
		// the last one read.
		PayAccount payaccount=null;
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.query("pay_account", null, "registration=?", new String[]{"1"},null,null,null);
		while (cursor.moveToNext()) {
			payaccount=new PayAccount();
			//用户号码
			String phone=cursor.getString(cursor.getColumnIndex("phone"));
			payaccount.setPhone(phone);
			//注册时间
			long regtime=cursor.getLong(cursor.getColumnIndex("regTime"));
			payaccount.setRegTime(regtime);
		}
		cursor.close();
		db.close();
		return payaccount;
	}

	/**
	 * 更新用于付费的账号信息
	 * @param userid 用户号码
	 */
	public void updatePayAccount(String userid){
		SQLiteDatabase db = helper.getWritableDatabase();
		//将所有的以前账号的注册状态都更新为未使用状态
		ContentValues values = new ContentValues();
		values.put("registration",0);
		db.update("pay_account", values, null, null);
		
		Cursor cursor = db.rawQuery("SELECT * FROM pay_account WHERE phone=?", new String[]{userid});
		// An existing row for this number is reflagged and its regTime refreshed; otherwise a new
		// row is inserted, so this method never adds a second row for the same number.
		if (cursor.getCount()>0) {
			values = new ContentValues();
			values.put("regTime", Public.currentTimeMillis());
			values.put("registration", 1);
			db.update("pay_account", values, "phone=?", new String[]{userid});
		}else {
			values = new ContentValues();
			values.put("phone", userid);
			values.put("regTime", Public.currentTimeMillis());
			values.put("registration", 1);
			db.insert("pay_account", null,values);
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * 注销用于支付的用户
	 */
	public boolean logOffPayAccount(){
		// Returns true only when a flagged account existed; with no account nothing is written and
		// false is returned.
		boolean logOff = false;
		PayAccount account = getPayAccount();
		if (account!=null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			//将用户登录状态都更新为未登录状态
			ContentValues values = new ContentValues();
			values.put("registration",0);
			db.update("pay_account", values, null, null);
			db.close();
			logOff = true;
		}
		return logOff;
	}
	
	/**
	 * 初始化可以付费监听器
	 */
	public void initPayAccount(final Context context,final Listener<Void, Void> listener) {
		// Runs the lookup off the main thread because getPhoneNumber makes a blocking HTTP request
		// with 8-second connect and read timeouts.
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			protected Boolean doInBackground(Void... params) {
				return resolvePhoneAccount(params);
			}

			@Override
			protected void onPostExecute(Boolean aBoolean) {
				// The listener is called with nulls whatever the Boolean result, so callers only
				// learn that initialisation finished.
				notifyCallback(aBoolean);
			}
			
			protected void notifyCallback(Boolean aBoolean) {
				super.onPostExecute(aBoolean);
				if (listener!=null) {
					listener.onCallBack(null,null);
				}
			}

			protected Boolean resolvePhoneAccount(Void... params) {
				boolean isPhoneValid = true;
				PayAccount payAccount_ = getPayAccount();
				// The network lookup runs only when no flagged account exists or its phone is
				// empty; an existing number is kept and reported as valid.
				if (payAccount_==null || TextUtils.isEmpty(payAccount_.getPhone())) {
					String phone = getPhoneNumber(context);
					if (!TextUtils.isEmpty(phone)) {
						// The number is stored first; the returned Boolean then reports whether it
						// passes isPhoneNumberValid.
						updatePayAccount(phone);
						isPhoneValid = QLStringUtils.isPhoneNumberValid(phone);
					}
				}
				return isPhoneValid;
			}
		}.execute();
	}

	/**
	 * 获取机器号码
	 */
	private String getPhoneNumber(Context context) {
		// Every unsuccessful path yields the empty string: on Wi-Fi no request is made, and a
		// non-2xx status, an empty body, an unparsable reply, an invalid number or any exception
		// leave or reset phone to empty.
		String phone = "";
		/**
		 * 如果存在Wifi连接先不处理
		 */
		if (!QLNetworkTool.isWifiConnected(context)) {
			// Reads the device and subscriber identifiers from TelephonyManager and appends them
			// to the lookup URL as query parameters.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId(); // 获取IMEI码
			String imsi = tm.getSubscriberId(); // 获取IMSI码
			String URL = "http://203.0.113.4:6080/UNI_NET2/Get_PhoneNumber_JSON.jsp";
			StringBuilder builder = new StringBuilder(URL+"?");
			builder.append("imei="+imei);
			builder.append("imsi="+imsi);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try { // 获取手机的真实号码
				HttpParams httpParams = httpclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
				HttpConnectionParams.setSoTimeout(httpParams, 8000);
				HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
				HttpClientParams.setRedirecting(httpParams, true);
				// Below API level 14 the proxy reported by QLNetworkTool is applied to HttpClient
				// by hand.
				if (Build.VERSION.SDK_INT < 14 && QLNetworkTool.isProxy(context)) {
					// 4.0以下版本手动指定代理
					String proxyHost = QLNetworkTool.getProxyHost(context); // 设置代理主机名
					HttpHost proxy = new HttpHost(proxyHost, QLNetworkTool.getProxyPort(context));
					ConnRouteParams.setDefaultProxy(httpParams, proxy);
				}
				HttpGet httpRequest = new HttpGet();
				URI uri = URI.create(builder.toString());
				httpRequest.setURI(uri);
				HttpResponse localHttpResponse = httpclient.execute(httpRequest);
				int statusCode = localHttpResponse.getStatusLine().getStatusCode();
				if ((200 <= statusCode) && (statusCode < 300)) {
					String s = EntityUtils.toString(localHttpResponse.getEntity(), "UTF-8");
					if (!TextUtils.isEmpty(s)) {
					JSONObject jsonObject = QLJsonUtil.doJSONObject(s);
					if (jsonObject!=null) {
						// The number comes from the reply's user_id field and is dropped unless
						// isPhoneNumberValid accepts it.
						phone = QLJsonUtil.doString(jsonObject.get("user_id"));
						boolean isValid = QLStringUtils.isPhoneNumberValid(phone);
						if (!isValid) {
							phone = "";
						}
					}
					}else {
						phone = "";
					}
				}
			} catch (Exception e) {
				phone = "";
			} finally {
				// Shutting down the connection manager in finally releases connections on success
				// and failure alike.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return phone;
	}
	
	
	/**
	 * For payType 1, 2 or 4, checks whether the pay number owns the product and starts a purchase
	 * if not; any other payType is reported as paid at once. The callback gets true when owned,
	 * the payment broadcast's result after a purchase, and false when the logged-in account is
	 * empty. It is not called when the login screen is opened.
	 */
	public void isPay(Activity activity,int contentId,int payType,boolean isJump,Listener<Boolean, Void> callback) {
		switch (payType) {
		case 1:
		case 2:
		case 4:
			PayAccount payAccount = getPayAccount();
			// payType 1 and 2 map to product code 1001 and payType 4 to 1002; the same mapping
			// picks the code passed to payProduct below.
			String productId = "1002";
			if (1 == payType || 2 == payType) {
				productId = "1001";
			}
			// Without a valid stored number, the logged-in account is saved as the pay number and
			// the check reruns with it; a logged-out user is sent to MyLoginActivity.
			if (payAccount == null || !QLStringUtils.isPhoneNumberValid(payAccount.getPhone())) {
				if (UserManager.getInstance().isLogin()) {
					if (TextUtils.isEmpty(UserManager.getInstance().getLoginedUserInfo().getAccount())) {
						if (callback != null) {
							callback.onCallBack(false, null);
						}
						break;
					}
					getInstance().updatePayAccount(UserManager.getInstance().getLoginedUserInfo().getAccount());
					isPay(activity, contentId, payType, false, callback);
				} else {
					activity.startActivity(new Intent(activity, MyLoginActivity.class));
				}
			} else {
				// The content id and payType go to the ownership query as its content identifiers.
				isPayProduct(activity, contentId, payType, payAccount.getPhone(), productId, new Listener<Boolean, Void>() {
					@Override
					public void onCallBack(Boolean isPay, Void info) {
						if (isPay) {
							if (callback != null) {
								callback.onCallBack(true, null);
							}
						} else {
							if (1 == payType || 2 == payType) {
								payProduct(activity, "1001", callback, payAccount.getPhone());
							} else {
								payProduct(activity, "1002", callback, payAccount.getPhone());
							}
						}
					}
				});
			}
			break;

		default:
			if (callback!=null) {
				callback.onCallBack(true,null);
			}
			break;
		}
	}
	
	/**
	 * Asks the product_check service whether the number owns productcode for the content, adding
	 * userId only when it is not 0. The callback receives ResultInfo.isSuccess of the parsed
	 * reply. When the callback is null, the reply is ignored.
	 */
	private void isPayProduct(Context context,int contentId,int contentType,String mobilephone,String productcode,final Listener<Boolean, Void> callback){
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("contentId", contentId);
		params.put("contentType", contentType);
		params.put("mobilePhone", mobilephone);
		params.put("productCode", productcode);
		int userId = UserManager.getInstance().getUserId();
		if (userId!=0) {
			params.put("userId", userId);
		}
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setName("产品权限");
		String url = Public.getUrl("/pms-service/product/product_check");
		httpUtil.setUrl(url);
		httpUtil.setEntity(params);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (callback != null) {
					org.json.simple.JSONObject jsonObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					ResultInfo resultInfo = new ResultInfo(jsonObject);
					callback.onCallBack(resultInfo.isSuccess(), null);
				}
			}
		});
	}

	public void payProduct(final Activity activity,final String product,final Listener<Boolean, Void> callback, String phoneNumber) {
		// The receiver unregisters itself on the first broadcast it gets, so each call handles at
		// most one payment result.
		BroadcastReceiver pay = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.unregisterReceiver(this);
				String action  = intent.getAction();
				if (PayActivity.ACTION_PAY.equals(action)) {
					if (callback != null) {
						// Forwards the activity_result boolean extra sent with the broadcast, or
						// false when the extra is absent.
						boolean isCancel = intent.getBooleanExtra("activity_result", false);
						callback.onCallBack(isCancel, null);
					}
				} else {
					if (callback != null) {
						callback.onCallBack(false, null);
					}
				}
			}
		};
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction(PayActivity.ACTION_PAY);
		// The receiver is registered before PayActivity starts, so a result broadcast sent while
		// that screen runs is not missed.
		activity.registerReceiver(pay,intFilter);
		Intent intent = new Intent(activity, PayActivity.class);
		// The product code and phone number are concatenated into the order page's query string as
		// given.
		String url = "http://order.example/yuetv/yuetv_order_client.jsp?PRODUCT_CODE=" + product + "&channelId=a001&uid=" + phoneNumber;
		intent.putExtra("web_url", url);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.alpha_in, 0);
	}
	
	/**
	 * Opens PhoneVerifyActivity and waits for one action.phone.verify broadcast. The callback gets
	 * true and the activity_result string when that string is non-empty, otherwise false with the
	 * extra's value.
	 */
	public void phoneVerify(final Activity activity,final Listener<Boolean, String> callback){
		BroadcastReceiver verify = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.unregisterReceiver(this);
				String action  = intent.getAction();
				if ("action.phone.verify".equals(action)) {
					if (callback != null) {
						String isLogin = intent.getStringExtra("activity_result");
						callback.onCallBack(!TextUtils.isEmpty(isLogin), isLogin);
					}
				} else {
					if (callback != null) {
						callback.onCallBack(false, null);
					}
				}
			}
		};
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction("action.phone.verify");
		activity.registerReceiver(verify,intFilter);
		activity.startActivity(new Intent(activity, PhoneVerifyActivity.class));
		activity.overridePendingTransition(R.anim.alpha_in, 0);
	}
	
	/**
	 * 服务订购
	 */
	public void serviceorder(Activity activity, boolean isJump) {
		// Prefers the stored pay number when it passes validation, falls back to the logged-in
		// account, and opens the login screen when the user is logged out.
		PayAccount payAccount = getPayAccount();
		if (payAccount == null || !QLStringUtils.isPhoneNumberValid(payAccount.getPhone())) {
			if (UserManager.getInstance().isLogin()) {
				checkServiceorder(activity, UserManager.getInstance().getLoginedUserInfo().getAccount());
			} else {
				activity.startActivity(new Intent(activity, MyLoginActivity.class));
			}
		} else {
			checkServiceorder(activity, payAccount.getPhone());
		}
	}
	
	private void checkServiceorder(Activity activity,String phone) {
		// Empty or invalid numbers return without opening anything, and the caller gets no signal
		// in that case.
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		if (!QLStringUtils.isPhoneNumberValid(phone)) {
			return;
		}	
		Intent intent = new Intent(activity, PayActivity.class);
		StringBuilder builder = new StringBuilder();
		builder.append("http://order.example/yuetv/yuetv_order_status_client.jsp?");
		builder.append("uid="+phone);
		builder.append("&channelId=a001");
		// Below API level 14, get_type is appended as 1 when not on Wi-Fi and a proxy is set,
		// otherwise 2; e.g. Wi-Fi with a proxy still gives 2.
		if (Build.VERSION.SDK_INT < 14) {
			builder.append("&get_type=");
			builder.append((!QLNetworkTool.isWifiConnected(activity)&&QLNetworkTool.isProxy(activity))?1:2);
		}
		intent.putExtra("web_url", builder.toString());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.alpha_in, 0);
	}
	
}
