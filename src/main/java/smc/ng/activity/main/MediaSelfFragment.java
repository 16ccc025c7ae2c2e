/*
 * Shows a pager of media sections under a tab indicator, with a sliding panel where the user picks
 * and orders which sections appear as tabs. On first view creation it fetches the section list
 * over HTTP. It splits that list into a selected grid and an unselected grid, using the saved
 * comma-separated ID string or, when none is saved, each section's "recommend" flag. The selected
 * list feeds the pager adapter and indicator, and the resulting ID order is saved. Clicks and
 * drags move items between the two adapter lists under the shared tabEditor flag. When the panel's
 * slide-out animation ends, the edited list is pushed to the pager and saved again.
 */
package smc.ng.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.MediaSelfPagerAdapter;
import smc.ng.activity.search.SearchActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.TabsManager;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

public class MediaSelfFragment extends Fragment {
	/**
	 * Root view kept across onCreateView calls, so inflation, listener wiring and the network
	 * fetch in initView run once per fragment instance.
	 */
	private View view;
	
	// 自定义Tab选指器的View
	private TabPageIndicator indicator;
	// 滑动视图
	private GestureViewPager viewPager;
	// 滑动视图的适配器
	private MediaSelfPagerAdapter pageAdapter;
	// 新增Tab悬浮框
	private View tabPanel;
	private TextView tabBtnEditor, tabSelectedText, tabUnselectedText;
	private DragGridView tabSelectedList;
	private QLGridView tabUnselectedList;
	// 选中列表适配器、备选列表适配器
	private TabSelectAdapter tabSelectedAdapter, tabUnselectedAdapter;
	// 滑动动画的实体类
	private Animation tabOutAnim, tabInAnim;

	// 编辑选中Tab的状态、添加Tab按钮、动画状态
	private boolean tabEditor;
	private ImageView btnAddTab;
	/**
	 * Set at the start of either panel animation and cleared at its end; the add-tab button
	 * ignores clicks while it is true, so a second animation cannot start halfway through.
	 */
	private boolean animing;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A re-created view hierarchy reuses the cached root, which may still be attached to its
		// previous container; Android refuses to add a view that already has a parent, so it is
		// detached first.
		if (view == null) {
			// 获取当前页面的根View
			view = View.inflate(getActivity(), R.layout.fragment_media_self, null);
			// 初始化数据和事件
			initView();
		}
		// 判断当前获取的根View是否有父View
		ViewGroup p = (ViewGroup) view.getParent();
		// 如果有，则移除原父View
		if (p != null)
			p.removeView(view);
		return view;
	}
	
	// 选中或备选列表拖动排序的适配器监听事件
	private OnSortChangeListener onSortChangeListener = new OnSortChangeListener() {

		@SuppressWarnings("unchecked")
		public void notifyDataSetChanged(ListAdapter adapter) {
			((TabSelectAdapter) adapter).notifyDataSetChanged();
		}

		// Moves the item at src to dest and shifts the items between them by one, e.g. [A,B,C,D]
		// with src 1, dest 3: B is held, C and D shift left, giving [A,C,D,B].
		@SuppressWarnings("unchecked")
		public void change(ListAdapter adapter, int src, int dest) {
			List<SectionInfo> infos = ((TabSelectAdapter) adapter).infos;
			SectionInfo temp = infos.get(src);
			if (src < dest) {
				for (int i = src; i < dest; i++)
					infos.set(i, infos.get(i + 1));
			} else {
				for (int i = src; i > dest; i--)
					infos.set(i, infos.get(i - 1));
			}
			infos.set(dest, temp);
		}
	};
	
	private OnDragStatusChangeListener onDragStatusChangeListener = new OnDragStatusChangeListener() {
		
		// Returns true only when the list was not yet in edit mode; a drag start then switches
		// into edit mode. Once in edit mode, nothing is refreshed here and false is returned.
		public boolean change(ListAdapter adapter, boolean dragStart) {
			boolean enable = !tabEditor;
			if (enable) {
				// 仅允许进入编辑模式时改变编辑标识
				if (dragStart) {
					tabEditor = true;
					tabBtnEditor.setText("完成");
					tabSelectedText.setText("长按频道可拖动进行排序，单击可删除频道");
					tabSelectedList.setImmediately(true);
				}
				tabSelectedAdapter.notifyDataSetChanged();
				tabUnselectedAdapter.notifyDataSetChanged();
			}
			return enable;
		}
	};
	
	/**
	 * One listener serves both panel animations and tells them apart by comparing with tabInAnim.
	 */
	private AnimationAdapter animAdapter = new AnimationAdapter() {

		public void onAnimationStart(Animation animation) {
			animing = true;
			// 在动画开始的时候通知各个Adapter修改当前选中Tab的选中状态
			tabSelectedAdapter.notifyDataSetChanged();
		}

		public void onAnimationEnd(Animation animation) {
			// 如果是进入动画则显示“我的媒体”选择面板
			if (animation == tabInAnim)
				tabPanel.setVisibility(View.VISIBLE);
			// 否则隐藏“我的媒体”选择面板
			else {
				tabPanel.setVisibility(View.INVISIBLE);
				/*
				 * 判断设置“我的媒体”数据是否成功
				 * 如果无数据修改则无法修改成功
				 */
				if (pageAdapter.setDatas(tabSelectedAdapter.infos)) {
					// 通知TabIndicator数据已更改
					indicator.notifyDataSetChanged();
					// 标识当前频道选择已有效修改，则需要保存本地
					StringBuilder builder = new StringBuilder();
					// Builds the ID string, e.g. ids 3, 7, 9 give "3,7,9," and the trailing comma
					// is then cut to "3,7,9".
					for (SectionInfo info : tabSelectedAdapter.infos)
						builder.append(info.getId()+",");
					// 去掉最后一个逗号
					builder.setLength(builder.length()-1);
					// 保存选择的频道
					TabsManager.getTabsManager().setTabs(TabsManager.TabType.mediaSelf, builder.toString());
				}
				// 判断当前是否有Tab位置要改变
				if (tabPanel.getTag() != null) {
					indicator.setCurrentItem(Integer.parseInt(tabPanel.getTag().toString()));
					tabPanel.setTag(null);
				}
			}
			animing = false;
		}
	};
	
	private OnClickListener clickListener = new OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			// 显示/隐藏菜单添加Tab选择界面
			case R.id.btn_add_tab:
				// A visible panel gets the slide-out animation, a hidden one the slide-in;
				// visibility itself changes only in onAnimationEnd.
				if (!animing) {
					if (tabPanel.getVisibility() == View.VISIBLE)
						tabPanel.startAnimation(tabOutAnim);
					else
						tabPanel.startAnimation(tabInAnim);
				}
				break;
			// 搜索
			case R.id.btn_search:
				startActivity(new Intent(getActivity(), SearchActivity.class));
				break;
			// 编辑Tab排序
			case R.id.tab_btn_editor:
				if (tabEditor) {
					tabBtnEditor.setText("编辑");
					tabSelectedText.setText("点击进入频道");
				} else {
					tabBtnEditor.setText("完成");
					tabSelectedText.setText("长按频道可拖动进行排序，单击可删除频道");
				}
				// Both grids are redrawn so the selected grid's backgrounds follow the new mode.
				tabEditor = !tabEditor;
				tabSelectedList.setImmediately(tabEditor);
				tabSelectedAdapter.notifyDataSetChanged();
				tabUnselectedAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			// 点击当前Tab的操作：编辑状态添加至备选列表或进入当前点击的Tab栏目
			case R.id.tab_selected_list:
				// In edit mode a click removes the tab and puts it at the front of the unselected
				// grid; the fixed position (0, set in initView) cannot be removed.
				if (tabEditor) {
					if (tabSelectedList.isFixedPostions(position))
						break;
					tabUnselectedAdapter.add(0, (SectionInfo) tabSelectedAdapter.getItem(position));
					tabSelectedAdapter.remove(position);
					tabSelectedAdapter.notifyDataSetChanged();
					tabUnselectedAdapter.notifyDataSetChanged();
				} else {
					// Outside edit mode a click remembers the position and closes the panel;
					// onAnimationEnd then moves the indicator to that tab.
					tabPanel.setTag(position);
					tabPanel.startAnimation(tabOutAnim);
				}
				break;
			// 点击备选Tab的操作：添加至当前列表
			case R.id.tab_unselected_list:
				// In either mode a click on an unselected item appends it to the end of the
				// selected list.
				tabSelectedAdapter.add(tabSelectedAdapter.getCount(), (SectionInfo) tabUnselectedAdapter.getItem(position));
				tabUnselectedAdapter.remove(position);
				tabSelectedAdapter.notifyDataSetChanged();
				tabUnselectedAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	private void initView() {
		int screenWidth = Public.getScreenWidthPixels(getContext());
		// 获取当前页面根View上的Tab父View
		View topBar = view.findViewById(R.id.top_bar);
		// 计算并设置Tab父View的高宽比，比例值为7.2
		topBar.getLayoutParams().height = (int) (screenWidth/7.2);
		
		viewPager = (GestureViewPager) view.findViewById(R.id.pager);
		// 设置离屏缓存页面数
		viewPager.setOffscreenPageLimit(1);
		pageAdapter = new MediaSelfPagerAdapter(getActivity(), viewPager);
		viewPager.setAdapter(pageAdapter);
		
		indicator = (TabPageIndicator) topBar.findViewById(R.id.indicator);
		indicator.setTextConfig(Public.textSize_34px, false);
		indicator.setViewPager(viewPager);
		// 设置自定义滚动切换选指区域
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			// Changing page closes an open panel by clicking the add button, which starts the
			// slide-out animation, and releases any video player still held.
			public void onPageSelected(int position) {
				// 当显示Tab选择界面的时候
				if (tabPanel.getVisibility() == View.VISIBLE)
					btnAddTab.performClick();
				if (!VideoPlayer.isRelease())
					VideoPlayer.release();
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// 4.8% of the screen width, e.g. 51 px on a 1080 px screen, so each top button is 99 px
		// wide including 24 px padding on each side.
		int margin = (int) (screenWidth * 0.048);
		btnAddTab = (ImageView) topBar.findViewById(R.id.btn_add_tab);
		btnAddTab.setOnClickListener(clickListener);
		btnAddTab.getLayoutParams().width = margin+48;
		btnAddTab.setPadding(24, 0, 24, 0);
		// 设置搜索按钮
		ImageView btnSearch = (ImageView) topBar.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(clickListener);
		btnSearch.getLayoutParams().width = margin+48;
		btnSearch.setPadding(24, 0, 24, 0);
		
		// 设置Tab悬浮框
		tabPanel = view.findViewById(R.id.tab_panel);
		tabPanel.setPadding(20, 30, 20, 30);
		
		tabBtnEditor = (TextView) tabPanel.findViewById(R.id.tab_btn_editor);
		tabBtnEditor.setOnClickListener(clickListener);
		tabBtnEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		tabBtnEditor.setText("编辑");
		
		tabSelectedText = (TextView) tabPanel.findViewById(R.id.tab_selected_text);
		tabSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		tabSelectedText.setText("点击进入频道");
		tabUnselectedText = (TextView) tabPanel.findViewById(R.id.tab_unselected_text);
		tabUnselectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
		tabUnselectedText.setText("更多频道，请点击添加");
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabUnselectedText.getLayoutParams();
		layoutParams.setMargins(0, 40, 0, 20);
		
		// 选中列表初始化
		tabSelectedAdapter = new TabSelectAdapter(true, screenWidth);
		tabSelectedList = (DragGridView) tabPanel.findViewById(R.id.tab_selected_list);
		// 设置首个位置为不可移动的
		tabSelectedList.setFixedPostions(0);
		tabSelectedList.setAdapter(tabSelectedAdapter);
		tabSelectedList.setOnSortChangeListener(onSortChangeListener);
		tabSelectedList.setOnDragStatusChangeListener(onDragStatusChangeListener);
		tabSelectedList.setOnItemClickListener(onItemClickListener);
		tabSelectedList.setHorizontalSpacing(20);
		tabSelectedList.setVerticalSpacing(20);
		((LinearLayout.LayoutParams) tabSelectedList.getLayoutParams()).topMargin = 20;
		// 备选列表初始化
		tabUnselectedAdapter = new TabSelectAdapter(false, screenWidth);
		tabUnselectedList = (QLGridView) tabPanel.findViewById(R.id.tab_unselected_list);
		tabUnselectedList.setAdapter(tabUnselectedAdapter);
		tabUnselectedList.setOnItemClickListener(onItemClickListener);
		tabUnselectedList.setHorizontalSpacing(20);
		tabUnselectedList.setVerticalSpacing(20);
		
		tabOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		tabOutAnim.setAnimationListener(animAdapter);
		tabInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		tabInAnim.setAnimationListener(animAdapter);
		
		View llLoading = view.findViewById(R.id.listview_loading);
		// The same load listener drives the first fetch and retries; it is called with true before
		// a fetch starts and with false plus the result when the reply arrives.
		final Listener<Boolean, Boolean> listener = Publics.getLoadListener(llLoading, viewPager);
		llLoading.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Tapping the loading view retries only while the listener's tag is "reload".
				if ("reload".equals(listener.getTag())) {
					listener.onCallBack(true, null);
					getSectionList(listener);
				}
			}
		});
		getSectionList(listener);
	}
	
	/**
	 * 获取手机推荐的频道列表
	 * @param listener 数据回调接口
	 */
	private void getSectionList(final Listener<Boolean,Boolean> listener) {
		QLHttpUtil conn = new SMCHttpGet(getActivity());
		String url = "/topic-service/section/subList.to?portal=2";
		url = Public._getUrl(url);
		conn.setUrl(url);
		
		// Asks for up to 1000 entries from offset 0 in a single request.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("start", 0);
		parameters.put("limit", 1000);
		parameters.put("id", 704);
		conn.setEntity(parameters);
		
		conn.startConnection(new QLHttpResult() {
			
			@SuppressWarnings("unchecked")
			public void reply(QLHttpReply reply) {
				boolean hasData = false;
				JSONObject jsonObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				String jsonString = null;
				if (jsonObject != null) {
					// The section array sits under the "jsonObject" key; a missing value falls
					// back to "[]", giving an empty list.
					jsonString = QLJsonUtil.doString(jsonObject.get("jsonObject"), "[]");
					List<SectionInfo> infos = Public.getGson().fromJson(jsonString, new TypeToken<List<SectionInfo>>() {}.getType());
					if (jsonString != null && infos.size() > 0)
						hasData = true;
					
					if (!infos.isEmpty()) {}
					StringBuilder builder = new StringBuilder();
					TabsManager manager = TabsManager.getTabsManager();
					String tabs = manager.getTabs(TabsManager.TabType.mediaSelf);
					String[] stabs = null;
					// Saved tabs are a comma-separated ID string; a missing, empty or comma-only
					// value counts as no saved choice.
					if (!TextUtils.isEmpty(tabs)) {
						stabs = tabs.split(",");
						if (stabs.length == 0)
							stabs = null;
					}
					// 如果无特殊频道设置
					if (stabs == null) {
						// Without a saved choice a section is selected when it has no JSON
						// parameters or its "recommend" flag is true (the default); "new" and
						// "section" details are copied onto the info either way.
						for (SectionInfo info : infos) {
							JSONObject jsonInfo = QLJsonUtil.doJSONObject(info.getJsonprameters());
							if (jsonInfo == null || QLJsonUtil.doBoolean(jsonInfo.get("recommend"), true)) {
								tabSelectedAdapter.infos.add(info);
								builder.append(info.getId()+",");
							} else
								tabUnselectedAdapter.infos.add(info);
							if (jsonInfo != null) {
								info.setNewOnline(QLJsonUtil.doBoolean(jsonInfo.get("new"), false));
								JSONObject jsonSection = QLJsonUtil.doJSONObject(jsonInfo.get("section"));
								if (jsonSection != null) {
									info.setSection(true);
									info.setSectionId(QLJsonUtil.doInt(jsonSection.get("id"), 0));
									info.setSectionParent(QLJsonUtil.doBoolean(jsonSection.get("parent"), false));
								}
							}
						}
					}
					// 如果Tab被更改
					else {
						ArrayList<Integer> tabIds = new ArrayList<Integer>();
						for (int i=0; i<stabs.length; i++)
							tabIds.add(Integer.parseInt(stabs[i]));
						// 第一个频道固定加入选中列表
						if (infos != null && infos.size()>0) {
							tabSelectedAdapter.infos.add(infos.get(0));
							builder.insert(0, infos.get(0).getId()+",");
							infos.remove(0);
						}
						
						// Each saved ID, in saved order, moves its matching section to the
						// selected list; IDs with no match are skipped and dropped from the new
						// saved string. E.g. saved "5,9,2" and fetched [1,2,5,7] give selected
						// [1,5,2], unselected [7] and saved "1,5,2".
						for (Integer integer : tabIds)
							for (int i=0; i<infos.size(); i++) {
								SectionInfo info = infos.get(i);
								JSONObject jsonInfo = QLJsonUtil.doJSONObject(info.getJsonprameters());
								if (jsonInfo != null) {
									info.setNewOnline(QLJsonUtil.doBoolean(jsonInfo.get("new"), false));
									JSONObject jsonSection = QLJsonUtil.doJSONObject(jsonInfo.get("section"));
									if (jsonSection != null) {
										info.setSection(true);
										info.setSectionId(QLJsonUtil.doInt(jsonSection.get("id"), 0));
										info.setSectionParent(QLJsonUtil.doBoolean(jsonSection.get("parent"), false));
									}
								}
								if (info.getId() == integer.intValue()) {
									tabSelectedAdapter.infos.add(infos.get(i));
									builder.append(integer+",");
									infos.remove(i);
									break;
								}
							}
						
						// Sections that matched no saved ID become the unselected choices.
						tabUnselectedAdapter.infos.addAll(infos);
					}
					tabSelectedAdapter.notifyDataSetChanged();
					tabUnselectedAdapter.notifyDataSetChanged();
					
					pageAdapter.setDatas(tabSelectedAdapter.infos);
					indicator.notifyDataSetChanged();
					
					// 若列表数量大于零才把频道列表储存到本地
					if (builder.length() > 0) {
						// 去掉最后一个逗号
						builder.setLength(builder.length()-1);
						// 保存选择的频道
						manager.setTabs(TabsManager.TabType.mediaSelf, builder.toString());
					} else
						hasData = false;
				}
				// Reports no data whenever the reply could not be parsed as a JSON object.
				if (listener != null)
					listener.onCallBack(false, (jsonString == null ? false : hasData));
			}
		});
	}
	
	/**
	 * 外部调用隐藏Fragment中的新增Tab悬浮框
	 * @return 返回当前是否正在显示Tab悬浮框
	 */
	public boolean hideTabPanel() {
		boolean result = false;
		if (tabPanel.getVisibility() == View.VISIBLE) {
			btnAddTab.performClick();
			result = true;
		}
		return result;
	}
	
	/**
	 * 我的媒体和Tab选择的适配器
	 * selected表示当前Adapter是否为已选中Tab的列表
	 */
	private class TabSelectAdapter extends BaseAdapter {
		private boolean selected;
		private List<SectionInfo> infos;
		@SuppressLint("InlinedApi")
		private int viewHeight;
		
		TabSelectAdapter(boolean selected, int width) {
			this.selected = selected;
			infos = new ArrayList<SectionInfo>();

			// Height is half of a quarter of the width left after 100 px of spacing, e.g. 1080 px
			// gives 980/4 = 245, then 122.
			viewHeight = (int) ((width - 100)/4 * 0.5);
		}
		
		/**
		 * 在指定位置插入数据
		 * @param index
		 * @param item
		 */
		public void add(int index, SectionInfo item) {
			infos.add(index, item);
		}
		
		/**
		 * 删除指定位置的数据
		 * @param index
		 */
		public void remove(int index) {
			infos.remove(index);
		}

		public int getCount() {
			return infos.size();
		}

		public SectionInfo getItem(int position) {
			return infos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A fresh TextView is built on every call, so backgrounds and colours always follow
			// the current tabEditor flag and pager page.
			TextView tag = new TextView(getContext());
			tag.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
			tag.setGravity(Gravity.CENTER);
			if (selected) {
				/*
				 *  当前是编辑状态，且当前位置不是不可移动的位置，则添加编辑状态的背景
				 *  否则添加非编辑状态的背景
				 */
				if (tabEditor && !tabSelectedList.isFixedPostions(position))
					tag.setBackgroundResource(R.drawable.img_item_home_tab_selected);
				else
					tag.setBackgroundResource(R.drawable.img_item_home_tab_unselected);
				/*
				 *  其中一个Tab的标题是需要改变字体
				 *  该字体为当前正在显示的Tab标题字体
				 */
				if (viewPager.getCurrentItem() != position)
					tag.setTextColor(0xFF333333);
				else
					tag.setTextColor(getResources().getColor(R.color.app_style));
			} else {
				tag.setBackgroundResource(R.drawable.img_item_home_tab_unselected);
				tag.setText(infos.get(position).getSectionname());
				tag.setTextColor(getResources().getColor(R.color.text_title));
			}
			
			tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
			// Both branches end up showing the section name here.
			tag.setText(infos.get(position).getSectionname());
			return tag;
		}
	}
	
	/**
	 * Page name reported to the analytics agent between onResume and onPause.
	 */
	private final String mPageName = "MediaSelfFragment";

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
}
