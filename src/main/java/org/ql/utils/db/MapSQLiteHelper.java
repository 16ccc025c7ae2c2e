/*
 * Stores string key/value pairs in a named table inside the map.db database, one table per helper
 * instance. The table is created on each access instead of in onCreate, which lets any table name
 * be used with the same database file.
 */
package org.ql.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 以表名存放键值对的小数据库（key/value 两列）
 */
public class MapSQLiteHelper extends SQLiteOpenHelper {

	private final String table;

	public MapSQLiteHelper(Context context, String table) {
		super(context, "map.db", null, 1);
		this.table = table;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private SQLiteDatabase db() {
		SQLiteDatabase db = getWritableDatabase();
		// Runs before every operation, so the table named at construction exists even though
		// onCreate creates none.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (key TEXT PRIMARY KEY, value TEXT)");
		return db;
	}

	/** 存一个键值 */
	public void put(String key, String value) {
		// Because key is the primary key, REPLACE overwrites the row for an existing key.
		db().execSQL("REPLACE INTO " + table + " (key, value) VALUES (?, ?)", new Object[] { key, value });
	}

	/** 清空该表 */
	public void clear() {
		db().delete(table, null, null);
	}
}
