/*
 * Stores upload tasks as rows of one SQLite table and maps them to and from UploadInfo. Each
 * operation builds a new SQLiteHelper, which opens the database, does one statement and closes it.
 * insert writes every column, while update rewrites only the status, send type and the two
 * progress counters. getAllData rebuilds full objects, including the row id that later updates and
 * deletes match on.
 */
package smc.ng.data.upload.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ng.custom.util.debug.QLLog;

import java.util.ArrayList;

import smc.ng.data.upload.core.UploadInfo;

public final class DBBusiness {

	private static final String tag = DBBusiness.class.getSimpleName();

	private final static String NAME = "video.db";

	/**
	 * database version
	 */
	private final static int DATABASE_VERSION = 2;

	/**
	 * table name
	 */
	private final static String DATABASE_TABEL = "video";

	/**
	 * init SQL
	 */
	private final static String SQL_CREATE = "CREATE TABLE " + DATABASE_TABEL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "status INTEGER,"
			+ "send_type INTEGER,"

			+ "progrees INTEGER,"
			+ "sum_progrees INTEGER,"
			
			+ "title TEXT,"
			+ "upload_directoy TEXT,"
			+ "local_video_path TEXT,"
			+ "upload_video_name TEXT,"
			+ "thumb TEXT,"
			+ "thumb_name TEXT,"
			+ "video_id INTEGER)";
	
	/**
	 * Keys must match the column names in SQL_CREATE exactly, including the spellings "progrees"
	 * and "upload_directoy".
	 */
	public static ContentValues getContentValues(UploadInfo info) {
		info.log();
		ContentValues con = new ContentValues();
		con.put("status", info.status);
		con.put("send_type", info.sendType);
		con.put("progrees", info.progress);
		con.put("sum_progrees", info.sumProgree);

		con.put("title", info.getTitle());
		con.put("upload_directoy", info.getUploadDirectoyPath());
		con.put("local_video_path", info.getLocalVideoFilePath());
		con.put("upload_video_name", info.getVideoFileName());
		con.put("thumb", info.getLocalImageFilePath());
		con.put("thumb_name", info.getImageFileName());
		con.put("video_id", info.getVideoId());
		return con;
	}

	public static SQLiteHelper getSQLiteHelper(Context context) {
		// A new helper on every call, passing the single create statement and the table that
		// onUpgrade drops.
		return new SQLiteHelper(context, NAME, DATABASE_VERSION, new String[] { SQL_CREATE }, new String[] { DATABASE_TABEL });
	}

	/**
	 * 
	 * @param downloadDao
	 * @return 返回插入行Id，-1没插入成功
	 */
	public static long insert(Context context, UploadInfo downloadDao) {
		SQLiteHelper helper = getSQLiteHelper(context);
		long b = helper.insert(DATABASE_TABEL, getContentValues(downloadDao));
		return b;
	}

	public static boolean delete(Context context, long id) {
		SQLiteHelper helper = getSQLiteHelper(context);
		// The id is passed as a string bind argument to match _id.
		boolean b = helper.delete(DATABASE_TABEL, BaseColumns._ID + " = ?", id + "");
		return b;
	}

	public static ArrayList<UploadInfo> getAllData(Context context) {

		ArrayList<UploadInfo> videos = new ArrayList<UploadInfo>();
		
		SQLiteHelper helper = getSQLiteHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + DATABASE_TABEL, null);
		int count = c.getCount();
		QLLog.v(tag, "count=" + count);
		while (c.moveToNext()) {
			UploadInfo info = new UploadInfo();

			// Restoring _id is what lets update() and delete() target this row later.
			info.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));

			info.status = c.getInt(c.getColumnIndex("status"));
			info.sendType = c.getInt(c.getColumnIndex("send_type"));
			
			info.progress = c.getLong(c.getColumnIndex("progrees"));
			info.sumProgree = c.getLong(c.getColumnIndex("sum_progrees"));

			info.setTitle(c.getString(c.getColumnIndex("title")));
			
			info.setUploadDirectoyPath(c.getString(c.getColumnIndex("upload_directoy")));
			info.setLocalVideoFilePath(c.getString(c.getColumnIndex("local_video_path")));
			info.setVideoFileName(c.getString(c.getColumnIndex("upload_video_name")));
			
			info.setLocalImageFilePath(c.getString(c.getColumnIndex("thumb")));
			info.setImageFileName(c.getString(c.getColumnIndex("thumb_name")));
			info.setVideoId(c.getInt(c.getColumnIndex("video_id")));

			videos.add(info);
		}
		helper.closeDb(db, c);
		return videos;
	}

	/**
	 * Synchronized at class level so updates from several upload threads run one at a time. The
	 * title, paths and video id are never rewritten after insert. Returns true when a row with
	 * this id was changed.
	 */
	public synchronized static boolean update(Context context, UploadInfo info) {
		ContentValues con = new ContentValues();
		con.put("status", info.status);
		con.put("send_type", info.sendType);
		
		con.put("progrees", info.progress);
		con.put("sum_progrees", info.sumProgree);

		SQLiteHelper helper = getSQLiteHelper(context);
		boolean b = helper.update(DATABASE_TABEL, con, BaseColumns._ID + " = ?", info.getId() + "");

		return b;
	}
}
