/*
 * Holds one table's name and its column names and types, and turns them into a CREATE TABLE
 * statement.
 */
package smc.ng.database;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 数据库模型
 * 
 */
public class SQLEntity {

	/**
	 * Column name to SQL type; adding the same name twice keeps only the last type.
	 */
	private Map<String, String> field = new HashMap<String, String>();
	private String table;

	public SQLEntity(String table) {
		this.table = table;
	}

	public void addField(String name, String type) {
		this.field.put(name, type);
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * 生成建表语句，无字段时返回 null
	 */
	public String getCreateSql() {
		if (this.field.isEmpty())
			return null;

		StringBuilder sb = new StringBuilder();
		// Example: table reserve with status integer gives "create table reserve ( _id integer
		// primary key, status integer )".
		sb.append("create table " + table + " ( _id integer primary key");
		for (String key : field.keySet()) {
			sb.append(", " + key + " " + field.get(key));
		}
		sb.append(" )");
		return sb.toString();
	}

	public Map<String, String> getField() {
		return field;
	}

}
