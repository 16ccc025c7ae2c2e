/*
 * Describes the app's SQLite database (its file name, schema version and six tables) and keeps one
 * process-wide DBHelper whose SQLiteHelper is built from that description. The constructor passes
 * this object to SQLiteHelper as its SQLInstance, so the helper can obtain the name, version and
 * table list through the three overridden methods. Callers go through getInstance and then
 * getSQLiteHelper, and managers such as FavoriteManager read and write the tables named by the
 * TABLE_ constants. Every table declares a json_set text column alongside its filterable fields.
 */
package com.ng.data.manager;

import android.content.Context;

import com.ng.AndroidFactory;

import java.util.ArrayList;
import java.util.List;

import smc.ng.util.db.SQLEntity;
import smc.ng.util.db.SQLInstance;
import smc.ng.util.db.SQLiteHelper;

/**
 * 数据库帮助类,用于创建SQLiteHelper的单例对象
 */
public class DBHelper implements SQLInstance {

	// 表account，用于存储用户信息
	public static final String TABLE_ACCOUNT = "account";
	// 表favorite
	public static final String TABLE_FAVORITE = "favorite";
	// 表message
	public static final String TABLE_MESSAGE = "message";
	// 表push_message
	public static final String TABLE_PUSH_MESSAGE = "push_message";
	// 表reserve
	public static final String TABLE_RESERVE = "reserve";
	// 表gamefollow
	public static final String TABLE_GAMEFOLLOW = "gamefollow";

	/**
	 * Shared instance; getInstance replaces it whenever its helper is missing or reports closed.
	 */
	private static DBHelper instance = null;

	/**
	 * 数据库名称
	 */
	private final String name = "tiyuhui.db";

	/**
	 * 数据库的版本
	 */
	private final int version = 4;

	/**
	 * SQL帮助类
	 */
	private SQLiteHelper helper = null;

	private DBHelper(Context context) {
		// The application context is taken instead of the given one, so no Activity context
		// reaches the helper; passing this hands the helper the schema described below.
		helper = new SQLiteHelper(context.getApplicationContext(), this);
	}

	@Override
	public String getDatabaseName() {
		return name;
	}

	@Override
	public int getDatabaseVersion() {
		return version;
	}

	@Override
	public List<SQLEntity> getSQLEntity() {
		// Builds a new list on each call. Each block declares one table: its name, then column
		// names with SQLite types. The tables appear in the list in block order.
		List<SQLEntity> list = new ArrayList<SQLEntity>();
		// 表账户 将json字符串转成实体类
		{
			SQLEntity entity = new SQLEntity();
			entity.setTable(TABLE_ACCOUNT);
			entity.addField("userId", "integer");// 用户Id
			entity.addField("portalId", "integer");// 门户Id
			entity.addField("account", "text");// 账号
			entity.addField("accountType", "text");// 账号类型
			entity.addField("password", "text");// 密码
			entity.addField("clientToken", "text");// 客户端标识
			entity.addField("loginStatus", "integer");// 登录状态
			// json_set holds a serialized copy of the whole record; the other columns let rows be
			// filtered without parsing it.
			entity.addField("json_set", "text");
			list.add(entity);
		}

		// 表收藏
		{
			SQLEntity entity = new SQLEntity();
			entity.setTable(TABLE_FAVORITE);
			entity.addField("id", "integer");// 服务端的id
			entity.addField("status", "integer");// 收藏夹内容状态
			entity.addField("userId", "integer");// 用户Id
			entity.addField("portalId", "integer");// 门户Id
			entity.addField("sectionId", "integer");// 栏目Id
			entity.addField("contentId", "integer");// 收藏内容id
			entity.addField("contentType", "integer");// 收藏内容类型
			entity.addField("feeFlag", "integer");// 是否收费
			entity.addField("json_set", "text");// FavoriteInfo对象的json字符串
			list.add(entity);
		}

		// 表message
		{
			SQLEntity entity = new SQLEntity();
			entity.setTable(TABLE_MESSAGE);
			entity.addField("id", "integer");// id
			entity.addField("userId", "integer");// 用户Id
			entity.addField("portalId", "integer");// 门户Id
			entity.addField("clean", "integer");// 清理标记
			entity.addField("json_set", "text");
			list.add(entity);
		}

		// 表push_message
		{
			SQLEntity entity = new SQLEntity();
			entity.setTable(TABLE_PUSH_MESSAGE);
			entity.addField("userId", "integer");// 用户Id
			entity.addField("id", "integer");// id
			entity.addField("hide", "integer");// 是否隐藏
			entity.addField("title", "text");// 标题
			entity.addField("content", "text");// 内容
			entity.addField("msgType", "text");// 消息类型
			entity.addField("msgParam", "text");// 消息参数
			entity.addField("showMode", "integer");// 显示方式
			entity.addField("saveFlag", "integer");// 保存标志
			entity.addField("json_set", "text");
			list.add(entity);
		}

		// 表reserve
		{
			SQLEntity entity = new SQLEntity();
			entity.setTable(TABLE_RESERVE);
			entity.addField("id", "integer");// 预约id
			entity.addField("userId", "integer");// 用户Id
			entity.addField("portalId", "integer");// 门户Id
			entity.addField("sectionId", "integer");// 栏目Id
			entity.addField("reserveContent", "text");// 预约内容
			entity.addField("reserveTime", "text");// 预约时间
			entity.addField("channelId", "integer");// 频道Id
			entity.addField("feeFlag", "integer");// 是否收费
			entity.addField("json_set", "text");
			list.add(entity);
		}
		
		//表gamefollow
		{
			SQLEntity entity=new SQLEntity();
			entity.setTable(TABLE_GAMEFOLLOW);
			entity.addField("gameId", "integer");//赛事id
			entity.addField("userId", "integer");//用户Id
			entity.addField("status", "integer");//状态
			entity.addField("gameName", "text");//赛事名
			entity.addField("shortDesc", "text");//赛事简称
			entity.addField("json_set", "text");
			list.add(entity);
		}
		return list;
	}

	/**
	 * Synchronized so two threads cannot each build an instance. A new DBHelper, and with it a new
	 * SQLiteHelper, is made on first use and again whenever the current helper is null or isClose
	 * reports true. Code that kept a reference from earlier may therefore still hold the closed
	 * helper.
	 */
	public synchronized static DBHelper getInstance() {
		if (instance == null || instance.helper == null
				|| instance.helper.isClose())
			instance = new DBHelper(AndroidFactory.getApplicationContext());
		return instance;
	}

	/**
	 * 获得SQLiteHelper对象
	 * 
	 * @return
	 */
	public synchronized SQLiteHelper getSQLiteHelper() {
		// Returns the helper created with this instance, which may already be closed; go through
		// getInstance first to get one that DBHelper has rebuilt.
		return helper;
	}
}
