/*
 * Wraps SQLiteOpenHelper around a caller-supplied list of create statements and table names.
 * onCreate runs the statements, and onUpgrade drops the listed tables and recreates them, so an
 * upgrade keeps no data. Each data method opens the database, runs one operation and closes it
 * through closeDb.
 */
package smc.ng.data.upload.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * tables sql
	 */
	private String[] createSql = new String[0];

	/**
	 * tables name
	 */
	private String[] table = new String[0];

	/**
	 * 创建或打开数据库，并设置版本号和建表语句
	 * 
	 * @param context
	 * @param name
	 * @param version
	 * @param createSql
	 * @param table
	 */
	public SQLiteHelper(Context context, String name, int version, String[] createSql, String[] table) {
		super(context, name, null, version);
		this.createSql = createSql;
		this.table = table;

	}

	/****
	 * 创建数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int i = 0; i < createSql.length; i++) {
			db.execSQL(createSql[i]);
		}
	}

	/***
	 * 删除表并重建
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int i = 0; i < table.length; i++) {
			db.execSQL("drop table if exists " + table[i]);
		}
		onCreate(db);
	}

	/**
	 * 查看表是否为空
	 * 
	 * @param table
	 * @return
	 */
	public boolean isEmpty(String table) {
		boolean isEmpty = false;
		String count = null;
		SQLiteDatabase db = getReadableDatabase();
		// The count is read as text; no row or "0" counts as empty.
		Cursor c = db.rawQuery("SELECT COUNT() FROM " + table, null);
		if (c.moveToNext()) {
			count = c.getString(0);
		}
		if (count == null || "0".equals(count)) {
			isEmpty = true;
		}
		closeDb(db, c);
		return isEmpty;
	}

	/**
	 * 更新表数据
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean update(String table, ContentValues values, String whereClause, String... whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		int i = db.update(table, values, whereClause, whereArgs);
		closeDb(db, null);
		// db.update returns the number of rows changed, so true means at least one row matched.
		return i > 0 ? true : false;
	}

	/**
	 * 插入数据
	 * 
	 * @param table
	 * @param values
	 * @return
	 */
	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// Android's insert returns -1 when the row cannot be inserted.
		long id = db.insert(table, null, values);
		closeDb(db, null);

		return id;
	}

	/**
	 * 符合条件的记录存在时更新，否则插入
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean insertOrUpdate(String table, ContentValues values, String whereClause, String... whereArgs) {
		// The read handle is closed before the write, which opens its own handle. With a match,
		// every matching row is updated; otherwise a row is inserted, and success means its new id
		// is above 0.
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(table, null, whereClause, whereArgs, null, null, null);
		int count = c.getCount();
		closeDb(db, c);
		if (count > 0) {
			return update(table, values, whereClause, whereArgs);
		} else {
			return insert(table, values) > 0;
		}

	}

	/***
	 * 删除
	 * 
	 * @param table
	 * @param where
	 * @param args
	 * @return
	 */
	public boolean delete(String table, String where, String... args) {
		boolean b = false;
		SQLiteDatabase db = getWritableDatabase();
		// SQL and other errors are swallowed and reported as false, like a delete that matched no
		// rows.
		try {
			int i = db.delete(table, where, args);
			if (i > 0) {
				b = true;
			}

		} catch (SQLException localSQLException) {
		} catch (Exception e) {
		} finally {
			closeDb(db, null);
		}
		return b;
	}

	/***
	 * 关闭db数据库
	 * 
	 * @param db
	 *            数据库实例
	 * @param c
	 *            游标（这里是按照逻辑来的如果c不等于null会首先C.CLOSE掉，后关闭DB）
	 */
	public void closeDb(SQLiteDatabase db, Cursor c) {
		// Either argument may be null, and the cursor is closed before the database it reads from.
		if (c != null)
			c.close();
		if (db != null)
			db.close();
	}

}
