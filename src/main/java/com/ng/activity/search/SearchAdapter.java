/*
 * Base list adapter for search results. It holds the result list, a busy flag for subclasses and a
 * showMode; getView routes each row to one of three abstract builders chosen by showMode.
 */
package com.ng.activity.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ng.activity.search.pojo.PojoSectionContent;

import java.util.List;

/**
 * 搜索结果列表适配器，按显示方式（showMode 1/2/3）选择行的样式
 */
public abstract class SearchAdapter extends BaseAdapter {
	/** 列表是否在滚动 */
	protected boolean busy;
	private List<PojoSectionContent> list;
	/**
	 * Defaults to 1; any value other than 2 or 3 also uses getViewOne.
	 */
	private int showMode = 1;

	public void setList(List<PojoSectionContent> list) {
		this.list = list;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void setShowMode(int showMode) {
		this.showMode = showMode;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public PojoSectionContent getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (showMode) {
		case 2:
			return getViewTwo(position, convertView, parent);
		case 3:
			return getViewThree(position, convertView, parent);
		default:
			return getViewOne(position, convertView, parent);
		}
	}

	public abstract View getViewOne(int position, View convertView, ViewGroup parent);

	public abstract View getViewTwo(int position, View convertView, ViewGroup parent);

	public abstract View getViewThree(int position, View convertView, ViewGroup parent);
}
