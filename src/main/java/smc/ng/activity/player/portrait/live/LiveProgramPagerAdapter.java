/*
 * Supplies the seven pages of the live program pager, one LiveProgramFragment per weekday index
 * from 0 to 6, each titled from the weekday array that starts at 周日. The constructor replaces the
 * title at the index Public.getWeek gives for the current time with 今天.
 */
package smc.ng.activity.player.portrait.live;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Date;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;

/**
 * 直播-节目单-PagerAdapter
 */

public class LiveProgramPagerAdapter extends FragmentStatePagerAdapter {

    private VideoPlayerActivity activity;
    private String[] weeks = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public LiveProgramPagerAdapter(VideoPlayerActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        weeks[Public.getWeek(new Date(Public.currentTimeMillis()))] = "今天";
    }

    @Override
    public Fragment getItem(int position) {
        return LiveProgramFragment.newInstance(activity, position);
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return weeks[position];
    }
}
