/*
 * Shows all adapter items stacked vertically without scrolling. bindViews reconciles children in
 * place: child i is offered as convertView for item i and is replaced only when the adapter
 * returns a different view. Surplus children are then removed. It reruns on adapter notifications
 * and whenever either click listener is set.
 */
package com.ng.custom.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用LinearLayout竖直排列Adapter的全部条目（不滚动，可放在ScrollView中）
 */
public class LinearLayoutForListView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	private BaseAdapter adapter;
	private OnItemClickListener onItemClickListener;
	private AdapterView.OnItemClickListener adapterViewListener;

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

	public LinearLayoutForListView(Context context) {
		this(context, null);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter
		// triggers rebinding.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		bindViews();
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
		bindViews();
	}

	/**
	 * 回调时parent为null
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.adapterViewListener = listener;
		bindViews();
	}

	private void bindViews() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View view = adapter.getView(i, old, this);
			// A different view replaces the child at the same index, keeping child indices equal
			// to adapter positions.
			if (view != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(view, i);
			}
			final int position = i;
			// 无条目监听时不覆盖条目自己的点击（如“查看全部回复”）
			if (onItemClickListener != null || adapterViewListener != null) view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(v, position);
					}
					if (adapterViewListener != null) {
						// The position is captured at bind time, but the item id is read from the
						// adapter when the click happens.
						adapterViewListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
		}
		// Extra children are removed from the end. Example: 5 children and 3 items remove index 4,
		// then index 3.
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
	}
}
