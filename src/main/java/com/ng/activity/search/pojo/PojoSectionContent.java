/*
 * Fields shared by every search result item, with getters only. The per-type subclasses add no
 * fields, so an item's class marks its content type alongside contentType.
 */
package com.ng.activity.search.pojo;

import java.util.Date;

/**
 * 栏目内容（搜索结果项），按内容类型解析为各子类
 */
public class PojoSectionContent {
	private int id;
	private String name;
	private String description;
	private String horizontalPic;
	private Date createTime;
	private int contentType;
	private int feeFlag;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getHorizontalPic() {
		return horizontalPic;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public int getContentType() {
		return contentType;
	}

	public int getFeeFlag() {
		return feeFlag;
	}
}
