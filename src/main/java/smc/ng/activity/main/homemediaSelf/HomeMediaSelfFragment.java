/*
 * Shows a row of swipeable channel pages under a tab indicator, plus a slide-in panel where the
 * user picks, removes and reorders those channels. Once the view is built, one network request
 * loads the channel list. The reply is split between a selected grid, which feeds the pager and
 * indicator, and an unselected grid, guided by the comma-separated id list that TabsManager saved
 * earlier. Clicks, drags and animation callbacks share the two adapters' lists and the tabEditor
 * and animing flags. Changes to the selected list reach the pager and storage only when the
 * panel's slide-out animation ends.
 */
package smc.ng.activity.main.homemediaSelf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.ng.custom.view.gridview.QLGridView;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import smc.ng.activity.search.SearchActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.TabsManager;
import smc.ng.data.manager.TabsManager.TabType;
import smc.ng.data.pojo.live.SectionInfo;
import smc.ng.player.VideoPlayer;
import smc.ng.yuetv.a.R;

public class HomeMediaSelfFragment extends Fragment {
    private View view;
    private final String mPageName = "MediaSelfFragment";
    private ImageView btnAddTab;
    private TabPageIndicator indicator;
    private GestureViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in a field, so initView and the network load run only the
        // first time a view is created.
        if (view == null) {
            view = View.inflate(getActivity(), R.layout.fragment_media_self, null);
            initView();
        }
        // A View can have only one parent, and Android throws IllegalStateException if a view that
        // is still attached is added to a new container. The cached view is therefore detached
        // from the container of the previous call before it is returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
        return view;
    }

    private void initView() {
        int width = Public.getScreenWidthPixels(getContext());

        View topLayout = view.findViewById(R.id.top_bar);
        // The top bar's height scales with screen width, for example 1080 px / 7.2 = 150 px.
        topLayout.getLayoutParams().height = (int) (width / 7.2);

        viewPager = (GestureViewPager) view.findViewById(R.id.pager);
        // Only one page on each side of the current one is kept alive off screen.
        viewPager.setOffscreenPageLimit(1);

        pageAdapter = new MediaSelfPagerAdapter(getActivity(), viewPager);
        viewPager.setAdapter(pageAdapter);

        indicator = (TabPageIndicator) topLayout.findViewById(R.id.indicator);
        indicator.setTextConfig(Public.textSize_34px, false);
        indicator.setViewPager(viewPager);
        indicator.setVisibility(View.VISIBLE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Switching pages while the channel panel is open closes it by simulating a tap on
                // the add-tab button, which starts the slide-out animation.
                if (tabPanel.getVisibility() == View.VISIBLE) {
                    btnAddTab.performClick();
                }

                if (!VideoPlayer.isRelease()) {
                    VideoPlayer.release();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The icon size is 4.8% of the width, and each button is that size plus 24 px of padding
        // on both sides. For example, at 1080 px the icon is 51 px and the button is 51 + 48 = 99
        // px wide.
        int size = (int) (width * 0.048);
        int padding = 24;

        btnAddTab = (ImageView) topLayout.findViewById(R.id.btn_add_tab);
        btnAddTab.setOnClickListener(clickListener);
        btnAddTab.getLayoutParams().width = size + padding * 2;
        btnAddTab.setPadding(padding, 0, padding, 0);

        ImageView search = (ImageView) topLayout.findViewById(R.id.btn_search);
        search.setOnClickListener(clickListener);
        search.getLayoutParams().width = size + padding * 2;
        search.setPadding(padding, 0, padding, 0);

        // 创建标签界面
        tabPanel = view.findViewById(R.id.tab_panel);
        tabPanel.setPadding(20, 30, 20, 30);

        // 编辑按钮
        tabBtnEditor = (TextView) tabPanel.findViewById(R.id.tab_btn_editor);
        tabBtnEditor.setOnClickListener(clickListener);
        tabBtnEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) Public.textSize_26px);
        tabBtnEditor.setText("编辑");

        // 已选
        tabSelectedText = (TextView) tabPanel.findViewById(R.id.tab_selected_text);
        tabSelectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) Public.textSize_26px);
        tabSelectedText.setText("点击进入频道");

        // 未选
        tabUnselectedText = (TextView) tabPanel.findViewById(R.id.tab_unselected_text);
        tabUnselectedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) Public.textSize_26px);
        tabUnselectedText.setText("更多频道，请点击添加");
        ((LinearLayout.LayoutParams) tabUnselectedText.getLayoutParams()).setMargins(0, 40, 0, 20);

        // 创建标签列表
        tabSelectedAdapter = new TabSelectAdapter(true, width);
        tabSelectedList = (DragGridView) tabPanel.findViewById(R.id.tab_selected_list);
        // Position 0 is fixed. When saved tabs exist, that slot holds the first section returned
        // by the server, and the adapter and click handler use the fixed mark to keep it from
        // being highlighted or removed in edit mode.
        tabSelectedList.setFixedPostions(0);
        tabSelectedList.setAdapter(tabSelectedAdapter);
        tabSelectedList.setOnSortChangeListener(onSortChangeListener);
        tabSelectedList.setOnDragStatusChangeListener(onDragStatusChangeListener);
        tabSelectedList.setOnItemClickListener(onItemClickListener);
        tabSelectedList.setHorizontalSpacing(20);
        tabSelectedList.setVerticalSpacing(20);
        ((LinearLayout.LayoutParams) tabSelectedList.getLayoutParams()).topMargin = 20;

        tabUnselectedAdapter = new TabSelectAdapter(false, width);
        tabUnselectedList = (QLGridView) tabPanel.findViewById(R.id.tab_unselected_list);
        tabUnselectedList.setAdapter(tabUnselectedAdapter);
        tabUnselectedList.setOnItemClickListener(onItemClickListener);
        tabUnselectedList.setHorizontalSpacing(20);
        tabUnselectedList.setVerticalSpacing(20);

        // Both animations share animAdapter, which tells them apart by identity to decide whether
        // the panel should end visible or hidden.
        tabOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
        tabOutAnim.setAnimationListener(animAdapter);
        tabInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        tabInAnim.setAnimationListener(animAdapter);

        final View loadingView = view.findViewById(R.id.listview_loading);
        final Listener<Boolean, Boolean> loadingListener = Publics.getLoadListener(loadingView,
                viewPager);
        loadingView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A tap on the loading view retries only when the load listener's tag is "reload".
                // It notifies the listener with true and then repeats the request.
                if ("reload".equals(loadingListener.getTag())) {
                    loadingListener.onCallBack(true, null);
                    getSectionList(loadingListener);
                }
            }
        });

        getSectionList(loadingListener);
    }

    /**
     * The fields below are the panel's state. tabEditor is true while the panel is in edit mode,
     * and animing is true while a panel animation is running.
     */
    private MediaSelfPagerAdapter pageAdapter;
    private View tabPanel;
    private Animation tabOutAnim, tabInAnim;
    private TextView tabBtnEditor, tabSelectedText, tabUnselectedText;
    private TabSelectAdapter tabSelectedAdapter, tabUnselectedAdapter;
    private DragGridView tabSelectedList;
    private QLGridView tabUnselectedList;
    private boolean tabEditor, animing;

    /**
     * Fetches the subsections of one fixed section and fills both adapters from them, then pushes
     * the selected list to the pager and saves its ids. The listener is called with false and a
     * success flag.
     */
    private void getSectionList(final Listener<Boolean, Boolean> listener) {
        QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
        httpUtil.setUrl(Publics.getUrl("/pms-service/section/subsection_list"));

        Map<String, Object> entity = new HashMap<>();
        entity.put("portalId", 66);
        entity.put("id", 5040);
        httpUtil.setEntity(entity);
        httpUtil.setUseCache(false);
        httpUtil.startConnection(new QLHttpResult() {

            @Override
            public void reply(QLHttpReply httpReply) {
                boolean success = false;
                String json = null;
                // The reply is used only when it parses as a JSON array. Otherwise json stays null
                // and the listener gets false.
                JSONArray jsonArray = QLJsonUtil.doJSONArray(httpReply.getReplyMsgAsString());
                QLJsonUtil.doJSONObject(httpReply.getReplyMsgAsString());
                if (jsonArray != null) {
                    json = httpReply.getReplyMsg().toString();
                    List<SectionInfo> infos = Public.getGson().fromJson(json, new TypeToken<List<SectionInfo>>() {
                    }.getType());

                    // success requires a non-empty list. It is cleared again below if no id ends
                    // up selected.
                    success = json != null && infos.size() > 0;

                    StringBuilder ids = new StringBuilder();
                    TabsManager tabsManager = TabsManager.getTabsManager();
                    String tabs = tabsManager.getTabs(TabType.home);
                    String[] tabIds = null;
                    // A saved value counts as missing when it is empty or splits into no parts.
                    boolean noSavedTab = TextUtils.isEmpty(tabs);
                    if (!noSavedTab) {
                        tabIds = tabs.split(",");
                        noSavedTab = tabIds.length == 0;
                    }

                    // With nothing saved, each section goes to the selected list unless its
                    // parameters exist and have recommend set to false. Sections without
                    // parameters count as recommended.
                    if (noSavedTab) {
                        for (SectionInfo info : infos) {
                            JSONObject paramsObject = QLJsonUtil.doJSONObject(info
                                    .getJsonPrameters());
                            if (paramsObject == null || QLJsonUtil.doBoolean(paramsObject.get("recommend"), true)) {
                                // 已选
                                tabSelectedAdapter.infos.add(info);
                                ids.append(info.getId() + ",");
                            } else {
                                // 未选(json的recommend属性为false)
                                tabUnselectedAdapter.infos.add(info);
                            }
                            // The "new" flag defaults to false. A nested "section" object marks
                            // the entry as a section link and carries its id (default 0) and a
                            // parent flag (default false).
                            if (paramsObject != null) {
                                info.setNewOnline(QLJsonUtil.doBoolean(paramsObject.get("new"), false));
                                JSONObject sectionObject = QLJsonUtil.doJSONObject(paramsObject
                                        .get("section"));
                                if (sectionObject != null) {
                                    info.setSection(true);
                                    info.setSectionId(QLJsonUtil.doInt(sectionObject.get("id"), 0));
                                    info.setSectionParent(QLJsonUtil.doBoolean(
                                            sectionObject.get("parent"), false));
                                }
                            }
                        }
                    } else {
                        // Each saved part must be an integer string, because Integer.parseInt is
                        // applied to it directly.
                        ArrayList<Integer> savedIds = new ArrayList<Integer>();
                        for (String id : tabIds) {
                            savedIds.add(Integer.parseInt(id));
                        }
                        // 推荐永远放前面
                        if (infos != null && infos.size() > 0) {
                            tabSelectedAdapter.infos.add(infos.get(0));
                            ids.insert(0, infos.get(0).getId() + ",");
                            infos.remove(0);
                        }
                        // Saved ids are matched in saved order, so the user's ordering survives a
                        // reload. Each match is removed from infos, and anything left over becomes
                        // unselected. For example, with server order [1, 7, 12, 9] and saved
                        // "1,12,7": 1 is taken first, id 1 then finds no match, 12 and 7 follow,
                        // and 9 goes to unselected. The result is selected [1, 12, 7], saved as
                        // "1,12,7".
                        for (Integer id : savedIds) {
                            for (int i = 0; i < infos.size(); i++) {
                                SectionInfo sectionInfo = infos.get(i);
                                // The parameter parsing happens inside the scan, so it is applied
                                // to each entry the scan visits before a match breaks out.
                                JSONObject paramsObject = QLJsonUtil.doJSONObject(sectionInfo
                                        .getJsonPrameters());
                                if (paramsObject != null) {
                                    sectionInfo.setNewOnline(QLJsonUtil.doBoolean(paramsObject.get("new"),
                                            false));
                                    JSONObject sectionObject = QLJsonUtil.doJSONObject(paramsObject
                                            .get("section"));
                                    if (sectionObject != null) {
                                        sectionInfo.setSection(true);
                                        sectionInfo.setSectionId(QLJsonUtil.doInt(
                                                sectionObject.get("id"), 0));
                                        sectionInfo.setSectionParent(QLJsonUtil.doBoolean(
                                                sectionObject.get("parent"), false));
                                    }
                                }

                                if (sectionInfo.getId() == id.intValue()) {
                                    tabSelectedAdapter.infos.add(infos.get(i));
                                    ids.append(id + ",");
                                    infos.remove(i);
                                    break;
                                }
                            }
                        }
                        tabUnselectedAdapter.infos.addAll(infos);
                    }
                    tabSelectedAdapter.notifyDataSetChanged();
                    tabUnselectedAdapter.notifyDataSetChanged();

                    pageAdapter.setDatas(tabSelectedAdapter.infos);
                    indicator.notifyDataSetChanged();

                    // The trailing comma is trimmed before the ids are stored.
                    if (ids.length() > 0) {
                        ids.setLength(ids.length() - 1);
                        tabsManager.setTabs(TabType.home, ids.toString());
                    } else {
                        success = false;
                    }
                }
                // Failure results are reported too, so the loading view can react whichever way
                // the request ends.
                if (listener != null)
                    listener.onCallBack(false, json != null && success);
            }

        });
    }

    /**
     * Reorder callbacks from the draggable selected grid. They change only the adapter's list, and
     * the pager is updated when the panel closes.
     */
    private DragGridView.OnSortChangeListener onSortChangeListener = new DragGridView.OnSortChangeListener() {

        @Override
        public void notifyDataSetChanged(ListAdapter adapter) {
            ((TabSelectAdapter) adapter).notifyDataSetChanged();
        }

        @Override
        public void change(ListAdapter adapter, int fromIndex, int toIndex) {
            List<SectionInfo> infos = ((TabSelectAdapter) adapter).infos;
            SectionInfo temp = infos.get(fromIndex);
            if (fromIndex < toIndex) {
                for (int i = fromIndex; i < toIndex; i++) {
                    infos.set(i, infos.get(i + 1));
                }
            } else {
                for (int i = fromIndex; i > toIndex; i--) {
                    infos.set(i, infos.get(i - 1));
                }
            }
            infos.set(toIndex, temp);
        }

    };
    /**
     * When a drag starts outside edit mode, the panel switches into edit mode as if the edit
     * button had been pressed. The return value tells whether edit mode was off when the call
     * arrived.
     */
    private DragGridView.OnDragStatusChangeListener onDragStatusChangeListener = new DragGridView.OnDragStatusChangeListener() {

        @Override
        public boolean change(ListAdapter adapter, boolean isStart) {
            boolean change = !tabEditor;
            if (change) {
                if (isStart) {
                    tabEditor = true;
                    tabBtnEditor.setText("完成");
                    tabSelectedText.setText("长按频道可拖动进行排序，单击可删除频道");
                    tabSelectedList.setImmediately(true);
                }
                tabSelectedAdapter.notifyDataSetChanged();
                tabUnselectedAdapter.notifyDataSetChanged();
            }
            return change;
        }
    };

    /**
     * Keeps animing true for the whole animation, so add-tab taps are ignored until it ends.
     */
    private AnimationAdapter animAdapter = new AnimationAdapter() {

        @Override
        public void onAnimationStart(Animation animation) {
            animing = true;
            tabSelectedAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The slide-in ends with the panel visible. The slide-out ends with it invisible and
            // applies the selected list.
            if (animation == tabInAnim) {
                tabPanel.setVisibility(View.VISIBLE);
            } else {
                tabPanel.setVisibility(View.INVISIBLE);

                // The indicator is refreshed and the ids are saved comma-joined, for example
                // "1,12,7", only when setDatas returns true.
                if (pageAdapter.setDatas(tabSelectedAdapter.infos)) {
                    indicator.notifyDataSetChanged();
                    // 保存已选标签
                    StringBuilder sb = new StringBuilder();
                    for (SectionInfo info : tabSelectedAdapter.infos) {
                        sb.append(info.getId() + ",");
                    }
                    sb.setLength(sb.length() - 1);
                    TabsManager.getTabsManager().setTabs(TabType.home, sb.toString());
                }

                // A tag left by a tap on a selected channel holds that position, and the pager
                // jumps there after the panel closes. The tag is then cleared so later closes do
                // not jump again.
                if (tabPanel.getTag() != null) {
                    indicator.setCurrentItem(Integer.parseInt(tabPanel.getTag().toString()));
                    tabPanel.setTag(null);
                }
            }
            animing = false;
        }

    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_search:
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("KEY_VOD_CONTENTTYOE", 1);
                    intent.putExtra("KEY_PUBLICS", true);
                    startActivity(intent);
                    break;
                // The panel is toggled only when no animation is running, which prevents
                // overlapping slide-in and slide-out.
                case R.id.btn_add_tab:
                    if (!animing) {
                        if (tabPanel.getVisibility() == View.VISIBLE) {
                            tabPanel.startAnimation(tabOutAnim);
                        } else {
                            tabPanel.startAnimation(tabInAnim);
                        }
                    }
                    break;
                // Toggles edit mode, updates the button and hint text, and passes the new mode to
                // the selected grid. Both adapters are refreshed so the highlighted backgrounds
                // follow the mode.
                case R.id.tab_btn_editor:
                    if (tabEditor) {
                        tabBtnEditor.setText("编辑");
                        tabSelectedText.setText("点击进入频道");
                    } else {
                        tabBtnEditor.setText("完成");
                        tabSelectedText.setText("长按频道可拖动进行排序，单击可删除频道");
                    }
                    tabEditor = !tabEditor;
                    tabSelectedList.setImmediately(tabEditor);
                    tabSelectedAdapter.notifyDataSetChanged();
                    tabUnselectedAdapter.notifyDataSetChanged();
                    break;

            }
        }

    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.tab_selected_list:
                    // 删除
                    if (tabEditor) {
                        if (tabSelectedList.isFixedPostions(position))
                            break;
                        tabUnselectedAdapter.add(0, tabSelectedAdapter.getItem(position));
                        tabSelectedAdapter.remove(position);
                        tabSelectedAdapter.notifyDataSetChanged();
                        tabUnselectedAdapter.notifyDataSetChanged();
                    }
                    // 切换
                    else {
                        // Outside edit mode, the tapped position is stored on the panel, so the
                        // slide-out end handler can open that page.
                        tabPanel.setTag(position);
                        tabPanel.startAnimation(tabOutAnim);
                    }
                    break;
                case R.id.tab_unselected_list:
                    // 添加
                    tabSelectedAdapter.add(tabSelectedAdapter.getCount(),
                            tabUnselectedAdapter.getItem(position));
                    tabUnselectedAdapter.remove(position);
                    tabSelectedAdapter.notifyDataSetChanged();
                    tabUnselectedAdapter.notifyDataSetChanged();
                    break;

            }
        }

    };

    /**
     * Backs both grids. The selected flag decides how items are styled, and infos is the list that
     * the loader, the click handlers and the reorder callback change directly.
     */
    private class TabSelectAdapter extends BaseAdapter {
        private boolean selected;
        private List<SectionInfo> infos;
        private int viewHeight;

        TabSelectAdapter(boolean selected, int width) {
            this.selected = selected;
            infos = new ArrayList<SectionInfo>();
            // The cell height is half of a quarter of the width minus 100 px, using integer
            // division first. For example, at 1080 px: 980 / 4 = 245, times 0.5 gives 122 px.
            viewHeight = (int) (((width - 100) / 4) * 0.5);
        }

        public void add(int position, SectionInfo info) {
            infos.add(position, info);
        }

        public void remove(int position) {
            infos.remove(position);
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

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is created for every call, so convertView is not used.
            TextView view = new TextView(getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    viewHeight));
            view.setGravity(Gravity.CENTER);
            if (selected) {
                // In edit mode, removable selected cells get the highlighted background. The fixed
                // cell keeps the plain one.
                if (tabEditor && !tabSelectedList.isFixedPostions(position)) {
                    view.setBackgroundResource(R.drawable.img_item_home_tab_selected);
                } else {
                    view.setBackgroundResource(R.drawable.img_item_home_tab_unselected);
                }
                // The selected cell whose index matches the pager's current page gets the app's
                // accent color. The others are dark grey.
                if(viewPager.getCurrentItem() != position) {
                    view.setTextColor(0xFF333333);
                } else {
                    view.setTextColor(getResources().getColor(R.color.app_style));
                }
            } else {
                view.setBackgroundResource(R.drawable.img_item_home_tab_unselected);
                view.setText(infos.get(position).getSectionName());
                view.setTextColor(getResources().getColor(R.color.text_title));
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    (float) Public.textSize_26px);
            view.setText(infos.get(position).getSectionName());
            return view;
        }

    }

    /**
     * Returns whether the panel was open. If it was, the panel is closed through the add-tab
     * button, which does nothing while an animation is running.
     */
    public boolean hideTabPanel() {
        boolean result = tabPanel.getVisibility() == View.VISIBLE;
        if (result) {
            btnAddTab.performClick();
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the start and end of this page to Umeng analytics under a fixed page name,
        // paired between onResume and onPause.
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }
}
