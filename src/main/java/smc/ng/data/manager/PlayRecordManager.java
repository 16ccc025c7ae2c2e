/*
 * Stores play records in the local "play_record" table, one row per user, contentId and
 * contentType, each holding a json_set copy of the record and the time it was last saved. Every
 * method scopes its reads and writes to the user id that UserManager reports at call time, so no
 * method returns another user's records. save upserts and refreshes validTime, getPlayRecordList
 * returns records newest first, and updateAll prunes this user's records older than a week.
 */
package smc.ng.data.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

public class PlayRecordManager {

	private static PlayRecordManager instance = null;

	private SQLiteHelper helper = null;

	private PlayRecordManager() {
		helper = DBHelper.getInstance().getSQLiteHelper();
	}

	/**
	 * Rebuilds the instance whenever the previous helper is null or closed.
	 */
	public synchronized static PlayRecordManager getInstance() {
		if (instance == null || instance.helper == null || instance.helper.isClose()) {
			instance = new PlayRecordManager();
		}
		return instance;
	}

	/**
	 * Saving again for the same key overwrites json_set and moves validTime to now, which puts the
	 * item first in getPlayRecordList; demandType and feeFlag keep the values from the first save.
	 */
	public synchronized void save(PlayRecordInfo info) {
		int userId = UserManager.getInstance().getUserId();
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] selected = { Integer.toString(userId), Integer.toString(info.getContentId()), Integer.toString(info.getContentType()) };
		Cursor cursor = db.query("play_record", null, "userId=? and contentId=? and contentType=?", selected, null, null, null);
		if (cursor.getCount() > 0) {
			ContentValues values = new ContentValues();
			values.put("validTime", Public.currentTimeMillis());
			values.put("json_set", Public.getGson().toJson(info));

			db.update("play_record", values, "userId=? and contentId=? and contentType=?", selected);
		} else {
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("contentId", info.getContentId());
			values.put("contentType", info.getContentType());
			values.put("validTime", Public.currentTimeMillis());
			values.put("demandType", info.getDemandType());
			values.put("feeFlag", info.getFeeFlag());
			values.put("json_set", Public.getGson().toJson(info));

			db.insert("play_record", null, values);
		}
		cursor.close();
	}

	/**
	 * Removes each record's row for the current user, matched by contentId and contentType.
	 */
	public synchronized void delete(List<PlayRecordInfo> infos) {
		int userId = UserManager.getInstance().getUserId();
		SQLiteDatabase db = helper.getReadableDatabase();
		for (PlayRecordInfo info : infos) {
			String[] selected = { Integer.toString(userId), Integer.toString(info.getContentId()), Integer.toString(info.getContentType()) };
			db.delete("play_record", "userId=? and contentId=? and contentType=?", selected);
		}
	}

	/**
	 * Ordered by validTime descending, so the record saved most recently comes first; rows with an
	 * empty json_set are skipped.
	 */
	public synchronized ArrayList<PlayRecordInfo> getPlayRecordList() {
		int userId = UserManager.getInstance().getUserId();
		ArrayList<PlayRecordInfo> list = new ArrayList<PlayRecordInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("play_record", null, "userId=?",
				new String[] { Integer.toString(userId) }, null, null, "validTime desc");
		while (cursor.moveToNext()) {
			String json = cursor.getString(cursor.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(json)) {
				PlayRecordInfo info = Public.getGson().fromJson(json,
						new TypeToken<PlayRecordInfo>() {
						}.getType());
				list.add(info);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * section is not part of the lookup; it is used only to build the empty record returned when
	 * no row matches, or when the matching row has an empty json_set.
	 */
	public synchronized PlayRecordInfo getPlayRecordInfo(int section,int contentId, int contentType) {
		int userId = UserManager.getInstance().getUserId();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("play_record", null, "userId=? and contentId=? and contentType=?",
				new String[] { Integer.toString(userId), Integer.toString(contentId), Integer.toString(contentType) }, null, null, null);
		if (cursor.moveToNext()) {
			String json = cursor.getString(cursor.getColumnIndex("json_set"));
			if (!TextUtils.isEmpty(json)) {
				PlayRecordInfo info = Public.getGson().fromJson(json, PlayRecordInfo.class);
				cursor.close();
				return info;
			}
		}
		cursor.close();
		return new PlayRecordInfo(section,contentId,contentType);
	}

	/**
	 * Deletes this user's records whose validTime is over a week old. 7 * 24 * 60 * 60 * 1000 is
	 * 604,800,000 ms, which fits in int before it is subtracted as a long; with current at
	 * 1,000,000,000 the cutoff is 395,200,000.
	 */
	public synchronized void updateAll() {
		int userId = UserManager.getInstance().getUserId();
		SQLiteDatabase db = helper.getWritableDatabase();
		long current = Public.currentTimeMillis();
		long oneWeekBeforeMs = current - 7 * 24 * 60 * 60 * 1000;
		db.delete("play_record", "userId=? and validTime<?", new String[] {
				Integer.toString(userId), Long.toString(oneWeekBeforeMs) });
	}

}
