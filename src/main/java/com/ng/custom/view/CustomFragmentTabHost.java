/*
 * A FragmentTabHost that also supports tabs registered with setEmptyTab: selecting one calls its
 * listener and leaves the shown fragment unchanged. Tags are kept in addTab order, so getFragment
 * can find a tab's fragment by index through the manager passed to setup.
 */
package com.ng.custom.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FragmentTabHost，可添加没有Fragment的空标签：选中时只回调监听，不切换内容
 */
public class CustomFragmentTabHost extends FragmentTabHost {

	public interface OnEmptyTabSelectedListener {
		void onSelected();
	}

	private FragmentManager fragmentManager;
	private ArrayList<String> tags = new ArrayList<String>();
	private HashMap<String, OnEmptyTabSelectedListener> emptyTabs = new HashMap<String, OnEmptyTabSelectedListener>();

	public CustomFragmentTabHost(Context context) {
		super(context);
	}

	public CustomFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup(context, manager, containerId);
		// Kept for getFragment; until setup is called it stays null and every lookup returns null.
		this.fragmentManager = manager;
	}

	/**
	 * 设置空标签（addTab时fragment类为null）
	 */
	public void setEmptyTab(String tag, OnEmptyTabSelectedListener listener) {
		emptyTabs.put(tag, listener);
	}

	@Override
	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		tags.add(tabSpec.getTag());
		super.addTab(tabSpec, clss, args);
	}

	@Override
	public void onTabChanged(String tabId) {
		// containsKey is used instead of a null check, so an empty tab registered with a null
		// listener still blocks the switch.
		if (emptyTabs.containsKey(tabId)) {
			// 空标签：保持当前内容，不通知标签切换
			OnEmptyTabSelectedListener listener = emptyTabs.get(tabId);
			if (listener != null) {
				listener.onSelected();
			}
			return;
		}
		super.onTabChanged(tabId);
	}

	/**
	 * 取得第index个标签已创建的Fragment，未创建时为null
	 */
	public Fragment getFragment(int index) {
		if (fragmentManager == null || index < 0 || index >= tags.size()) {
			return null;
		}
		// FragmentTabHost adds each tab's fragment under the tab's tag, which is why the stored
		// tag works as the lookup key.
		return fragmentManager.findFragmentByTag(tags.get(index));
	}
}
