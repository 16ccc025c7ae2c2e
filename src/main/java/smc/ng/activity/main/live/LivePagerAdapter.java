/*
 * Feeds the live pager: the page count and titles come from the list given to setSectionInfos, and
 * getItem makes a new fragment per page, FavoriteFragment at page 0 and LiveContentFragment for
 * the rest.
 */
package smc.ng.activity.main.live;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.List;

import smc.ng.activity.main.live.favorite.FavoriteFragment;
import smc.ng.data.pojo.live.SectionInfo;

/**
 * 直播-- 主界面的 viewPager-FragmentStatePagerAdapter
 * 
 */
public class LivePagerAdapter extends FragmentStatePagerAdapter{
    private FragmentManager manager;
    private List<SectionInfo> sectionInfos;
    private ViewGroup container;
    private GestureViewPager viewPager;
    /**
     * The pager is handed to each LiveContentFragment made here, which registers its banner
     * gestures with it.
     */
    public LivePagerAdapter(FragmentManager fm, GestureViewPager viewPager) {
        super(fm);
        this.viewPager = viewPager;
        this.manager = fm;
    }
    @Override
    public int getCount() {
        // There are zero pages until setSectionInfos has been given a non-null list.
        return sectionInfos == null ? 0 : sectionInfos.size();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.container = container;//LivePagerAdapter 记住当前的容器
        return super.instantiateItem(container, position);
    }
    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        // Page 0 is always the favorites page; its SectionInfo only supplies the tab title. Every
        // other page is a LiveContentFragment; the first of them (page 1) carries the 热门直播 banner.
        switch (position) {
            case 0:
                fragment = FavoriteFragment.newInstance();
                break;
            default:
                // position == 1 is the banner flag, and each page gets the SectionInfo at its own
                // index, the same one that supplies its title.
                LiveContentFragment newInstance = LiveContentFragment.newInstance(viewPager, sectionInfos.get(position), position == 1);
                fragment = newInstance;
                break;
        }
        return fragment;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return sectionInfos.get(position).getSectionName();
    }

    public void setSectionInfos(List<SectionInfo> sectionInfos) {
        this.sectionInfos = sectionInfos;
    }
}
