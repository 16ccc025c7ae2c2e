/*
 * Keeps a per-user record of likes for content and comments. The like methods send a request to
 * the topic service with the user's identity, and when the reply's parameterMap.result is
 * "success" they upsert a row in the local praise table. isPraise answers from that table alone,
 * and updateAll prunes the current user's rows older than 30 days. One shared instance wraps the
 * database helper and is rebuilt whenever the helper is missing or closed.
 */
package smc.ng.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.HashMap;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

public class PraiseManager {

    private static PraiseManager instance = null;
	private SQLiteHelper helper = null;
	
	private PraiseManager() {
		helper = DBHelper.getInstance().getSQLiteHelper();
	}
	
	public static synchronized PraiseManager getInstance() {
		// A new instance fetches a fresh helper, so a caller that keeps an old reference can be
		// left holding a closed helper.
		if (null == instance || null == instance.helper || instance.helper.isClose()) {
			// 如果instance为null或者instance.helper为null  或者instance.helper.isClose()
			instance = new PraiseManager();
		}
		
		return instance;
	}
	
	public synchronized boolean isPraise(int contentId, int contentType) {
		boolean booPraise = false;
		// Rows are keyed by the current user, so the answer changes when the logged-in user
		// changes; comment likes are found with contentType 101.
		int userId = UserManager.getInstance().getUserId();
	  
		SQLiteDatabase db = helper.getReadableDatabase();
		 Cursor cursor = db.query(
				 "praise",//表名
				 null, 
				 "userId=? and contentId=? and contentType=?", 
				 new String[]{Integer.toString(userId), Integer.toString(contentId), Integer.toString(contentType)},
				 null, 
				 null, 
				 null
		);
		 
		if (cursor.getCount() > 0) {
			booPraise = true;
		}else {
			booPraise = false;
		}
		
		cursor.close();
		return booPraise;
	}
	
	public void praiseComment(final Context context, final int commentId) {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("commentId", commentId);
		entity.put("mediaId", 0);
		entity.put("mediaType", 0);
		entity.put("mediaTitle", "");
		entity.put("mediaImg", "");
		entity.put("userName", "");
		entity.put("type", "up");

        UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
		// 1 是第三方登陆  / 并且没有绑定
		if (1 == userInfo.getLoginType() && !userInfo.isBinding()) {
			entity.put("saveUserThirdId", userInfo.getThirdId());
		}else {
			entity.put("saveUserId", userInfo.getId());
		}
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setEntity(entity);
		httpUtil.setName("评论点赞");
		httpUtil.setUrl(Public._getUrl("/topic-service/commentinfo/updateUpCount.to?portal=2"));
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				String replyMsg = reply.getReplyMsgAsString();
				JSONObject json = QLJsonUtil.doJSONObject(replyMsg);
				// Any missing level of the reply, parameterMap or its result, returns silently, so
				// a failed request leaves no local record.
				if (json == null) {
					return;
				}
				
				JSONObject parameterMap = QLJsonUtil.doJSONObject((Object) json.get("parameterMap"));
				if (parameterMap == null) {
					return;
				}
				
				String result = QLJsonUtil.doString(parameterMap.get("result"));
				if ("success".equals(result)) {
					// Comment likes are stored under the commentId with contentType 101, the value
					// isPraise must be given to find them.
					praise(context, commentId, 101);
				}
			}
		});
	}
	
	public void praiseContent(final Context context, final int contentId, final int contentType) {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentId", contentId);
		entity.put("contentType", contentType);
		entity.put("upCountType", "up");
		entity.put("mediaImg", "");
		entity.put("userName", "");
		
		UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
		// 1 是第三方登陆  / 并且没有绑定
		if (1 == userInfo.getLoginType() && !userInfo.isBinding()) {
			entity.put("saveUserThirdId", userInfo.getThirdId());
		}else {
			entity.put("saveUserId", userInfo.getId());
		}
		
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setEntity(entity);
		httpUtil.setName("内容点赞");
		httpUtil.setUrl(Public._getUrl("/topic-service/section/updateUpCount.to?portal=2"));
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply body) {
				String replyMsg = body.getReplyMsgAsString();
				JSONObject json = QLJsonUtil.doJSONObject(replyMsg);
				if (json == null) {
					return;
				}
				
				JSONObject parameterMap = QLJsonUtil.doJSONObject((Object) json.get("parameterMap"));
				if (parameterMap == null) {
					return;
				}
				
				String result = QLJsonUtil.doString(parameterMap.get("result"));
				if ("success".equals(result)) {
					praise(context, contentId, contentType);
				}
			}
		});
	}
	
	private synchronized boolean praise(Context context, int contentId, int contentType) {
		boolean booIsSuccess = true;
		int userId = UserManager.getInstance().getUserId();
		
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cu = db.rawQuery("SELECT * FROM praise WHERE userId="+userId+" AND contentId="+contentId + " AND contentType="+contentType, null);
		
		// An existing row only has its praiseTime refreshed, so repeated likes never duplicate a
		// row; otherwise a full row is inserted.
		if (cu.getCount() > 0) {
			ContentValues cv = new ContentValues();
			cv.put("praiseTime",  Public.currentTimeMillis());
			
			if (db.update("praise", cv, "userId=? and contentId=? and contentType=?", new String[] {Integer.toString(userId), Integer.toString(contentId), Integer.toString(contentType)}) <= 0) {
				booIsSuccess = false;
			}
		}else {
			ContentValues cv = new ContentValues();
			cv.put("userId", userId);
			cv.put("contentId",contentId);
			cv.put("contentType",contentType);
			cv.put("praiseTime",Public.currentTimeMillis());
			
			// 返回的是行ID
			if(db.insert("praise", null, cv) <= 0){
				// insert returns -1 on failure, so a result of zero or less marks the save as
				// unsuccessful.
				booIsSuccess = false;
			}
		}
		
		cu.close();
		return booIsSuccess;
	}

	public synchronized void updateAll() {
		int userId = UserManager.getInstance().getUserId();
		
		SQLiteDatabase db = helper.getWritableDatabase();
		// The long suffix on 1000 makes the last multiply long: 2,592,000 * 1000 = 2,592,000,000
		// ms, which is above the int maximum of 2,147,483,647.
		final long timeLimie = Public.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000l;
		String deleteSql = "userId=? and praiseTime<?";

		String[] args = {
			Integer.toString(userId),
			Long.toString(timeLimie)
		};
		
		// Only the current user's rows are pruned; other users' likes stay until updateAll runs
		// while they are logged in.
		db .delete("praise", deleteSql, args);
	}
}
