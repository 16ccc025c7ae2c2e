/*
 * Feeds a ViewPager one TVFragment per SectionInfo and titles each page with its section name.
 */
package com.ng.activity.home.tv;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import smc.ng.data.pojo.live.SectionInfo;

/**
 * 直播页的子栏目分页：每个子栏目一个 TVFragment，标题为栏目名
 */
public class TVFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<SectionInfo> sectionInfos;

	public TVFragmentPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	/**
	 * Only replaces the list; the pager sees the change once notifyDataSetChanged is called.
	 */
	public void setData(List<SectionInfo> sectionInfos) {
		this.sectionInfos = sectionInfos;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for a position with no fragment yet, so pages built
		// from an earlier list are reused.
		return TVFragment.newInstance(sectionInfos.get(position));
	}

	@Override
	public int getCount() {
		return sectionInfos == null ? 0 : sectionInfos.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return sectionInfos.get(position).getSectionName();
	}
}
