/*
 * Supplies the home pager with one fragment per section, choosing the fragment kind from each
 * section's show mode. A single list video player is built with the pager and handed to every
 * list-video page. setDatas replaces the section list only when it differs. It also sets a flag so
 * getItemPosition reports every existing page as gone, which makes the pager rebuild them all;
 * notifyDataSetChanged then clears the flag.
 */
package smc.ng.activity.main.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.pojo.SectionInfo;
import smc.ng.player.concise.ListVideoPlayer;

/**
 * @see FragmentStatePagerAdapter
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {

    private GestureViewPager viewPager;
    private List<SectionInfo> datas;
    private ListVideoPlayer listVideoPlayer;
    /**
     * Set by setDatas when the list changes; while it is true, every page is reported as removed.
     */
    private boolean rebirth;

    public HomePagerAdapter(FragmentActivity activity, GestureViewPager viewPager) {
        super(activity.getSupportFragmentManager());
        this.viewPager = viewPager;
        datas = new ArrayList<>();
        listVideoPlayer = new ListVideoPlayer(activity, viewPager);
    }

    public ListVideoPlayer getListVideoPlayer() {
        return listVideoPlayer;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Show mode 12 gets a PlayerFragment, ListVideoPlayerFragment's mode gets a list-video
        // page sharing listVideoPlayer, and any other mode gets a TabFragment.
        switch (datas.get(position).getShowmode()) {
            case 12:
                fragment = PlayerFragment.newInstance(viewPager.getContext(), position, viewPager, datas.get(position));
                break;
            case ListVideoPlayerFragment.SECTION_SHOW_MODE:
                fragment = ListVideoPlayerFragment.newInstance(listVideoPlayer, datas.get(position));
                break;
            default:
                // Only the first page loads at once, and only while the pager has no children yet
                fragment = TabFragment.newInstance(viewPager, datas.get(position),
                        position == 0 && viewPager.getChildCount() == 0);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return datas.get(position).getSectionname();
    }

    @Override
    public int getItemPosition(Object obj) {
        return rebirth ? POSITION_NONE : super.getItemPosition(obj);
    }

    @Override
    public void notifyDataSetChanged() {
        // The base call asks getItemPosition about each existing page, so the flag is cleared only
        // after that pass has seen it.
        super.notifyDataSetChanged();
        if (rebirth) {
            rebirth = false;
        }
    }

    public boolean setDatas(List<SectionInfo> datas) {
        boolean bool = true;

        // When the new list equals the current one, nothing changes and false is returned;
        // otherwise the list is replaced and true is returned.
        if (!this.datas.equals(datas)) {
            if (!this.datas.isEmpty()) {
                this.datas.clear();
            }
            this.datas.addAll(datas);

            // Set the tag, make sure rebuild the view
            rebirth = true;
            notifyDataSetChanged();
        } else {
            bool = false;
        }

        return bool;
    }
}
