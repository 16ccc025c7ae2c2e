/*
 * Creates and opens the SQLite file that holds the single download task table. One shared instance
 * is built from the application context.
 */
package smc.ng.data.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建
 */
class SQLHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "downloadtask.db";
	private static SQLHelper helper = null;
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * 下载列表
	 */
	public static final String TABLE_DOWNLOAD_TASK = "downloadtask";

	private SQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "_id" is the row key; tasks are looked up by the uuid column, which has no unique
		// constraint here.
		db.execSQL("create table " + TABLE_DOWNLOAD_TASK + " (" 
				+ "_id integer primary key, "
				+ DownloadKey.KEY_UUID + " TEXT, "
				+ DownloadKey.KEY_URL + " TEXT, "
				+ DownloadKey.KEY_IMGURL + " TEXT, "
				+ DownloadKey.KEY_DIRECTORY + " TEXT, "
				+ DownloadKey.KEY_LABEL + " TEXT, "
				+ DownloadKey.KEY_CONTENT_TYPE + " integer, "
				+ DownloadKey.KEY_VIDEO_ID + " integer, "
				+ DownloadKey.KEY_FILE_NAME + " TEXT, "
				+ DownloadKey.KEY_ISFINISHED + " TEXT, "
				+ DownloadKey.KEY_SIZE + " integer, "
				+ DownloadKey.KEY_CUR_LENGTH + " integer, "
				+ DownloadKey.KEY_TYPE + " TEXT, "
				+ DownloadKey.KEY_HEADER_DATA + " TEXT" 
				+ " )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DATABASE_VERSION drops the table and recreates it, which deletes every stored
		// task along with its progress.
		db.execSQL("drop table if exists " + TABLE_DOWNLOAD_TASK);
		onCreate(db);
	}
	
	public static synchronized SQLHelper getInstance(Context context){
		if(helper==null){
			// The application context is kept instead of the caller's context. Later calls reuse
			// the first instance and ignore the context they pass.
			helper = new SQLHelper(context.getApplicationContext());
		}
		
		return helper;
	}
}
