package smc.ng.activity.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureScrollView;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.listview.QLXListViewHeader;
import com.ng.custom.view.scrollview.RefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.layout.Banner;
import smc.ng.activity.main.home.layout.Body;
import smc.ng.activity.main.home.layout.FMRecommend;
import smc.ng.activity.main.home.layout.Header;
import smc.ng.activity.main.home.layout.LiveRecommend;
import smc.ng.activity.main.home.layout.adapter.LayoutAdapter;
import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.yuetv.a.R;

/**
 * Home page tab that lays out its sub-sections according to their show mode.
 */
public class TabFragment extends Fragment {

    private QLAsyncImage asyncImage;            // Management page request thumbnail
    private GestureViewPager viewPager;            // Main page of the childPager, need to dispatch events
    private LinearLayout content;                // Layout block (including each layout module)
    private GestureScrollView scrollView;
    private SectionInfo sectionInfo;            // Section information
    /**
     * True means the sub-sections load as soon as the view is created; false means they wait for
     * loadPage.
     */
    private boolean loadedPage;                    // Loaded first page sign
    private ArrayList<View> gestureViews;        // Manage events distribute the viewFlow
    private ArrayList<LayoutAdapter> adapters;    // Adapters of the body layouts

    // Plate layout style
    private final int LAYOUT_BANNER = 1;        // 广告语
    /**
     * These values are matched against each sub-section's show mode. Modes that the switch does
     * not list add no view.
     */
    public static final int LAYOUT_HEADER_LIST_NONE = 2;        // 列表标题无列
    public static final int LAYOUT_HEADER_LIST_BISERIAL = 3;    // 列表标题二列
    public static final int LAYOUT_HEADER_LIST_THREE = 4;        // 列表标题三列
    public static final int LAYOUT_BODY_LIST_BISERIAL = 6;        // 模块列表二列
    public static final int LAYOUT_BODY_FM_LIST_THREE = 8;        // FM列表三列
    public static final int LAYOUT_BODY_FM_LIST_SINGLE = 9;        // FM列表单列
    public static final int LAYOUT_BODY_LIST_NONE = 10;            // 模块列表无列
    public static final int LAYOUT_BODY_LIST_THREE = 11;        // 模块列表三列

    private final int LAYOUT_LIVE_RECOMMEND = 5;    // 直播推荐
    private final int LAYOUT_FM_RECOMMEND = 7;    // FM推荐


    /**
     * viewPager is the home pager that outlives this page. The section and loadedPage are kept in
     * the arguments too: a fragment the system recreates takes them from there in onCreateView,
     * and the pager from its container.
     */
    public static TabFragment newInstance(GestureViewPager viewPager, SectionInfo sectionInfo, boolean loadedPage) {
        TabFragment fragment = new TabFragment();
        fragment.viewPager = viewPager;
        fragment.sectionInfo = sectionInfo;
        fragment.loadedPage = loadedPage;
        fragment.gestureViews = new ArrayList<>();
        fragment.adapters = new ArrayList<>();
        Bundle args = new Bundle();
        args.putSerializable("sectionInfo", sectionInfo);
        args.putBoolean("loadedPage", loadedPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize asynchronous pictures
        asyncImage = new QLAsyncImage(getActivity());

        // Loading Layout
        View view = View.inflate(getContext(), R.layout.pager_main_home_tab, null);
        if (sectionInfo == null) {
            viewPager = (GestureViewPager) container;
            sectionInfo = (SectionInfo) getArguments().getSerializable("sectionInfo");
            loadedPage = getArguments().getBoolean("loadedPage");
            gestureViews = new ArrayList<>();
            adapters = new ArrayList<>();
        }
        scrollView = (GestureScrollView) view.findViewById(R.id.scroll_view);
        scrollView.setRefreshView((QLXListViewHeader) view.findViewById(R.id.refresh_view));
        // Pull-to-refresh reloads the whole sub-section list and rebuilds the layout.
        scrollView.setOnRefreshListener(new RefreshScrollView.OnRefreshListener() {

            @Override
            public void refresh() {
                getSectionList();
            }
        });
        content = (LinearLayout) view.findViewById(R.id.content);

        // Layout > Settings
        if (sectionInfo.isSection()) {
            final View btnSection = view.findViewById(R.id.btn_section);
            btnSection.setVisibility(View.VISIBLE);
            btnSection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SectionActivity.class);
                    intent.putExtra("parent", sectionInfo.isSectionParent());
                    intent.putExtra("id", sectionInfo.getSectionId());
                    startActivity(intent);
                }
            });
            ((RelativeLayout.LayoutParams) btnSection.getLayoutParams()).setMargins(20, 0, 0, 30);
        }
        // Only a page created with loadedPage set fetches here; other pages fetch on their first
        // loadPage call.
        if (loadedPage) {
            getSectionList();
        }
        return view;
    }

    /**
     * Only the first call fetches. If loading already started at view creation, this does nothing.
     */
    public void loadPage() {
        if (!loadedPage) {
            loadedPage = true;
            getSectionList();
        }
    }

    /**
     * Through the section information, acquisition of plate [], for their respective carrying layout.
     */
    @SuppressWarnings("unchecked")
    private void getSectionList() {
        QLHttpUtil httpUtil = new SMCHttpGet(getContext());
        httpUtil.setUrl(Public._getUrl("/topic-service/section/subList.to?portal=2"));
        Map<String, Object> map = new HashMap<>();
        map.put("start", 0);
        // Start 0 with limit 1000 fetches all sub-sections in one request, with no paging.
        map.put("limit", 1000);
        map.put("portalId", Public.portalId);
        map.put("id", sectionInfo.getId());
        httpUtil.setEntity(map);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                JSONObject jo;
                List<SectionInfo> jsonList;
                // An unparseable reply or a null list leaves the current layout untouched.
                if ((jo = QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString())) != null) {
                    jsonList = Public.getGson().fromJson(QLJsonUtil.doString(jo.get("jsonObject"), "[]"), new TypeToken<List<SectionInfo>>() {}.getType());
                    if (jsonList != null) {
                        // You must clean up the child page content, otherwise it will appear duplicate layouts.
                        content.removeAllViews();
                        for (View view : gestureViews) {
                            viewPager.removeGesturesView(view);
                            scrollView.removeGesturesView(view);
                        }
                        gestureViews.clear();
                        adapters.clear();
                        // One params object is shared by the live, FM and body modules. It uses
                        // raw pixel margins of 20 at the sides, 40 at the top and 20 at the
                        // bottom.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        params.setMargins(20, 40, 20, 20);
                        // The activity is read once for building views. The check inside the loop
                        // stops the build midway, keeping the modules already added, if the
                        // fragment detaches or its view is destroyed.
                        FragmentActivity activity = getActivity();
                        for (SectionInfo sectionInfo : jsonList) {
                            // Stop when the fragment is no longer attached or its view is gone
                            if (getActivity() == null || getView() == null) {
                                return;
                            }

                            switch (sectionInfo.getShowmode()) {
                                // Slogan
                                case LAYOUT_BANNER:
                                    Banner banner = new Banner(activity, asyncImage, sectionInfo.getId());
                                    content.addView(banner.getView());
                                    // The banner's view flow is registered with both the home
                                    // pager and the scroll view, so its horizontal swipes are not
                                    // taken by them. It is also kept in gestureViews so it can be
                                    // unregistered later.
                                    viewPager.addGesturesView(banner.getViewFlow());
                                    gestureViews.add(banner.getViewFlow());
                                    scrollView.addGesturesView(banner.getViewFlow());
                                    break;

                                case LAYOUT_HEADER_LIST_NONE:
                                case LAYOUT_HEADER_LIST_BISERIAL:
                                case LAYOUT_HEADER_LIST_THREE:
                                    Header header = new Header(activity, asyncImage, sectionInfo);
                                    content.addView(header.getView());
                                    break;

                                // Recommend
                                case LAYOUT_LIVE_RECOMMEND:
                                    LiveRecommend liveRecommend = new LiveRecommend(activity, params, sectionInfo.getId());
                                    content.addView(liveRecommend.getView());
                                    break;

                                case LAYOUT_BODY_LIST_BISERIAL:
                                case LAYOUT_BODY_FM_LIST_THREE:
                                case LAYOUT_BODY_FM_LIST_SINGLE:
                                case LAYOUT_BODY_LIST_NONE:
                                case LAYOUT_BODY_LIST_THREE:
                                    Body body = new Body(activity, asyncImage, params, sectionInfo);
                                    // Each body module's adapter is kept until the next
                                    // rebuild.
                                    adapters.add(body.getAdapter());
                                    content.addView(body.getView());
                                    break;

                                case LAYOUT_FM_RECOMMEND:
                                    FMRecommend fmRecommend = new FMRecommend(activity, params, sectionInfo.getId());
                                    content.addView(fmRecommend.getView());
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Will add to the main view of events dispatched to delete
        for (View view : gestureViews) {
            viewPager.removeGesturesView(view);
        }

        // Release resources
        asyncImage.release();
        super.onDestroyView();
    }
}
