/*
 * Builds the pager pages for the player screen from a type code and creates one fragment per page
 * at construction. The constructor loads the day labels, then buildItems fills items with PageItem
 * descriptors (title, item id, page type, index), and createFragments maps each descriptor's page
 * type to a fragment class. The two lists stay parallel by position. The pager reads the count and
 * titles from items and the pages from fragments. The refresh methods refresh a fragment directly
 * when it is attached to an activity; otherwise they post its page index to handler with a
 * one-second delay.
 */
package com.ng.activity.player;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.ng.util.ApiUtil;
import com.ng.activity.player.fragments.AlbumFragment;
import com.ng.activity.player.fragments.AlbumInfoFragment;
import com.ng.activity.player.fragments.AlbumMutualityFragment;
import com.ng.activity.player.fragments.BaseFragment;
import com.ng.activity.player.fragments.CommentListFragment;
import com.ng.activity.player.fragments.GatherVideoInfoFragment;
import com.ng.activity.player.fragments.GatherVideoMutualityFragment;
import com.ng.activity.player.fragments.LiveFragment;
import com.ng.activity.player.fragments.OriginalInfoFragment;
import com.ng.activity.player.fragments.OriginalMutualityFragment;
import com.ng.activity.player.fragments.PageItem;
import com.ng.activity.player.fragments.VodInfoFragment;
import com.ng.activity.player.fragments.VodMutualityFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {

	private final PlayerCallback callback;
	/**
	 * Parallel to items: fragments.get(i) is built from items.get(i), and getItem hands out these
	 * same instances instead of creating new ones.
	 */
	final List<BaseFragment> fragments;
	private final int itemId;
	private final List<PageItem> items;
	private final Context context;
	/**
	 * Selects the page set in buildItems; any value other than 1, 4, 7, 9, 12 or 14 adds no pages,
	 * so getCount returns 0.
	 */
	private final int type;
	public FragmentAdapter(FragmentManager fm, Context context, int itemId,
			int type, PlayerCallback callback) {
		super(fm);
		this.callback = callback;
		this.context = context;
		this.type = type;
		// dayLabels is static, so each new adapter overwrites the array shared by all instances.
		// It must be loaded before buildItems, because the type 4 branch indexes into it.
		dayLabels = this.context.getResources().getStringArray(2131492868);
		items = new ArrayList<PageItem>();
		fragments = new ArrayList<BaseFragment>();
		this.itemId = itemId;
		// buildItems ends by calling createFragments, so both lists are filled when the
		// constructor returns.
		buildItems();
	}

	// 生成Fragment子项
	private void buildItems() {
		items.clear();
		PageItem page;
		// In each case a page's index equals its list position, and its page type picks the
		// fragment class in createFragments. Type 14 builds exactly the same three pages as type
		// 1.
		switch (type) {
		case 1:
			page = new PageItem(callback);
			page.title = "详情";
			page.itemId = itemId;
			page.type = 4;
			page.index = 0;
			items.add(page);
			page = new PageItem(callback);
			page.title = "评论";
			page.itemId = itemId;
			// All comment pages share page type 1 and differ only in subType, which is 1 for both
			// type 1 and type 14.
			page.subType = 1;
			page.type = 1;
			page.index = 1;
			items.add(page);
			page = new PageItem(callback);
			page.title = "相关";
			page.itemId = itemId;
			page.index = 2;
			page.type = 6;
			items.add(page);
			break;
		case 4: {
			// 以今天为中心的七天
			int DAY_COUNT = 7;
			// Seven pages centred on today: the offset is i - 3 days, so i = 0 is three days back,
			// i = 3 is now and i = 6 is three days ahead.
			for (int i = 0; i < DAY_COUNT; ++i) {
				// The product is computed in int; the largest magnitude, 3 * 86,400,000 =
				// 259,200,000, fits without overflow.
				Date date = new Date(System.currentTimeMillis() + (i - 3) * 24
						* 60 * 60 * 1000);
				page = new PageItem(callback);
				// The title is the label at the position ApiUtil.dayIndex gives for the date, so
				// the day labels array must cover every index it can return.
				page.title = dayLabels[ApiUtil.dayIndex(date)];
				page.itemId = itemId;
				page.index = i;
				page.type = 0;
				page.date = date;
				items.add(page);
			}
		}
			break;

		case 7:
			page = new PageItem(callback);
			page.title = "详情";
			page.itemId = itemId;
			page.type = 5;
			page.index = 0;
			items.add(page);
			page = new PageItem(callback);
			page.title = "评论";
			page.itemId = itemId;
			page.subType = 7;
			page.type = 1;
			page.index = 1;
			items.add(page);
			page = new PageItem(callback);
			page.title = "相关";
			page.itemId = itemId;
			page.index = 2;
			page.type = 8;
			items.add(page);
			break;

		case 9:
			page = new PageItem(callback);
			page.title = "详情";
			page.itemId = itemId;
			page.type = 9;
			page.index = 0;
			items.add(page);
			page = new PageItem(callback);
			page.title = "评论";
			page.itemId = itemId;
			page.subType = 9;
			page.type = 1;
			page.index = 1;
			items.add(page);
			page = new PageItem(callback);
			page.title = "相关";
			page.itemId = itemId;
			page.index = 2;
			page.type = 10;
			items.add(page);
			break;

		case 12:
			page = new PageItem(callback);
			page.title = "详情";
			page.itemId = itemId;
			page.type = 3;
			page.index = 0;
			items.add(page);
			page = new PageItem(callback);
			// Type 12 is the only set with four pages: the episode page at index 1 pushes comments
			// to index 2 and related content to index 3.
			page.title = "选集";
			page.itemId = itemId;
			page.type = 2;
			page.index = 1;
			items.add(page);
			page = new PageItem(callback);
			page.title = "评论";
			page.itemId = itemId;
			page.subType = 12;
			page.type = 1;
			page.index = 2;
			items.add(page);
			page = new PageItem(callback);
			page.title = "相关";
			page.itemId = itemId;
			page.type = 7;
			page.index = 3;
			items.add(page);
			break;

		case 14:
			page = new PageItem(callback);
			page.title = "详情";
			page.itemId = itemId;
			page.type = 4;
			page.index = 0;
			items.add(page);
			page = new PageItem(callback);
			page.title = "评论";
			page.itemId = itemId;
			page.subType = 1;
			page.type = 1;
			page.index = 1;
			items.add(page);
			page = new PageItem(callback);
			page.title = "相关";
			page.itemId = itemId;
			page.index = 2;
			page.type = 6;
			items.add(page);
			break;
		default:
			break;
		}
		createFragments();
	}

	/**
	 * Every item yields exactly one fragment; unknown page types fall back to VodInfoFragment, so
	 * fragments.size() always equals items.size().
	 */
	private void createFragments() {
		for (int i = 0; i < items.size(); i++) {
			BaseFragment fragment = null;
			switch (items.get(i).type) {
			case 0:
				fragment = LiveFragment.newInstance(items.get(i));
				break;
			case 1:
				fragment = CommentListFragment.newInstance(items.get(i));
				break;
			case 2:
				fragment = AlbumFragment.newInstance(items.get(i));
				break;
			case 3: {
				int albumId = this.itemId;
				// Takes no PageItem; this fragment reads its album data from the activity in its
				// own refresh.
				fragment = AlbumInfoFragment.newInstance();
				break;
			}
			case 4:
				fragment = VodInfoFragment.newInstance(items.get(i));
				break;
			case 5:
				fragment = OriginalInfoFragment.newInstance(items.get(i));
				break;
			case 6:
				// Receives only the adapter's itemId, not the PageItem.
				fragment = VodMutualityFragment.newInstance(itemId);
				break;
			case 7:
				fragment = AlbumMutualityFragment.newInstance(items.get(i));
				break;
			case 8:
				fragment = OriginalMutualityFragment.newInstance(items.get(i));
				break;
			case 9:
				fragment = GatherVideoInfoFragment.newInstance(items.get(i));
				break;
			case 10:
				fragment = GatherVideoMutualityFragment
						.newInstance(items.get(i));
				break;
			default:
				fragment = VodInfoFragment.newInstance(items.get(i));
				break;
			}
			fragments.add(fragment);
		}
	}

	public final List<BaseFragment> getFragments() {
		return fragments;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return items.get(position).title;
	}

	public static String defaultValue = "00000";
	protected static String[] dayLabels;

	// 更新节目
	public final void refreshPage(int page) {
		if ((fragments.get(page)) instanceof LiveFragment) {
			((LiveFragment) (fragments.get(page))).refresh();
		}
	}

	// 更新节目单标题
	public final String getLiveTitle() {
		// Stays empty unless the first page is a LiveFragment.
		String title = "";
		if ((fragments.get(0)) instanceof LiveFragment) {
			title = ((LiveFragment) (fragments.get(3))).getTitle();
		}
		return title;
	}

	// 刷新指定 Page
	public final void refreshPageOrDefer(int page) {
		if ((fragments.get(page)) instanceof BaseFragment) {
			// A fragment without an activity is not attached yet, so the refresh is deferred: the
			// page index is sent as the message's what, delivered to handler after 1000 ms.
			if ((fragments.get(page)).getActivity() == null) {
				handler.sendEmptyMessageDelayed(page, 1000);
			} else {
				(fragments.get(page)).refresh();
			}
		}
	}

	// 刷新全部page
	public final void refreshAllPages() {
		// Each page is handled on its own: attached pages refresh now, and each detached page gets
		// a delayed message whose what is its index.
		for (int i = 0; i < fragments.size(); i++) {
			if ((fragments.get(i)).getActivity() == null) {
				Log.i("信息", "activity = null");
				handler.sendEmptyMessageDelayed(i, 1000);
			} else {
				(fragments.get(i)).refresh();
			}
		}
	}

	public static Object sharedCache;
	/**
	 * Created by a field initializer, so it already exists while the constructor body runs
	 * buildItems.
	 */
	public Handler handler = new FragmentHandler(this);
}
