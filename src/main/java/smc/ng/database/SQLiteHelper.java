/*
 * Opens a SQLite database named and versioned by an SQLInstance. Creation runs each entity's
 * create SQL, skipping null ones; upgrade drops every entity's table and runs creation again, so
 * stored data is lost on upgrade.
 */
package smc.ng.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * 按 {@link SQLInstance} 描述创建、升级数据库
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private SQLInstance instance;

	private boolean close = false;

	public SQLiteHelper(Context context, SQLInstance instance) {
		super(context, instance.getDatabaseName(), null, instance.getDatabaseVersion());
		this.instance = instance;
	}

	/**
	 * 创建数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		List<SQLEntity> entities = instance.getSQLEntity();
		for (SQLEntity entity : entities) {
			String sql = entity.getCreateSql();
			if (sql != null) {
				db.execSQL(sql);
			}
		}
	}

	/**
	 * 删除表并重建
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (SQLEntity entity : instance.getSQLEntity()) {
			// "if exists" lets the loop pass over tables that were never created, such as those
			// whose create SQL was null.
			db.execSQL("drop table if exists " + entity.getTable());
		}
		onCreate(db);
	}

	@Override
	public synchronized void close() {
		super.close();
		close = true;
	}

	public boolean isClose() {
		return close;
	}

	/**
	 * 关闭游标和数据库
	 */
	public static void closeDb(SQLiteDatabase db, Cursor c) {
		// Either argument may be null; the cursor is closed before the database.
		if (c != null)
			c.close();
		if (db != null)
			db.close();
	}

}
