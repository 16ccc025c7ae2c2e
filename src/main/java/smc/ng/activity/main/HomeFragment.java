/*
 * Builds the home screen: a tabbed pager of sections plus a slide-in panel where the user picks,
 * drops and reorders tabs. On first creation the section list is fetched, split into selected and
 * unselected lists using the comma-separated ids saved in TabsManager, and fed to the pager. The
 * two TabSelectAdapter lists are the shared state. Clicks, drags and sorts change those lists
 * while the panel is open. When the slide-out animation ends, the selected list is pushed to the
 * pager and saved back as ids. An animing flag keeps a new open or close from starting until the
 * running animation ends.
 */
package smc.ng.activity.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.gridview.DragGridView;
import com.ng.custom.view.gridview.DragGridView.OnDragStatusChangeListener;
import com.ng.custom.view.gridview.DragGridView.OnSortChangeListener;
import com.ng.custom.view.gridview.QLGridView;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.HomePagerAdapter;
import smc.ng.activity.main.home.TabFragment;
import smc.ng.activity.search.SearchActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.TabsManager;
import smc.ng.data.manager.TabsManager.TabType;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

public class HomeFragment extends Fragment {
	
	private View view;
	private GestureViewPager viewPager;
	private HomePagerAdapter pageAdapter;
	private TabPageIndicator indicator;
	private ImageView btnAddTab;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built and loaded once and then reused. A reused view is detached from its
		// old parent first, since a View can have only one parent.
		if (null == view) {
			view = View.inflate(getActivity(), R.layout.fragment_main_home, null);
			initView();
			getHomeSectionList();
		}
        ViewGroup parent = (ViewGroup) view.getParent();
        if (null != parent) {
            parent.removeView(view);
        }
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private View topBar;
	private View tabPanel;
	private TextView tabBtnEditor;
	private TextView tabSelectedText;
	private DragGridView tabSelectedList;
	private TextView tabUnselectedText;
	private QLGridView tabUnselectedList;
	private TabSelectAdapter tabSelectedAdapter;
	private TabSelectAdapter tabUnselectedAdapter;
	/**
	 * True while the panel is in edit mode, where tapping a selected tab drops it and a long press
	 * drags it.
	 */
	private boolean tabEditor;
	private Animation tabOutAnim;
	private Animation tabInAnim;
	
	private void initView() {
		viewPager = (GestureViewPager) view.findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(1);
		pageAdapter = new HomePagerAdapter(getActivity(), viewPager);
		viewPager.setAdapter(pageAdapter);
		
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		indicator.setTextConfig(Public.textSize_34px, false);
		indicator.setViewPager(viewPager);
		indicator.setVisibility(View.VISIBLE);
		// When scrolling settles, the page now showing loads its content. Selecting a new page
		// closes an open panel and releases the video player.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					Fragment fragment = viewPager.getFragmentByIndex(viewPager.getCurrentItem());
					if (fragment instanceof TabFragment) {
						((TabFragment) fragment).loadPage();
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				if(tabPanel.getVisibility() == View.VISIBLE){
					btnAddTab.performClick();
				}

				if (!VideoPlayer.isRelease()) {
					VideoPlayer.release();
				}
			}
		});
		topBar = view.findViewById(R.id.top_bar);
		// Both top buttons get 4% of the screen width plus 48 px, which is their 24 px left and
		// right padding: 1080 px gives 43 + 48 = 91.
		int btnPadding = (int) (Public.getScreenWidthPixels(getContext())*0.04);
		btnAddTab = (ImageView) view.findViewById(R.id.btn_add_tab);
		btnAddTab.setOnClickListener(clickListener);
		btnAddTab.getLayoutParams().width = btnPadding + 48;
		btnAddTab.setPadding(24, 0, 24, 0);
		
		ImageView btnSearch = (ImageView) view.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(clickListener);
		btnSearch.getLayoutParams().width = btnPadding + 48;
		btnSearch.setPadding(24, 0, 24, 0);
		
		tabPanel = view.findViewById(R.id.tab_panel);
		View tabSelectedTopBar = view.findViewById(R.id.tab_selected_top_bar);
		tabSelectedTopBar.setPadding(20, 30, 20, 0);
		
		tabBtnEditor = (TextView) view.findViewById(R.id.tab_btn_editor);
		tabBtnEditor.setOnClickListener(clickListener);
		tabBtnEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		tabBtnEditor.setText("编辑");
		
		tabSelectedText = (TextView) view.findViewById(R.id.tab_selected_text);
		tabSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		tabSelectedText.setText("点击进入频道");
		
		tabUnselectedText = (TextView) view.findViewById(R.id.tab_unselected_text);
		tabUnselectedText.setPadding(20, 40, 0, 0);
		tabUnselectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		tabUnselectedText.setText("更多频道，请点击添加");
		
		tabSelectedAdapter = new TabSelectAdapter(true);
		tabSelectedList = (DragGridView) view.findViewById(R.id.tab_selected_list);
		// Position 0 is fixed, so the first selected tab can't be dragged, dropped or highlighted
		// in edit mode.
		tabSelectedList.setFixedPostions(0);
		tabSelectedList.setPadding(10, 10, 10, 0);
		tabSelectedList.setAdapter(tabSelectedAdapter);
		tabSelectedList.setOnSortChangeListener(onSortChangeListener);;
		tabSelectedList.setOnDragStatusChangeListener(onDragStatusChangeListener);
		tabSelectedList.setOnItemClickListener(onItemClickListener);
		
		tabUnselectedAdapter = new TabSelectAdapter(false);
		tabUnselectedList = (QLGridView) view.findViewById(R.id.tab_unselected_list);
		tabUnselectedList.setPadding(10, 10, 10, 0);
		tabUnselectedList.setAdapter(tabUnselectedAdapter);
		tabUnselectedList.setOnItemClickListener(onItemClickListener);
		
		tabOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		tabOutAnim.setAnimationListener(animAdapter);
		tabInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		tabInAnim.setAnimationListener(animAdapter);
	}
	
	@Override
	public void onPause() {
		if (!VideoPlayer.isRelease()) {
			VideoPlayer.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The top bar shows only in portrait and is hidden in landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			topBar.setVisibility(View.VISIBLE);
		}else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			topBar.setVisibility(View.GONE);
		}
	}
	
	private void getHomeSectionList() {
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		// Asks for up to 1000 sub-sections of section 33. The reply's "jsonObject" field is read
		// as a JSON array of SectionInfo, and "[]" is used when it is absent.
		httpUtil.setUrl(Public._getUrl("/topic-service/section/subList.to?portal=2"));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("start", 0);
		map.put("limit", 1000);
		map.put("id", 33);
		httpUtil.setEntity(map);
		httpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				JSONObject resultObj = QLJsonUtil
						.doJSONObject(reply.getReplyMsgAsString());
				if (null != resultObj) {
					String result = QLJsonUtil.doString(resultObj.get("jsonObject"), "[]");
					List<SectionInfo> infos = Public.getGson().fromJson(result, new TypeToken<List<SectionInfo>>() {}.getType());
					StringBuilder sb = new StringBuilder();
					TabsManager tabsManager = TabsManager.getTabsManager();
					String tabs = tabsManager.getTabs(TabType.home);
					String[] ts = null;
					// A missing or empty saved tab string counts as a first run.
					boolean first = TextUtils.isEmpty(tabs);
					if (!first) {
						ts = tabs.split(",");
						first = 0 == ts.length;
					}
					// First run: a section is selected when it has no preference object or when
					// its "recommend" flag is true or absent. Its id is appended for saving.
					if (first) {
						for (SectionInfo info : infos) {
							JSONObject preference = QLJsonUtil.doJSONObject(info.getJsonprameters());
							if (null == preference || QLJsonUtil.doBoolean(preference.get("recommend"), true)) {
								tabSelectedAdapter.infos.add(info);
								sb.append(info.getId()+",");
							}else {
								tabUnselectedAdapter.infos.add(info);
							}
							readPreference(info, preference);
						}
					}else {
						// Each saved entry must be an integer, or parseInt throws
						// NumberFormatException.
						ArrayList<Integer> ids = new ArrayList<Integer>();
						for (String t : ts) {
							ids.add(Integer.parseInt(t));
						}
						// the first section always stays the first selected tab
						if (!infos.isEmpty()) {
							SectionInfo firstInfo = infos.get(0);
							readPreference(firstInfo, QLJsonUtil.doJSONObject(firstInfo.getJsonprameters()));
							tabSelectedAdapter.infos.add(firstInfo);
							infos.remove(0);
						}
						// Saved ids are matched in saved order, so the user's order is rebuilt. A
						// match is removed from infos, so a repeated id can't match twice. Saved
						// ids with no matching section are dropped from the new saved string.
						// Sections left over become unselected.
						for (Integer id : ids) {
							for (int i = 0; i < infos.size(); i++) {
								SectionInfo sectionInfo = infos.get(i);
								readPreference(sectionInfo, QLJsonUtil.doJSONObject(sectionInfo.getJsonprameters()));
								if (sectionInfo.getId() == id.intValue()) {
									tabSelectedAdapter.infos.add(infos.get(i));
									sb.append(id+",");
									infos.remove(i);
									break;
								}
							}
						}
						tabUnselectedAdapter.infos.addAll(infos);
					}
					tabSelectedAdapter.notifyDataSetChanged();
					tabUnselectedAdapter.notifyDataSetChanged();
					// The pager gets the same list object the selected adapter holds.
					pageAdapter.setDatas(tabSelectedAdapter.infos);
					indicator.notifyDataSetChanged();
					if (!tabSelectedAdapter.infos.isEmpty()) {
						// The first selected tab's id is put in front, and the trailing comma is
						// trimmed. Example: the else branch with saved "7,5", sections [3,5,7]
						// gives selected [3,7,5] and saves "3,7,5".
						sb.insert(0, tabSelectedAdapter.infos.get(0).getId()+",");
						sb.setLength(sb.length()-1);
						tabsManager.setTabs(TabType.home, sb.toString());
					}
				}
			}
		});
	}

	/**
	 * Reads a section's "new" flag and its "section" link from its parsed preference, if any.
	 */
	private static void readPreference(SectionInfo info, JSONObject preference) {
		// Without a preference object the section is left unchanged. The "new" flag defaults to
		// false. A "section" object marks the info as a section link, with id defaulting to 0 and
		// parent defaulting to false.
		if (null != preference) {
			info.setNewOnline(QLJsonUtil.doBoolean(preference.get("new"), false));
			JSONObject section = QLJsonUtil.doJSONObject(preference.get("section"));
			if (null != section) {
				info.setSection(true);
				info.setSectionId(QLJsonUtil.doInt(section.get("id"), 0));
				info.setSectionParent(QLJsonUtil.doBoolean(section.get("parent"), false));
			}
		}
	}
	
	/**
	 * True from the start of a panel animation until its end, so taps on the add-tab button
	 * meanwhile are ignored.
	 */
	private boolean animing;
	private AnimationAdapter animAdapter = new AnimationAdapter() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Leaving edit mode by clicking the editor button restores its labels, whichever way
			// the panel moved.
			if (tabEditor) {
				tabBtnEditor.performClick();
			}
			if (animation == tabInAnim) {
				tabPanel.setVisibility(View.VISIBLE);
			}else {
				tabPanel.setVisibility(View.INVISIBLE);
				// The tabs are saved only when setDatas returns true, and then they are saved in
				// the current panel order.
				if (pageAdapter.setDatas(tabSelectedAdapter.infos)) {
					indicator.notifyDataSetChanged();
					StringBuilder sb = new StringBuilder();
					for (SectionInfo info : tabSelectedAdapter.infos) {
						sb.append(info.getId()+",");
					}
					sb.setLength(sb.length()-1);
					TabsManager.getTabsManager().setTabs(TabType.home, sb.toString());
				}
				// The tag holds the position tapped in the selected list. After the panel closes,
				// the indicator jumps to that page and the tag is cleared.
				if (null != tabPanel.getTag()) {
					indicator.setCurrentItem(Integer.parseInt(tabPanel.getTag().toString()));
					tabPanel.setTag(null);
				}
			}
			animing = false;
		}
	};
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add_tab:
					// One button both opens and closes the panel, depending on whether it is
					// visible now.
					if (!animing) {
						animing = true;
						if (tabPanel.getVisibility() == View.VISIBLE) {
							tabPanel.startAnimation(tabOutAnim);
						}else {
							tabPanel.startAnimation(tabInAnim);
						}
					}
				break;
			case R.id.btn_search:
				getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
				break;
			case R.id.tab_btn_editor:
				if (tabEditor) {
					tabBtnEditor.setText("编辑");
					tabSelectedText.setText("点击进入频道");
				}else {
					tabBtnEditor.setText("完成");
					tabSelectedText.setText("长按频道可拖动进行排序，单击可删除频道");
				}
				// The selected list's immediate mode follows edit mode. Both adapters redraw so
				// the selected tabs' backgrounds match the mode.
				tabEditor = !tabEditor;
				tabSelectedList.setImmediately(tabEditor);
				tabSelectedAdapter.notifyDataSetChanged();
				tabUnselectedAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	private OnSortChangeListener onSortChangeListener = new OnSortChangeListener() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void change(ListAdapter adapter, int from, int to) {
			// Moves one item from `from` to `to` by shifting the items between them one step.
			// Example: [A,B,C,D] with from 1 and to 3 gives [A,C,D,B].
			List<SectionInfo> infos = ((TabSelectAdapter)adapter).infos;
			SectionInfo info = infos.get(from);
			if (from < to) {
				for (int i = from; i < to; i++) {
					infos.set(i, infos.get(i+1));
				}
			}else {
				for (int i = from; i > to; i--) {
					infos.set(i, infos.get(i-1));
				}
			}
			infos.set(to, info);
		}
		
		@Override
		public void notifyDataSetChanged(ListAdapter adapter) {
			((TabSelectAdapter)adapter).notifyDataSetChanged();
		}
	};
	
	private OnDragStatusChangeListener onDragStatusChangeListener = new OnDragStatusChangeListener() {
		
		@Override
		public boolean change(ListAdapter adapter, boolean status) {
			// A drag is allowed only outside edit mode. A drag that starts (status true) switches
			// edit mode on, and the listener then returns true.
			boolean res = !tabEditor;
			if (res) {
				if (status) {
					tabEditor = true;
					tabBtnEditor.setText("完成");
					tabSelectedText.setText("长按频道可拖动进行排序，单击可删除频道");
					tabSelectedList.setImmediately(true);
				}
				tabSelectedAdapter.notifyDataSetChanged();
				tabUnselectedAdapter.notifyDataSetChanged();
			}
			return res;
		}
	};
	
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.tab_selected_list:
				// In edit mode, tapping a selected tab other than the fixed first one moves it to
				// the front of the unselected list. Otherwise the tapped position is kept in the
				// tag, and the panel slides out and then jumps to that page.
				if (tabEditor) {
					if (tabSelectedList.isFixedPostions(position))
						break;
					tabUnselectedAdapter.add(0, tabSelectedAdapter.getItem(position));
					tabSelectedAdapter.remove(position);
					tabSelectedAdapter.notifyDataSetChanged();
					tabUnselectedAdapter.notifyDataSetChanged();
				}else {
					tabPanel.setTag(position);
					tabPanel.startAnimation(tabOutAnim);
				}
				break;
			case R.id.tab_unselected_list:
				// Tapping an unselected tab appends it to the end of the selected list, in or out
				// of edit mode.
				tabSelectedAdapter.add(tabSelectedAdapter.getCount(), tabUnselectedAdapter.getItem(position));
				tabUnselectedAdapter.remove(position);
				tabSelectedAdapter.notifyDataSetChanged();
				tabUnselectedAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	private class TabSelectAdapter extends BaseAdapter {
		
		private List<SectionInfo> infos;
		private boolean selected;
		private int padding;
		
		public TabSelectAdapter(boolean selected) {
			this.selected = selected;
			infos = new ArrayList<SectionInfo>();
			// Vertical padding is 2.5% of the screen width: 1080 px gives 27.
			padding  = (int) (Public.getScreenWidthPixels(getActivity())*0.025);
		}
		
		public void add(int position, SectionInfo info) {
			infos.add(position, info);
		}
		
		public void remove(int position) {
			infos.remove(position);
		}
		
		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public SectionInfo getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built for each call, and convertView is not reused.
			TextView textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER);
			// Only the selected list, in edit mode and away from the fixed position, uses the
			// selected background.
			if (selected) {
				if (tabEditor && !tabSelectedList.isFixedPostions(position)) {
					textView.setBackgroundResource(R.drawable.img_item_home_tab_selected);
				}else {
					textView.setBackgroundResource(R.drawable.img_item_home_tab_unselected);
				}
			}else {
				textView.setBackgroundResource(R.drawable.img_item_home_tab_unselected);
			}
			textView.setPadding(0, padding, 0, padding);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
			textView.setText(infos.get(position).getSectionname());
			return textView;
		}
		
	}
	
	/**
	 * Closes the panel through the add-tab button when it is showing, and returns whether it was
	 * showing.
	 */
	public boolean hideTabPanel(){
		boolean hasVisible = false;
		if(tabPanel.getVisibility() == View.VISIBLE){
			hasVisible = true;
			btnAddTab.performClick();
		}
		return hasVisible;
	}
}
