package com.ng.custom.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * QLRecyclerView用的Adapter：刷新头和加载尾作为额外的条目，
 * 内容条目的位置（不含刷新头）交给子类的“_”方法处理
 */
public abstract class QLRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/** 保留的条目类型 */
	private static final int TYPE_REFRESH_HEADER = -10001;
	private static final int TYPE_LOAD_FOOTER = -10002;

	private View headerView, footerView;
	private Integer loadMoreBackgroundColor;

	/** 由QLRecyclerView在setAdapter时设置 */
	void setHeaderFooter(View headerView, View footerView) {
		this.headerView = headerView;
		this.footerView = footerView;
		if (footerView != null && loadMoreBackgroundColor != null) {
			footerView.setBackgroundColor(loadMoreBackgroundColor);
		}
	}

	/** 加载尾的背景色 */
	public void setLoadMoreBackgroundColor(int color) {
		loadMoreBackgroundColor = color;
		if (footerView != null) {
			footerView.setBackgroundColor(color);
		}
	}

	private int getHeaderCount() {
		return headerView == null ? 0 : 1;
	}

	private boolean isSpecialType(int viewType) {
		return viewType == TYPE_REFRESH_HEADER || viewType == TYPE_LOAD_FOOTER;
	}

	public abstract int _getItemCount();

	public abstract int _getItemViewType(int position);

	public abstract RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent, int viewType);

	public abstract void _onBindViewHolder(RecyclerView.ViewHolder holder, int position);

	public abstract void _onViewRecycled(RecyclerView.ViewHolder holder);

	public abstract void _onViewAttachedToWindow(RecyclerView.ViewHolder holder);

	@Override
	public int getItemCount() {
		return _getItemCount() + getHeaderCount() + (footerView == null ? 0 : 1);
	}

	@Override
	public int getItemViewType(int position) {
		if (headerView != null && position == 0) {
			return TYPE_REFRESH_HEADER;
		}
		if (footerView != null && position == getItemCount() - 1) {
			return TYPE_LOAD_FOOTER;
		}
		return _getItemViewType(position - getHeaderCount());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (isSpecialType(viewType)) {
			View view = viewType == TYPE_REFRESH_HEADER ? headerView : footerView;
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RecyclerView.ViewHolder(view) {
			};
		}
		return _onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (!isSpecialType(holder.getItemViewType())) {
			_onBindViewHolder(holder, position - getHeaderCount());
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		if (!isSpecialType(holder.getItemViewType())) {
			_onViewRecycled(holder);
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		if (isSpecialType(holder.getItemViewType())) {
			// 刷新头、加载尾占满整行
			ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
			if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
				((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
			}
		} else {
			_onViewAttachedToWindow(holder);
		}
	}
}
