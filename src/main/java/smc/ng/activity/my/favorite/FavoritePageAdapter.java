/*
 * Supplies the favorites pager with FavoriteFragment pages, each given the activity's shared
 * loading view, and with tab titles from a fixed list.
 */
package smc.ng.activity.my.favorite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import java.util.ArrayList;

public class FavoritePageAdapter extends FragmentStatePagerAdapter {
    // 框架页的lists
    private ArrayList<String> classifies = new ArrayList<String>();
    private View loading;

    public FavoritePageAdapter(FragmentManager fm, View loading) {
        super(fm);
        classifies.add("视频");
        classifies.add("音频");
        classifies.add("直播");
        this.loading = loading;
    }

    // 获取框架页对应的view
    @Override
    public Fragment getItem(int position) {
        Fragment f = FavoriteFragment.newInstance(position, loading);
        return f;
    }

    @Override
    public int getCount() {
        // With a count of 1, the pager only creates position 0, titled 视频.
        return 1;
    }

    /**
     * 获取页面标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes into the three titles; a position beyond them throws IndexOutOfBoundsException.
        return classifies.get(position);
    }
}
