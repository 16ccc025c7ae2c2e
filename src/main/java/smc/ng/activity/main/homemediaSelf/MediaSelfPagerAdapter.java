/*
 * Feeds a view pager one fragment per section entry: page 0 is a recommendation fragment given the
 * pager, and later pages are section fragments built from each entry's id. setDatas refills the
 * list only when it differs. It then raises a rebirth flag, so every page reports POSITION_NONE
 * during the following notify and all fragments are rebuilt.
 */
package smc.ng.activity.main.homemediaSelf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;
import java.util.List;

import smc.ng.activity.main.homemediaSelf.recommend.HomeRecommendFragment;
import smc.ng.activity.main.homemediaSelf.section.SectionFragment;
import smc.ng.data.pojo.live.SectionInfo;
import smc.ng.player.concise.ListVideoPlayer;

public class MediaSelfPagerAdapter extends FragmentStatePagerAdapter{
    private List<SectionInfo> infos;
    private boolean rebirth;
    private ListVideoPlayer listVideoPlayer;
    private GestureViewPager viewPager;

    /**
     * Replaces the list reference without raising rebirth or notifying.
     */
    public void setInfos(List<SectionInfo> infos) {
        this.infos = infos;
    }

    public MediaSelfPagerAdapter(FragmentActivity activity, GestureViewPager viewPager) {
        super(activity.getSupportFragmentManager());
        this.viewPager = viewPager;
        infos = new ArrayList<>();
        listVideoPlayer = new ListVideoPlayer(activity, viewPager);
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = HomeRecommendFragment.newInstance(infos.get(position).getId(),2,viewPager);
                break;
            default:
                fragment = SectionFragment.newInstance(false, infos.get(position).getId(),false,null);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return infos.get(position).getSectionName();
    }

    @Override
    public int getItemPosition(Object object) {
        // While rebirth is set, every page counts as gone, so the pager recreates it.
        return (rebirth) ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Cleared after super returns, so only the notify from setDatas forces a rebuild.
        if (rebirth) {
            rebirth = false;
        }
    }

    /**
     * 判断是否应该setDate
     */
    public boolean setDatas(List<SectionInfo> list) {
        boolean shouldRebirth = true;

        // List.equals compares entries in order; an identical list returns false and leaves the
        // pages as they are.
        if (!infos.equals(list)) {
            if (!infos.isEmpty()) {
                infos.clear();
            }
            infos.addAll(list);
            rebirth = true;
            notifyDataSetChanged();
        } else {
            shouldRebirth = false;
        }

        return shouldRebirth;
    }
}
