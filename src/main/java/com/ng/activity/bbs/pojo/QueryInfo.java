/*
 * Mutable holder for one secondary-filter option: the shown name, the value it stands for, and
 * filterName, the filter group it belongs to.
 */
package com.ng.activity.bbs.pojo;

/**
 * 二次过滤的一个选项：名称、取值，所属过滤项（tags/area/year/copy/keyword）
 */
public class QueryInfo {
	private String name;
	private String value;
	private String filterName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}
}
