/*
 * Groups secondary-filter options into five QueryInfo lists, one per filter group. Nothing here
 * initializes them, so any list may be null until it is set by reflection, as a JSON mapper does.
 */
package com.ng.activity.bbs.pojo;

import java.util.List;

/**
 * 二次过滤条件：标签、地区、年份、版权、关键字
 */
public class SecondQuery {
	private List<QueryInfo> tapfilter;
	private List<QueryInfo> regionfilter;
	private List<QueryInfo> timefilter;
	private List<QueryInfo> copyfilter;
	private List<QueryInfo> keywordfilter;

	public List<QueryInfo> getTapfilter() {
		return tapfilter;
	}

	public List<QueryInfo> getRegionfilter() {
		return regionfilter;
	}

	public List<QueryInfo> getTimefilter() {
		return timefilter;
	}

	public List<QueryInfo> getCopyfilter() {
		return copyfilter;
	}

	public List<QueryInfo> getKeywordfilter() {
		return keywordfilter;
	}
}
