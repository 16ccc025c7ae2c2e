/*
 * Base class for the My page tabs; it keeps each tab's edit flag and forwards every change of that
 * flag to MyActivity.
 */
package com.ng.activity.my;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 我的页面各分页的基类：编辑（选择删除）状态和侧边滑动选择
 */
public abstract class BaseFragment extends Fragment {

	/** 侧边滑动选择条 */
	protected View slideView;
	/** 手指当前所在行、上一次所在行 */
	protected int point, oldPoint;

	private boolean editStatus;

	public boolean getEditStatus() {
		return editStatus;
	}

	/**
	 * 设置编辑状态，同时更新我的页面的删除按钮
	 */
	public void setEditStatus(boolean editStatus) {
		this.editStatus = editStatus;
		// Outside MyActivity, or when detached so that getActivity() is null, only the local flag
		// changes.
		if (getActivity() instanceof MyActivity) {
			((MyActivity) getActivity()).updateEditStatus(editStatus);
		}
	}

	/** 删除选中的条目 */
	public abstract void delete();

	public abstract void notifyDataSetChanged();
}
