/*
 * Supplies the pager with one SectionFragment per SectionInfo, titled by its section name, keeping
 * saved state for off-screen pages rather than the fragments themselves. The list starts empty;
 * addData appends one channel and setDatas replaces the whole list, and each call notifies the
 * pager.
 */
package smc.ng.activity.main.home.section;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.pojo.SectionInfo;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Starts as an empty list so addData works before any setDatas call.
     */
    private List<SectionInfo> datas=new ArrayList<>();

    public SectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return (datas==null?0:datas.size());
    }

    @Override
    public Fragment getItem(int position) {
        return SectionFragment.newInstance(datas.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return datas.get(position).getSectionname();
    }

    public List<SectionInfo> getDatas() {
        return datas;
    }

    /**
     * This stores the caller's list itself and notifies the pager.
     */
    public void setDatas(List<SectionInfo> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void addData(SectionInfo sectionInfo){
        // After setDatas, this adds to the caller's list, which must accept additions.
        datas.add(sectionInfo);
        notifyDataSetChanged();
    }
}
