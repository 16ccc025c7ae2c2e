/*
 * Lays out every adapter item as a non-scrolling grid: a vertical stack of horizontal rows with
 * equally weighted cells. bindViews rebuilds all children whenever the adapter, column count or
 * spacing changes, or the adapter notifies the observer. Clicks report the item position and are
 * ignored while the table is disabled.
 */
package com.ng.custom.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 表格：按列数把Adapter的条目排成多行，不滚动
 */
public class TableView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private BaseAdapter adapter;
	private OnItemClickListener onItemClickListener;
	/**
	 * Never below 1 because setNumColumns clamps it, so the modulo in bindViews cannot divide by
	 * zero.
	 */
	private int numColumns = 1;
	private int horizontalSpacing, verticalSpacing;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindViews();
		}

		@Override
		public void onInvalidated() {
			bindViews();
		}
	};

	public TableView(Context context) {
		this(context, null);
	}

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = Math.max(1, numColumns);
		bindViews();
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		bindViews();
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
		bindViews();
	}

	public void setAdapter(BaseAdapter adapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter
		// triggers rebuilds.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindViews();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private void bindViews() {
		// All rows are discarded and every view is requested with a null convertView, so no view
		// is reused.
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		LinearLayout row = null;
		for (int i = 0; i < count; i++) {
			// Item i goes to row i / numColumns and column i % numColumns. Example: with 3
			// columns, item 4 sits in row 1, column 1.
			int column = i % numColumns;
			if (column == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Vertical spacing is a top margin on each row except the first.
				if (i > 0) {
					rowParams.topMargin = verticalSpacing;
				}
				addView(row, rowParams);
			}
			View view = adapter.getView(i, null, row);
			ViewGroup.LayoutParams old = view.getLayoutParams();
			// Width 0 with weight 1 splits the row evenly, and the item's own layout height is
			// kept when it has one.
			LayoutParams params = new LayoutParams(0, old == null ? LayoutParams.WRAP_CONTENT : old.height, 1);
			if (column > 0) {
				params.leftMargin = horizontalSpacing;
			}
			row.addView(view, params);
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isEnabled() && onItemClickListener != null) {
						onItemClickListener.onItemClick(v, position);
					}
				}
			});
		}
		// 最后一行不足时补空位，保持列宽一致
		if (row != null && count % numColumns != 0) {
			// Example: 7 items in 3 columns leave one in the last row, so 2 weighted spacers keep
			// that item at a third of the width.
			for (int i = count % numColumns; i < numColumns; i++) {
				LayoutParams params = new LayoutParams(0, 0, 1);
				// Spacers always follow a real item, so each one gets the left spacing.
				params.leftMargin = horizontalSpacing;
				row.addView(new View(getContext()), params);
			}
		}
	}
}
