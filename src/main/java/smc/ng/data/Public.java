/*
 * Static helpers shared across the app: request addresses are built by joining a host prefix
 * (getUrl, _getUrl, getLiveUrl) with the path constants, and the comment, subscription,
 * client-info and fee-flag requests go out through QLHttpUtil wrappers, reporting back through
 * Listener callbacks. A server clock offset is measured once by networkTimeSynchronous on a
 * background thread; currentTimeMillis, getTime and getTimeNow add that offset, and linkComplete
 * turns true after the attempt so pages can wait on it. Sizes, times, bitmaps and dialogs are also
 * converted or built here for the UI. Some state is filled on first use and then shared
 * process-wide: the Gson instance, the certification arrays and the no-data image ids. The
 * textSize_* fields start at 0 and are only read by this class.
 */
package smc.ng.data;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.MD5;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.QLStringUtils;
import com.ng.custom.util.ftp.FTPUtils;
import com.ng.custom.util.gson.QLTimestampTypeAdapter;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.simple.JSONObject;

import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.ClientInfo;
import smc.ng.data.pojo.CommentInfo;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.data.pojo.NewClientInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

public class Public {

	/**
	 * getClientInfo sends _portalId under the key "portalId"; portalId and PMSPortalId are not
	 * read anywhere in this class.
	 */
	public static int portalId = 1;// 参数portal=
	public static int PMSPortalId = 66;// 参数portalId=
	public static int _portalId = 2;// 参数portal=

	public static String smc_client_model;
	public static String smc_client_version;

	public static String smc_connect_mode;
	public static String smc_imei;
	public static String smc_imsi;
	public static String smc_rid; // 在手机上登录过的用户的ID
	public static String smc_user_account; // 渠道用户帐号
	public static String smc_user_mobile; // 用户手机号码

	public static int networkType; // 网络连接类型

	// 用于跳转页面时获取actionid
	public static String KEY_ACTION_TYPE = "KEY_ACTION";

	public static final int DEFAULT_PAGESIZE = 10;

	/**
	 * The values 1, 2 and 3 are used here for media-self kinds, while
	 * getContentIconFormContentType reads 1 and 2 as other kinds, so a bare code only makes sense
	 * against the field it came from.
	 */
	public static final int CONTENT_TOPIC = 6; // 专辑
	public static final int CONTENT_AUDIO = 112;
	public static final int CONTENT_LIVE = 4; // 直播
	public static final int CONTENT_VIDEO = 111; // 点播
	public static final int CONTENT_COMMENT = 101; // 评论
	public static final int CONTENT_WEB = 8; // 链接
	public static final int CONTENT_ARTICLE = 1111; // 文章
	public static final int CONTENT_SPAPER = 1112; // 电子报
	public static final int CONTENT_LINK = 1113; // 分享链接 此常量为自定义
	public static final int CONTENT_MEDIA_SELF_VIDEO = 1; // 自媒体视频内容前缀
	public static final int CONTENT_MEDIA_SELF_AUDIO = 2; // 自媒体音频内容前缀
	public static final int CONTENT_MEDIA_SELF_ALBUM = 3; // 自媒体图集内容前缀
	public static final int CONTENT_MEDIA_ALBUM = 115; // 图集

	public static final String KEY_ORIGINATOR = "originator"; // 发布人
	public static final String KEY_DRAFT = "draft"; // 保存草稿
	public static final String KEY_VISITOR = "visitor";// 访客
	public static final String KEY_USER_INFO = "user_info"; // 用户信息
	public static final String KEY_ACTIVITY_RESULT = "activity_result";
	public static final String KEY_WEB_URL = "web_url"; // 网页链接

	public static final String channelId = "a001";

	 /**
	  * Prefix for the topic-service paths below, which _getUrl joins by plain concatenation; the
	  * paths start with a slash, so this host needs no trailing separator.
	  */
	 private static final String _URL_HOST = "http://api.example";
	 private static final String _URL_LIVE_HOST = "http://live.example";// 直播地址
	 public static final String _URL_SECTION_SUBSECTION_LIST = "/topic-service/section/subList.to?portal=2";
	 public static final String _URL_SECTION_DETAIL = "/topic-service/section/detail.to?portal=2";
	 public static final String _URL_SECTION_CONTENT_LIST = "/topic-service/section/contentList.to?portal=2";//获取内容列表
	 public static final String _URL_GETSINGLE_VIDEO = "/topic-service/section/getContentDetail.to?portal=2";
	 private static final String URL_CLIENT_INFO = "/topic-service/section/getClient.to?portal=2"; // 客户端信息
	
	/**
	 * Prefix for the pms-service paths; getUrl joins it, as getSectionFeeFlag and
	 * getSectionFeeFlagById do.
	 */
	private static final String URL_HOST = "http://live.example:2080";
	
	//==================== PMS内容管理相关 ====================================
	public static final String URL_GETCHANNEL_PROGRAM = "/pms-service/broadcast/broadcast_program_list?portal=2";// 获取节目列表信息
	public static final String URL_GETSINGLE_CHANNEL = "/pms-service/broadcast/broadcast_detail?portal=2";// 获取单个频道详细信息

	public static final String URL_LIVE_BANNER = "/pms-service/section/content_list" + "?id=4922&start=0&limit=1000";
	// 子栏目列表
	public static final String URL_SECTION_SUBSECTION_LIST = "/pms-service/section/subsection_list?portal=2";
	// 栏目内容列表
	public static final String URL_SECTION_CONTENT_LIST = "/pms-service/section/content_list?portal=2";

	// 专辑详情接口
	public static final String URL_ALBUM_DETAIL = "/topic-service/albuminfo/get.to?portal=2";
	// 栏目内容接口
	public static final String URL_CONTENT_ALBUM = "/topic-service/albuminfo/getContentByAlbum.to?portal=2";
	// 获取关于我们
	public static final String URL_CONTENT_ABOUT = "/topic-service/section/getAbout.to?portal=2";
	// 获取收藏列表
	public static final String URL_FAVORITE_LIST = "/topic-service/favoriteinfo/getByUserId.to?portal=2";
	// 添加收藏
	public static final String URL_FAVORITE_ADD = "/topic-service/favoriteinfo/add.to?portal=2";
	// 删除收藏
	public static final String URL_FAVORITE_DELETE = "/topic-service/favoriteinfo/delete.to?portal=2";
	// 获取预约列表
	public static final String URL_RESERVE_LIST = "/topic-service/reserveinfo/getListByUser.to?portal=2";
	// 添加预约
	public static final String URL_RESERVE_ADD = "/topic-service/reserveinfo/add.to?portal=2";
	// 删除预约
	public static final String URL_RESERVE_DELETE = "/topic-service/reserveinfo/delete.to?portal=2";

	// 获取评论列表
	public static final String URL_COMMENT_LIST = "/topic-service/commentinfo/getCommentList.to?portal=2";
	// 评论点赞
	public static final String URL_COMMENT_PRAISE = "/topic-service/commentinfo/updateUpCount.to?portal=2";
	// 发送评论
	private static final String URL_COMMENT_SEND = "/topic-service/commentinfo/add.to?portal=2";
	// 删除评论
	private static final String URL_COMMENT_DELETE = "/topic-service/commentinfo/delete.to?portal=2";// 参数commentId
	// 根据用户id获取消息数量
	public static final String URL_MESSAGE_COUNT = "/topic-service/messageinfo/getMessageCount.to?portal=2";
	// 根据用户id获取评论消息列表
	public static final String URL_MESSAGE_COMMENT = "/topic-service/commentinfo/getCommentByUserId.to?portal=2";
	// 根据用户id获取回复消息列表
	public static final String URL_MESSAGE_REPLY = "/topic-service/commentinfo/getReplayByUserId.to?portal=2";
	// 根据用户id获取系统消息列表
	public static final String URL_MESSAGE_SYSTEM = "/topic-service/messageinfo/getList.to?portal=2";
	// 根据用户id获取订阅消息列表
	public static final String URL_MESSAGE_SUBSCRIBE = "/topic-service/original/getUserFollow.to?portal=2";
	// 内容点赞
	public static final String URL_CONTENT_PRAISE = "/topic-service/section/updateUpCount.to?portal=2";
	// 内容搜索
	public static final String URL_CONTENT_SEARCH = "http://search.example:8080/topic-service/search/search.to?portal=2";

	// 登录
	public static final String URL_USER_LOGIN = "/topic-service/user/login.to?portal=2";
	// 手机验证登录
	public static final String URL_VERFICODElOGIN = "/topic-service/user/loginByPhone.to?portal=2";
	// 第三方登录
	public static final String URL_USER_LOGIN_THIRD = "/topic-service/user/loginThird.to?portal=2";
	// 注册
	public static final String URL_USER_REGISTER = "/topic-service/user/register.to?portal=2";
	// 用户信息编辑
	public static final String URL_USER_INFO_EDIT = "/topic-service/user/updateUser.to?portal=2";
	// 根据手机查询帐号ID
	public static final String URL_USER_ID_BY_PHONE = "/topic-service/user/getUserIdByPhone.to?portal=2";
	// 获取权限列表
	public static final String URL_USER_AUTORITY_LIST = "/topic-service/user/getAutorityList.to?portal=2";
	// 修改权限列表为账号添加权限
	public static final String URL_USER_AUTORITY_ALTER = "/topic-service/user/updateAuth.to?portal=2";
	// 第三方绑定手机或子账号绑定手机
	public static final String URL_USER_BINDING = "/topic-service/user/accountRelate.to?portal=2";
	// 注销绑定
	public static final String URL_USER_REMOVE_BINDING = "/topic-service/user/cancleRelate.to?portal=2";

	// 解析链接接口
	public static final String URL_PARSE_LINK = "http://share.example:8080/actualSnatch/getShareVideo?shareURL=";// 参数shareURL

	// 自媒体开启订阅
	private static final String URL_MEDIA_SELF_ADD_SUBSCRIBE = "/topic-service/original/setFollow.to?portal=2";
	// 自媒体取消订阅
	private static final String URL_MEDIA_SELF_CANCEL_SUBSCRIBE = "/topic-service/original/setUnFollow.to?portal=2";
	// 自媒体视频内容
	public static final String URL_MEDIA_SELF_CONTENT = "/topic-service/original/getVideoInfoList.to?portal=2";
	// 自媒体信息前缀
	private static final String URL_MEDIA_SELF_INFO = "/topic-service/user/getUserMessage.to?portal=2";
	// 自媒体图集内容前缀
	public static final String URL_CONTENT_MEDIA_SELF_ALBUM = "/topic-service/original/getVideoInfoByAlbum.to?portal=2";
	// 获取最新节目信息
	public static final String URL_MEDIA_SELF_NEW_LIST = "/topic-service/original/getNewBest.to?portal=2";
	// 获取自媒体分类信息
	public static final String URL_MEDIA_SELF_CLASSIFY = "/topic-service/original/getContentCategoryList.to?portal=2";

	// 获取已订阅的自媒体用户
	public static final String URL_MEDIA_SELF_SUBSCRIBED_LIST = "/topic-service/user/getAllUserInFollow.to?portal=2";
	// 获取未订阅的自媒体用户
	public static final String URL_MEDIA_SELF_UNSUBSCRIBE_LIST = "/topic-service/user/getAllUserWithoutFollow.to?portal=2";
	// 图文发布列表
	public static final String URL_MEDIA_SELF_IMGTXT_LIST = "/topic-service/original/getImgAndText.to?portal=2";
	// 添加短视频
	public static final String URL_MEDIA_SELF_ADD_CONTENT = "/topic-service/original/addOgiVideo.to?portal=2";
	// 添加音频或者图集
	public static final String URL_MEDIA_SELF_ADD_CONTENT_1 = "/topic-service/original/addOgiInfo.to?portal=2";
	// 删除视频
	public static final String URL_MEDIA_SELF_DELETE_CONTENT = "/topic-service/original/deleteVideoInfo.to?portal=2";
	// 修改视频或音频或图集
	public static final String URL_MEDIA_SELF_ALTER_CONTENT = "/topic-service/original/editOgiInfo.to?portal=2";
	// 修改视频或音频或图集封面
	public static final String URL_MEDIA_SELF_ALTER_COVER = "/topic-service/original/editOgiPicture.to?portal=2";
	// 编辑图集
	public static final String URL_MEDIA_SELF_ALTER_ALBUM = "/topic-service/original/editAlbum.to?portal=2";
	// 删除图集
	public static final String URL_MEDIA_SELF_DELETE_ALBUM = "/topic-service/original/deleteAlbum.to?portal=2";

	// 自媒体用户分类
	public static final String URL_MEDIA_SELF_USER_CATEGORY = "/topic-service/original/getUserCategoryList.to?portal=2";

	// 旧版本图片下载目录（图集保存至相册）
	public static final String LOCAL_IMAGE_FOLDER = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "yuetv").getAbsolutePath();
	/**
	 * These share one instance each and use the device's default locale and time zone; getTimeNow,
	 * string2Date and getTime depend on the patterns as written.
	 */
	public static SimpleDateFormat formatterCH = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
	public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
	public static SimpleDateFormat formatterTime1 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	// ===== 旧版首页、我的页面用到的成员 =====
	/** 与服务器的连接（时间同步）已结束，旧版各页面等它为 true 后再取数据 */
	public static volatile boolean linkComplete;
	/** 直播列表最近一次刷新的时间（服务器时间），节目进度按它计算 */
	public static long liveListRefreshTime;

	/** 当前时间（服务器时间）的文字，用于列表的“最后刷新时间” */
	public static String getTimeNow() {
		// Uses the server-adjusted clock, so until networkTimeSynchronous has set an offset this
		// is simply device time.
		return formatter.format(new Date(currentTimeMillis()));
	}

	/** 按 formatter 解析时间，解析不了时为 null */
	public static Date string2Date(String time) {
		try {
			// Expects the "yyyy-MM-dd HH:mm:ss" pattern; any failure, including a null argument,
			// is caught and turns into null.
			return formatter.parse(time);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 栏目参数（jsonPrameters，字符串数组）中以 key 开头的那一项，如 key 为 "style_" 时得到 "style_1,2,-3"；
	 * 没有时为 null
	 */
	public static String getJsonPrameters(String json, String key) {
		// The first item in array order whose text starts with key wins, and null items are
		// skipped; when json does not parse as an array the result is null.
		org.json.simple.JSONArray array = QLJsonUtil.doJSONArray(json);
		if (array != null) {
			for (Object item : array) {
				if (item != null && item.toString().startsWith(key)) {
					return item.toString();
				}
			}
		}
		return null;
	}

	/** 取栏目 sectionId 的各子栏目的收费标识，存入 section_fee_flag_ 表 */
	public static void getSectionFeeFlag(final Context context, int sectionId, String name) {
		// A limit of 10000 fetches every subsection in one page, and each reply element goes
		// through saveSectionFeeFlag, which ignores elements that are not objects.
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setName(name);
		httpUtil.setUrl(getUrl("/pms-service/section/subsection_list"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", sectionId);
		params.put("start", 0);
		params.put("limit", 10000);
		httpUtil.setEntity(params);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				org.json.simple.JSONArray array = QLJsonUtil.doJSONArray(reply.getReplyMsgAsString());
				if (array != null) {
					for (Object section : array) {
						saveSectionFeeFlag(context, QLJsonUtil.doJSONObject(section));
					}
				}
			}
		});
	}

	/** 取栏目 sectionId 的收费标识，存入 section_fee_flag_ 表 */
	public static void getSectionFeeFlagById(final Context context, int sectionId) {
		// Same storage path as getSectionFeeFlag, but for one section: the reply is a single
		// section object, not an array.
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setName("栏目收费标识");
		httpUtil.setUrl(getUrl("/pms-service/section/section_detail"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", sectionId);
		httpUtil.setEntity(params);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				saveSectionFeeFlag(context, QLJsonUtil.doJSONObject(reply.getReplyMsgAsString()));
			}
		});
	}

	/** 栏目参数中的 feeFlag（{"feeFlag":n}），按栏目 id 存入 section_fee_flag_ 表 */
	private static void saveSectionFeeFlag(Context context, JSONObject section) {
		if (section == null) {
			return;
		}
		// Here jsonPrameters is parsed as an object, although getJsonPrameters parses the
		// same-named field as an array. A section without feeFlag writes nothing, so any value
		// stored for it earlier stays in the table.
		JSONObject params = QLJsonUtil.doJSONObject(section.get("jsonPrameters"));
		if (params != null && params.get("feeFlag") != null) {
			// The helper is opened for each write and closed right after it. The key is the
			// section id and the value is the feeFlag, both as strings.
			org.ql.utils.db.MapSQLiteHelper sql = new org.ql.utils.db.MapSQLiteHelper(context, "section_fee_flag_");
			sql.put(QLJsonUtil.doString(section.get("id")), QLJsonUtil.doString(params.get("feeFlag")));
			sql.close();
		}
	}

	/** 记下定位到的城市和区县；没有定位结果（城市为空）时不记 */
	public static void setLocation(Context context, String city, String district) {
		// Returning early keeps an earlier stored location from being overwritten by an empty
		// result; district is stored as given, even when empty.
		if (TextUtils.isEmpty(city)) {
			return;
		}
		// commit() writes synchronously on the calling thread, unlike apply().
		context.getSharedPreferences("location", Context.MODE_PRIVATE).edit().putString("city", city).putString("district", district).commit();
	}
	// ===== 旧版首页、我的页面用到的成员（完） =====

	public static String getUrl(String url) {
		return URL_HOST + url;
	}

	// ===== 旧版本图集、图文、微博分享 =====
	public static SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel; for example 14 sp at a
	 * scaledDensity of 3.0 gives 42.5, which truncates to 42.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 旧版本评论：发给 contentType 的 contentId（parentId 为回复的评论，0 为直接评论），成功后清空输入框
	 */
	public static void saveComment(final Activity activity, String content, int parentId, int contentId, int contentType, final android.widget.EditText edit) {
		// The parent CommentInfo only carries the target content id and type, plus parentId as its
		// id. Type 0 sends sendComment down its non-17 branch, and the input box is cleared only
		// when the server reports success.
		CommentInfo parent = new CommentInfo(contentId, contentType, "", "");
		parent.setId(parentId);
		sendComment(activity, 0, new CommentInfo(parent, content), new Listener<Boolean, CommentInfo>() {
			@Override
			public void onCallBack(Boolean success, CommentInfo info) {
				if (success) {
					edit.setText("");
					org.ql.utils.QLToastUtils.showToast(activity, "评论成功");
				} else {
					org.ql.utils.QLToastUtils.showToast(activity, "评论失败");
				}
			}
		});
	}

	/**
	 * 旧版本内容的分享地址（同 ShareInfo.setUrl 的一般规则）
	 */
	public static String getShareUrl(int id, int contentType) {
		// Plain concatenation with a fixed portalId of 2; neither number is escaped, as both are
		// ints.
		return "http://service.sharehost.example/topicView/share?contentType=" + contentType + "&portalId=2&id=" + id;
	}

	/**
	 * 发一条微博：新浪微博经 ShareSDK 发送，腾讯微博没有平台；结果在主线程回调
	 */
	public static void addWeibo(Context context, int contentId, int contentType, String content, String picPath, smc.ng.weibo.android.WeiboType type,
			final Listener<Boolean, Void> listener) {
		// Every outcome, including the early failure just below, is posted to the main looper, so
		// the listener always runs on the UI thread, whatever thread the share callback arrives
		// on.
		final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
		String name = smc.ng.weibo.android.WeiboManager.platformName(type);
		// When WeiboManager has no platform name for this type, nothing is shared and the listener
		// gets false asynchronously.
		if (name == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onCallBack(false, null);
				}
			});
			return;
		}
		cn.sharesdk.framework.Platform.ShareParams sp = new cn.sharesdk.framework.Platform.ShareParams();
		// The post text is the caller's content, then a space, then getShareUrl's address for this
		// content.
		sp.setText(content + " " + getShareUrl(contentId, contentType));
		sp.setImageUrl(picPath);
		cn.sharesdk.framework.Platform platform = cn.sharesdk.framework.ShareSDK.getPlatform(context, name);
		platform.setPlatformActionListener(new cn.sharesdk.framework.PlatformActionListener() {
			@Override
			public void onComplete(cn.sharesdk.framework.Platform p, int action, HashMap<String, Object> res) {
				result(true);
			}

			@Override
			public void onError(cn.sharesdk.framework.Platform p, int action, Throwable throwable) {
				result(false);
			}

			@Override
			public void onCancel(cn.sharesdk.framework.Platform p, int action) {
				result(false);
			}

			// onComplete, onError and onCancel all funnel through here, so a user cancel is
			// reported as false, the same as an error.
			private void result(final boolean success) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onCallBack(success, null);
					}
				});
			}
		});
		platform.share(sp);
	}

	public static String getLiveUrl(String url) {
		return _URL_LIVE_HOST + url;
	}

	public static String _getUrl(String url) {
		return _URL_HOST + url;
	}

	/**
	 * -1 is the marker for "no m parameter", so this overload adds only w and h.
	 */
	public static String addParamsToImageUrl(String url, int w, int h) {
		return addParamsToImageUrl(url, w, h, -1);
	}

	private static String addParamsToImageUrl(String url, int w, int h, int m) {
		String tempUrl = QLStringUtils.addParamToUrl(url, "w", w);
		tempUrl = QLStringUtils.addParamToUrl(tempUrl, "h", h);
		// Any other value, including 0, is added as m.
		if (m != -1) {
			tempUrl = QLStringUtils.addParamToUrl(tempUrl, "m", Integer.valueOf(m));
		}
		return tempUrl;
	}

	// jpg/png图片转为图片缩放服务的地址，其他地址原样返回
	public static String _addParamsToImageUrl(String url, int w, int h) {
		// A null url gives an empty string. Only urls ending in lowercase ".jpg" or ".png" are
		// rewritten to the resize service, with the original url as its url parameter.
		String imgUrl = "";
		if (url == null) {
			imgUrl = "";
		} else if (!TextUtils.isEmpty(url) && (url.endsWith(".jpg") || url.endsWith(".png")))
		{
			imgUrl = "http://img.example:8080/img/image_resize.jsp";
			imgUrl = QLStringUtils.addParamToUrl(imgUrl, "url", url);
			// w and h are added only when positive; for example ("a.jpg", 200, 0) yields the
			// resize address with url and w=200 but no h.
			if (w > 0) {
				imgUrl = QLStringUtils.addParamToUrl(imgUrl, "w", w);
			}
			if (h > 0) {
				imgUrl = QLStringUtils.addParamToUrl(imgUrl, "h", h);
			}
		} else {
			imgUrl = url;
		}
		return imgUrl;
	}

	private static Gson gson;

	/**
	 * Built on first call and reused afterwards. The date pattern matches the one formatter uses,
	 * and Timestamp fields go through QLTimestampTypeAdapter.
	 */
	public static Gson getGson() {
		if (gson == null) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
			gsonBuilder.registerTypeAdapter(Timestamp.class, new QLTimestampTypeAdapter());
			gson = gsonBuilder.create();
		}
		return gson;
	}

	public static float getTextSize(Context context, float size) {
		return getTextSize(context, size, true);
	}

	/**
	 * @param context
	 *            上下文
	 * @param size
	 *            指定的屏幕分辨率下的字号
	 * @param bMiddle
	 *            是否限制字体的大小在6-20之间 true 将限制 false 将不限制
	 */
	public static float getTextSize(Context context, float size, boolean bMiddle) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The shorter screen side in dp is scaled by size, so size is a fraction of that side. On
		// a 1080×1920 screen at density 3 the side is 360 dp, and a size of 0.05 gives 18.
		float textSize = Math.min(dm.widthPixels, dm.heightPixels) / dm.density * size;
		// With clamping on, the result stays within 6 to 20; for example a size of 0.06 on the
		// same screen would give 21.6 and is cut to 20.
		if (bMiddle)
		{
			if (textSize < 6) {
				textSize = 6;
			} else if (textSize > 20) {
				textSize = 20;
			}
		}
		return textSize;
	}

	/**
	 * These start at 0 and are only read in this class, by createTitleBar, showDialog and
	 * exitDialog; text set with them stays at size 0 until they are assigned.
	 */
	public static float textSize_20px = 0, textSize_22px = 0, textSize_24px = 0, textSize_26px = 0, textSize_28px = 0, textSize_30px = 0, textSize_32px = 0, textSize_34px = 0, textSize_36px = 0;
	public static int coverWidth, headSide; // 封面宽度和头像宽度

	// 格式化时间，一分钟内返回“刚刚”
	public static String getTime(long time) {
		// The comparison uses server-adjusted time. Anything within the last 60 s shows "刚刚", and
		// so does any future timestamp, because the difference is then negative; 90 s ago goes
		// through formatterCH.
		if (60000 >= currentTimeMillis() - time) {
			return "刚刚";
		}
		return formatterCH.format(new Date(time));
	}

	// 旧版内容类型的角标：1 视频，2 专辑，5/6 图文，其他无角标
	public static int getContentIconFormContentType(int contentType) {
		// Any other type returns 0, which is not a drawable id, so callers must treat 0 as "no
		// badge".
		switch (contentType) {
		case 1:
			return R.drawable.recommend_type_video;
		case 2:
			return R.drawable.recommend_type_album;
		case 5:
		case 6:
			return R.drawable.recommend_type_pic_art;
		default:
			return 0;
		}
	}

	public static int getScreenWidthPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeightPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Server time minus device time in ms, written by networkTimeSynchronous and added by
	 * currentTimeMillis. It stays 0 until a sync succeeds.
	 */
	private static long timeDifference;

	/**
	 * 网络时间同步
	 */
	/**
	 * 代码生成的页面标题栏：左边按钮关闭页面，标题居中
	 */
	public static RelativeLayout createTitleBar(final Activity activity, String left, String title) {
		// Sizes come from screen width: on a 1080 px screen the bar is 1080/7.2 = 150 px tall and
		// the side padding is 5%, which is 54 px.
		int screenWidth = getScreenWidthPixels(activity);
		int padding = (int) (screenWidth * 0.05);
		RelativeLayout top = new RelativeLayout(activity);
		// The bar's params are LinearLayout.LayoutParams (-1 is MATCH_PARENT, -2 is WRAP_CONTENT),
		// so it is meant to be added to a LinearLayout.
		top.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, (int) (screenWidth / 7.2)));
		TextView back = new TextView(activity);
		back.setText(left);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_30px);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setPadding(padding, 0, padding, 0);
		back.setLayoutParams(new RelativeLayout.LayoutParams(-2, -1));
		// The left text acts as a back button by finishing the activity that owns the bar.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		top.addView(back);
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_34px);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
		// The title is centred on the whole bar, whatever the width of the left text.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		top.addView(titleView, titleParams);
		return top;
	}

	public static void networkTimeSynchronous() {
		// The network call runs off the calling thread; callers learn that it ended only through
		// linkComplete.
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection uc;
				try {
					uc = (HttpURLConnection) new URL("https://www.baidu.com/").openConnection();
					uc.connect();
					// On a 200 response, the offset is the response Date header minus device time.
					// The Date header has one-second resolution, so the offset is accurate to
					// about a second plus latency.
					if (200 == uc.getResponseCode()) {
						long ld = uc.getDate();
						timeDifference = (ld - System.currentTimeMillis());
					} else {
						timeDifference = 0L;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This is reached on success, on failure and on exceptions alike, so pages waiting
				// on it always proceed, possibly with device time.
				linkComplete = true;

			}
		}.start();
	}

	/* 返回真实的網路時間 */
	public static long currentTimeMillis() {

		// Device time plus the measured offset; every server-time helper in this class goes
		// through here.
		return timeDifference + System.currentTimeMillis();

	}

	public static int getWeek(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so the result is 0 for Sunday to 6 for
		// Saturday; Monday (2) gives 1.
		int week = (c.get(Calendar.DAY_OF_WEEK) - 1) < 0 ? 0 : c.get(Calendar.DAY_OF_WEEK) - 1;
		return week;
	}

	/**
	 * Hour-granular stamp, so the value getPlayerSec derives from it changes once per hour.
	 */
	private static final SimpleDateFormat secDataFormat = new SimpleDateFormat("yyy-MM-dd-HH", Locale.getDefault());

	/**
	 * This fills the caller's info in place with the sender's identity, and the listener receives
	 * that same object.
	 */
	public static void sendComment(Context context, int type, final CommentInfo info, final Listener<Boolean, CommentInfo> listener) {
		HashMap<String, Serializable> map = new HashMap<String, Serializable>();
		UserInfo user = UserManager.getInstance().getLoginedUserInfo();
		if (user != null) {
			// A third-party login that is not bound to an account comments under its third-party
			// id, name and avatar; any other login uses the account's fields. With no logged-in
			// user, neither userid nor userthirdid is sent.
			if (1 == user.getLoginType() && !user.isBinding()) { // 如果是第三方用户，并且没有绑定到正常的用户帐号
				info.setUserthirdid(user.getThirdId());
				info.setUserName(user.getThirdNickName());
				info.setUserImg(user.getThirdImg());
				map.put("userthirdid", user.getThirdId());
			} else {
				info.setUserid(user.getId());
				info.setUserName(user.getName());
				info.setUserImg(user.getHeadimg());
				map.put("userid", user.getId());
			}
		}

		map.put("mediaid", info.getMediaid());
		map.put("medianame", info.getMedianame());
		map.put("mediaimg", info.getMediaimg());
		map.put("content", info.getContent());
		// parentid is sent only when positive, so 0 means a top-level comment.
		if (info.getParentid() > 0) {
			map.put("parentid", info.getParentid());
		}

		QLHttpUtil httpUtil = new SMCHttpGet(context);
		// Only type 17 takes the live-content branch; every other type, including the 0 that
		// saveComment passes, sends mediatype unchanged.
		if (type == 17) {
			httpUtil.setName("发送点播评论");
			map.put("mediatype", info.getMediatype() + 20000); // 评论直播内容时，传入服务端的mediatype需要特殊处理
			map.put("portalId", 66); // 评论直播内容时，portalId必须传入66
			map.put("commontype", 2); // 评论直播内容时，需要传入commontype字段
		} else {
			httpUtil.setName("发送自媒体评论");
			map.put("mediatype", info.getMediatype());
		}

		httpUtil.setUrl(Public._getUrl(URL_COMMENT_SEND));
		httpUtil.setEntity(map);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// Success requires a reply whose parameterMap.result is exactly "success". A null
				// reply, unparsable JSON or any other result reports false.
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						JSONObject json2 = QLJsonUtil.doJSONObject(json.get("parameterMap"));
						if (json2 != null) {
							if ("success".equals(QLJsonUtil.doString(json2.get("result"), ""))) {
								if (listener != null) {
									listener.onCallBack(true, info);
									return;
								}
							}
						}
					}
				}
				if (listener != null) {
					listener.onCallBack(false, info);
				}
			}
		});
	}

	/**
	 * Sent as a POST with only commentId. Success is judged the same way as in sendComment, and
	 * the listener's second argument is always null.
	 */
	public static void deleteComment(Context context, int id, final Listener<Boolean, Void> listener) {
		Map<String, Serializable> params = new HashMap<String, Serializable>();
		params.put("commentId", id);
		QLHttpUtil httpUtil = new SMCHttpPost(context);
		httpUtil.setUrl(Public._getUrl(URL_COMMENT_DELETE));
		httpUtil.setName("删除评论");
		httpUtil.setEntity(params);
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						JSONObject json2 = QLJsonUtil.doJSONObject(json.get("parameterMap"));
						if (json2 != null) {
							if ("success".equals(QLJsonUtil.doString(json2.get("result"), ""))) {
								if (listener != null) {
									listener.onCallBack(true, null);
									return;
								}
							}
						}
					}
				}
				if (listener != null) {
					listener.onCallBack(false, null);
				}
			}
		});
	}

	public static Bitmap drawCircleBitmap(Bitmap bitmap) {
		// The image is scaled, not cropped, to a square of its shorter side, so a 200×100 bitmap
		// is squeezed to 100×100 before masking.
		int width = Math.min(bitmap.getWidth(), bitmap.getHeight());
		bitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// ARGB_4444 gives the transparent corners an alpha channel, at 4 bits per channel.
		Bitmap bm = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bm);
		canvas.drawCircle(width / 2, width / 2, width / 2, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle drawn just before is opaque,
		// which masks the image to a circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return bm;
	}

	/* 获取客户端信息 */
	public static void getClientInfo(Context context, final Listener<Void, ClientInfo> listener) {
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setName("客户端信息");
		httpUtil.setUseCache(false);
		httpUtil.setUrl(_getUrl(URL_CLIENT_INFO));
		Map<String, Serializable> params = new HashMap<String, Serializable>();
		params.put("type", "android");
		params.put("status", 3);
		params.put("portalId", _portalId);
		httpUtil.setEntity(params);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				ClientInfo info = null;
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						// Defaulting to "{}" lets a missing field and an empty object both fall
						// into the null-result case.
						String str = QLJsonUtil.doString(json.get("jsonObject"), "{}");
						if (!"{}".equals(str)) {
							info = getGson().fromJson(str, ClientInfo.class);
						}
					}
				}
				if (listener != null) {
					listener.onCallBack(null, info);
				}
			}
		});
	}

	/**
	 * 从服务器获取最新版本信息
	 */
	public static void getNewClientInfo(Context context, final Listener<Void, NewClientInfo> listener) {
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setName("客户端信息");
		httpUtil.setUseCache(false);
		httpUtil.setUrl("http://203.0.113.51:8080/egdtv_app/version/getNew/show.do?");
		Map<String, Serializable> params = new HashMap<String, Serializable>();
		params.put("portalId", 1);
		params.put("channelId", 1000);
		httpUtil.setEntity(params);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				NewClientInfo info = null;
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						String str = QLJsonUtil.doString(json.get("result"), "{}");
						if (!"{}".equals(str)) {
							info = getGson().fromJson(str, NewClientInfo.class);
						}
					}
				}
				if (listener != null) {
					listener.onCallBack(null, info);
				}
			}
		});
	}

	// 安装apk
	public static void installApk(Activity activity, String savePath) {
		File file = new File(savePath);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * Both branches kill this process and exit. They differ only in the ActivityManager call:
	 * restartPackage below SDK 8, killBackgroundProcesses otherwise.
	 */
	public static void killAPP(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			android.os.Process.killProcess(android.os.Process.myPid());
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(context.getPackageName());
			System.exit(0);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(context.getPackageName());
			System.exit(0);
		}
	}

	public static String checkSensitiveWord(Context context, String content) {
		// The word list is read line by line with the platform default charset, so the raw file's
		// encoding must match it.
		BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.sensitive_words)));
		String line = null;
		try {
			// Returns the first listed word found anywhere inside content, in file order. No
			// match, or a read error, gives null.
			while ((line = br.readLine()) != null) {
				if (content.contains(line)) {
					br.close();
					return line;
				}
			}
			br.close();
		} catch (Exception e) {
			try {
				br.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Parallel arrays loaded once from resources: entry i of certificationNames pairs with icon i
	 * of certificationIcons, so both resource arrays must list entries in the same order.
	 */
	private static String[] certificationNames;
	private static int[] certificationIcons;
	private static int certificationCount;

	public static void setCertificationIcon(ImageView target, String name) {
		// The lookup is an exact, case-sensitive match. An empty name or a name not in the list
		// clears the image instead of leaving the old one.
		if (!TextUtils.isEmpty(name)) {
			if (certificationNames == null) {
				certificationNames = target.getResources().getStringArray(R.array.mediaself_certification_names);
				certificationCount = certificationNames.length;
				certificationIcons = new int[certificationCount];
				TypedArray array = target.getResources().obtainTypedArray(R.array.mediaself_certification_icons);
				for (int i = 0; i < certificationCount; i++) {
					// An entry that is not a resource id becomes 0.
					certificationIcons[i] = array.getResourceId(i, 0);
				}
				array.recycle();
			}
			for (int i = 0; i < certificationCount; i++) {
				if (name.equals(certificationNames[i])) {
					target.setImageResource(certificationIcons[i]);
					return;
				}
			}
			target.setImageBitmap(null);
		}else {
			target.setImageBitmap(null);
		}
	}

	public static String getPlayerSec(String videoUrl) {
		String sec = "";
		int l = videoUrl.indexOf("://") + 3;
		videoUrl = videoUrl.substring(l);
		l = videoUrl.indexOf("/") + 1;
		videoUrl = videoUrl.substring(l);
		l = videoUrl.indexOf("?");
		l = l > 0 ? l : videoUrl.length();
		videoUrl = videoUrl.substring(0, l);
		// This uses device time, not currentTimeMillis, so the stamp follows the device clock even
		// after a server sync.
		sec = videoUrl + secDataFormat.format(new Date(System.currentTimeMillis()));
		return MD5.encode(sec.getBytes());
	}

	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The inverse rounding: 100 px at density 3 gives 33.3 + 0.5, which truncates to 33.
		return (int) (pxValue / scale + 0.5f);
	}

	public static boolean loginFTP(FTPUtils mFTP) throws IOException {
		// Host and port come from the ftp.proxyHost and ftp.proxyPort system properties when set,
		// otherwise from the defaults given here.
		return mFTP.login(System.getProperty("ftp.proxyHost", "ftp.example"), Integer.getInteger("ftp.proxyPort", 21), "YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bytes = null;
		// Tries JPEG quality 100, 90 … 20 and stops at the first result under 1 MiB; if even
		// quality 20 is 1 MiB or more, those bytes are returned anyway.
		for (int i = 100; i > 10; i -= 10) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
			bytes = baos.toByteArray();
			// For example 1.5 MB at quality 100 and 0.9 MB at 90 returns the quality-90 bytes.
			if (bytes.length < 1024 * 1024) {
				break;
			}
		}
		return bytes;
	}

	/**
	 * 异步删除FTP文件
	 * 
	 * @param paths
	 *            删除文件的地址
	 */
	public static void deleteFTPFile(final String... paths) {
		// Runs on a new thread, and nothing reports back. An exception stops the remaining
		// deletions, and disconnect runs in every case, even when login fails.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FTPUtils utils = new FTPUtils();
				try {
					if (loginFTP(utils)) {
						for (String path : paths) {
							utils.deleteFile(path);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						utils.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public static void getMediaSelfInfo(Context context, int userId, UserInfo userInfo, final Listener<Boolean, MediaSelfInfo> listener) {
		// myId is always sent, as 0 when there is no user or its id is 0, while myThirdId is sent
		// only when non-zero.
		int myId = 0, myThirdId = 0;
		if (userInfo != null) {
			if (userInfo.getId() != 0) {
				myId = userInfo.getId();
			}
			if (userInfo.getThirdId() != 0) {
				myThirdId = userInfo.getThirdId();
			}
		}
		Map<String, Serializable> map = new HashMap<String, Serializable>();
		map.put("userId", userId); // 自媒体用户id
		map.put("myId", myId);
		if (myThirdId != 0) {
			map.put("myThirdId", myThirdId);
		}

		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setUrl(_getUrl(URL_MEDIA_SELF_INFO));
		httpUtil.setUseCache(false);
		httpUtil.setEntity(map);
		httpUtil.setName("获取自内容媒体信息");
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				boolean isOk = false;
				MediaSelfInfo info = null;
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (json != null) {
					// The reply's parameterMap is deserialized with the shared Gson. The listener
					// gets true with the info only when that yields an object, and false with null
					// otherwise.
					String jsonStr = QLJsonUtil.doString(json.get("parameterMap"), "");
					if (!TextUtils.isEmpty(jsonStr)) {
						info = (MediaSelfInfo) getGson().fromJson(jsonStr, new TypeToken<MediaSelfInfo>() {
						}.getType());
						if (info != null) {
							isOk = true;
						}
					}
				}
				if (isOk && listener != null) {
					listener.onCallBack(true, info);
				} else if (listener != null) {
					listener.onCallBack(false, null);
				}
			}
		});
	}

	/**
	 * 订阅或退订自媒体
	 * 
	 * @param isSubscribe
	 *            是否为订阅
	 * @param loginedUser
	 *            已登录用户信息
	 * @param userId
	 *            自媒体ID
	 */
	public static void subscribeMediaSelf(Context context, boolean isSubscribe, final UserInfo loginedUser, final int userId, final Listener<Boolean, Void> listener) {
		Map<String, Serializable> map = new HashMap<String, Serializable>();
		if (1 == loginedUser.getLoginType() && !loginedUser.isBinding()) { // 如果是第三方用户，并且没有绑定到正常的用户帐号
			map.put("followThirdId", loginedUser.getThirdId());
		} else {
			map.put("followId", loginedUser.getId());
		}

		map.put("followedId", userId);
		QLHttpUtil httpUtil = new SMCHttpGet(context);

		// The same parameters go to either endpoint; isSubscribe only picks the address.
		if (isSubscribe) {
			httpUtil.setUrl(_getUrl(URL_MEDIA_SELF_ADD_SUBSCRIBE));
		} else {
			httpUtil.setUrl(_getUrl(URL_MEDIA_SELF_CANCEL_SUBSCRIBE));
		}
		httpUtil.setEntity(map);
		httpUtil.setName("订阅或退订自媒体");
		httpUtil.setUseCache(false);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				boolean isSuccess = false;
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (json != null) {
					JSONObject json2 = QLJsonUtil.doJSONObject(json.get("parameterMap"));
					if (json2 != null) {
						String tips = QLJsonUtil.doString(json2.get("result"), "");
						if (listener != null) {
							// Success means the result text ends with "成功". Any other text, or a
							// missing parameterMap, reports false, and with a null listener
							// nothing is called.
							if (tips.endsWith("成功")) {
								listener.onCallBack(true, null);
								isSuccess = true;
							}
						}
					}
				}
				if (!isSuccess && listener != null) {
					listener.onCallBack(false, null);
				}
			}
		});
	}

	/**
	 * Two-button form with the default cancel label and no exit mode.
	 */
	public static void showDialog(Context context, String title, Listener<Boolean, Void> onConfirmClickListener) {
		Public.showDialog(context, title, null, false, onConfirmClickListener);
	}

	
	public static void showDialog(Context context, String title, String cancel, Listener<Boolean, Void> onConfirmClickListener) {
		Public.showDialog(context, title, cancel, false, onConfirmClickListener);
	}
	/**
	 * The listener gets false from the left button and true from the right one.
	 * setCancelable(false) means only these buttons close the dialog.
	 */
	public static void showDialog(Context context, String title,String cancel, boolean isExit, Listener<Boolean, Void> onConfirmClickListener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// The dialog is 80% of screen width and spacing is width/37.5: a 1080 px screen gives a
		// 864 px dialog and 28 px spacing, with 84 px title padding.
		int screenWidthPixels = Public.getScreenWidthPixels(context);
		int width = (int) (screenWidthPixels * 0.8);
		int space = (int) (screenWidthPixels / 37.5);
		View window = View.inflate(context, R.layout.choose_dialog, null);
		TextView txtTitle = (TextView) window.findViewById(R.id.message);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		txtTitle.setText(title);
		txtTitle.setPadding(space * 3, space * 3, space * 3, space * 3);

		TextView txtCancel = (TextView) window.findViewById(R.id.btn_cancel);
		txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		txtCancel.setText("取消");
		if (cancel != null){
			txtCancel.setText(cancel);
		}else{
			txtCancel.setText("取消");
		}
		// Exit mode hides the left button and labels the right one "退出", whatever label was
		// passed.
		if (isExit) {
			txtCancel.setVisibility(View.GONE);
		}
		txtCancel.setPadding(0, space, 0, space);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (onConfirmClickListener != null) {
					onConfirmClickListener.onCallBack(false, null);
				}
			}
		});

		TextView txtQuit = (TextView) window.findViewById(R.id.btn_confirm);
		txtQuit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
		if(cancel != null){
			txtQuit.setText("取消");
		}else{
			txtQuit.setText("确定");
		}
		if (isExit) {
			txtQuit.setText("退出");
		}
		txtQuit.setPadding(0, space, 0, space);
		txtQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (onConfirmClickListener != null) {
					onConfirmClickListener.onCallBack(true, null);
				}
			}
		});

		// The inflated layout replaces the window content after show(), with the 80% width and
		// wrapped height.
		dialog.setContentView(window, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(false);
	}

	/* 正在加载的提示 */
	public static AlertDialog showLoading(Context context, DialogInterface.OnCancelListener listener) {
		// The back key still cancels it and calls listener, but touches outside do not.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setOnCancelListener(listener);
		dialog.show();
		View window = View.inflate(context, R.layout.loading_dialog, null);
		// The box is a square one fifth of the screen width, for example 216 px on a 1080 px
		// screen.
		int size = Public.getScreenWidthPixels(context) / 5;
		dialog.setContentView(window, new ViewGroup.LayoutParams(size, size));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	// 提示退出对话框
	public static void exitDialog(Context context, String title, Listener<Boolean, Void> onConfirmListener) {
		// A single-button variant built in code: tapping "退出" dismisses it and calls the listener
		// with true, and the back key cannot close it.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		int screenWidthPixels = Public.getScreenWidthPixels(context);
		int width = (int) (screenWidthPixels * 0.8);

		RelativeLayout rela = new RelativeLayout(context);
		rela.setBackgroundColor(Color.WHITE);
		TextView textview = new TextView(context);
		// The fixed ids 100 and 101 let the button's BELOW rule point at the text view inside this
		// RelativeLayout.
		textview.setId(100);
		textview.setPadding(20, 20, 20, 20);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		textview.setTextColor(Color.BLACK);
		textview.setText(title);
		rela.addView(textview);
		Button btn = new Button(context);
		btn.setId(101);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btn.setTextColor(Color.BLACK);
		btn.setGravity(Gravity.CENTER);
		btn.setText("退出");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (onConfirmListener != null) {
					onConfirmListener.onCallBack(true, null);
				}
			}
		});
		// The button is the dialog width minus 40 px, matching the text view's 20 px padding on
		// each side, and one tenth of the screen width tall.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - 40, screenWidthPixels / 10);
		params.addRule(RelativeLayout.BELOW, 100);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btn.setLayoutParams(params);
		rela.addView(btn);

		dialog.setContentView(rela, new ViewGroup.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(false);
	}

	/**
	 * Any failure, such as null or "12a", prints the stack trace and returns defaultValue.
	 */
	public static int parseInt(String str, int defaultValue) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	private static ArrayList<Integer> nodataLoadingIds;

	/**
	 * The id list is read from resources once; after that, each call picks a random entry, so
	 * repeated calls may return different images.
	 */
	public static int getNodataLoadingId(Context context) {
		if (nodataLoadingIds == null) {
			nodataLoadingIds = new ArrayList<Integer>();
			TypedArray array = context.getResources().obtainTypedArray(R.array.img_nodata_loading);
			for (int i = 0, size = array.length(); i < size; i++) {
				nodataLoadingIds.add(array.getResourceId(i, 0));
			}
			array.recycle();
		}
		Random random = new Random();
		// An empty resource array would make nextInt(0) throw IllegalArgumentException.
		return nodataLoadingIds.get(random.nextInt(nodataLoadingIds.size()));
	}

	// 应用版本名，取不到时为空串
	public static String getAppVersionName(Context context) {
		try {
			// Any failure to read the package info returns an empty string instead.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	// 友盟渠道：清单中application的meta-data UMENG_CHANNEL，没有时为null
	public static String getUmengChannel(Context context) {
		try {
			android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					android.content.pm.PackageManager.GET_META_DATA).metaData;
			// No meta-data bundle, or a failure to read it, gives null, as does a missing
			// UMENG_CHANNEL entry.
			return meta == null ? null : meta.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			return null;
		}
	}
}
