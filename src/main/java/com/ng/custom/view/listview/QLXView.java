package com.ng.custom.view.listview;

/**
 * 下拉刷新/上拉加载控件的公共接口
 */
public interface QLXView {

	interface QLXViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
