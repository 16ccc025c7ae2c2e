/*
 * Pages a list of tab titles and gives each position a new empty-state fragment built with the
 * same visitor flag, so the pages differ only by title.
 */
package smc.ng.activity.main.mediaself.home.empty;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MediaSelfHomePageAdapter extends FragmentStatePagerAdapter{
    private ArrayList<String> classifys;
    private boolean visitor;

    public MediaSelfHomePageAdapter(FragmentActivity activity, boolean visitor) {
        super(activity.getSupportFragmentManager());

        this.visitor = visitor;
        classifys = new ArrayList<String>();
    }

    public void addClassify(String title){
        classifys.add(title);
    }

    @Override
    public int getCount() {
        return classifys.size();
    }

    @Override
    public Fragment getItem(int position) {
        // position is ignored; the state adapter calls this only when no live fragment exists for
        // that position.
        return MediaSelfHomeFragment.newInstance(visitor);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return classifys.get(position);
    }
}
