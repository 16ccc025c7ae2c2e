/*
 * Serves the My page's three tabs from fragments built once with the adapter; TITLES and fragments
 * match by index, so TITLES[i] titles fragments[i].
 */
package com.ng.activity.my;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 我的页面的分页：收藏、预约、下载（每页只建一次）
 */
public class PagerAdapter extends FragmentPagerAdapter {

	private static final String[] TITLES = { "收藏", "预约", "下载" };

	/**
	 * A new tab needs an entry at the same index in both arrays, because getCount counts only
	 * fragments.
	 */
	private final BaseFragment[] fragments = { new FragmentFavorite(), new FragmentReserve(), new FragmentDownload() };

	public PagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public BaseFragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
