/*
 * Feeds a pager with one SectionFragment per SectionInfo and uses each section name as the page
 * title. setDatas swaps in a new list only when it differs, and sets rebirth so that during the
 * following notifyDataSetChanged getItemPosition reports POSITION_NONE and every page fragment is
 * rebuilt; the flag is then cleared.
 */
package smc.ng.activity.main.mediaself;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;
import java.util.List;

import smc.ng.activity.main.mediaself.section.SectionFragment;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.player.concise.ListVideoPlayer;

/**
 *	自媒体创意展示区。
 */
public class MediaSelfPagerAdapter extends FragmentStatePagerAdapter {

	private GestureViewPager viewPager;
	
	public MediaSelfPagerAdapter(FragmentActivity fragmentActivity, GestureViewPager viewPager){
		 super(fragmentActivity.getSupportFragmentManager());
		 
		 this.viewPager = viewPager;
		 infos = new ArrayList<SectionInfo>();		

		listVideoPlayer  = new ListVideoPlayer(fragmentActivity, viewPager);
	}

	private boolean rebirth;					// 是否需要重新刷新

	private List<SectionInfo> infos;
	/**
	 * Replaces the held list reference; setDatas later clears and refills that same list in place.
	 */
	public void setInfos(List<SectionInfo> infos){
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Fragment getItem (int position) {

		// The first argument is false only for the page at position 0.
		return SectionFragment.newInstance(position > 0, infos.get(position).getId(), false, viewPager);

	}	
	
	@Override
	public CharSequence getPageTitle (int position) {

		return infos.get(position).getSectionname();
	}

	@Override
	public int getItemPosition(Object object) {

		return rebirth ? POSITION_NONE : super.getItemPosition(object);
	}

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Cleared only after super.notifyDataSetChanged, because the pager queries getItemPosition
        // during that call; clearing it first would keep the old fragments.
        if (rebirth) {
            rebirth = false;
        }
    }
	
	
	/*
	 * 详情列表的视频播放控件。
	 */
	private ListVideoPlayer listVideoPlayer;
	 

	public boolean setDatas(List<SectionInfo> list){
		boolean isChange = false;

		// list must not be null, since addAll is called on it whenever it differs.
		if(!infos.equals(list)){

			if(!infos.isEmpty()) infos.clear();
			infos.addAll(list);
			rebirth = true;
			notifyDataSetChanged();
			isChange = true;
		}

		return isChange;
	}

}
