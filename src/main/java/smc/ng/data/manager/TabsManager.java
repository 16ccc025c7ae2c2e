/*
 * Stores one tab-configuration string per TabType in the home_tabs table, keyed by the type's
 * string. getTabs reads that string back and setTabs writes it, updating an existing row or
 * inserting a new one. The single instance is rebuilt with a fresh helper when the held helper has
 * been closed.
 */
package smc.ng.data.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import smc.ng.database.DBHelper;
import smc.ng.database.SQLiteHelper;

public class TabsManager {

	private static TabsManager instance;
	private SQLiteHelper helper;

	private TabsManager() {
		this.helper = DBHelper.getInstance().getSQLiteHelper();
	}

	public static TabsManager getTabsManager() {
		if (null == instance || null == instance.helper || instance.helper.isClose())
			instance = new TabsManager();
		return instance;
	}

	/**
	 * Returns the first non-empty tabs value among matching rows; if none is non-empty, the last
	 * row's value, and null when no row matches the type.
	 */
	public String getTabs(TabType type) {
		String tabs = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("home_tabs", null, "type=?", new String[] { type.getType() }, null, null, null);
		while (cursor.moveToNext()) {
			tabs = cursor.getString(cursor.getColumnIndex("tabs"));
			if (!TextUtils.isEmpty(tabs))
				break;
		}
		cursor.close();
		return tabs;
	}

	/**
	 * Returns false when the update touches no row or the insert fails, since
	 * SQLiteDatabase.insert returns -1 on error.
	 */
	public boolean setTabs(TabType type, String tabs) {
		boolean flag = true;
		SQLiteDatabase sdb = helper.getWritableDatabase();
		Cursor cursor = sdb.rawQuery("SELECT * FROM home_tabs WHERE type='" + type.getType() + "'", null);

		ContentValues values = new ContentValues();
		if (cursor.getCount() > 0) {
			values.put("tabs", tabs);
			int row = sdb.update("home_tabs", values, "type=?", new String[] { type.getType() });
			if (row <= 0)
				flag = false;
		} else {
			values.put("type", type.getType());
			values.put("tabs", tabs);
			long i = sdb.insert("home_tabs", null, values);
			if (i <= 0)
				flag = false;
		}
		cursor.close();
		return flag;
	}

	/**
	 * The string each constant holds is the value stored in and matched against the type column.
	 */
	public static enum TabType {
		home("home"), // 首页
		mediaSelf("mediaSelf"); // 自媒体

		private String type;

		TabType(String tyep) {
			this.type = tyep;
		}

		public String getType() {
			return type;
		}
	}

}
