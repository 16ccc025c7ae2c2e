/*
 * Supplies the two pages of a ViewPager: position 0 is a SendFragment and position 1 a GetFragmnt,
 * both created once in the constructor and returned each time getItem asks. Any other position
 * yields null, which is never requested while getCount reports two pages.
 */
package smc.ng.fristvideo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import smc.ng.fristvideo.activity.GetFragmnt;
import smc.ng.fristvideo.activity.SendFragment;

public class MyGivePagerAdapter extends FragmentPagerAdapter {

    /**
     * Must match the number of cases in getItem.
     */
    private final int PAGER_COUNT = 2;
    private SendFragment sendFragment = null;
    private GetFragmnt getFragmnt = null;

    public MyGivePagerAdapter(FragmentManager fm) {
        super(fm);
        sendFragment = new SendFragment();
        getFragmnt = new GetFragmnt();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = sendFragment;
                break;
            case 1:
                fragment = getFragmnt;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGER_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Both overrides only delegate; FragmentPagerAdapter reuses a fragment already added to
        // the FragmentManager rather than calling getItem again.
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
