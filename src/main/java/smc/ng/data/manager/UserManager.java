/*
 * Keeps track of the signed-in user by calling the topic-service user endpoints and storing each
 * reply in the local SQLite account table, where the user is kept as Gson JSON in json_set and
 * loginStatus=1 marks the last login. An in-memory login flag gates most reads: only the success
 * paths of register, login, phone login and third-party login set it, and only logout clears it.
 * Each successful login runs the same chain: set the flag and login type, fetch the authority
 * list, store the row, set the JPush alias, then refresh the related managers and message counts.
 * Every async method reports an integer or boolean result code through the Listener, with 0 or
 * false as the fallback when the reply cannot be parsed.
 */
package smc.ng.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.MD5;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;

import smc.ng.AndroidFactory;
import smc.ng.activity.main.serviceorder.Serviceorder;
import smc.ng.data.Public;
import smc.ng.data.pojo.MessageCountInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

/**
 * 功能: 用户管理
 */
public class UserManager {

	/**
	 * Single shared instance; getInstance replaces it whenever its helper is missing or closed.
	 */
	private static UserManager instance;
	private UserManager(){}
	
	/**
	 * Taken from DBHelper once, when the instance is built, and used for every account-table query
	 * in this class.
	 */
	private SQLiteHelper helper = DBHelper.getInstance().getSQLiteHelper();
	
	/**
	 * Synchronized so concurrent callers build at most one replacement. A replacement instance
	 * starts with login=false, so after the helper is reopened isLogin() reports false until a
	 * login path runs again.
	 */
	public static synchronized UserManager getInstance() {
		if(instance == null || instance.helper == null || instance.helper.isClose()){
			instance = new UserManager();
		}
		return instance;
	}
	
	/**
	 * 获取推送别名
	 * @param user
	 * @return
	 */
	private String getPushAlias(UserInfo user) {
		// For loginType 0 the alias is the prefix plus the account; otherwise it is the prefix
		// plus accountType plus openId. For example, accountType "qq" and openId "abc" give
		// "yuetv_qqabc". This matches the phoneToken that login() and loginThird() send to the
		// server.
		String token = "yuetv_";
		if(user.getLoginType() == 0) {
			token += user.getAccount();
		}else {
			token += user.getAccountType() +user.getOpenId();
		}
		
		return token;
	}
	/**
	 * 用手机串号更新手机别名
	 */
	private void refreshPushAliasIMEM() {
		// Fallback alias built from the device ID. It is used when nobody is logged in, when
		// autologin fails and on logout, so pushes still reach the device.
		TelephonyManager tm = (TelephonyManager) AndroidFactory.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String token = "yuetv_" + tm.getDeviceId();
		refreshPushAlias(token);
	}
	/**
	 * 更新手机标记
	 * @param token	标记
	 */
	private void refreshPushAlias(String token) {
		// JPush is initialised on every alias change, so this method can be called before any
		// other JPush setup has run.
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(AndroidFactory.getApplicationContext());
		// Every alias is registered with the same single tag, whichever user or device token is
		// used.
		Set<String> tag = new LinkedHashSet<String>();
		tag.add("yuetv_android");
		// The callback only logs the alias. The response code is not inspected, so nothing else in
		// this class reacts to a failed registration.
		JPushInterface.setAliasAndTags(AndroidFactory.getApplicationContext(), token, tag, new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				Log.i("信息", "alias = "+alias);
			}
		});
	}
	/**
	 * 更新用户信息.
	 * @param user
	 * @return
	 */
	private boolean update(UserInfo user) {
		// Changes only an existing row keyed by userId and loginType, and never touches
		// loginStatus. It returns false for a null user or when no row matches. That is why every
		// server-side edit in this class depends on the row having been created earlier by
		// setLastLoginUserInfo.
		boolean result = false;
		if(user != null) {
			SQLiteDatabase db = helper.getWritableDatabase();
			int userId = user.getUserId();
			// The lookup decides whether to update at all; this method never inserts a new row.
			Cursor cursor = db.rawQuery("SELECT * FROM account WHERE userId=? AND loginType=?", new String[]{String.valueOf(userId),String.valueOf(user.getLoginType())});
			int count = cursor.getCount();
			
			ContentValues values = new ContentValues();
			result = true;
			if(count > 0) {
				values.put("json_set", Public.getGson().toJson(user));
				result = db.update("account", values, "userId=? AND loginType=?", 
						new String[]{String.valueOf(userId),String.valueOf(user.getLoginType())}) > 0;
			}else{
				result = false;
			}
			cursor.close();
		}
		return result;
	}


	
	/**
	 * 用户登录或注册切换用户.
	 * @param user
	 * @return
	 */
	public boolean setLastLoginUserInfo(UserInfo user) {
		// Upserts the user as the current login. All rows are first reset to loginStatus 0, then
		// the matching row is updated or a new one is inserted with loginStatus 1. After a
		// success, only rows for this userId/loginType pair carry the flag. It returns true when
		// the update or insert touches at least one row.
		boolean result = false;
		if(user != null) {
			SQLiteDatabase db = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("loginStatus", 0);
			// A null where-clause resets every row, so a previously logged-in account is no longer
			// picked up by getLastLoginUserInfo.
			db.update("account", values, null, null);
			
			int userId = user.getUserId();
			// The cursor is closed right after counting, because only the row count decides
			// between update and insert.
			Cursor cursor = db.rawQuery("SELECT * FROM account WHERE userId=? AND loginType=?", new String[]{String.valueOf(userId), String.valueOf(user.getLoginType())});
			int count = cursor.getCount();
			cursor.close();
			
			// Example: if user 42 with loginType 0 already has a row, that row gets loginStatus 1
			// and the new JSON. Otherwise a fresh row is inserted with the userId and loginType
			// key columns filled in.
			if(count > 0) {
				values = new ContentValues();
				values.put("loginStatus", 1);
				values.put("json_set", Public.getGson().toJson(user));
				result = db.update("account", values, "userId=? AND loginType=?", new String[]{String.valueOf(userId), String.valueOf(user.getLoginType())}) > 0;
			}else{
				values = new ContentValues();
				values.put("userId", userId);
				values.put("loginType", user.getLoginType());
				values.put("loginStatus", 1);
				values.put("json_set", Public.getGson().toJson(user));
				result = db.insert("account", null, values) > 0;
			}
			
		}
		return result;
	}
	
	/**
	 *  获取当前登录用户用户
	 * @return
	 */
	public UserInfo getLoginedUserInfo() {
		
		// 如果当前没处于登录状态，直接返回null
		if(!login) {
			return null;
		}
		
		// Reached only while the in-memory flag is true; the stored row is then read back from the
		// database on every call.
		return getLastLoginUserInfo();
	}
	
	
	
	
	// 获取最后登录用户信息
	private UserInfo getLastLoginUserInfo() {
		UserInfo user = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ignores the login flag. autologin relies on this to recover the previous user after a
		// restart.
		Cursor cursor = db.query("account", null, "loginStatus=?", new String[]{"1"}, null, null, null);
		// If several rows are flagged, the last one with non-empty JSON wins. The result is null
		// when no flagged row has JSON.
		while (cursor.moveToNext()) {
			String json = cursor.getString(cursor.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(json)) {
				user = Public.getGson().fromJson(json,new TypeToken<UserInfo>() {}.getType());
			}
		}
		cursor.close();
		return user;
	}
	
	/**
	 * 新用户注册
	 * 
	 * @param context                   								应用上下文
	 * @param account                   								注册新用户的用户名
	 * @param phone												注册新用户的电话
	 * @param password                             					注册新用户的密码
	 * @param listener                                                          注册成功后回调接口:
	 *                                                                          0: 注册失败
	 *                                                                          1：用户名存在
	 *                                                                          2：注册成功    Object  : 用户信息
	 */
	public void register(final Context context, String account, String phone, String password, final Listener<Integer, UserInfo> listener) {
		// Built into the entity of a GET request. The password is MD5-hashed here, so callers pass
		// plain text.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("phone", phone);
		map.put("password", MD5.encode(password.getBytes()));
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUrl(Public._getUrl("/topic-service/user/register.to?portal=2"));
		http.setUseCache(false);
		http.setName("用户注册");
		http.setEntity(map);
		// Replies map to codes: "registeSuccess" with a parsable user gives 2, "userExits" gives
		// 1, and anything else, including a null reply, falls through to 0.
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					String json = reply.getReplyMsgAsString();
					JSONObject obj = QLJsonUtil.doJSONObject(json);
					
					if (obj != null) {
						// The status and user JSON sit inside parameterMap, not at the top level
						// of the reply.
						obj = QLJsonUtil.doJSONObject(obj.get("parameterMap"));//取result
						if (obj != null) {
							String result = QLJsonUtil.doString(obj.get("result"), "");
							if ("registeSuccess".equals(result)) {
								String jsonString = QLJsonUtil.doString(obj.get("user"),
										"");
								if (!TextUtils.isEmpty(jsonString)) {
									UserInfo user = Public.getGson().fromJson(
											jsonString, new TypeToken<UserInfo>() {
											}.getType());
									if (user != null) {
										// The flag is set and the row stored before updateUserDB
										// runs. Its message-count refresh returns early unless
										// login is true and getLoginedUserInfo finds a flagged
										// row.
										UserManager.this.login = true;
										user.setLoginType(0);// 注册类型,该注册属于非第三方账户注册
										setLastLoginUserInfo(user);// 添加至最后登录用户
										refreshPushAlias(getPushAlias(user));
										// Uses the caller's application context, where the login
										// paths use AndroidFactory's context.
										updateUserDB(context.getApplicationContext(), user);
										if (listener != null) {
											listener.onCallBack(2, user);
											return;
										}
									}
			
								}
							} else if ("userExits".equals(result)) {// 用户名已经存在
								// A duplicate account name ends here with code 1 and a null user;
								// with no listener it falls through to the empty final check.
								if (listener != null) {
									listener.onCallBack(1, null);
									return;
								}
							}
						}
					}
				}
				// Shared fallback for a null reply, a missing parameterMap, an unknown result or
				// an unparsable user.
				if (listener != null) {
					listener.onCallBack(0, null);
				}
			}
		});
	}
	
	/**
	 * 说明: 用户登录.
	 * @param context		
	 * @param account		用户名
	 * @param password	密码
	 * @param listener		登录成功后回调接口	
	 * 															0: 登录失败
	 *                                                                          1：账号或密码错误
	 *                                                                          2：登录成功 	Object : 用户信息
	 */
	public void login(final Context context, String account, String password, final Listener<Integer, UserInfo> listener) {
		// Builds the request map and hands off to the private login that autologin also uses.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("password", MD5.encode(password.getBytes()));
		map.put("phoneType", "android");
		// Equal to getPushAlias for a loginType 0 user with this account. For example, account
		// "tom" gives "yuetv_tom".
		map.put("phoneToken", "yuetv_" + account);
		login(context, map, listener);
		
	}
	
	/**
	 * 说明: 用户登录.
	 * @param context		
	 * @param map							用户信息
	 * @param listener		登录成功后回调接口
	 * 															0：登录失败
	 *                                                                          1：账号或密码错误
	 *                                                                          2：登录成功   Object : 用户信息
	 */
	private void login(final Context context, HashMap<String, Object> map, final Listener<Integer, UserInfo> listener) {
		// Sends the map as given and does not hash anything. When autologin calls this, the
		// password comes straight from the stored user JSON.
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUrl(Public._getUrl("/topic-service/user/login.to?portal=2"));
		http.setUseCache(false);
		http.setName("用户登陆");
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					String json = reply.getReplyMsgAsString();
					// The top-level jsonString carries error keys; the success data sits under
					// parameterMap.
					JSONObject obj = QLJsonUtil.doJSONObject(json);	//JSONObject {"jsonObject":"","jsonString":"","parameterMap":null}
					if (obj != null) {
						//判断密码是否错误
						if("userNameOrPasswordError".equals(QLJsonUtil.doString(obj.get("jsonString"),""))){
							if(listener!=null){
								listener.onCallBack(1, null);
								return;
							}
						}
						// Reached after the password check only when it did not return, that is
						// when the check failed or no listener was given.
						obj = QLJsonUtil.doJSONObject(obj.get("parameterMap"));	
						if (obj != null) {
							String result = QLJsonUtil.doString(obj.get("result"),"");

							if ("loginSuccess".equals(result)) {
								
								String jsonString = QLJsonUtil.doString(obj.get("user"), "");
								if (!TextUtils.isEmpty(jsonString)) {
									UserInfo user = Public.getGson().fromJson(jsonString,new TypeToken<UserInfo>() {}.getType());
									
									if(user != null) {
										UserManager.this.login = true;
										user.setLoginType(0);	// 登录类型为非第三方登录
										// A positive thirdId means a third-party account is
										// linked, and isBinding is set locally from it.
										if (user.getThirdId() > 0) {
											user.setBinding(true);
										}
										
										// Sends an async request whose reply mutates this same
										// user object and writes it through update(). That write
										// changes only an existing row, so it relies on
										// setLastLoginUserInfo below having stored the row before
										// the reply is handled.
										getAutorityList(AndroidFactory.getApplicationContext(), user);
										
										setLastLoginUserInfo(user);	// 添加至最后登录用户
										
										// The alias is set to the account-based token, the same
										// value sent as phoneToken in the public login.
										refreshPushAlias(getPushAlias(user));
										
										// Runs after the row is saved and the flag is set, so the
										// favorites, reserve and message-count refreshes see the
										// new user.
										updateUserDB(AndroidFactory.getApplicationContext(), user);
										if(listener != null) {
											listener.onCallBack(2, user);
											return;
										}
									}
								}
							}
						}
					}
				}
				if(listener != null) {
					listener.onCallBack(0, null);
				}
			}
		});
	}
	/**
	 * 手机验证码登陆
	 * @param context
	 * @param phone				
	 * @param listener		登录成功后回调接口	
	 * 															0：登录失败
	 *                                                                          1：手机号码错误
	 *                                                                          2：登录成功   Object : 用户信息
	 */
	public void verfiCodeToLogin(final Context context, String phone, final Listener<Integer, UserInfo> listener){
		// Sends only the phone number, type and token, not a code. The reply is handled like the
		// password login, plus the isRegisted flag.
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUrl(Public._getUrl("/topic-service/user/loginByPhone.to?portal=2"));
		HashMap<String, Object> map = new HashMap();
		map.put("phone",phone);		//该参数值为手机号码
		// The alias set later comes from getPushAlias, which uses the account field, so it equals
		// this token only when the account equals the phone number.
		map.put("phoneToken","yuetv_"+phone);	//以yuetv_+手机号码拼接而成
		map.put("phoneType",   "android"); //以系统类型，如ios，android
		http.setUseCache(false);
		http.setName("用户验证码登陆");
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					String json = reply.getReplyMsgAsString();
					JSONObject obj = QLJsonUtil.doJSONObject(json);
					if (obj != null) {
						//判断手机号码是否错误
						if("phoneNumberError".equals(QLJsonUtil.doString(obj.get("jsonString"),""))){
							if(listener!=null){
								listener.onCallBack(1, null);
								return;
							}
						}
						obj = QLJsonUtil.doJSONObject(obj.get("parameterMap"));		
						if (obj != null) {
							String result = QLJsonUtil.doString(obj.get("result"),"");
							// Read before the result check and copied onto the parsed user, so
							// callers can tell a newly created account from an existing one.
							boolean isRegister=QLJsonUtil.doBoolean(obj.get("isRegisted"));//判断账号是否已经注册
							if ("loginSuccess".equals(result)) {
								String jsonString = QLJsonUtil.doString(obj.get("user"), "");
								if (!TextUtils.isEmpty(jsonString)) {
									UserInfo user = Public.getGson().fromJson(jsonString,new TypeToken<UserInfo>() {}.getType());
									user.setRegisted(isRegister);//设置账号是否已经注册在user
									if(user != null) {
										UserManager.this.login = true;
										user.setLoginType(0);	// 登录类型为非第三方登录
										if (user.getThirdId() > 0) {
											user.setBinding(true);
										}
										
										getAutorityList(AndroidFactory.getApplicationContext(), user);
										
										setLastLoginUserInfo(user);	// 添加至最后登录用户
										
										refreshPushAlias(getPushAlias(user));
										
										updateUserDB(AndroidFactory.getApplicationContext(), user);
										if(listener != null) {
											listener.onCallBack(2, user);
											return;
										}
									}
								}
							}
						}
					}
				}
				if(listener != null) {
					listener.onCallBack(0, null);
				}
			}
		});
	}
	/**
	 * 说明: 第三方登录接口.
	 * @param context		
	 * @param openId						第三方平台中的ID
	 * @param thirdNickName			第三方平台中的用户名
	 * @param thirdImg											第三方平台中的头像url
	  * @param listener		登录成功后回调接口
	 * 															0：登录失败
	 *                                                                          1：账号或密码错误
	 *                                                                          2：登录成功   Object : 用户信息
	 */
	public void loginThird(Context context,String openId, String accountType, String thirdNickName, String thirdImg,
			final Listener<Integer, UserInfo> listener) {
		// Third-party identity fields, the device ID and the profile name and avatar are sent
		// together on each third-party login, including the one that autologin replays.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("openId", openId);
		map.put("accountType", accountType);	// qq或weixin
		map.put("phoneType", "android");
		// Same format as getPushAlias for loginType 1: the prefix plus accountType plus openId.
		map.put("phoneToken", "yuetv_"+accountType+openId);
		TelephonyManager tm = (TelephonyManager) AndroidFactory.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the device ID needs the phone-state permission that TelephonyManager requires.
		map.put("deviceNumber", tm.getDeviceId());
		map.put("thirdNickName", thirdNickName);
		map.put("thirdImg", thirdImg);//第三方获取的用户昵称和头像
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUrl(Public._getUrl("/topic-service/user/loginThird.to?portal=2"));
		http.setUseCache(false);
		http.setName("第三方登陆");
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					String json = reply.getReplyMsgAsString();
					JSONObject obj = QLJsonUtil.doJSONObject(json);
					if (obj != null) {
						//判断密码是否错误
						if("userNameOrPasswordError".equals(QLJsonUtil.doString(obj.get("jsonString"),""))){
							// Unlike the password login, the return below is outside the listener
							// check, so this error always stops parsing.
							if(listener!=null){
								listener.onCallBack(1, null);
							}
							// Ends handling for this error even when there is no listener, so the
							// fallback 0 is never sent for it.
							return;
						}
						obj = QLJsonUtil.doJSONObject(obj.get("parameterMap"));
						if (obj != null) {
							String result = QLJsonUtil.doString(obj.get("result"),"");
							
							if ("loginSuccess".equals(result)) {

								String jsonString = QLJsonUtil.doString(obj.get("user"), "");
								// There is no emptiness check before parsing. Gson returns null
								// for an empty string, so a missing user leads to the fallback
								// code 0.
								UserInfo user = Public.getGson().fromJson(jsonString,new TypeToken<UserInfo>() {}.getType());
								if(user != null) {
									UserManager.this.login = true;
									// Marks the row as third-party, which changes both the alias
									// format and the branch autologin takes next time.
									user.setLoginType(1);	// 登录类型为第三方登录
									// A positive id means the third-party account is bound to a
									// registered account. Only then is the authority list fetched,
									// because that request is keyed by this id.
									if (user.getId() > 0) {
										user.setBinding(true);
										getAutorityList(AndroidFactory.getApplicationContext(), user);
									}
									setLastLoginUserInfo(user);	// 添加至最后登录用户
									
									refreshPushAlias(getPushAlias(user));
									
									updateUserDB(AndroidFactory.getApplicationContext(), user);
									
									if(listener != null) {
										listener.onCallBack(2, user);
										return;
									}
								}
							}
						}
					}
				}
				
				if(listener != null) {
					listener.onCallBack(0, null);
				}
			}
		});
	}
	
	/**
	 * 说明: 自动登录
	 * @param context		应用上下文
	 */
	public void autologin(Context context) {
		// Replays the last stored login in the background. On success the login path itself sets
		// the alias; on any other code the device-ID alias is set instead.
		final UserInfo user = getLastLoginUserInfo();
		if(user != null) {
			// Used only in the loginType 0 branch as the phoneToken; loginThird rebuilds an
			// identical token from the same fields.
			final String token = getPushAlias(user);
			
			// Type 0 resends the stored account and password; any other type replays the
			// third-party login with the stored openId, nickname and avatar.
			if(user.getLoginType() == 0) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("account", user.getAccount());
				map.put("password", user.getPassword());
				map.put("phoneType", "android");
				map.put("phoneToken", token);
				
				login(context, map, new Listener<Integer, UserInfo>() {
					@Override
					public void onCallBack(Integer t, UserInfo d) {
						// Codes 0 and 1 both fall back to the device alias, so a stale password
						// still leaves the device reachable by push.
						if(t != 2) {
							refreshPushAliasIMEM();
						}
					}
				});
			}else{
				// The result is handled the same way as in the password branch: any code other
				// than 2 falls back to the device alias.
				loginThird(context, user.getOpenId(), user.getAccountType(), user.getThirdNickName(), user.getThirdImg(), new Listener<Integer, UserInfo>() {
					@Override
					public void onCallBack(Integer t, UserInfo d) {
						if(t != 2) {
							refreshPushAliasIMEM();
						}
					}
				});
			}
		}else{
			// 用户还未登录
			refreshPushAliasIMEM();
			// With no stored user, play records and praises are still refreshed, the same calls
			// updateUserDB makes after a login.
			PlayRecordManager.getInstance().updateAll();
			PraiseManager.getInstance().updateAll();
		}
	}

	/**
	 * 说明：将用户信息添加至数据库
	 * @param context
	 * @param user
	 */
	private void updateUserDB(Context context, UserInfo user) {
		// Runs after each successful login or registration. It pulls favorites and reservations
		// for the user, refreshes play records and praises, and then refreshes message counts with
		// no listener, which needs login already true.
		FavoriteManager.getInstance().getFavoriteList(context, user, 0, null);
		ReserveManager.getInstance().getReserveList(context, user, null);
		PlayRecordManager.getInstance().updateAll();
		PraiseManager.getInstance().updateAll();
		
		// 更新通知数量
		getMessageCountInfo(context, null);
	}
	
	
	/**
	 * 说明: 用户退出
	 * @param context		应用上下文
	 * @return															true : 退出成功    false : 退出失败	
	 */
	public boolean logout(Context context) {
		// Cancels the pay account first and shows the toast only when that call returns true. It
		// then clears loginStatus on every row; the rows themselves, JSON and message counts
		// included, stay in the table.
		boolean result = false;
		
		if (Serviceorder.getInstance().logOffPayAccount()) {
			Toast.makeText(context, "退出登录！", Toast.LENGTH_SHORT).show();
		}
		
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("loginStatus", 0);
		// result is true when at least one row changed. When no row is stored, it stays false.
		result = db.update("account", values, null, null) > 0;
		// The flag clears only when a row was reset. Example: login=true and 1 row updated gives
		// false; 0 rows updated leaves it true.
		login = login && !result;
		
		// The device alias is set whether or not any row changed.
		refreshPushAliasIMEM();
		
		// 删除收藏和预约数据
		if(result) {
			// Local favorites and reservations are dropped only when a stored login was actually
			// cleared.
			FavoriteManager.getInstance().deleteFavoriteList();
			ReserveManager.getInstance().deleteReserveList();
		}
		return result;
	}
	
	/**
	 * 注册一个第三方平台ID至注册账号
	 * @param context		应用上下文
	 * @param account			将要绑定的用户名
	 * @param password			将要绑定的用户密码
	 * @param accountType			第三方登录类型: qq或weixin
	 * @param openId			第三方ID
	 * @param thirdNickName			第三方平台中的用户名
	 * @param thirdImg				第三方平台中的头像url
	 * @param listener			注册成功后回调接口
	 * 															0: 注册失败
	 *                                                                          1：用户名密码错误
	 *                                                                          2：注册成功	Object : 用户信息
	 *                                                                          3：绑定已存在
	 */
	public void binding(Context context, String account, String password,
			String accountType, String openId, String thirdNickName,
			String thirdImg, final Listener<Integer, UserInfo> listener) {
		// Sent by POST. The password goes into the map exactly as passed, with no MD5 step in this
		// method, so the caller decides its form.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("password", password);
		map.put("accountType", accountType);
		map.put("openId", openId);
		map.put("thirdNickName", thirdNickName);
		map.put("thirdImg", thirdImg);
		QLHttpUtil http = new SMCHttpPost(context);
		http.setUrl(Public._getUrl("/topic-service/user/accountRelate.to?portal=2"));
		http.setUseCache(false);
		http.setName("绑定账号");
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					String json = reply.getReplyMsgAsString();
					JSONObject obj = QLJsonUtil.doJSONObject(json);
					if (obj != null) {
						
						// Errors come from the top-level jsonString: "userNameOrPasswordError"
						// gives 1 and "relateExist" gives 3.
						String jsonString = QLJsonUtil.doString(obj.get("jsonString"), "");
						
						if("userNameOrPasswordError".equals(jsonString)) {
							if(listener != null) {
								listener.onCallBack(1, null);
								return;
							}
						}else if("relateExist".equals(jsonString)) {
							if(listener != null) {
								listener.onCallBack(3, null);
								return;
							}
						}
						
						// The bound user is read from the top-level jsonObject, not from
						// parameterMap as in the login replies.
						jsonString = QLJsonUtil.doString(obj.get("jsonObject"), "");
						if(!TextUtils.isEmpty(jsonString)) {
							// 解析用户信息
							UserInfo user = Public.getGson().fromJson(jsonString, new TypeToken<UserInfo>(){}.getType());
							if(user != null) {
								// The login type is copied from the stored last-login row, so this
								// path requires such a row to exist.
								user.setLoginType(getLastLoginUserInfo().getLoginType());
								user.setBinding(true);
								
								// The new JSON becomes the stored login. The login flag and the
								// push alias are left as they are.
								setLastLoginUserInfo(user);
								
								if(listener != null) {
									listener.onCallBack(2, user);
									return;
								}
							}
						}
					}
				}
				if(listener != null){
					listener.onCallBack(0,null);
				}
			}
		});
	}
	
	/**
	 * 解除绑定
	 * @param context
	 * @param listener
	 */
	public void removeBinding(Context context, final Listener<Integer, UserInfo> listener) {
		// Works on the current login user, so it requires login to be true; getLoginedUserInfo
		// returns null otherwise.
		UserInfo user = getLoginedUserInfo();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The server calls take getId as userId, not getUserId.
		map.put("userId", user.getId());
		map.put("accountType", user.getAccountType());
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUrl(Public._getUrl("/topic-service/user/cancleRelate.to?portal=2"));
		http.setUseCache(false);
		http.setName("解除绑定");
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					String json = reply.getReplyMsgAsString();
					JSONObject obj = QLJsonUtil.doJSONObject(json);
					if (obj != null) {
						obj = QLJsonUtil.doJSONObject(obj.get("parameterMap"));
						if(obj != null) {
							// {"parameterMap":{"retult":"success","userVO":{"autoid":0,"createtime":0,"description":"","headimg":"","id":0,"isbinding":false,"login_type":0,"loginfrom":0,"loginfromtype":0,"phone":"","sex":"","status":0,"subcirbecode":"0","subscribe":"","thirdNickName":"","thirdid":0,"userId":0,"userName":""}}}
							String result = QLJsonUtil.doString(obj.get("retult"), "");
							// The status key is spelled "retult", as in the sample reply above.
							// "noCancle" gives 1.
							if("noCancle".equals(result)) {
								if(listener != null) {
									listener.onCallBack(1, null);
									return;
								}
							}else if("success".equals(result)) {
								// The server's copy of the user replaces the stored login through
								// setLastLoginUserInfo, which also resets the other rows.
								String jsonString = QLJsonUtil.doString(obj.get("userVO"),"");
								if(!TextUtils.isEmpty(jsonString)) {
									UserInfo user = Public.getGson().fromJson(jsonString, new TypeToken<UserInfo>(){}.getType());
									if(user != null) {
										user.setBinding(false);
										// The row is matched by the returned object's userId and
										// loginType; if none matches, a new row is inserted.
										setLastLoginUserInfo(user);
										if(listener != null) {
											listener.onCallBack(2, user);
											return;
										}
									}
								}
							}
						}
					}
				}
				if(listener != null) {
					listener.onCallBack(0, null);
				}
			}
		});
	}
	
	/**
	 * 解除绑定
	 * @param context
	 * @param user
	 * @param listener
	 */
	public void removeBinding(Context context, final UserInfo user, final Listener<Integer, UserInfo> listener) {
		// Works on the passed user instead of the stored login and changes that object in place.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", user.getId());
		map.put("accountType", user.getAccountType());
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUrl(Public._getUrl("/topic-service/user/cancleRelate.to?portal=2"));
		http.setUseCache(false);
		http.setName("解除绑定");
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					String json = reply.getReplyMsgAsString();
					JSONObject obj = QLJsonUtil.doJSONObject(json);
					if (obj != null) {
						obj = QLJsonUtil.doJSONObject(obj.get("parameterMap"));
						if(obj != null) {
							String result = QLJsonUtil.doString(obj.get("retult"), "");
							if("noCancle".equals(result)) {
								if(listener != null) {
									listener.onCallBack(1, null);
									return;
								}
							}else if("success".equals(result)) {
								// Mutates the caller's object before saving it, so the caller sees
								// isBinding=false even if it has no listener.
								user.setBinding(false);
								
								
								// update changes only an existing row with this userId and
								// loginType. The listener still gets 2 when no row matched.
								UserManager.this.update(user);
								if(listener != null) {
									listener.onCallBack(2, user);
									return;
								}
							}
						}
					}
				}
				if(listener != null) {
					// The fallback here is code 3 and carries the unchanged user, not 0 with null.
					listener.onCallBack(3, user);
				}
			}
		});
	}
	
	
	
	/**
	 * 修改用户信息
	 * @param user		用户
	 * @param listener	结果回调  2: 修改成功 0: 其他错误  1：修改失败，NICKNAME重复
	 */
	public void updateUserMsg(Context context, String imgFile, final UserInfo user, String name, String description, String sex, final Listener<Integer, UserInfo> listener) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The head image is sent only when it is non-empty and differs from the user's current
		// one, and the name only when non-empty.
		if(!TextUtils.isEmpty(imgFile) && !imgFile.equals(user.getHeadimg())) {
			map.put("headImg", imgFile);
		}
		// Keyed by getId, the server-side id used by the other calls.
		map.put("userId", user.getId());
		if(!TextUtils.isEmpty(name)) {
			map.put("name", name);
		}
		// Description and sex are always sent, even when null or empty.
		map.put("description", description);
		map.put("sex", sex);

		QLHttpUtil http = new SMCHttpPost(context);
		http.setUseCache(false);
		http.setName("修改信息");
		http.setUrl(Public._getUrl("/topic-service/user/updateUser.to?portal=2"));
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				// reply is used without a null check. The message and the updated user sit under
				// parameterMap.
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());	// {"jsonObject":"","jsonString":"","parameterMap":{"message":"昵称重复","user":{...}}}
				if(json != null) {
					json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
					if(json != null) {
						String message = QLJsonUtil.doString(json.get("message"),"");
						// Success is recognised by an exact match of the server's Chinese message
						// text; "nickNameExits" gives 1.
						if("修改成功".equals(message)) {
							String jsonString = QLJsonUtil.doString(json.get("user"),"");
							if(!TextUtils.isEmpty(jsonString)) {
								// The server's user is parsed into a new object; the user passed
								// in is not modified.
								UserInfo userInfo = Public.getGson().fromJson(jsonString, UserInfo.class);
								if(userInfo != null) {
									// The stored row is matched by the returned object's userId
									// and loginType, so it is saved only if that pair already
									// exists.
									UserManager.this.update(userInfo);
									if(listener != null) {
										listener.onCallBack(2, userInfo);
										return;
									}
								}
							}
						}else if("nickNameExits".equals(message)) {	// 昵称重复
							if(listener != null) {
								listener.onCallBack(1, null);
								return;
							}
						}
					}
				}
				if(listener != null) {
					listener.onCallBack(0, null);
				}
			}
		});
	}
	
	
	/**
	 * 修改密码
	 * @param user		用户
	 * @param newPassword	新密码
	 * @param listener	结果回调 2: 修改成功 0: 修改失败
	 */
	public void updatePassword(Context context, final UserInfo user, String newPassword, final Listener<Integer, UserInfo> listener) {
		// Uses the same updateUser endpoint as updateUserMsg, but sends only the id and the hashed
		// new password, by GET.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", user.getId());
		// Hashed with the same MD5 helper as login and register.
		map.put("password", MD5.encode(newPassword.getBytes()));

		QLHttpUtil http = new SMCHttpGet(context);
		http.setUseCache(false);
		http.setName("重置密码");
		// Success is detected by the same exact message string as in updateUserMsg.
		http.setUrl(Public._getUrl("/topic-service/user/updateUser.to?portal=2"));
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if(reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if(json != null) {
						json = QLJsonUtil.doJSONObject(json.get("parameterMap"));
						if(json != null) {
							String message = QLJsonUtil.doString(json.get("message"),"");
							// Anything other than the exact success message, including a null
							// reply, ends in code 0.
							if("修改成功".equals(message)) {
								String jsonString = QLJsonUtil.doString(json.get("user"),"");
								if(!TextUtils.isEmpty(jsonString)) {
									UserInfo userInfo = Public.getGson().fromJson(jsonString, UserInfo.class);
									if(userInfo != null) {
										UserManager.this.update(userInfo);
										if(listener != null) {
											listener.onCallBack(2, userInfo);
											return;
										}
									}
								}
							}
						}
					}
				}

				if(listener != null) {
					listener.onCallBack(0, null);
				}
			
			}
		});
	
	}
	/**
	 * 验证用户手机是否已经注册
	 * 
	 */
	public void getUserIdByPhone(Context context,String phone,final Listener<Integer, UserInfo> listener){
		// Checks whether a phone number already has an account by asking the server for its id.
		QLHttpUtil http = new SMCHttpGet(context);
		http.setName("通过电话号码获取用户id");
		http.setUrl(Public._getUrl("/topic-service/user/getUserIdByPhone.to?portal=2"));
		// The entity is a raw query string here, not a map.
		http.setEntity("phone="+phone);
		http.setUseCache(false);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				JSONObject obj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				// 0: 数据错误; 1: 返回结果不是用户id; 2: 获取到用户id
				if(obj != null) {//{"jsonObject":"",{"jsonString":"","parameterMap":{"result":"..."}}
					obj = QLJsonUtil.doJSONObject(obj.get("parameterMap"));
					if(obj != null) {
						// result is parsed as an integer: numeric text gives code 2, anything else
						// gives 1, and a missing parameterMap gives 0.
						String result = QLJsonUtil.doString(obj.get("result"));
						// Integer.parseInt throws NumberFormatException for null or non-numeric
						// text, which the catch turns into code 1.
						try{
							UserInfo user = new UserInfo();
							// Example: result "123" yields a new UserInfo carrying only id 123.
							// Any parseable number counts, 0 included.
							user.setId(Integer.parseInt(result));
							if(listener!=null){
								listener.onCallBack(2, user);//UserInfo!=null用户已存在
							}
							return ;
						}catch(Exception e){
							// Non-numeric text in result counts as "no id" and is reported with a
							// null user.
							if(listener!=null){
								listener.onCallBack(1, null);
							}
							return;
						}
					}
				}
				if(listener!=null){
					listener.onCallBack(0, null);
				}
			}
			
		});
	}
	/**
	 * 获取用户认证列表
	 * @param user
	 * 			
	 */
	private void getAutorityList(Context context, final UserInfo user) {
		// Called after a successful login; there is no listener, and the result only reaches the
		// local row and the shared user object.
		QLHttpUtil http = new SMCHttpGet(context);
		http.setName("读取用认证列表");
		http.setUrl(Public._getUrl("/topic-service/user/getAutorityList.to?portal=2"));
		// Keyed by getId, so third-party logins call this only when that id is positive.
		http.setEntity("userId=" + user.getId());
		http.setUseCache(false);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				JSONObject obj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if(obj != null) {
					obj = QLJsonUtil.doJSONObject(obj.get("parameterMap"));
					if(obj != null) {
						// {"result":"[\"VIDEO\",\"WEIBO\",\"SYSTEM_NOTICE\"]"}
						String resultJson = QLJsonUtil.doString(obj.get("result"), "[]");
						// result is itself a JSON string array, and "[]" is the default when it is
						// absent. For example "[\"VIDEO\",\"WEIBO\"]" becomes a list of two
						// entries.
						List<String> autolist = Public.getGson().fromJson(resultJson, new TypeToken<List<String>>(){}.getType());
						// Sets the list on the object the login callback already passed to the
						// listener, then saves it through update().
						user.setAutorityList(autolist);
						UserManager.this.update(user);
					}
				}
			}
		});
		
		
	}
	
	/**
	 * 修改权限
	 * @param context
	 * @param user
	 * @param auth	权限状态：当auth=0时表示该用户在所有板块都需要认证，当auth非0时表示该用户不需要在多选的板块中认证
	 * @param listener
	 */
	public void alterAutority(Context context, final UserInfo user, final String auth, final Listener<Boolean, UserInfo> listener) {
		// Sends auth unchanged and, on success, stores it as the user's autoname through update().
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", user.getId());
		map.put("auth", auth);
		QLHttpUtil http = new SMCHttpGet(context);
		http.setName("修改用户认证");
		http.setUrl(Public._getUrl("/topic-service/user/updateAuth.to?portal=2"));
		http.setEntity(map);
		http.setUseCache(false);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				boolean success = false;
				JSONObject obj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if(obj != null) {
					obj = QLJsonUtil.doJSONObject(obj.get("parameterMap"));
					if(obj != null) {
						// Only the exact string "success" under parameterMap counts as success.
						success = "success".equals(QLJsonUtil.doString(obj.get("result"),""));
						if(success) {
							// The user object passed in is updated before the row is written, so
							// it matches what is stored.
							user.setAutoname(auth);
							UserManager.this.update(user);
						}
					}
				}
				
				// The listener always fires with the success flag and the same user, including
				// after failure or an unparsable reply.
				if(listener != null) {
					listener.onCallBack(success, user);
				}
			}
		});
	}
	
	
	/**
	 * 说明: 判断用户是否已经登录
	 * @return	true: 已经登录	  false: 未登录
	 */
	private boolean login;
	/**
	 * Returns only the in-memory flag, never the database; a fresh instance from getInstance
	 * reports false.
	 */
	public boolean isLogin() {
		return login;
	}
	
	/**
	 * 说明: 获取登录用户Id
	 * @return 登录用户Id
	 */
	public int getUserId(){
		// Returns the userId column used as the account-table key. It is 0 when logged out, and
		// when logged in it depends on a row with loginStatus 1.
		return login ? getLoginedUserInfo().getUserId() : 0;
	}
	/**
	 * 说明: 获取登录用户PMSId
	 * @return 登录用户PMSId
	 */
	public int getPMSId(){
		// Returns getId, the value the server requests send as "userId". It is 0 when logged out.
		return login ? getLoginedUserInfo().getId() : 0;
	}
	/**
	 * 保存消息统计数量
	 * @param info
	 */
	public synchronized void setMessageCountInfo(MessageCountInfo info){
		// Does nothing when logged out. It writes only into existing rows and never inserts.
		if(login){
			int userId = getUserId();
			SQLiteDatabase db = helper.getWritableDatabase();
			
			// Matched by userId alone, so rows for both login types of that userId receive the
			// same counts.
			Cursor cursor = db.rawQuery("SELECT * FROM account WHERE userId=?", new String[]{String.valueOf(userId)});
			int count = cursor.getCount();
			cursor.close();
			
			// The count is used only to skip the update when no row exists for the user.
			if(count > 0) {
				ContentValues values = new ContentValues();
				values.put("message_json_set", Public.getGson().toJson(info));
				db.update("account", values, "userId=?", new String[]{String.valueOf(userId)});
			}
		}
	}
	/**
	 * 累加保存所有账号的系统消息统计数量
	 * @param info
	 */
	public synchronized void setSysMsgCountInfo(MessageCountInfo info){
		// Applies a system-message delta to every stored account, whether or not anyone is logged
		// in.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM account", null);
		ContentValues values = new ContentValues();
		while (cursor.moveToNext()) {
			String json = cursor.getString(cursor.getColumnIndex("message_json_set"));
			// Rows without saved counts are skipped, so an account that has never stored counts
			// gets no system increment.
			if(!TextUtils.isEmpty(json)) {
				MessageCountInfo mi = Public.getGson().fromJson(json, MessageCountInfo.class);
				// Counts are summed while text and time are replaced. Example: stored 3 plus
				// incoming 2 gives 5.
				mi.setSystemCount(mi.getSystemCount() + info.getSystemCount());
				mi.setSystemStr(info.getSystemStr());
				mi.setSystemUpdateTime(info.getSystemUpdateTime());
				
				// One ContentValues is reused, so it is cleared before each row's value is set.
				values.clear();
				values.put("message_json_set", Public.getGson().toJson(mi));
				// Each row is written back under its own userId read from the cursor.
				db.update("account", values, "userId=?", new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("userId")))});
			}
		}
		cursor.close();
	}
	
	/**
	 * 获取消息统计数量
	 * @return
	 */
	public synchronized MessageCountInfo getMessageCountInfo(){
		// Returns null when logged out, when no row exists for the user, or when its message
		// column is null.
		MessageCountInfo info = null;
		if(login) {
			int userId = getUserId();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM account WHERE userId=?", new String[]{String.valueOf(userId)});
			// Only the first row for the userId is read.
			if(cursor.moveToNext()){
				String tmp = cursor.getString(cursor.getColumnIndex("message_json_set"));
				// A null column leaves info null, so callers such as the remote refresh keep
				// default system values.
				if(tmp != null) info = Public.getGson().fromJson(tmp, MessageCountInfo.class);
			}
			cursor.close();
		}
		return info;
	}
	
	/**
	 * 获取各消息数量统计.
	 * @param context
	 * @param listener
	 */
	public void getMessageCountInfo(Context context, final Listener<Boolean, MessageCountInfo> listener) {
		// Returns false right away when logged out; otherwise it always ends with true, even after
		// a failed reply.
		if(!login) {
			if(listener != null) {
				listener.onCallBack(false, null);
			}
			return;
		}
		
		// Safe only because login is true here, which also means a flagged row is expected.
		UserInfo user = getLoginedUserInfo();
		QLHttpUtil http = new SMCHttpGet(context);
		http.setName("获取未读取消息数量");
		http.setUseCache(false);
		http.setUrl(Public._getUrl("/topic-service/messageinfo/getMessageCount.to?portal=2"));
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Each id is sent only when positive, so a third-party-only user can be queried by thirdId
		// alone.
		if(user.getId() > 0) map.put("userId", user.getId());
		if(user.getThirdId() > 0) map.put("userThirdId", user.getThirdId());
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				// Starts from an empty MessageCountInfo, so a null or empty reply stores and
				// reports its default values.
				MessageCountInfo all = new MessageCountInfo();
				if(reply != null) {
					JSONObject obj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if(obj != null) {
						// The list comes from the top-level jsonObject; "[]" or a missing value
						// skips aggregation.
						String jsonString = QLJsonUtil.doString(obj.get("jsonObject"), "[]");
						// Comparing against "[]" avoids parsing when the server sends an empty
						// array as text.
						if(!"[]".equals(jsonString)) {
							List<MessageCountInfo> list = Public.getGson().fromJson(jsonString, new TypeToken<List<MessageCountInfo>>(){}.getType());
							// Each entry is one source of counts. Counts are summed, and each
							// category keeps the text of its most recent entry.
							for(int i = 0; i < list.size(); i++) {
								MessageCountInfo info = list.get(i);
								// Example: comment counts 2 and 3 across two entries add up to 5.
								all.setCommencount(all.getCommencount() + info.getCommencount());
								all.setReplaycount(all.getReplaycount() + info.getReplaycount());
								all.setFollowcount(all.getFollowcount() + info.getFollowcount());
								
								// The strict comparison means a tie keeps the earlier entry's
								// text. Times 100 then 200 keep the text from 200.
								if(info.getCommentupdatetime() > all.getCommentupdatetime()) {
									all.setCommentupdatetime(info.getCommentupdatetime());
									all.setCommentstr(info.getCommentstr());
								}
								if(info.getReplayupdatetime() > all.getReplayupdatetime()) {
									all.setReplayupdatetime(info.getReplayupdatetime());
									all.setReplaystr(info.getReplaystr());
								}
								if(info.getFollowupdatetime() > all.getFollowupdatetime()) {
									all.setFollowupdatetime(info.getFollowupdatetime());
									all.setFollowstr(info.getFollowstr());
								}
							}
						}
					}
				}
				
				// 保留本地保存的系统消息统计
				MessageCountInfo systemInfo = UserManager.this.getMessageCountInfo();
				// System fields never come from this reply; they are copied from the local row so
				// setSysMsgCountInfo totals survive the refresh.
				if(systemInfo != null) {
					all.setSystemCount(systemInfo.getSystemCount());
					all.setSystemStr(systemInfo.getSystemStr());
					all.setSystemUpdateTime(systemInfo.getSystemUpdateTime());
				}
				
				// Saved only when the login row exists, since setMessageCountInfo never inserts.
				UserManager.this.setMessageCountInfo(all);
				// The listener receives the same object that was stored.
				if(listener != null) {
					listener.onCallBack(true, all);
				}
			}
		});
	}
}
