/*
 * Supplies one home-page fragment per classification title to a ViewPager, with the title list
 * setting the page count and the page titles. Every page receives the same user id, visitor flag,
 * MediaSelfInfo and a single ListVideoPlayer created here, which recreated fragments fetch back
 * through getListVideoPlayer.
 */
package smc.ng.activity.main.mediaself.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ng.custom.view.gesture.GestureViewPager;

import java.util.ArrayList;

import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.player.concise.ListVideoPlayer;

public class MediaSelfHomePageAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> classifys;
	private boolean visitor;
	private int userId;
	private ListVideoPlayer listVideoPlayer;
	private MediaSelfInfo mediaSelfInfo;

	public MediaSelfHomePageAdapter(FragmentActivity activity, GestureViewPager viewpager, int userId, boolean visitor) {
		super(activity.getSupportFragmentManager());
		this.visitor = visitor;
		this.userId = userId;
		// One player per adapter, shared by every page so only one list video plays at a time.
		this.listVideoPlayer = new ListVideoPlayer(activity, viewpager);
		classifys = new ArrayList<>();
	}

	public void addClassify(String value) {
		classifys.add(value);
	}

	public void setClassify(int position, String value) {
		classifys.set(position, value);
	}

	/**
	 * Must be called before pages are created, since getItem passes this value and the fragments
	 * read counts from it.
	 */
	public void setMediaSelfInfo(MediaSelfInfo mediaSelfInfo) {
		this.mediaSelfInfo = mediaSelfInfo;
	}

	public ListVideoPlayer getListVideoPlayer() {
		return listVideoPlayer;
	}

	@Override
	public int getCount() {
		return classifys.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Every page is built with content type 1 whatever its position, so each one checks the
		// media count.
		return MediaSelfHomeFragment.newInstance(1, userId, mediaSelfInfo, visitor, listVideoPlayer);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return classifys.get(position);
	}
}
