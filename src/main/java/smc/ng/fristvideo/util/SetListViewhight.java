/*
 * Sets a ListView's height to the sum of all row heights plus dividers, so it can sit fully
 * expanded inside a scrolling parent. Call it after the adapter is set and whenever the data
 * changes.
 */
package smc.ng.fristvideo.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 把 ListView 的高度设为所有行高之和（嵌套在 ScrollView 中时使用）
 */
public class SetListViewhight {

	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED in both directions, so each row reports its natural
			// size. This assumes the row layout has a fixed or wrap-content height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There is one divider between each pair of rows. For example, 3 rows of 100 px with 2 px
		// dividers give 304. Math.max keeps the divider term at 0 for an empty adapter.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

}
