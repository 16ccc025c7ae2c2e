/*
 * Supplies the seven day tabs of a live channel's program schedule. Each tab is a
 * LiveProgramFragment built from the shared VideoInfo and the tab index. Tab titles come from a
 * Sunday-first weekday array in which the constructor replaces today's slot with "今天".
 */
package smc.ng.activity.main.live;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.Date;

import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;

/**
 * 直播的节目单PagerAdapter
 *
 */
public class LiveProgramPagerAdapter extends FragmentPagerAdapter {

    private VideoInfo info;

    /**
     * Index 0 is Sunday, so the tab order runs Sunday to Saturday regardless of which day is
     * today.
     */
    private String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public LiveProgramPagerAdapter(FragmentManager fm, VideoInfo info) {
        super(fm);
        this.info = info;
        // Public.getWeek is used directly as an index, so it must return 0 to 6 in the same
        // Sunday-first order. The array belongs to this instance, so each adapter relabels its own
        // copy.
        weeks[Public.getWeek(new Date(Public.currentTimeMillis()))] = "今天";

    }

    @Override
    public Fragment getItem(int position) {

        return LiveProgramFragment.newInstance(info,position);

    }

    @Override
    public int getCount() {
        // Fixed at seven to match the length of weeks; any larger count would make getPageTitle go
        // past the array.
        return 7;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return weeks[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);

    }
}
