/*
 * Describes the app's SQLite database: its file name, schema version and seven table definitions.
 * It passes itself, as the SQLInstance, to a SQLiteHelper that does the actual database work.
 * Callers reach it through getInstance, which keeps one shared instance and replaces it once its
 * helper is missing or closed. They then take the helper from getSQLiteHelper.
 */
package smc.ng.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import smc.ng.AndroidFactory;

/**
 * 数据操作代理类，请使用 {@link SQLiteHelper} 进行实际的数据库相关操作
 * 
 */
public class DBHelper implements SQLInstance {

	/**
	 * 用户账户表
	 */
	public static final String TABLE_ACCOUNT = "account";

	/**
	 * 标签表
	 */
	public static final String TABLE_TABS = "home_tabs";

	/**
	 * 收藏表
	 */
	public static final String TABLE_FAVORITE = "favorite";

	/**
	 * 预约表
	 */
	public static final String TABLE_RESERVE = "reserve";

	/**
	 * 赞表
	 */
	public static final String TABLE_PRAISE = "praise";

	/**
	 * 播放记录表
	 */
	public static final String TABLE_PLAY_RECORD = "play_record";
	
	/**
	 * 支付账号记录表
	 */
	public static final String TABLE_PAY_ACCOUNT = "pay_account";

	/**
	 * Database file name, reported through getDatabaseName.
	 */
	private final String name = "yuetv.db";

	/**
	 * Schema version reported through getDatabaseVersion; editing the table list below does not
	 * change this value unless it is raised by hand.
	 */
	private final int version = 1;

	private SQLiteHelper helper = null;

	private static DBHelper instance = null;

	private DBHelper(Context context) {
		// Using the application context keeps this long-lived singleton from holding on to a
		// shorter-lived context such as an Activity.
		this.helper = new SQLiteHelper(context.getApplicationContext(), this);
	}

	@Override
	public String getDatabaseName() {
		return this.name;
	}

	@Override
	public int getDatabaseVersion() {
		return this.version;
	}

	@Override
	public List<SQLEntity> getSQLEntity() {
		// A fresh list is built on every call. Each SQLEntity gets an implicit _id integer primary
		// key from getCreateSql, so only the extra columns are added here. Their order in the
		// generated statement follows HashMap iteration, not the order of these calls.
		List<SQLEntity> entity = new ArrayList<SQLEntity>();

		SQLEntity account = new SQLEntity(TABLE_ACCOUNT);
		account.addField("userId", "integer");
		account.addField("loginType", "text");
		account.addField("loginStatus", "integer");
		account.addField("json_set", "text");
		account.addField("message_json_set", "text");
		entity.add(account);

		SQLEntity tabs = new SQLEntity(TABLE_TABS);
		tabs.addField("type", "text");
		tabs.addField("tabs", "text");
		entity.add(tabs);

		SQLEntity favorite = new SQLEntity(TABLE_FAVORITE);
		favorite.addField("favoriteId", "integer");
		favorite.addField("status", "integer");
		favorite.addField("sectionId", "integer");
		favorite.addField("contentId", "integer");
		favorite.addField("contentType", "integer");
		favorite.addField("json_set", "text");
		favorite.addField("feeflag", "integer");
		favorite.addField("demandType", "integer");
		entity.add(favorite);

		SQLEntity reserve = new SQLEntity(TABLE_RESERVE);
		reserve.addField("reserveId", "integer");
		reserve.addField("status", "integer");
		reserve.addField("sectionId", "integer");
		reserve.addField("reserveTime", "text");
		reserve.addField("channelId", "integer");
		reserve.addField("json_set", "text");
		entity.add(reserve);

		SQLEntity praise = new SQLEntity(TABLE_PRAISE);
		// 登录账号ID
		praise.addField("userId", "integer");
		// 内容ID
		praise.addField("contentId", "integer");
		// 内容类型
		praise.addField("contentType", "integer");
		// The type name long is copied verbatim into the column definition by SQLEntity, as are
		// the other long columns.
		praise.addField("praiseTime", "long");
		entity.add(praise);

		SQLEntity play_record = new SQLEntity(TABLE_PLAY_RECORD);
		play_record.addField("userId", "integer");
		play_record.addField("demandType", "integer");
		play_record.addField("feeFlag", "integer");
		play_record.addField("contentId", "integer");
		play_record.addField("contentType", "integer");
		play_record.addField("validTime", "long");
		play_record.addField("json_set", "text");
		entity.add(play_record);
		
		SQLEntity pay_account = new SQLEntity(TABLE_PAY_ACCOUNT);
		pay_account.addField("phone", "text");
		pay_account.addField("regTime", "long");
		pay_account.addField("registration", "integer");
		entity.add(pay_account);

		return entity;
	}

	/**
	 * 获取数据库代理类单例，数据库已关闭时重新创建
	 */
	public static synchronized DBHelper getInstance() {
		// A new DBHelper, and with it a new SQLiteHelper, is built when none exists yet or the
		// current helper reports closed. Code that kept a reference to the old helper still holds
		// the closed one.
		if (instance == null
				|| instance.helper == null
				|| instance.helper.isClose()) {
			instance = new DBHelper(AndroidFactory.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the helper belonging to this instance; fetching it through getInstance each time
	 * avoids keeping a helper that has since been closed.
	 */
	public synchronized SQLiteHelper getSQLiteHelper() {
		return this.helper;
	}

}
