/*
 * Shows a recommendation tab as a pull-to-refresh list whose header is an auto-scrolling banner
 * gallery and whose rows are sections with up to four content cells each. A refresh first fetches
 * the subsection list for the fragment's id and hands it to RecommendAdapter. It then uses the id
 * of the entry named banner to fetch that section's contents for the header gallery. Fee tags and
 * flags taken from a section's jsonPrameters are stamped onto banners and content items before
 * they are shown or played. Row buttons and content cells share one click listener that dispatches
 * on the view's tag: the more button opens the section page, and a cell opens the player.
 */
package smc.ng.activity.main.homemediaSelf.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import smc.ng.activity.main.homemediaSelf.bannerview.ViewFlowGallery;
import smc.ng.activity.main.homemediaSelf.data.BannerInfo;
import smc.ng.activity.main.homemediaSelf.data.RecommendInfo;
import smc.ng.activity.main.homemediaSelf.data.SectionContentsInfo;
import smc.ng.activity.main.homemediaSelf.section.SecationActivity;
import smc.ng.activity.main.live.LiveContentAdapter;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.PlayerManager;
import smc.ng.yuetv.a.R;

public class HomeRecommendFragment extends Fragment {

    private View view;
    private RecommendAdapter adapter;
    private GestureQLXListView qllistView;
    private ViewFlowGallery viewFlowGallery;
    private QLAsyncImage asyncImage;
    /**
     * Cover URLs handed to the gallery with the banner list; each banner reply appends one URL per
     * banner to this list, which initView creates once.
     */
    private List<String> imgUrlList;
    /**
     * This field, tabTitle and prametersId are scratch values written both by the click handler
     * and by RecommendAdapter.getView, so they hold whatever row or click touched them last.
     */
    private List<SectionContentsInfo> sectionContentsInfoList;
    /**
     * Section id sent by getSubsectionInfo; set by newInstance and restored from the arguments in
     * onCreateView.
     */
    private int id;
    private LinearLayout circular_layout;
    private List<BannerInfo> list;
    private int widthPixels;
    private int limit;
    /**
     * Last banner processed by the banner reply; while it is non-null, a pull to refresh only ends
     * the spinner instead of fetching again.
     */
    private BannerInfo bannerInfo;
    private LiveContentAdapter contentAdapter;
    private String tabTitle;
    private int prametersId;

    /**
     * Shared by each row's more button and by every content cell root. It dispatches on the view
     * id and relies on the tag type that getView or setData stored, so a view without a tag
     * ignores the click.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (v.getTag() != null) {
                switch (v.getId()) {
                    // The more button's tag is the RecommendInfo set in getView; its jsonPrameters
                    // must contain a digit run or getPrametersId throws.
                    case R.id.top_enter: {
                        RecommendInfo recommendInfo = (RecommendInfo) v.getTag();
                        sectionContentsInfoList = recommendInfo.getSectionContents();
                        prametersId = getPrametersId(recommendInfo.getJsonPrameters());
                        tabTitle = recommendInfo.getSectionName();

                        // The section activity receives the parsed id as banner_id, together with
                        // the fee tag and flag that getView stamped onto this RecommendInfo.
                        Intent i2 = new Intent(getContext(), SecationActivity.class);

                        i2.putExtra("banner_id", prametersId);
                        i2.putExtra("tabTitle", tabTitle);
                        i2.putExtra("fromRecommend", true);
                        i2.putExtra("RecommPartColumnFeeFlag_tag", recommendInfo.getRecommPartColumnFeeFlag_tag());
                        i2.putExtra("RecommPartColumnFeeFlag", recommendInfo.getRecommPartColumnFeeFlag());
                        startActivity(i2);

                        break;
                    }
                    default: {
                        // Any other id is a content cell root, whose tag setData set to its
                        // SectionContentsInfo.
                        SectionContentsInfo bannerInfo = (SectionContentsInfo) v.getTag();
                        PlayerManager.playerToWebPlayer(getContext(), bannerInfo, null, null);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Returns the first run of decimal digits, e.g. "a12b34" gives 12. With no digits, find fails
     * and group throws IllegalStateException; a run above Integer.MAX_VALUE makes valueOf throw
     * NumberFormatException.
     */
    private int getPrametersId(String jsonPrameters) {
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(jsonPrameters);
        m.find();
        int id = Integer.valueOf(m.group());
        return id;
    }

    /**
     * id is the section requested by getSubsectionInfo. Both values live in fields and are also
     * kept in the arguments bundle.
     */
    public static HomeRecommendFragment newInstance(int id, int limit, GestureViewPager viewPager) {
        // The arguments copy lets onCreateView restore both values when the system recreates the
        // fragment without this factory.
        HomeRecommendFragment homeRecommendFragment = new HomeRecommendFragment();
        homeRecommendFragment.id = id;
        homeRecommendFragment.limit = limit;
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("limit", limit);
        homeRecommendFragment.setArguments(args);
        return homeRecommendFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments win when present; the field value is only the default for a missing key.
        if (getArguments() != null) {
            id = getArguments().getInt("id", id);
            limit = getArguments().getInt("limit", limit);
        }
        view = View.inflate(getContext(), R.layout.fragment_recommend, null);
        // The cast assumes the host context is an Activity.
        asyncImage = new QLAsyncImage((Activity) getContext());
        initView(view);
        return view;
    }

    /**
     * widthPixels must be set before geBannerView, which sizes the gallery from it. geBannerView
     * must also run before the gallery click listener below, because it assigns viewFlowGallery.
     */
    private void initView(View view) {
        widthPixels = Public.getScreenWidthPixels(getActivity());
        // 4 is the number of content cells filled per row and matches the four cells every row
        // view builds.
        adapter = new RecommendAdapter(widthPixels, 4);
        imgUrlList = new ArrayList<>();

        qllistView = (GestureQLXListView) view.findViewById(R.id.list_view);
        // The banner header is added with no data object and marked not selectable.
        qllistView.addHeaderView(geBannerView(), null, false);

        qllistView.setAdapter(adapter);

        final View loadingview = view.findViewById(R.id.listview_loading);
        // loadListener is passed to each fetch as its callback; both reply handlers report through
        // onCallBack(false, hasData).
        final Listener<Boolean, Boolean> loadListener = Publics.getLoadListener(loadingview, qllistView);
        loadingview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the load listener's tag reads reload: it first reports loading
                // with onCallBack(true, null), then fetches again.
                if ("reload".equals(loadListener.getTag())) {
                    loadListener.onCallBack(true, null);
                    getSubsectionInfo(true, loadListener);
                }
            }
        });
        qllistView.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onRefresh() {
                // Once a banner reply has delivered at least one banner, later pulls keep the
                // current data. If the banner reply was empty, every pull fetches again.
                if (bannerInfo == null) {
                    getSubsectionInfo(true, loadListener);
                } else {
                    qllistView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
        qllistView.startRefresh();

        // A banner tap passes the tapped BannerInfo in the player call's second slot, whereas
        // content cells pass a SectionContentsInfo in the first.
        viewFlowGallery.setMyOnItemClickListener(new ViewFlowGallery.MyOnItemClickListener() {
            @Override
            public void onItemClick(int position, List<BannerInfo> bannerInfos) {
                if (bannerInfos.get(position) != null) {
                    PlayerManager.playerToWebPlayer(getContext(), null, bannerInfos.get(position), null);
                }
            }
        });
    }

    /**
     * 添加Bannerview
     */
    private View geBannerView() {
        View view = View.inflate(getContext(), R.layout.recommend_bannerview, null);
        viewFlowGallery = (ViewFlowGallery) view.findViewById(R.id.ViewFlowGallery);
        // 动态指定ViewFlowGallery的高度
        viewFlowGallery.getLayoutParams().height = (int) (widthPixels / 1.78);
        // Passed to the gallery's start call together with the focused and normal dot drawables.
        circular_layout = (LinearLayout) view.findViewById(R.id.home_adpoint_ll);
        return view;
    }

    /**
     * Fetches up to 20 items of section sectionId for the header gallery and stamps each banner
     * with a fee tag and flag. The tag choice looks only at the first entry of recommendInfoList,
     * so every banner in one reply gets the same tag.
     */
    private void getRecommendBannerInfo(int sectionId, final List<RecommendInfo> recommendInfoList, final boolean isRefresh, final Listener<Boolean, Boolean> callback) {
        QLHttpUtil qlHttpUtil = new SMCHttpGet(getContext());
        HashMap<String, Object> entity = new HashMap<>();
        entity.put("start", 0);
        entity.put("limit", 20);
        entity.put("id", sectionId);
        entity.put("portalId", 6);
        qlHttpUtil.setEntity(entity);
        qlHttpUtil.setName("推荐页banner数据");
        qlHttpUtil.setUrl(Publics.getUrl("/pms-service/section/content_list?"));
        qlHttpUtil.startConnection(new QLHttpResult() {

            @Override
            public void reply(QLHttpReply reply) {
                boolean temp;
                String replyMsgAsString = reply.getReplyMsgAsString();
                Object jsonArray = QLJsonUtil.doJSONObject(replyMsgAsString).get("results");
                String bannerTxt = QLJsonUtil.doString(jsonArray, "[]");
                list = Public.getGson().fromJson(bannerTxt, new TypeToken<List<BannerInfo>>() {
                }.getType());
                for (int i = 0; i < list.size(); i++) {
                    // The field ends up holding the last banner, which onRefresh uses as its
                    // already-loaded flag.
                    bannerInfo = list.get(i);
                    imgUrlList.add(list.get(i).getHorizontalPic());

                    // If the first recommend entry's jsonPrameters is non-empty and mentions
                    // feeFlag, its parsed number becomes the flag with tag "0x88". Otherwise the
                    // tag is "0x41" with flag 2.
                    if (!recommendInfoList.isEmpty() && !TextUtils.isEmpty(recommendInfoList.get(0).getJsonPrameters())) {
                        if ((recommendInfoList.get(0).getJsonPrameters()).contains("feeFlag")) {

                            int recommPartColumnFeeFlag = 0;
                            try {
                                recommPartColumnFeeFlag = Integer.valueOf(Publics.getPrametersId(recommendInfoList.get(0).getJsonPrameters()));
                                bannerInfo.setRecommPartColumnFeeFlag_tag("0x88");
                                bannerInfo.setRecommPartColumnFeeFlag(recommPartColumnFeeFlag);
                                bannerInfo.setSectionid(sectionId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            bannerInfo.setRecommPartColumnFeeFlag_tag("0x41");
                            bannerInfo.setRecommPartColumnFeeFlag(2);
                        }
                    } else {
                        bannerInfo.setRecommPartColumnFeeFlag_tag("0x41");
                        bannerInfo.setRecommPartColumnFeeFlag(2);
                    }
                }

                // The gallery receives the same list here and as the start argument, together with
                // the accumulated URL list.
                viewFlowGallery.setBannerInfoList(list);
                viewFlowGallery.start(getActivity(), list, imgUrlList, 3000, circular_layout,
                        R.drawable.dot_focused, R.drawable.dot_normal);

                if (callback != null) {
                    // Reports whether banners arrived. Together with the report in
                    // getSubsectionInfo, the callback fires twice for each refresh whose first
                    // reply is a JSON array.
                    if ((list != null && list.size() > 0)) {
                        temp = true;
                    } else {
                        temp = false;
                    }
                    callback.onCallBack(false, temp);
                }
            }
        });
    }

    /**
     * Fetches the first four subsections of section id, shows them in the list, and then chains
     * the banner request for the entry named banner.
     */
    private void getSubsectionInfo(boolean isRefresh, final Listener<Boolean, Boolean> listener) {
        QLHttpUtil qlHttpUtil = new SMCHttpGet(getContext());
        HashMap<String, Object> entity = new HashMap<>();
        entity.put("start", 0);
        entity.put("limit", 4);
        entity.put("id", id);
        qlHttpUtil.setName("获取推荐页数据");
        qlHttpUtil.setEntity(entity);
        qlHttpUtil.setUrl(Publics.getUrl("/pms-service/section/subsection_content_list"));
        qlHttpUtil.startConnection(new QLHttpResult() {

            // A fresh handler is created for each request, so this stays null when the reply is
            // not a JSON array, and the callback then reports no data.
            private List<RecommendInfo> list;

            @Override
            public void reply(QLHttpReply reply) {
                boolean temp;
                // A non-array reply skips the list update and the banner request, but the refresh
                // still stops and the listener is still called.
                if (QLJsonUtil.doJSONArray(reply.getReplyMsgAsString()) != null) {
                    list = Public.getGson().fromJson(reply.getReplyMsg().toString(), new TypeToken<List<RecommendInfo>>() {
                    }.getType());
                    // Holds the id of the last entry named banner, or 0 when none has that name;
                    // the banner request is sent in either case.
                    int id = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getSectionName().equals("banner")) {
                            id = list.get(i).getId();
                        }
                    }
                    // The list is replaced, not merged, so each refresh shows only this reply.
                    adapter.recommendInfoList = list;
                    adapter.notifyDataSetChanged();
                    getRecommendBannerInfo(id, list, isRefresh, listener);
                }

                // Runs on every reply so the list's pull indicators never stay open.
                qllistView.stopRefresh();
                qllistView.stopLoadMore();

                // 回调
                if (listener != null) {
                    if ((list != null && list.size() > 0)) {
                        temp = true;
                    } else {
                        temp = false;
                    }
                    listener.onCallBack(false, temp);
                }
            }
        });
    }

    /**
     * 推荐页listview的适配器
     */
    private class RecommendAdapter extends BaseAdapter {
        /**
         * These fee values carry over from row to row. Each getView call sets them before
         * stamping, except when a feeFlag value fails to parse, which leaves the previous row's
         * values in place.
         */
        private int recommPartColumnFeeFlag = 2;
        private int screenWidth;
        private int showCount;
        /**
         * Replaced wholesale by getSubsectionInfo; the constructor's empty list makes getCount
         * return 0 before the first reply.
         */
        private List<RecommendInfo> recommendInfoList;
        private ImageView bannerImg;
        private RecommendInfo info;
        private int sectionid;
        private String recommPartColumnFeeFlag_tag;

        RecommendAdapter(int screenWidth, int showCount) {
            this.screenWidth = screenWidth;
            this.showCount = showCount;
            recommendInfoList = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // Row p shows entry p+1, so entry 0 never becomes a row whatever its name. For
            // example, five entries give four rows showing entries 1 to 4, and an empty list gives
            // 0 rather than -1.
            return Math.max(0, recommendInfoList.size() - 1);
        }

        @Override
        public Object getItem(int position) {
            return recommendInfoList.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int p, View convertView, ViewGroup parent) {
            View view;
            HashMap<String, Object> viewMap;
            // Only views carrying the map built below are reused; the map acts as the view holder,
            // keyed by name.
            if (convertView != null
                    && (viewMap = (HashMap<String, Object>) convertView.getTag()) != null) {// 重用
                view = convertView;
            } else {
                view = View.inflate(HomeRecommendFragment.this.getContext(), R.layout.item_recommend_home, null);
                // Sizes scale with the screen width. For 1080 px, defMagin is 21 and defMagin_4 is
                // 14, giving a 144 px top bar, a 16 by 54 icon, a 28 px more-button margin and a
                // 28 px divider.
                final int defMagin = screenWidth / 50;
                int defMagin_4 = screenWidth / 75;

                View top_bar = view.findViewById(R.id.top_bar);
                top_bar.getLayoutParams().height = (int) (screenWidth / 7.5);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) top_bar
                        .findViewById(R.id.top_icon).getLayoutParams();
                layoutParams.width = screenWidth / 65;
                layoutParams.height = screenWidth / 20;
                layoutParams.rightMargin = defMagin;

                TextView top_name = (TextView) top_bar.findViewById(R.id.top_name);
                top_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_32px);

                TextView top_enter = (TextView) top_bar.findViewById(R.id.top_enter);
                top_enter.setOnClickListener(onClickListener);
                top_enter.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
                ((RelativeLayout.LayoutParams) top_enter.getLayoutParams()).rightMargin = defMagin_4 * 2;
                View banner_img = view.findViewById(R.id.banner_img);

                ((RelativeLayout.LayoutParams) banner_img.getLayoutParams()).setMargins(defMagin, 0, defMagin, defMagin);
                View divider = view.findViewById(R.id.divider);
                divider.getLayoutParams().height = defMagin_4 * 2;

                // Exactly four cells are built per row, so showCount must not exceed 4 or the fill
                // loops index past this list.
                List<ContentView> contentViewList = new ArrayList<ContentView>(4);
                contentViewList.add(new ContentView(view.findViewById(R.id.content_one), screenWidth, defMagin, defMagin_4));
                contentViewList.add(new ContentView(view.findViewById(R.id.content_two), screenWidth, defMagin, defMagin_4));
                contentViewList.add(new ContentView(view.findViewById(R.id.content_three), screenWidth, defMagin, defMagin_4));
                contentViewList.add(new ContentView(view.findViewById(R.id.content_four), screenWidth, defMagin, defMagin_4));
                viewMap = new HashMap<String, Object>();
                viewMap.put("topName", top_name);
                viewMap.put("topEnter", top_enter);
                viewMap.put("bannerImg", banner_img);
                viewMap.put("contentViews", contentViewList);
                viewMap.put("divider", divider);
                viewMap.put("topBar", top_bar);
                view.setTag(viewMap);
            }

            // The visibility reset comes first because a recycled row may have hidden the more
            // button for a section without jsonPrameters.
            TextView top_enter = (TextView) viewMap.get("topEnter");
            bannerImg = (ImageView) viewMap.get("bannerImg");
            top_enter.setText("更多");

            switch (p) {
                default:
                    top_enter.setVisibility(View.VISIBLE);
                    bannerImg.setVisibility(View.GONE);
                    break;
                case 0:
                    top_enter.setVisibility(View.VISIBLE);
                    bannerImg.setVisibility(View.GONE);
                    break;
            }

            // Hides the divider on the last row: with n entries there are n-1 rows, and the last
            // has p = n-2.
            if (p == recommendInfoList.size() - 2) {
                View divider = (View) viewMap.get("divider");
                divider.setVisibility(View.GONE);
            } else {
                ((View) viewMap.get("divider")).setVisibility(View.VISIBLE);
            }

            this.info = recommendInfoList.get(p);
            sectionid = this.info.getId();
            ArrayList<ContentView> contentViews = (ArrayList<ContentView>) viewMap.get("contentViews");

            // For p above 0 the size check always holds because p < getCount(), so both branches
            // show entry p+1. This branch also parses prametersId outside any try, so here a
            // jsonPrameters without digits throws out of getView.
            if (p != 0) {
                if (recommendInfoList.size() - 1 >= (p + 1)) {
                    this.info = recommendInfoList.get(p + 1);
                    sectionid = this.info.getId();
                    sectionContentsInfoList = this.info.getSectionContents();

                    TextView topName = (TextView) viewMap.get("topName");
                    topName.setText(this.info.getSectionName());
                    tabTitle = this.info.getSectionName();

                    top_enter.setTag(this.info);
                    if (!TextUtils.isEmpty(this.info.getJsonPrameters())) {
                        prametersId = getPrametersId(this.info.getJsonPrameters());

                        if ((this.info.getJsonPrameters()).contains("feeFlag")) {
                            try {
                                recommPartColumnFeeFlag = Integer.valueOf(Publics.getPrametersId(this.info.getJsonPrameters()));
                                recommPartColumnFeeFlag_tag = "0x88";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            recommPartColumnFeeFlag = 2;
                            recommPartColumnFeeFlag_tag = "0x41";
                        }
                    } else {
                        recommPartColumnFeeFlag = 2;
                        recommPartColumnFeeFlag_tag = "0x41";
                        top_enter.setVisibility(View.GONE);
                    }

                    // Stamping the tag and flag onto the RecommendInfo lets the click handler read
                    // them when it builds the section intent.
                    this.info.setRecommPartColumnFeeFlag_tag(recommPartColumnFeeFlag_tag);
                    this.info.setRecommPartColumnFeeFlag(recommPartColumnFeeFlag);
                    top_enter.setTag(this.info);
                    // An empty or null section hides all four cells. Otherwise the first showCount
                    // cells are filled and the rest hidden; e.g. two items fill cells 0 and 1 and
                    // hide cells 2 and 3.
                    if (sectionContentsInfoList == null ||
                            sectionContentsInfoList.isEmpty()) {
                        for (int i = 0; i < 4; i++) {
                            ContentView contentView = contentViews.get(i);
                            contentView.rootView.setVisibility(View.GONE);
                        }
                    } else {
                        int size = sectionContentsInfoList.size();
                        for (int i = 0; i < showCount; i++) {
                            if (i < size) {
                                if (sectionContentsInfoList != null) {
                                    SectionContentsInfo contentInfo = sectionContentsInfoList.get(i);
                                    // Each item gets the row's fee tag, flag and section id before
                                    // display, and setData and the player read them from it.
                                    contentInfo.setRecommPartColumnFeeFlag_tag(recommPartColumnFeeFlag_tag);
                                    contentInfo.setRecommPartColumnFeeFlag(recommPartColumnFeeFlag);
                                    contentInfo.setSectionid(sectionid);

                                    if (contentInfo != null) {
                                        contentViews.get(i).rootView.setVisibility(View.VISIBLE);
                                        contentViews.get(i).setData(contentInfo);
                                    }
                                } else {
                                    contentViews.get(i).setData(null);
                                }
                            } else {
                                contentViews.get(i).rootView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                // Row 0 shows entry 1 by fixed index, which needs at least two entries; getCount
                // guarantees that whenever row 0 exists.
                this.info = recommendInfoList.get(1);

                TextView topName = (TextView) viewMap.get("topName");
                topName.setText(this.info.getSectionName());
                sectionContentsInfoList = this.info.getSectionContents();
                tabTitle = this.info.getSectionName();
                sectionid = this.info.getId();

                top_enter.setTag(this.info);
                if (!TextUtils.isEmpty(this.info.getJsonPrameters())) {
                    if ((this.info.getJsonPrameters()).contains("feeFlag")) {
                        try {
                            recommPartColumnFeeFlag = Integer.valueOf(Publics.getPrametersId(this.info.getJsonPrameters()));
                            recommPartColumnFeeFlag_tag = "0x88";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        recommPartColumnFeeFlag = 2;
                        recommPartColumnFeeFlag_tag = "0x41";
                    }

                } else {
                    recommPartColumnFeeFlag = 2;
                    recommPartColumnFeeFlag_tag = "0x41";
                    top_enter.setVisibility(View.GONE);
                }
                if (sectionContentsInfoList == null || sectionContentsInfoList.isEmpty()) {
                    for (int i = 0; i < 4; i++) {
                        ContentView contentView = contentViews.get(i);
                        contentView.rootView.setVisibility(View.GONE);
                    }
                } else {
                    int size = sectionContentsInfoList.size();
                    for (int i = 0; i < showCount; i++) {
                        if (i < size) {
                            SectionContentsInfo contentInfo = sectionContentsInfoList.get(i);
                            contentInfo.setRecommPartColumnFeeFlag_tag(recommPartColumnFeeFlag_tag);
                            contentInfo.setRecommPartColumnFeeFlag(recommPartColumnFeeFlag);
                            contentInfo.setSectionid(sectionid);

                            if (contentInfo != null) {
                                contentViews.get(i).rootView.setVisibility(View.VISIBLE);
                                contentViews.get(i).setData(contentInfo);
                            }
                        } else {
                            // setData(null) returns at once, so only the visibility change has any
                            // effect.
                            contentViews.get(i).setData(null);
                            contentViews.get(i).rootView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return view;
        }
    }

    /**
     * Holds one content cell. The constructor sizes every child from the screen width once, and
     * setData fills the cell and stores the item as the root's tag for the shared click listener.
     */
    private class ContentView {
        public View rootView;
        private ImageView contentCover;
        private TextView watchCount;
        private ImageView freeSign_iv;
        private TextView contentName;
        private View userBar;
        private ImageView userPortrait;
        private TextView userName;
        private ImageView userCertification;
        /**
         * Uses both the fragment's widthPixels and adapter.screenWidth, which initView sets to the
         * same value. adapter must already be assigned, which holds because cells are only built
         * inside its getView.
         */
        ContentView(View rootView, int screenWidth, int defMagin, int defMagin_4) {
            this.rootView = rootView;
            this.rootView.setOnClickListener(onClickListener);
            contentCover = (ImageView) this.rootView.findViewById(R.id.content_cover);

            RelativeLayout rl_watch_count = (RelativeLayout) rootView.findViewById(R.id.watch_count_layout);
            // For a 1080 px width: count bar 90, eye icon 39 by 25, free sign 77 by 46 with 15 px
            // margins, portrait 60, certification badge 36.
            rl_watch_count.getLayoutParams().height = widthPixels / 12;

            watchCount = (TextView) rootView.findViewById(R.id.watch_count);
            watchCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
            RelativeLayout.LayoutParams params_watch_count = (RelativeLayout.LayoutParams) watchCount.getLayoutParams();
            params_watch_count.setMargins(defMagin, 0, 0, defMagin);

            Drawable drawable = getResources().getDrawable(R.drawable.icon_watch_count);
            drawable.setBounds(0, 0, (int) (defMagin_4 * 2.8), (int) (defMagin_4 * 1.8));
            watchCount.setCompoundDrawablePadding(defMagin_4);
            watchCount.setCompoundDrawables(drawable, null, null, null);

            freeSign_iv = (ImageView) rootView.findViewById(R.id.freeSign_iv);
            RelativeLayout.LayoutParams params_freeSign = (RelativeLayout.LayoutParams) freeSign_iv.getLayoutParams();
            params_freeSign.width = widthPixels / 14;
            params_freeSign.height = (int) ((widthPixels / 14) * 0.6);
            params_freeSign.setMargins(0, widthPixels / 70, widthPixels / 70, 0);

            contentName = (TextView) rootView.findViewById(R.id.content_name);
            contentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
            RelativeLayout.LayoutParams params_contentName = (RelativeLayout.LayoutParams) contentName.getLayoutParams();
            params_contentName.setMargins(defMagin_4, (int) (defMagin_4 * 1.2), 0, (int) (defMagin_4 * 2.2));

            userBar = rootView.findViewById(R.id.user_bar);
            userBar.setPadding(defMagin_4, defMagin, 0, defMagin + defMagin_4);
            userPortrait = (ImageView) userBar.findViewById(R.id.user_portrait);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) userPortrait.getLayoutParams();
            lp.width = (int) (adapter.screenWidth * 0.056);
            lp.height = lp.width;
            lp.rightMargin = defMagin_4 * 2;
            userCertification = (ImageView) userBar.findViewById(R.id.user_certification);
            lp = (LinearLayout.LayoutParams) userCertification.getLayoutParams();
            lp.width = adapter.screenWidth / 30;
            lp.height = lp.width;
            lp.rightMargin = defMagin_4;
            userName = (TextView) userBar.findViewById(R.id.user_name);
            userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24px);

            LinearLayout.LayoutParams rootViewLP = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            // Cells one and three get the full margin on the left and half on the right; the other
            // cells get the reverse. With defMagin 21, integer division makes the half 10.
            switch (rootView.getId()) {
                case R.id.content_one:
                case R.id.content_three:
                    rootViewLP.leftMargin = defMagin;
                    rootViewLP.rightMargin = defMagin / 2;
                    break;
                default:
                    rootViewLP.leftMargin = defMagin / 2;
                    rootViewLP.rightMargin = defMagin;
            }

        }

        /**
         * A null item returns without touching the cell, so it keeps its previous content, tag and
         * visibility.
         */
        public void setData(SectionContentsInfo info) {
            if (info == null) {
                return;
            }
            rootView.setTag(info);
            // Without a cover URL the cell is hidden and its tag cleared, so the shared listener
            // ignores taps on it.
            if (info.getHorizontalPic() != null) {
                Publics.glideImage(getContext(), info.getHorizontalPic(), contentCover);

                // With an empty tag, the free sign keeps whatever visibility the previous item
                // left on this recycled cell.
                if (!TextUtils.isEmpty(info.getRecommPartColumnFeeFlag_tag())) {
                    // The player manager receives the tag, the flag and the item's own fee flag,
                    // and getDemandFeeFlag then decides; even then the sign appears only for
                    // content types 1, 2 and 4.
                    PlayerManager.setDemandFeeFlag_tag(info.getRecommPartColumnFeeFlag_tag(), info.getRecommPartColumnFeeFlag(), info.getFeeFlag());
                    if (PlayerManager.getDemandFeeFlag()) {
                        switch (info.getContentType()) {
                            case 1:
                            case 2:
                            case 4:
                                freeSign_iv.setVisibility(View.VISIBLE);
                                break;
                            default:
                                freeSign_iv.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        freeSign_iv.setVisibility(View.GONE);
                    }
                }

                if (info.getContentType() == 3) {// 类型3不显示播放次数
                    watchCount.setVisibility(View.GONE);
                } else {
                    watchCount.setVisibility(View.VISIBLE);
                    // The count is shown before the suffix, e.g. a play count of 120 shows 120次播放.
                    watchCount.setText(String.valueOf(info.getPlayCount()) + "次播放");
                }
                contentName.setText(info.getName());
            } else {
                rootView.setVisibility(View.GONE);
                rootView.setTag(null);
            }
        }
    }
}
