/*
 * Keeps the user's programme reservations in the local "reserve" table and in step with the topic
 * service. Each row is found by sectionId, channelId and reserveTime. It carries the server
 * reserveId and a status, and stores the whole ReserveInfo as Gson JSON in json_set, which query
 * reads back. Adding and removing first mark rows locally as adding or deleting, then call the
 * server; the reply confirms, removes or restores the row. Fetching the server list replaces every
 * local row, and the public methods synchronize on the one shared instance.
 */
package smc.ng.data.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.util.network.SMCHttpPost;
import com.yixia.camera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

public class ReserveManager {

	/**
	 * Values of the status column: 0 is a confirmed reservation and the only status isReserved and
	 * getReserveList count; 1 and 2 mark rows waiting on a server add or delete.
	 */
	private final int STATUS_RESERVE = 0, STATUS_ADDING = 1, STATUS_DELING = 2;
	private SQLiteHelper helper = null;
	private static ReserveManager instance = null;

	private ReserveManager() {
		helper = DBHelper.getInstance().getSQLiteHelper();
	}

	/**
	 * A new instance, with a fresh helper from DBHelper, is built when none exists or the held
	 * helper has been closed, so callers should fetch the instance again rather than keep it
	 * across a database close.
	 */
	public synchronized static ReserveManager getInstance() {
		if (null == instance || null == instance.helper || instance.helper.isClose()) {
			instance = new ReserveManager();
		}
		return instance;
	}

	/**
	 * Rows whose json_set is null or empty are skipped, so the list can be shorter than the
	 * matched row count; no match gives an empty list, never null.
	 */
	public synchronized List<ReserveInfo> query(String selection, String[] selectionArgs) {
		List<ReserveInfo> reserveList = new ArrayList<ReserveInfo>();
		final SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query("reserve", null, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			String value = cursor.getString(cursor.getColumnIndex("json_set"));
			if (TextUtils.isEmpty(value))
				continue;
			reserveList.add(Public.getGson().fromJson(value, new TypeToken<ReserveInfo>() {
			}.getType()));
		}

		cursor.close();

		return reserveList;
	}

	/**
	 * Clears the whole table first, so a null list leaves it empty; each given item is then
	 * inserted as confirmed, whatever status it had before.
	 */
	private synchronized void updateAll(List<ReserveInfo> list) {
		deleteReserveList();
		if (null == list)
			return;
		final SQLiteDatabase db = helper.getWritableDatabase();
		for (ReserveInfo reserve : list) {
			final ContentValues values = new ContentValues();
			values.put("reserveId", reserve.getId());
			values.put("status", STATUS_RESERVE);
			values.put("sectionId", reserve.getSectionid());
			values.put("reserveTime", reserve.getReservetime());
			values.put("channelId", reserve.getChannelid());
			values.put("json_set", Public.getGson().toJson(reserve));
			db.insert("reserve", null, values);
		}
	}

	/**
	 * Upserts each item by its sectionId, channelId and reserveTime key. An existing row gets a
	 * new reserveId, status and JSON while its key columns stay as they are; otherwise a full row
	 * is inserted. Null or empty input does nothing.
	 */
	private synchronized void insertOrUpdate(int status, ReserveInfo... reserves) {
		if (null == reserves || 0 == reserves.length)
			return;
		final SQLiteDatabase db = helper.getWritableDatabase();
		for (ReserveInfo reserve : reserves) {
			Cursor cursor = db.rawQuery(
					"SELECT * FROM reserve WHERE sectionId=" + reserve.getSectionid() + " and channelId="
							+ reserve.getChannelid() + " and reserveTime =?", new String[] { String.valueOf(reserve.getReservetime()) });
			// Only whether a row with this key exists matters here; the same three columns select
			// the row that the update below changes.
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				Log.e("信息", "更新" + reserve.getReservetime());
				ContentValues values = new ContentValues();
				values.put("reserveId", reserve.getId());
				values.put("status", status);
				values.put("json_set", Public.getGson().toJson(reserve));
				db.update("reserve", values, "sectionId=? and channelId=? and reserveTime=?", new String[] {
						Integer.toString(reserve.getSectionid()), Integer.toString(reserve.getChannelid()), reserve.getReservetime() });
			} else {
				final ContentValues values = new ContentValues();
				values.put("reserveId", reserve.getId());
				values.put("status", status);
				values.put("sectionId", reserve.getSectionid());
				values.put("reserveTime", reserve.getReservetime());
				values.put("channelId", reserve.getChannelid());
				values.put("json_set", Public.getGson().toJson(reserve));
				db.insert("reserve", null, values);
				Log.e("信息", "插入" + reserve.getReservetime());
			}
		}
	}

	/**
	 * Rows still being added or deleted do not count, so a reservation waiting on the server gives
	 * false.
	 */
	public synchronized boolean isReserved(int sectionId, int channelId, String reserveTime) {
		List<ReserveInfo> list = query("sectionId=? and channelId=? and reserveTime=? and status=?",
				new String[] { Integer.toString(sectionId), Integer.toString(channelId), reserveTime, Integer.toString(STATUS_RESERVE) });
		return null != list && !list.isEmpty();
	}

	/**
	 * A reservation already confirmed locally reports true at once with no request. Otherwise the
	 * row is stored as adding before the request, so it exists locally while the server call runs.
	 */
	public synchronized void saveReserve(Context context, final ReserveInfo reserve, UserInfo user, final Listener<Boolean, Void> callback) {
		List<ReserveInfo> list = query("sectionId=? and channelId=? and reserveTime=? and status=?",
				new String[] { Integer.toString(reserve.getSectionid()), Integer.toString(reserve.getChannelid()), reserve.getReservetime(), Integer.toString(STATUS_RESERVE) });
		if (null != list && !list.isEmpty()) {
			if (null != callback && !callback.isCancel()) {
				callback.onCallBack(true, null);
			}
			return;
		}
		insertOrUpdate(STATUS_ADDING, reserve);

		final HashMap<String, Object> map = new HashMap<String, Object>();
		// Third-party logins that are not bound send their third-party id; every other user sends
		// the user id.
		if (1 == user.getLoginType() && !user.isBinding()) {
			map.put("userthirdId", user.getThirdId());
		} else {
			map.put("userid", user.getId());
		}
		map.put("reservecontent", reserve.getReservecontent());
		map.put("channelid", reserve.getChannelid());
		map.put("sectionid", reserve.getSectionid());
		map.put("reservetime", reserve.getReservetime());
		map.put("channelname", reserve.getChannelname());
		map.put("channeldescription", "");
		map.put("channelimg", reserve.getChannelimg());
		map.put("portalid", Public._portalId);
		map.put("feeflag", reserve.getFeeflag());
		QLHttpUtil http = new SMCHttpPost(context);
		http.setUseCache(false);
		http.setName("添加预约");
		http.setUrl(Public._getUrl("/topic-service/reserveinfo/add.to?portal=2"));
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (null != reply) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (null != json) {
						JSONObject parameterMap = QLJsonUtil.doJSONObject(json.get("parameterMap"));
						if (null != parameterMap) {
							String result = QLJsonUtil.doString(parameterMap.get("result"), "");
							// On success the server id is stored on the object and the row becomes
							// confirmed; any other result string removes the row. When the reply,
							// its JSON or its parameterMap cannot be read, neither happens and the
							// row stays marked as adding.
							if ("success".equals(result)) {
								reserve.setId(QLJsonUtil.doInt(parameterMap.get("id"), 0));
								ReserveManager.this.insertOrUpdate(STATUS_RESERVE, reserve);
							} else {
								final String[] whereArgs = { Integer.toString(reserve.getSectionid()), Integer.toString(reserve.getChannelid()), reserve.getReservetime() };
								ReserveManager.this.delete("sectionId=? and channelId=? and reserveTime=?", whereArgs);
							}
						}
					}
				}
				if (null != callback && !callback.isCancel()) {
					// Success is judged by the reservation's id being above zero after the reply,
					// not by the result string itself.
					callback.onCallBack(reserve.getId() > 0, null);
				}
			}
		});
	}

	/**
	 * A null whereClause removes every row, which is how deleteReserveList clears the table.
	 * Returns true only if at least one row was removed.
	 */
	private synchronized boolean delete(String whereClause, String[] whereArgs) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete("reserve", whereClause, whereArgs) > 0;
	}
	
	/**
	 * Takes the reserveId of the first row matching the key. If none matches, id stays 0 and a
	 * delete request for id 0 is still sent.
	 */
	public synchronized void delete(Context context, int sectionId, int channelId, String reserveTime,final Listener<Boolean, Void> listener){
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM reserve WHERE sectionId=" + sectionId + " AND channelId=" + channelId
				+ " AND reserveTime=?", new String[] { String.valueOf(reserveTime) });
		int id=0;
		if (cursor.moveToNext()) {
		   id=cursor.getInt(cursor.getColumnIndex("reserveId"));
		}
		cursor.close();
		delete(context, listener, id);
	}

	/**
	 * Marks each id as deleting, then sends all of them to the server in one request. No ids
	 * reports false to the callback without touching the table or the network.
	 */
	public synchronized void delete(Context context, final Listener<Boolean, Void> callback, final int... reserveIds) {
		if (null == reserveIds || 0 == reserveIds.length) {
			if (null != callback && !callback.isCancel()) {
				callback.onCallBack(false, null);
			}
			return;
		}
		StringBuilder sbIds = new StringBuilder();
		final SQLiteDatabase db = helper.getWritableDatabase();
		for (int i : reserveIds) {
			final ContentValues values = new ContentValues();
			values.put("status", STATUS_DELING);
			db.update("reserve", values, "reserveId=" + i, null);
			sbIds.append(i + ",");
		}
		// Drops the trailing comma; the length check above keeps the builder non-empty here. For
		// ids 5 and 9 the parameter becomes "5,9".
		sbIds.setLength(sbIds.length() - 1);

		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("reserveId", sbIds.toString());
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUseCache(false);
		http.setNotifyUseCache(false);
		http.setName("删除预约");
		http.setUrl(Public._getUrl("/topic-service/reserveinfo/delete.to?portal=2"));
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				// Stays false when the reply, its JSON or its parameterMap cannot be read; in that
				// case the rows are neither removed nor restored and stay marked as deleting.
				boolean isSucc = false;
				if (null != reply) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (null != json) {
						JSONObject parameterMap = QLJsonUtil.doJSONObject(json.get("parameterMap"));
						if (null != parameterMap) {
							String result = QLJsonUtil.doString(parameterMap.get("result"), "");
							if ("success".equals(result)) {
								isSucc = true;
								for (int i : reserveIds) {
									ReserveManager.this.delete("reserveId=?", new String[] { Integer.toString(i) });
								}
							} else {
								// restore the reserved status on failure
								synchronized (ReserveManager.this) {
									// This reply code writes the database directly rather than
									// through a synchronized method, so it takes the same instance
									// lock those methods use.
									final SQLiteDatabase db = helper.getWritableDatabase();
									for (int i : reserveIds) {
										final ContentValues values = new ContentValues();
										values.put("status", STATUS_RESERVE);
										db.update("reserve", values, "reserveId=" + i, null);
									}
								}
							}
						}
					}
				}
				if (null != callback && !callback.isCancel()) {
					callback.onCallBack(isSucc, null);
				}
			}
		});
	}

	public synchronized void deleteReserveList() {
		// Two nulls select the private delete(String, String[]) overload, because Java prefers a
		// match without varargs, so this removes every local row and sends no request.
		delete(null, null);
	}

	public synchronized List<ReserveInfo> getReserveList() {
		// Only confirmed rows are returned; rows waiting on an add or delete are left out.
		return query("status=?", new String[] { Integer.toString(STATUS_RESERVE) });
	}

	/**
	 * Sends userId and userThirdId only when each is above zero, and asks for up to 1000 items
	 * starting at 1 in a single page.
	 */
	public synchronized void getReserveList(Context context, UserInfo user, final Listener<Boolean, List<ReserveInfo>> listener) {

		final HashMap<String, Object> map = new HashMap<String, Object>();
		if (user.getId() > 0) {
			map.put("userId", user.getId());
		}
		if (user.getThirdId() > 0) {
			map.put("userThirdId", user.getThirdId());
		}
		map.put("start", 1);
		map.put("limit", 1000);
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUseCache(false);
		http.setName("预约列表");
		http.setUrl(Public._getUrl("/topic-service/reserveinfo/getListByUser.to?portal=2"));
		http.setEntity(map);
		http.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				List<ReserveInfo> _users = null;
				if (null != reply) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (null != json) {
						// A missing jsonObject field is read as the empty array "[]", which gives
						// an empty list and counts as success.
						String jsonObject = QLJsonUtil.doString(json.get("jsonObject"), "[]");
						_users = Public.getGson().fromJson(jsonObject, new TypeToken<List<ReserveInfo>>() {
						}.getType());
					}
				}
				// Runs even when parsing failed, so a null list leaves the local table empty. The
				// listener then gets true only for a parsed list, and always a non-null list.
				ReserveManager.this.updateAll(_users);
				if (null != listener && !listener.isCancel()) {
					listener.onCallBack(null != _users, null != _users ? _users : new ArrayList<ReserveInfo>());
				}
			}
		});
	}
}
