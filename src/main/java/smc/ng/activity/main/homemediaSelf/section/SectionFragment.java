/*
 * Fragment that shows a column's contents in a two-column grid and works with a GestureViewPager
 * it is given. Loading starts with the column's subsection list. The first subsection supplies the
 * fee flag and the id whose contents fill the grid, and each further subsection becomes a tab
 * button that opens SecationActivity. Content requests always start at offset 0 with a limit that
 * grows by ten per page, so each reply repeats earlier items, which are filtered out before
 * appending. A loading panel, driven by a listener from Publics, reflects network state and lets
 * the user retry the whole chain. Banner views reported by the adapter are registered with both
 * the list and the view pager for gesture handling, and are removed when the view is destroyed.
 */
package smc.ng.activity.main.homemediaSelf.section;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.recyclerview.QLRecyclerView;

import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.util.NetWorkUtils;
import smc.ng.yuetv.a.R;

public class SectionFragment extends Fragment {

    private QLRecyclerView recyclerView;

    /**
     * Set by newInstance and not stored in the arguments; banner views are added to and removed
     * from its gesture list.
     */
    private GestureViewPager viewPager;
    private VideoAdapter adapter;
    private QLAsyncImage asyncImage;
    /**
     * The last parsed content reply; while it is non-null, pull-to-refresh does not request again.
     */
    private ContentInfo contentInfo;
    private View view;
    private LinearLayout tab_layout;
    /**
     * Subsections from the last banner reply. Element 0 supplies the listed content and the fee
     * flag, and the remaining elements become tabs.
     */
    private List<ContentTabInfo> tablist;


    private int widthPixels;

    /**
     * viewPager must be set here: banner gestures are registered on it and removed from it in
     * onDestroyView. The other values are kept in the arguments too: a fragment the system
     * recreates takes them from there in onCreateView.
     */
    public static SectionFragment newInstance(boolean hasSort, int column, boolean official, GestureViewPager viewPager) {
        SectionFragment fragment = new SectionFragment();
        fragment.hasSort = hasSort;
        fragment.id = column;
        fragment.official = official;
        fragment.viewPager = viewPager;
        fragment.sort = "createTime desc";
        Bundle args = new Bundle();
        args.putBoolean("hasSort", hasSort);
        args.putInt("column", column);
        args.putBoolean("official", official);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean hasSort;
    private String sort;
    private int id;
    private int bannerId;
    private boolean official;
    /**
     * Page counter: onLoadMore raises it, onRefresh resets it to 1, and the request limit is
     * page*10.
     */
    private int page = 1;
    /**
     * Loading-panel listener from Publics. It is notified through onCallBack, and its getTag value
     * decides whether a tap reloads.
     */
    private Listener<Boolean, Boolean> listener;
    /**
     * Size of the previous content reply; a reply of the same size turns load-more off.
     */
    private int listSize = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only newInstance sets sort, so null marks an instance whose fields must be rebuilt from
        // the arguments.
        if (sort == null) {
            hasSort = getArguments().getBoolean("hasSort");
            id = getArguments().getInt("column");
            official = getArguments().getBoolean("official");
            sort = "createTime desc";
        }
        widthPixels = Public.getScreenWidthPixels(getContext());
        asyncImage = new QLAsyncImage(getActivity());

        view = View.inflate(getActivity(), R.layout.fragment_home_content, null);
        recyclerView = (QLRecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new VideoAdapter(getActivity(), asyncImage, official, true);
        adapter.setIsFromSeTag(true);//是否从专题过来的
        // The adapter reports a banner view with true when it should join gesture handling and
        // false when it should leave; the list and the view pager always get the same change.
        adapter.setOnBannerListener(new Listener<Boolean, View>() {
            @Override
            public void onCallBack(Boolean flag, View view) {
                if (flag) {
                    recyclerView.addGesturesView(view);
                    viewPager.addGesturesView(view);
                } else {
                    recyclerView.removeGesturesView(view);
                    viewPager.removeGesturesView(view);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(adapter.new VideoItemDecoration(widthPixels / 50));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean overspeed;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!overspeed && !adapter.setLoadableImg(dy)) {
                    overspeed = true;
                }
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && overspeed) {
                    recyclerView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            adapter.loadOverspeedImg();
                            overspeed = false;
                        }
                    }, 100);
                }
            }
        });

        // A tap retries only when the listener's tag is "reload". Offline it reports failure and
        // shows a toast; online it restarts the whole chain from the subsection request.
        View container_load = view.findViewById(R.id.listview_loading);
        listener = Publics.getLoadListener(container_load, recyclerView);
        container_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("reload".equals(listener.getTag())) {
                    if (!NetWorkUtils.isNetworkAvailable(getActivity())){
                        listener.onCallBack(false, false);
                        Toast.makeText(getContext(), "请检查网络数据", Toast.LENGTH_SHORT).show();
                    }else {
                        listener.onCallBack(true, null);
                        getSectionBannel(id, listener);
                    }
                }
            }
        });
        // Sets the initial state from connectivity. When offline the list is hidden, but the
        // subsection request below is still made.
        if (!NetWorkUtils.isNetworkAvailable(getActivity())){
            listener.onCallBack(false,false);
            recyclerView.setVisibility(View.INVISIBLE);
        }else {
            listener.onCallBack(false, true);
            recyclerView.setVisibility(View.VISIBLE);
        }

        getSectionBannel(id, listener);


        recyclerView.setQLRecyclerViewListener(new QLRecyclerView.QLRecyclerViewListener() {

            @Override
            public void onRefresh() {
                page = 1;
                // Refresh requests content only when no reply has been parsed yet and a subsection
                // reply has arrived; otherwise it just ends the gesture.
                if (contentInfo == null) {
                    if (tablist != null) {
                        getSectionContent(contentColumn(), 10, sort, false, listener);
                    }
                } else {
                    recyclerView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                // Page 3 asks for start 0 and limit 30, so the reply repeats earlier items and
                // only new ids are appended.
                page++;
                getSectionContent(contentColumn(), page * 10, sort, true, listener);
            }
        });
        tab_layout = (LinearLayout) view.findViewById(R.id.tab_layout);
        // The tab row height is 12% of the screen width, e.g. 129 px at 1080 px.
        tab_layout.getLayoutParams().height = (int) (widthPixels * 0.12);

        return view;
    }


    @Override
    public void onDestroyView() {
        // Releases images and removes banner gestures before super, while the adapter and recycler
        // are still held.
        asyncImage.release();
        View bannerPanel = adapter.getBannerPanel();
        if (bannerPanel != null) {
            recyclerView.removeGesturesView(bannerPanel);
            viewPager.removeGesturesView(bannerPanel);
        }
        super.onDestroyView();
    }

    /**
     * Returns the first subsection's id when the subsection list has entries, and the fragment's
     * own column id otherwise, matching what getSectionBannel lists.
     */
    private int contentColumn() {
        return tablist != null && !tablist.isEmpty() ? tablist.get(0).getId() : id;
    }

    /**
     * 获取banner tab
     *
     * @param column
     * @param listener
     */
    private void getSectionBannel(final int column, final Listener<Boolean, Boolean> listener) {
        // Skipped when the fragment has no context, so neither a request nor a loading callback
        // happens.
        if (getContext() != null) {
            QLHttpUtil httpUtil = new SMCHttpGet(getContext());
            httpUtil.setUrl(Publics.getUrl("/pms-service/section/subsection_list"));
            HashMap<String, Object> entity = new HashMap<>();
            entity.put("start", 0);
            entity.put("limit", 1000);
            entity.put("id", column);
            httpUtil.setName("点播子栏目banner");
            httpUtil.setEntity(entity);
            httpUtil.startConnection(new QLHttpResult() {
                @Override
                public void reply(QLHttpReply qlHttpReply) {
                    if (qlHttpReply != null && qlHttpReply.getReplyMsg() != null) {
                        // Replaces tablist on every reply, so refresh and contentColumn follow the
                        // latest list.
                        tablist = Public.getGson().fromJson(qlHttpReply.getReplyMsg().toString(), new TypeToken<List<ContentTabInfo>>() {
                        }.getType());
                        if (tablist.size() > 0) {
                            int size = tablist.size();
                            tab_layout.setVisibility(View.VISIBLE);
                            // Removes only tab views from an earlier reply, recognised by their
                            // ContentTabInfo tag, so a reload does not duplicate tabs and other
                            // children stay.
                            for (int i = tab_layout.getChildCount() - 1; i >= 0; i--) {
                                if (tab_layout.getChildAt(i).getTag() instanceof ContentTabInfo) {
                                    tab_layout.removeViewAt(i);
                                }
                            }
                            // Starts at 1 because subsection 0 is shown as the grid content; the
                            // first failure stops the remaining tabs from being added.
                            for (int i = 1; i < size; i++) {
                                try {
                                    ContentTabInfo sectionInfo = tablist.get(i);
                                    TextView textView = new TextView(getContext());
                                    textView.setGravity(Gravity.CENTER);
                                    textView.setText(sectionInfo.getSectionName());
                                    textView.setTextColor(getResources().getColor(R.color.text_tab));
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

                                    textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_collect_btn));
                                    textView.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                                    // Sizes come from the screen width: at 1080 px each tab is 162
                                    // px wide and 75 px high, with 28 px margins on every side.
                                    int margins = (int) (widthPixels * 0.026);
                                    layoutParams.setMargins(margins, margins, margins, margins);
                                    layoutParams.height = (int) (widthPixels * 0.07);
                                    layoutParams.width = (int) (widthPixels * 0.15);

                                    // The tag carries the subsection to onClickListener and marks
                                    // the view for removal on the next reply.
                                    textView.setTag(sectionInfo);
                                    textView.setOnClickListener(onClickListener);
                                    tab_layout.addView(textView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            // The fee flag comes from subsection 0's jsonPrameters; a value that
                            // fails to parse is logged and leaves the adapter's earlier flag.
                            String jsonString = tablist.get(0).getJsonPrameters();
                            if (!TextUtils.isEmpty(jsonString.trim())) {
                                try {
                                    int parFeeFlag = Integer.valueOf(Publics.getPrametersId(jsonString));
                                    adapter.setParFeeFlag_tag("0x88", parFeeFlag);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                adapter.setParFeeFlag_tag("0x41", 4);
                            }

                            getSectionContent(tablist.get(0).getId(), 10, sort, false, listener);
                        } else {
                            // With an empty subsection list, the column itself is listed.
                            getSectionContent(column, 10, sort, false, listener);
                        }
                    } else {
                        // A null reply reports no data to the loading panel and makes no content
                        // request.
                        listener.onCallBack(false, false);
                    }
                }
            });


        }
    }

    /**
     * Requests the first count items of column from offset 0 with caching off; more decides
     * whether items already in the adapter are dropped before appending.
     */
    private void getSectionContent(int column, int count, String sort, final boolean more, final Listener<Boolean, Boolean> listener) {
        if (getContext() != null) {
            QLHttpUtil httpUtil = new SMCHttpGet(getContext());
            httpUtil.setUrl(Publics.getUrl("/pms-service/section/content_list?"));
            httpUtil.setName("获取首页子栏目内容");
            HashMap<String, Object> entity = new HashMap<>();
            entity.put("id", column);
            entity.put("start", 0);
            entity.put("limit", count);
            httpUtil.setUseCache(false);
            httpUtil.setEntity(entity);
            httpUtil.startConnection(new QLHttpResult() {
                // Per-request flag passed to the loading listener at the end; it turns false when
                // parsing throws or the reply has no results list.
                boolean hasData = false;

                @Override
                public void reply(QLHttpReply qlHttpReply) {
                    if (qlHttpReply != null) {
                        try {
                            hasData=true;
                            // A parsing failure is caught, so the indicators below still end.
                            contentInfo = Public.getGson().fromJson(qlHttpReply.getReplyMsg().toString(), ContentInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasData=false;
                        }
                        if (contentInfo != null) {
                            List<SectionContentInfo> results = contentInfo.getResults();
                            if (results != null) {
                                hasData=true;
                                // Example: with listSize 0, a reply of 10 results keeps load-more
                                // on and stores 10; a next reply of 14 stores 14; another reply of
                                // 14 turns load-more off.
                                if (results.size() == listSize) {
                                    recyclerView.setNoMore(true);
                                } else {
                                    recyclerView.setNoMore(false);
                                    listSize = results.size();
                                }

                                // 排除重复的内容
                                if (more) {
                                    // Walks backwards so removals do not shift unchecked entries;
                                    // because start is always 0, this leaves only the items beyond
                                    // those already shown.
                                    for (int i = results.size() - 1; i >= 0; i--) {
                                        int id = results.get(i).getId();
                                        for (SectionContentInfo contents : adapter.getContentInfos()) {
                                            if (contents.getId() == id) {
                                                results.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (0 == page) {
                                    adapter.setContentInfos(results);
                                } else {
                                    if (!results.isEmpty()) {
                                        adapter.addContentInfos(results);
                                        // The range starts one item before the appended ones:
                                        // adding 5 items to 10 gives 15 items, so start is 9 and
                                        // count is 6.
                                        adapter.notifyItemRangeChanged(adapter.getItemCount() - results
                                                .size() - 1, results.size()+1);
                                    }
                                }
                            }else {
                                hasData=false;
                            }
                        }
                    }
                    // Runs for every reply, so refresh and load-more always stop and the listener
                    // always receives the outcome.
                    adapter.notifyDataSetChanged();
                    recyclerView.stopRefresh();
                    recyclerView.stopLoadMore();
                    if (listener!=null){
                        listener.onCallBack(false,hasData);
                    }
                }
            });


        }
    }

    /**
     * Opens SecationActivity for the tapped subsection, marked as a special topic and without the
     * recommendation extra, so the activity takes its subsection path.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {//跳转栏目点击事件
        @Override
        public void onClick(View view) {
            ContentTabInfo sectionInfo = (ContentTabInfo) view.getTag();
            Intent intent = new Intent(getContext(), SecationActivity.class);
            intent.putExtra(SecationActivity.KEY_BANNER_ID, sectionInfo.getId());
            intent.putExtra(SecationActivity.KEY_TABTITLE, sectionInfo.getSectionName());
            intent.putExtra(SecationActivity.KEY_FROMSECATION,true);
            startActivity(intent);

        }
    };


}
