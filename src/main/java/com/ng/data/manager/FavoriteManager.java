/*
 * Keeps the user's favorites in the local favorite table and mirrors additions and removals to the
 * server's favorite endpoints. Public methods either read the table (isFavorite, the two-argument
 * getFavoriteList) or start an HTTP request whose reply callback then adjusts the table and
 * reports to a Listener. A row's status tracks its sync state: 2 while a save is in flight, 3
 * while a delete is in flight, and 1 once the row is confirmed. Every method that touches the
 * database is synchronized on the one shared instance, which takes its SQLiteHelper from DBHelper.
 */
package com.ng.data.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.AndroidFactory;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.FavoriteInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.util.db.SQLiteHelper;

public class FavoriteManager {
	/**
	 * Replaced by getInstance whenever its helper is null or closed.
	 */
	private static FavoriteManager instance = null;

	private SQLiteHelper helper = null;

	private FavoriteManager() {
		// Takes the helper from DBHelper's current instance, which DBHelper rebuilds if its own
		// helper was closed.
		helper = DBHelper.getInstance().getSQLiteHelper();
	}

	public synchronized static FavoriteManager getInstance() {
		// Follows the same pattern as DBHelper.getInstance: a new manager, and so a fresh helper
		// reference, is made when the cached manager's helper is closed.
		if (instance == null || instance.helper == null
				|| instance.helper.isClose())
			instance = new FavoriteManager();
		return instance;
	}

	/**
	 * 根据过滤条件查询出所有的收藏内容
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	private synchronized List<FavoriteInfo> query(String selection,
			String[] selectionArgs) {
		// Each matching row is decoded from its json_set column, so the returned objects carry
		// whatever was serialized rather than the separate status or id columns. Rows with an
		// empty json_set are skipped, and no match gives an empty list, never null.
		List<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Passing null as the column list reads every column of the matching rows.
		Cursor cr = db.query(DBHelper.TABLE_FAVORITE, null, selection,
				selectionArgs, null, null, null);
		while (cr.moveToNext()) {
			String jsonSet = cr.getString(cr.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(jsonSet)) {
				Gson gson = Public.getGson();
				FavoriteInfo ui = gson.fromJson(jsonSet,
						new TypeToken<FavoriteInfo>() {
						}.getType());
				list.add(ui);
			}
		}
		cr.close();
		return list;
	}

	/**
	 * 更新数据库中的所有收藏 1.先删除所有收藏 2.插入收藏
	 * 
	 * @param userId
	 */
	private synchronized void updateAll(int userId, List<FavoriteInfo> list) {
		// A null list leaves the user's existing rows untouched. An empty list clears them.
		if (list != null) {
			// 删除数据库中该用户的所有收藏
			delete("userId=?", new String[] { Integer.toString(userId) });

			// Here portalId is taken from each object. insertOrUpdate, by contrast, writes 1 into
			// new rows.
			SQLiteDatabase db = helper.getWritableDatabase();
			for (FavoriteInfo fi : list) {
				// 标记为已收藏
				fi.setStatus(1);
				ContentValues c = new ContentValues();
				c.put("id", fi.getId());
				c.put("status", fi.getStatus());
				c.put("userId", fi.getUserId());
				c.put("sectionId", fi.getSectionId());
				c.put("portalId", fi.getPortalId());
				c.put("contentId", fi.getContentId());
				c.put("contentType", fi.getContentType());
				c.put("feeFlag", fi.getFeeFlag());
				// Serialized after setStatus(1), so the stored JSON and the status column agree.
				c.put("json_set", Public.getGson().toJson(fi));
				db.insert(DBHelper.TABLE_FAVORITE, null, c);
			}
		}
	}

	/**
	 * 插入收藏，如果收藏库中已经存在收藏内容，则更新
	 * 
	 * @param follows
	 */
	private synchronized void insertOrUpdate(FavoriteInfo... follows) {
		// A null or empty argument does nothing.
		if (follows != null && follows.length != 0) {
			SQLiteDatabase db = helper.getWritableDatabase();
			for (FavoriteInfo f : follows) {
				// Matches on userId, sectionId, contentId and contentType only. portalId is not
				// part of the key, so one content item has at most one row per user however many
				// portals ask for it.
				String sql = "SELECT * FROM " + DBHelper.TABLE_FAVORITE
						+ " WHERE userId=" + f.getUserId() + " AND sectionId="
						+ f.getSectionId() + " AND contentId="
						+ f.getContentId() + " AND contentType="
						+ f.getContentType();
				Cursor c = db.rawQuery(sql, null);
				int i = c.getCount();
				c.close();
				// For an existing row, only status and json_set change; the other columns keep the
				// values from the first insert.
				if (i > 0) {
					ContentValues cv = new ContentValues();
					cv.put("status", f.getStatus());
					cv.put("json_set", Public.getGson().toJson(f));
					String[] s = new String[4];
					s[0] = Integer.toString(f.getUserId());
					s[1] = Integer.toString(f.getSectionId());
					s[2] = Integer.toString(f.getContentId());
					s[3] = Integer.toString(f.getContentType());
					db.update(DBHelper.TABLE_FAVORITE, cv,
							"userId=? and sectionId=? " + "and contentId=? "
									+ "and contentType=?", s);
				} else {
					ContentValues cv = new ContentValues();
					cv.put("status", f.getStatus());
					cv.put("userId", f.getUserId());
					// New rows always get portalId 1, the same portal the server requests send.
					cv.put("portalId", 1);
					cv.put("sectionId", f.getSectionId());
					cv.put("contentId", f.getContentId());
					cv.put("contentType", f.getContentType());
					cv.put("feeFlag", f.getFeeFlag());
					cv.put("json_set", Public.getGson().toJson(f));
					db.insert(DBHelper.TABLE_FAVORITE, null, cv);
				}
			}
			db.close();
		}
	}

	/**
	 * 根据过滤条件删除收藏
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	private synchronized boolean delete(String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int det = db.delete(DBHelper.TABLE_FAVORITE, selection, selectionArgs);
		// True only when at least one row was removed; zero matches gives false.
		if (det > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 删除指定的收藏内容，并同步删除服务器上的收藏
	 * 
	 * @param ctx
	 * @param list
	 * @param listener
	 */
	public synchronized void delete(final Context ctx,
			final List<FavoriteInfo> list, final Listener<ResultInfo, Void> listener) {
		// A null or empty list touches neither the database nor the server. It only reports a
		// failure result with an error message to a listener that is present and not cancelled.
		if (list != null && !list.isEmpty()) {
			// The first entry's userId is used for the whole request and for every local delete in
			// the reply.
			final int userId = list.get(0).getUserId();
			// Builds three parallel comma-separated lists. For entries with sectionIds 5 and 7,
			// contentIds 10 and 11, and types 1 and 1, the request carries sectionIds "5,7",
			// contentIds "10,11" and contentTypes "1,1".
			StringBuilder sectionIds = new StringBuilder(String.valueOf(list
					.get(0).getSectionId()));
			StringBuilder contentIds = new StringBuilder(String.valueOf(list
					.get(0).getContentId()));
			StringBuilder contentTypes = new StringBuilder(String.valueOf(list
					.get(0).getContentType()));

			// first mark delete
			list.get(0).setStatus(3);
			// Status 3 is written before the request, so the row already drops out of status=1
			// queries such as getFavoriteList.
			insertOrUpdate(list.get(0));

			int length = list.size();
			// Starts at 1 because the first entry seeded the builders and has already been marked.
			for (int i = 1; i < length; i++) {
				FavoriteInfo favorite = list.get(i);
				sectionIds.append("," + favorite.getSectionId());
				contentIds.append("," + favorite.getContentId());
				contentTypes.append("," + favorite.getContentType());
				favorite.setStatus(3);
				insertOrUpdate(favorite);
			}

			HashMap<String, Object> entity = new HashMap<String, Object>();
			entity.put("userId", userId);
			entity.put("sectionIds", sectionIds.toString());
			entity.put("contentIds", contentIds.toString());
			entity.put("contentTypes", contentTypes.toString());
			entity.put("portalId", 1);
			// The request uses the application context, not ctx.
			QLHttpUtil http = new SMCHttpGet(AndroidFactory
					.getApplicationContext());
			http.setUseCache(false);
			http.setNotifyUseCache(false);
			http.setName("清空收藏");
			http.setUrl(Public
					.getUrl("/pms-service/favorite/favorite_delete"));
			http.setEntity(entity);
			http.startConnection(new QLHttpResult() {
				@Override
				public void reply(QLHttpReply reply) {
					String result = reply.getReplyMsgAsString();
					JSONObject json = QLJsonUtil.doJSONObject(result);
					ResultInfo ri = new ResultInfo(json);
					// On success each entry's row is removed. On failure each is set back to
					// status 1, so it shows as a favorite again.
					if (ri.isSuccess()) {
						for (FavoriteInfo in : list) {
							String[] s = new String[4];
							s[0] = String.valueOf(userId);
							s[1] = String.valueOf(in.getSectionId());
							s[2] = String.valueOf(in.getContentId());
							s[3] = String.valueOf(in.getContentType());
							FavoriteManager.this.delete(
									"userId=? AND sectionId=? "
											+ "AND contentId=? "
											+ "AND contentType=?", s);
						}
					} else {
						for (FavoriteInfo in : list) {
							in.setStatus(1);
							FavoriteManager.this.insertOrUpdate(in);
						}
					}
					// The empty branch means a null or cancelled listener gets no callback. For an
					// Activity context, the callback is also dropped once that Activity is
					// finishing.
					if (listener == null || listener.isCancel()) {
					} else {
						if (ctx instanceof Activity) {
							if (!((Activity) ctx).isFinishing()) {
								listener.onCallBack(ri, null);
							}
						}
						else {
							listener.onCallBack(ri, null);
						}
					}
				}
			});
		} else {
			if (listener != null && !listener.isCancel()) {
				ResultInfo ri = new ResultInfo();
				ri.setMsg("操作失败");
				listener.onCallBack(ri, null);
			}
		}
	}

	/**
	 * 删除指定的收藏
	 * 
	 * @param sectionId
	 *            栏目Id
	 * @param contentId
	 *            收藏内容Id
	 * @param contentType
	 *            收藏内容类型
	 * @param listener
	 */
	public synchronized void delete(Context ctx, int sectionId, int contentId,
			int contentType, Listener<ResultInfo, Void> listener) {
		// The selection has no userId or portalId, so matching rows of any user are collected and
		// then removed under the first match's userId. No match falls through to the failure
		// result in the list overload.
		List<FavoriteInfo> list = query(
				"sectionId=? and contentId=? " + "and contentType=?",
				new String[] { Integer.toString(sectionId),
						Integer.toString(contentId),
						Integer.toString(contentType) });
		delete(ctx, list, listener);
	}

	/**
	 * 判断是否已点亮收藏
	 * 
	 * @param userId
	 * @param portalId
	 * @param sectionId
	 * @param contentId
	 * @param contentType
	 * @return
	 */
	public synchronized int isFavorite(int userId, int portalId, int sectionId,
			int contentId, int contentType) {
		QLLog.v("FavoriteManager", "userId=" + userId);
		QLLog.v("FavoriteManager", "portalId=" + portalId);
		QLLog.v("FavoriteManager", "contentId=" + contentId);
		QLLog.v("FavoriteManager", "contentType=" + contentType);
		String selection = "userId=? and portalId=? and sectionId=? "
				+ "and contentId=? and contentType=?";
		String[] selectionArgs = new String[] { Integer.toString(userId),
				Integer.toString(portalId), Integer.toString(sectionId),
				Integer.toString(contentId), Integer.toString(contentType) };
		// Returns the stored status of the first match (1 confirmed, 2 saving, 3 deleting), or 0
		// when no row exists.
		List<FavoriteInfo> list = query(selection, selectionArgs);
		if (list != null && !list.isEmpty()) {
			return list.get(0).getStatus();
		}
		return 0;
	}

	/**
	 * 添加收藏
	 * 
	 * @param ctx
	 * @param info
	 * @param listener
	 */
	public synchronized void saveFavorite(final Context ctx,
			final FavoriteInfo info, final Listener<ResultInfo, Void> listener) {
		QLLog.v("FavoriteManager", "userId=" + info.getUserId());
		QLLog.v("FavoriteManager", "portalId=" + 1);
		QLLog.v("FavoriteManager", "contentId=" + info.getContentId());
		QLLog.v("FavoriteManager", "contentType=" + info.getContentType());
		// 先查询是否已经保存
		String selection = "userId=? and portalId=? and sectionId=? "
				+ "and contentId=? and contentType=? and status=?";
		// Only a confirmed row (status 1) in portal 1 counts as already saved.
		String[] s = new String[] { Integer.toString(info.getUserId()),
				Integer.toString(1), Integer.toString(info.getSectionId()),
				Integer.toString(info.getContentId()),
				Integer.toString(info.getContentType()),
				Integer.toString(1) };
		List<FavoriteInfo> list = query(selection, s);
		// The request is sent when no confirmed row exists. It is also sent when the listener is
		// null or cancelled, because the shortcut below needs a listener to report to.
		if (list == null || list.isEmpty() || listener == null
				|| listener.isCancel()) {
			// Status 2 marks the row as saving until the reply arrives: success sets it to 1, and
			// failure deletes it.
			info.setStatus(2);
			insertOrUpdate(info);
			// 先调保存，如果错误，再删除本地的数据
			HashMap<String, Object> entity = new HashMap<String, Object>();
			entity.put("userId", info.getUserId());
			entity.put("portalId", 1);
			entity.put("sectionId", info.getSectionId());
			entity.put("contentId", info.getContentId());
			entity.put("contentType", info.getContentType());
			QLHttpUtil h = new SMCHttpGet(ctx);
			h.setUseCache(false);
			h.setNotifyUseCache(false);
			h.setName("favorite_save");
			h.setUrl(Public.getUrl("/pms-service/favorite/favorite_save"));
			h.setEntity(entity);
			h.startConnection(new QLHttpResult() {
				@Override
				public void reply(QLHttpReply reply) {
					String result = reply.getReplyMsgAsString();
					JSONObject json = QLJsonUtil.doJSONObject(result);
					ResultInfo resultInfo = new ResultInfo(json);
					if (resultInfo.isSuccess()) {
						info.setStatus(1);
						FavoriteManager.this.insertOrUpdate(info);
					} else {
						// The delete key leaves out portalId, the same key insertOrUpdate matches
						// on.
						String[] s = new String[4];
						s[0] = Integer.toString(info.getUserId());
						s[1] = Integer.toString(info.getSectionId());
						s[2] = Integer.toString(info.getContentId());
						s[3] = Integer.toString(info.getContentType());
						FavoriteManager.this.delete(
								"userId=? AND sectionId=? AND contentId=? AND contentType=?",
								s);
					}
					if (listener != null && !listener.isCancel()) {
						listener.onCallBack(resultInfo, null);
					}
				}
			});
		} else {
			// Reached only with an existing confirmed row and a live listener. It reports success
			// without contacting the server.
			ResultInfo resultInfo = new ResultInfo();
			resultInfo.setSuccess(true);
			resultInfo.setMsg("收藏成功");
			listener.onCallBack(resultInfo, null);
		}
	}

	/**
	 * Maps a numeric content type to a display label. Several codes share the video label, and any
	 * code not listed, such as 10, returns the unknown label.
	 */
	public static String contentTypeAsString(int contentType) {
		String s = "未知";
		switch (contentType) {
		case 1:
			s = "视频";
			break;
		case 2:
			s = "专辑";
			break;
		case 3:
			s = "专题";
			break;
		case 4:
			s = "直播节目";
			break;
		case 5:
			s = "文章";
			break;
		case 6:
			s = "图集";
			break;
		case 7:
			s = "视频";
			break;
		case 8:
			s = "新闻";
			break;
		case 9:
			s = "视频";
			break;
		case 12:
			s = "视频";
			break;
		case 13:
			s = "话题";
			break;
		}
		return s;
	}

	/**
	 * 获取本地收藏内容列表
	 * 
	 * @return
	 */
	public synchronized List<FavoriteInfo> getFavoriteList(int userId,
			int portalId) {
		// Only confirmed rows (status 1) are returned, so entries still being saved or deleted are
		// hidden.
		String selection = "userId=? and portalId=? and status=?";
		String[] selectionArgs = new String[] { Integer.toString(userId),
				Integer.toString(portalId),
				Integer.toString(1) };
		List<FavoriteInfo> list = query(selection, selectionArgs);
		return list;
	}

	/**
	 * 获取收藏夹列表
	 * 
	 * @param userId
	 * @param portalId
	 * @param listener
	 */
	public synchronized void getFavoriteList(final Context ctx, final int userId,
			final int portalId,
			final Listener<Boolean, List<FavoriteInfo>> listener) {
		QLHttpUtil http = new SMCHttpGet(ctx);
		http.setUseCache(false);
		http.setName("收藏夹列表");
		http.setUrl(Public.getUrl("/pms-service/favorite/favorite_list"));
		// The entity is a query string that asks for results sorted by id, descending.
		http.setEntity("userId=" + userId + "&portalId=" + portalId
				+ "&sort=id&dir=desc");
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				String result = reply.getReplyMsgAsString();
				// A null reply becomes an empty string so startsWith can be called. Any reply not
				// starting with '[', including an empty one, ends the callback without notifying
				// the listener.
				if (TextUtils.isEmpty(result)) {
					result = "";
				}
				Gson gson = Public.getGson();
				// 如果是调用失败，后台会返回的不是数据，所以这里要过滤
				if (result.startsWith("[")) {
					List<FavoriteInfo> list = gson
							.fromJson(result,
									new TypeToken<List<FavoriteInfo>>() {
									}.getType());
					List<FavoriteInfo> infos = new ArrayList<FavoriteInfo>();
					List<FavoriteInfo> deletes = new ArrayList<FavoriteInfo>();
					// Entries with sectionId 0 or less are split off to be deleted locally and on
					// the server; the rest replace the user's local rows.
					for (FavoriteInfo f : list) {
						if (f.getSectionId() > 0) {
							infos.add(f);
						} else {
							// 没有栏目的收藏需要删除
							deletes.add(f);
						}
					}
					// With a null listener this call only syncs. An empty deletes list does
					// nothing at all.
					FavoriteManager.this.delete(ctx, deletes, null);
					// 更新到数据库
					FavoriteManager.this.updateAll(userId, infos);
					if (listener != null && !listener.isCancel()) {
						// The listener receives the full parsed list, including the entries just
						// sent for deletion.
						listener.onCallBack(list != null, list == null ? new ArrayList<FavoriteInfo>()
								: list);
					}
				}
			}
		});
	}
}
