/*
 * Immutable pairing of a content-type code, held as a string, with its display name.
 */
package com.ng.activity.search.pojo;

/**
 * 内容类型：类型代码（"1"视频 "2"专辑 … "7"原创视频）与名称，每个类型一个搜索结果页
 */
public class ContentType {
	private String type;
	private String name;

	public ContentType(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
