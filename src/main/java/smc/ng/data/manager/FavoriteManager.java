/*
 * Keeps the logged-in user's favorites in the local "favorite" table and in two in-memory lists,
 * and mirrors each add or removal against the favorites service. Each row carries a status. Adding
 * and removing first write a pending status locally and send the request, then settle the row from
 * the reply: either to STATUS_FAVORITE with the server's favoriteId, or by deleting or restoring
 * it. getFavoriteList replaces the whole table with the server's list and also stores that list in
 * favoriteInfoList or liveFavoriteInfoList, depending on type. isFavorite and getFavoriteList(int)
 * read only rows in STATUS_FAVORITE, and callers share one instance through getInstance.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

public class FavoriteManager {

	/**
	 * Last list fetched by getFavoriteList for any type other than 4, or null when that fetch
	 * failed; isFavorite falls back to it when the table has no match.
	 */
	public List<FavoriteInfo> favoriteInfoList;//历史收藏夹

	/**
	 * Last list fetched by getFavoriteList for type 4, static so every instance sees it;
	 * isFavorite(String) searches it by name.
	 */
	public static List<FavoriteInfo> liveFavoriteInfoList;

	private static FavoriteManager instance = null;

	/**
	 * Row states kept in the status column: STATUS_FAVORITE means confirmed by the server, while
	 * STATUS_ADDING and STATUS_DELING mark a request still waiting for its reply.
	 */
	private final int STATUS_FAVORITE = 0;//收藏
	private final int STATUS_ADDING = 1;//添加
	private final int STATUS_DELING = 2;//删除

	private SQLiteHelper helper = null;

	/**
	 * Every instance reaches the table through the helper shared by DBHelper.
	 */
	private FavoriteManager() {
		helper = DBHelper.getInstance().getSQLiteHelper();
	}

	/**
	 * Maps a content type code to a display label; codes 1, 7, 9 and 12 share one label, and any
	 * code not listed, such as 10 or 11, returns the default set on the first line.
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
	 * Builds a new instance when none exists or when the previous one's helper is null or closed,
	 * so a reference kept from an earlier call can point at a closed helper.
	 */
	public synchronized static FavoriteManager getInstance() {
		if (instance == null || instance.helper == null || instance.helper.isClose()) {
			instance = new FavoriteManager();
		}
		return instance;
	}

	/**
	 * Reads matching rows and rebuilds each item from its json_set column; rows with an empty
	 * json_set are skipped, so the result can be shorter than the row count, and it is empty
	 * rather than null when nothing matches.
	 */
	private synchronized List<FavoriteInfo> query(String selection, String[] selectionArgs) {
		List<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db
				.query("favorite", null, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			String json = cursor.getString(cursor.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(json)) {
				FavoriteInfo info = Public.getGson().fromJson(json,
						new TypeToken<FavoriteInfo>() {
						}.getType());
				list.add(info);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Upserts by the sectionId, contentId and contentType triple; a null or empty array does
	 * nothing.
	 */
	private synchronized void insertOrUpdate(int status, FavoriteInfo... infos) {
		if (infos == null || infos.length == 0) {
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		for (FavoriteInfo info : infos) {
			Cursor c = db.rawQuery(
					"SELECT * FROM favorite WHERE sectionId=" + info.getSectionId()
							+ " AND contentId=" + info.getContentId()
							+ " AND contentType=" + info.getContentType(),
					null);
			int count = c.getCount();
			c.close();

			// An existing row keeps its key columns, feeflag and demandType; only favoriteId,
			// status and json_set are rewritten.
			if (count > 0) {// already exists, do update now
				ContentValues values = new ContentValues();
				values.put("favoriteId", info.getId());
				values.put("status", status);
				values.put("json_set", Public.getGson().toJson(info));

				db.update("favorite", values,
						"sectionId=? and contentId=? and contentType=?",
						new String[] { Integer.toString(info.getSectionId()), Integer.toString(info.getContentId()), Integer.toString(info.getContentType()) });
			} else {
				ContentValues values = new ContentValues();
				values.put("favoriteId", info.getId());
				values.put("status", status);
				values.put("sectionId", info.getSectionId());
				values.put("contentId", info.getContentId());
				values.put("contentType", info.getContentType());
				values.put("feeflag", info.getFeeFlag());
				values.put("json_set", Public.getGson().toJson(info));
				values.put("demandType", info.getDemandType());
				db.insert("favorite", null, values);
			}
		}
	}

	/**
	 * True when at least one row was removed; a null selection removes every row.
	 */
	private synchronized boolean delete(String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int row = db.delete("favorite", selection, selectionArgs);
		return row > 0;
	}

	/**
	 * Clears the table first, so any pending STATUS_ADDING or STATUS_DELING rows are dropped, then
	 * refills it with every given item marked STATUS_FAVORITE; a null or empty list leaves the
	 * table empty.
	 */
	private synchronized void updateAll(List<FavoriteInfo> favorites) {
		deleteFavoriteList();
		if (favorites == null || favorites.isEmpty()) {
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		for (FavoriteInfo info : favorites) {
			ContentValues values = new ContentValues();
			values.put("favoriteId", info.getId());
			values.put("status", STATUS_FAVORITE);
			values.put("sectionId", info.getSectionId());
			values.put("contentId", info.getContentId());
			values.put("contentType", info.getContentType());
			values.put("feeflag", info.getFeeFlag());
			values.put("json_set", Public.getGson().toJson(info));
			values.put("demandType", info.getDemandType());
			db.insert("favorite", null, values);
		}
	}

	/**
	 * Always false when logged out. Only STATUS_FAVORITE rows count, so pending adds and deletes
	 * read as not favorite. If the table has no match, favoriteInfoList in memory is checked
	 * instead.
	 */
	public synchronized boolean isFavorite(Context context, int sectionId, int contentId, int contentType) {
		boolean result = false;
		if (UserManager.getInstance().isLogin()) {//已经登陆用户
			// Asks the server for the list of this type with no listener; its reply rewrites the
			// table and the matching in-memory list through updateAll.
			getFavoriteList(context, UserManager.getInstance().getLoginedUserInfo(), contentType, null);
			List<FavoriteInfo> list = query("sectionId=? and contentId=? and contentType=? and status=?",
					new String[] { Integer.toString(sectionId), Integer.toString(contentId), Integer.toString(contentType),
					Integer.toString(STATUS_FAVORITE) });
			// Any matching row gives true: the first element either returns at once or, after the
			// loop, the flag is set to true.
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					if (sectionId == list.get(i).getSectionId() && contentId == list.get(i).getContentId()) {
						return true;
					}
					isFavotite = false;
				}
				isFavotite = true;
			} else if (UserManager.getInstance().isLogin()) {
				//获取本地内存收藏列表
				if (favoriteInfoList != null && !favoriteInfoList.isEmpty()) {//从内存中读取
					for (FavoriteInfo liveFavoriteInfo : favoriteInfoList) {
						if (sectionId == liveFavoriteInfo.getSectionId() && contentId == liveFavoriteInfo.getContentId()) {
							isFavotite = true;
							break;
						} else {
							isFavotite = false;
						}
					}
				} else {
					isFavotite = false;
				}
			} else {
				isFavotite = false;
			}
			result = isFavotite;
		}
		return result;
	}

	/**
	 * Exact name match against liveFavoriteInfoList only, which holds data once getFavoriteList
	 * has stored a type 4 reply; false when logged out or when that list is null or empty.
	 */
	public boolean isFavorite(String name) {
		if (!UserManager.getInstance().isLogin() || liveFavoriteInfoList == null || liveFavoriteInfoList.isEmpty()) {
			return false;
		} else {
			if (liveFavoriteInfoList != null && !liveFavoriteInfoList.isEmpty()) {
				for (int i = 0; i < liveFavoriteInfoList.size(); i++) {
					if (name.equals(liveFavoriteInfoList.get(i).getContentName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * An item that already has a STATUS_FAVORITE row reports true to the listener at once and
	 * sends nothing.
	 */
	public synchronized void saveFavorite(Context context, boolean notChildren, int sublist, int itemId, int type, final FavoriteInfo info, Listener<Boolean, Void> listener) {
		List<FavoriteInfo> list = query("sectionId=? and contentId=? and contentType=? and status=?",
				new String[] { Integer.toString(info.getSectionId()), Integer.toString(info.getContentId()),
				Integer.toString(info.getContentType()), Integer.toString(STATUS_FAVORITE) });
		if (list != null && !list.isEmpty()) {
			if (listener != null) {
				if (!listener.isCancel()) {
					listener.onCallBack(true, null);
				}
			}
		} else {
			// The row is written as STATUS_ADDING before the request so the item has a row while
			// the reply is pending; isFavorite does not count it yet.
			insertOrUpdate(STATUS_ADDING, info);

			HashMap<String, Object> params = new HashMap<String, Object>();
			// When notChildren is set, itemId is sent as contentid in place of the item's own
			// contentId; sublist is sent in both cases.
			if (notChildren) {
				params.put("contentid", itemId);
				params.put("sublist", sublist);
			} else {
				params.put("contentid", info.getContentId());
				params.put("sublist", sublist);
			}
			// Type 17 shifts the sent content type by 20000, e.g. contentType 1 is sent as 20001,
			// and the reply handler later marks the item with demandType 17.
			if (type == 17) {
				params.put("contenttype", info.getContentType() + 20000);
			} else {
				params.put("contenttype", info.getContentType());
			}

			// A positive userId is sent; otherwise the third-party id is sent instead.
			if (info.getUserId() > 0) {
				params.put("userid", info.getUserId());
			} else {
				params.put("userthirdid", info.getUserthirdId());
			}
			params.put("sectionid", info.getSectionId());
			params.put("contentname", info.getContentName());
			params.put("contentdescription", "");
			params.put("contentimg", info.getContentImg());
			params.put("feeflag", info.getFeeFlag());
			QLHttpUtil httpUtil = new SMCHttpPost(context);
			httpUtil.setUseCache(false);
			httpUtil.setNotifyUseCache(false);//当缓存可用时不通知成功
			httpUtil.setName("添加收藏");
			httpUtil.setUrl(Public._getUrl("/topic-service/favoriteinfo/add.to?portal=2"));
			httpUtil.setEntity(params);
			httpUtil.startConnection(new QLHttpResult() {

				@Override
				public void reply(QLHttpReply reply) {
					if (reply != null) {
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null) {
							JSONObject parameterMap = QLJsonUtil.doJSONObject(json.get("parameterMap"));
							if (parameterMap != null) {
								String sResult = QLJsonUtil.doString(parameterMap.get("result"), "");
								// On success the server's id becomes the row's favoriteId; the row
								// moves to STATUS_FAVORITE only when that id is positive, and a
								// missing id parses to 0, so the row stays STATUS_ADDING.
								if ("success".equals(sResult)) {
									info.setId(QLJsonUtil.doInt(parameterMap.get("id"), 0));
									if (type == 17) {
										info.setDemandType(17);
									} else {
										info.setDemandType(0);
									}
									if (info.getId() > 0) {
										insertOrUpdate(STATUS_FAVORITE, info);
									}
								} else {
									// Any other result removes the row that was added as
									// STATUS_ADDING.
									String[] selected = { Integer.toString(info.getSectionId()), Integer.toString(info.getContentId()),
											Integer.toString(info.getContentType()) };
									delete("sectionId=? AND contentId=? AND contentType=?",
											selected);
								}
							}
						}
					}
					// Reports true only when info carries a positive id after the reply; a null or
					// unparsable reply leaves the row as STATUS_ADDING.
					if (listener != null) {
						if (!listener.isCancel()) {
							listener.onCallBack(info.getId() > 0, null);
						}
					}
				}
			});
		}
	}

	/**
	 * Sends the favoriteId of the item's row in the table, or 0 when it has no row.
	 */
	public synchronized void delete(Context context, int sectionId, int conetntId, int contentType, Listener<Boolean, Void> listener) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM favorite WHERE sectionId=" + sectionId + " AND contentId=" + conetntId + " AND contentType=" + contentType, null);
		int favoriteId = 0;
		if (cursor.moveToNext()) {
			favoriteId = cursor.getInt(cursor.getColumnIndex("favoriteId"));
		}
		cursor.close();
		delete(context, false, listener, favoriteId);
	}

	/**
	 * Marks each given favoriteId row STATUS_DELING and sends the ids in one request. On success
	 * it deletes those rows; when the server reports another result, it sets them back to
	 * STATUS_FAVORITE. With no ids the listener gets false and nothing is sent.
	 */
	public synchronized void delete(Context context, boolean singleId, Listener<Boolean, Void> listener, int... favoriteId) {
		if (favoriteId == null || favoriteId.length == 0) {
			if (listener != null) {
				listener.onCallBack(false, null);
			}
			return;
		}
		final StringBuilder sb = new StringBuilder();
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = "favorite";
		for (int id : favoriteId) {
			ContentValues values = new ContentValues();
			values.put("status", STATUS_DELING);
			db.update(table, values, "favoriteId=" + id, null);
			sb.append(id + ",");
		}
		// Drops the trailing comma, e.g. ids 12 and 34 build "12,34," and send "12,34".
		sb.setLength(sb.length() - 1);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// With singleId only the first id is sent, as a number, although every given id was marked
		// STATUS_DELING.
		if (singleId) {
			params.put("favoriteId", favoriteId[0]);
		} else {
			params.put("favoriteId", sb.toString());
		}
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setUseCache(false);
		httpUtil.setName("删除收藏");
		httpUtil.setUrl(Public._getUrl("/topic-service/favoriteinfo/delete.to?portal=2"));
		httpUtil.setEntity(params);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				boolean result = false;
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						JSONObject parameterMap = QLJsonUtil.doJSONObject(json.get("parameterMap"));
						if (parameterMap != null) {
							String sResult = QLJsonUtil.doString(parameterMap.get("result"), "");
							if ("success".equals(sResult)) {
								result = true;
								final int size = favoriteId.length;
								for (int i = 0; i < size; i++) {
									delete("favoriteId=?", new String[] { Integer.toString(favoriteId[i]) });
								}
							} else {
								// Restores STATUS_FAVORITE; when the reply is null or lacks
								// parameterMap, neither branch runs and the rows stay
								// STATUS_DELING.
								SQLiteDatabase db = helper.getWritableDatabase();
								String table = "favorite";
								for (int id : favoriteId) {
									ContentValues values = new ContentValues();
									values.put("status", STATUS_FAVORITE);
									db.update(table, values, "favoriteId=" + id, null);
								}
							}
						}
					}
				}
				if (listener != null) {
					if (!listener.isCancel()) {
						listener.onCallBack(result, null);
					}
				}
			}
		});
	}

	/**
	 * Calls the private delete with a null selection, which empties the whole table.
	 */
	public synchronized void deleteFavoriteList() {
		delete(null, null);
	}

	/**
	 * Reads only confirmed favorites of one content type from the table, without a network call.
	 */
	public synchronized List<FavoriteInfo> getFavoriteList(int contentType) {
		return query("contentType=? and status=?",
				new String[] { Integer.toString(contentType), Integer.toString(STATUS_FAVORITE) });
	}

	/**
	 * Fetches the user's favorites from the server, sending whichever of userId and userThirdId is
	 * positive, or both when both are.
	 */
	public synchronized void getFavoriteList(Context context, UserInfo loginedUser, final int type, final Listener<Boolean, List<FavoriteInfo>> listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (loginedUser.getId() > 0) {
			params.put("userId", loginedUser.getId());
		}
		if (loginedUser.getThirdId() > 0) {
			params.put("userThirdId", loginedUser.getThirdId());
		}
		// Asks for up to 1000 entries, starting at 1, in one request.
		params.put("start", 1);
		params.put("limit", 1000);

		// Type 4 asks for content type 3; every other type asks for 20000.
		if (type == 4) {
			params.put("contentType", 3);
		} else {
			params.put("contentType", 20000);
		}
		QLHttpUtil httpUtil = new SMCHttpGet(context);
		httpUtil.setUseCache(false);
		httpUtil.setName("收藏夹列表");
		httpUtil.setUrl(Public._getUrl("/topic-service/favoriteinfo/getByUserId.to?portal=2"));
		httpUtil.setEntity(params);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				List<FavoriteInfo> list = null;
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						String jsonArray = QLJsonUtil.doString(json.get("jsonObject"), "[]");
						list = Public.getGson().fromJson(jsonArray,
								new TypeToken<List<FavoriteInfo>>() {
								}.getType());
					}
				}
				// The reply fills only the list that matches type; the other list keeps its value.
				if (type != 4) {
					favoriteInfoList = list;
				}
				if (type == 4) {
					liveFavoriteInfoList = list;
				}

				// The table is replaced with this reply alone, even though the request covers only
				// one content type; a failed fetch leaves list null and the table empty.
				updateAll(list);
				if (listener != null) {
					if (!listener.isCancel()) {
						// The listener gets false and an empty list when no list could be parsed.
						listener.onCallBack(list != null, list == null ? new ArrayList<FavoriteInfo>() : list);
					}
				}
			}
		});
	}

	/**
	 * Scratch result written by isFavorite(Context, ...); it is static, so it is shared by every
	 * instance.
	 */
	private static boolean isFavotite = false;//是否收藏过
}
