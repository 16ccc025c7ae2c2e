/*
 * Describes a database by name, version and table entities, which SQLiteHelper reads to create and
 * upgrade it.
 */
package smc.ng.database;

import java.util.List;

/**
 * 数据库描述：库名、版本号和表结构
 */
public interface SQLInstance {

	String getDatabaseName();

	int getDatabaseVersion();

	List<SQLEntity> getSQLEntity();

}
