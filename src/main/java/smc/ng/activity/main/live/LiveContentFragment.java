/*
 * Shows one live section as a pull-to-refresh channel list, optionally headed by an auto-scrolling
 * 热门直播 banner. onCreateView restores the section data and builds the view, and oncreateView wires
 * the banner, the reload view, the refresh and load-more listeners and item clicks.
 * getSectionDetail reads the section's fee flags into the adapter and then loads the first 100
 * channels. A refresh loads up to 1000 and load-more appends 100 at a time, both through
 * getSectionContent. The page counter is shared by these callbacks: 0 means the next reply
 * replaces the list, above 0 means it appends, while getBannerData feeds bannerData, which
 * BannerAdapter repeats in a loop.
 */
package smc.ng.activity.main.live;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.ng.custom.view.viewflow.CircleFlowIndicator;
import com.ng.custom.view.viewflow.ViewFlow;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.live.SectionContent;
import smc.ng.data.pojo.live.SectionInfo;
import smc.ng.yuetv.a.R;

/**
 * 类描述：频道fragment
 */
public class LiveContentFragment extends Fragment{

    /**
     * Root view inflated in onCreateView; the findViewById lookups in oncreateView need it set
     * first.
     */
    private View view;
    /**
     * Image loader shared by the list adapter and the banner; a new one is made for each view and
     * released in onDestroyView.
     */
    private QLAsyncImage asyncImage;

    /**监听viewFlow使用的手势*/
    private GestureViewPager viewPager;
    /**频道类别*/
    private SectionInfo sectionInfo;

    /**
     * True only for the pager's first section page; decides whether the banner header, viewFlow
     * and indicator are built at all.
     */
    private boolean isBanner;
    /**
     * Set to "0x88" or "0x41" by getSectionDetail and passed on to the adapter together with the
     * matching flag value.
     */
    private String columnFeeFlag_tag;//是否收费
    private int columnFeeFlag;//有没有单频道购买特权
    private GestureQLXListView listView;
    /**
     * Load-more counter: onRefresh resets it to 0, onLoadMore adds 1, and a reply that fails to
     * parse takes the 1 back; getSectionContent reads it to choose between replacing and
     * appending.
     */
    private int page;
    /**
     * Server's totalCount from the last parsed content reply, compared with the loaded count to
     * switch pull-to-load on or off.
     */
    private int totalCount;

    private LiveContentAdapter contentAdapter;
    private ViewFlow viewFlow;
    private BannerAdapter bannerAdapter;
    /**
     * Banner items from the last successful banner reply; it stays null when no banner is built,
     * and BannerAdapter then reports zero items.
     */
    private List<SectionContent> bannerData;
    private CircleFlowIndicator indicator;

    /**
     * The section and isBanner are kept in the arguments too: a fragment the system recreates
     * takes them from there in onCreateView, and the pager from its container.
     */
    public static LiveContentFragment newInstance(GestureViewPager viewPager, SectionInfo sectionInfo, boolean isBanner) {
        LiveContentFragment fragment = new LiveContentFragment();
        fragment.viewPager = viewPager;
        fragment.sectionInfo = sectionInfo;
        fragment.isBanner = isBanner;
        Bundle args = new Bundle();
        args.putSerializable("sectionInfo", sectionInfo);
        args.putBoolean("isBanner", isBanner);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null sectionInfo means the system rebuilt this fragment without newInstance, so the
        // fields are refilled here; the cast needs the container to be a GestureViewPager.
        if (sectionInfo == null) {
            viewPager = (GestureViewPager) container;
            sectionInfo = (SectionInfo) getArguments().getSerializable("sectionInfo");
            isBanner = getArguments().getBoolean("isBanner");
        }
        // oncreateView below reads everything from this view, so it must be assigned before that
        // call.
        view = View.inflate(getActivity(), R.layout.pager_live_content, null);
        oncreateView();
        return view;
    }

    private void oncreateView() {
        asyncImage = new QLAsyncImage(getActivity());
        contentAdapter = new LiveContentAdapter(getActivity(), asyncImage, sectionInfo);
        listView = (GestureQLXListView) view.findViewById(R.id.list);
        listView.setVisibility(View.VISIBLE);
        //如果是热门直播--添加banner
        if (isBanner) {
            //获得屏幕宽度
            int screenWidth = Public.getScreenWidthPixels(getContext());
            //获得控件图片大小
            int iconWidth = (int) (screenWidth * 0.048);
            View bannerLayout = View.inflate(getContext(), R.layout.item_live_recommend, null);
            View top_bar = bannerLayout.findViewById(R.id.top_bar);
            // The banner is a third of the screen width high: 1080 px gives 359 px.
            top_bar.getLayoutParams().height = (int) (screenWidth * 0.333);
            viewFlow = (ViewFlow) top_bar.findViewById(R.id.viewflow);
            // The flow is registered with both the pager here and the list below; onDestroyView
            // removes it from both, so each add needs its matching remove.
            viewPager.addGesturesView(viewFlow);
            //存储banner图
            bannerData = new ArrayList<SectionContent>();
            bannerAdapter = new BannerAdapter();
            //圆点
            indicator = (CircleFlowIndicator) top_bar.findViewById(R.id.indicator);
            indicator.setViewFlow(viewFlow);
            indicator.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).setMargins(0, 0, 20, 20);

            //热门直播文本
            TextView title = (TextView) bannerLayout.findViewById(R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
            title.setText("热门直播");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_hot_live);
            // setCompoundDrawables uses the drawable's bounds as they are, so they must be set
            // before it, here to an iconWidth square.
            drawable.setBounds(0, 0, iconWidth, iconWidth);
            title.setCompoundDrawables(drawable, null, null, null);
            title.setCompoundDrawablePadding(10);
            ((LinearLayout.LayoutParams) title.getLayoutParams()).setMargins(20, 30, 0, 0);
            // The banner request runs once per view creation; list refreshes do not reload it.
            getBannerData(new Listener<Boolean, List<SectionContent>>() {
                @Override
                public void onCallBack(Boolean isSuccess, List<SectionContent> arg1) {
                    // On failure bannerData and the flow keep what they had; the empty list
                    // getBannerData passes then is ignored.
                    if (isSuccess) {
                        //成功时
                        LiveContentFragment.this.bannerData.clear();
                        LiveContentFragment.this.bannerData.addAll(arg1);
                        if (LiveContentFragment.this.bannerData != null && LiveContentFragment.this.bannerData.size() != 0) {
                            viewFlow.setFlowIndicator(indicator);
                            viewFlow.setAdapter(bannerAdapter);
                            viewFlow.setmSideBuffer(bannerData.size());
                            // Banners flip every 4500 ms; the timer is stopped and started again
                            // on each successful load.
                            viewFlow.setTimeSpan(4500);
                            viewFlow.setSelection(0);
                            // Starts far into the Integer.MAX_VALUE range at a multiple of the
                            // size, so banner 0 shows with positions to scroll back through: with
                            // 3 banners, 3000 % 3 = 0 and there are 3000 earlier positions.
                            viewFlow.setSelection(bannerData.size() * 1000);
                            viewFlow.stopAutoFlowTimer();
                            viewFlow.startAutoFlowTimer();
                            indicator.requestLayout();
                        }
                    }
                }
            });
            // Header views come before the data rows, which is why onItemClick subtracts the
            // header count.
            listView.addHeaderView(bannerLayout); // 热门直播 banner 作为列表头显示
            listView.addGesturesView(viewFlow);
        }

        //listView控件
        View loadingView = view.findViewById(R.id.listview_loading);
        // One callback is shared by reload taps, refreshes, load-more and getSectionDetail, and
        // every content reply reports to it.
        final Listener<Boolean, Boolean> callback = Publics.getLoadListener(loadingView,
                listView);
        loadingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only while the listener's tag is "reload"; at any other time taps do
                // nothing. onCallBack(true, null) runs before the request is sent.
                if ("reload".equals(callback.getTag())) {
                    callback.onCallBack(true, null);
                    getSectionContent(sectionInfo.getId(), 0, 1000, callback);
                }
            }
        });
        //设置适配器， 监听， 加载数据
        listView.setAdapter(contentAdapter);
        listView.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onRefresh() {
                // A refresh also re-fetches the favorites list when a user is logged in; that
                // result has no callback here.
                getFavoriteList();
                // page must be 0 before the request so the reply replaces the list instead of
                // appending to it.
                page = 0;
                getSectionContent(sectionInfo.getId(), 0, 1000, callback);
            }
            @Override
            public void onLoadMore() {
                // page is raised before the reply arrives; getSectionContent lowers it again if
                // the reply fails to parse.
                page++;
                // Load-more pages are 100 items each, asked from the number of items already loaded.
                getSectionContent(sectionInfo.getId(), contentAdapter.getDatas().size(), 100, callback);
            }
        });
        // With a callback, this reply then loads 100 items from 0, while the refresh started at
        // the end loads up to 1000 from 0; both arrive with page 0 and replace the list, so the
        // later reply decides what is shown.
        getSectionDetail(sectionInfo.getId(), callback);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with the banner header, raw position 1 becomes 0, the first channel; a
                // tap on the header gives a negative index and is ignored.
                position -= listView.getHeaderViewsCount();
                if (position >= 0) {
                    //获取点击的那个频道数据
                    BroadcastChannel channel = (BroadcastChannel)contentAdapter.getDatas().get(position);
                    //更改是否有单频道特权
                    getSectionDetail(sectionInfo.getId(), null);
                    // Stops any video still playing before the live channel is opened.
                    GSYVideoPlayer.releaseAllVideos();
                    //频道信息
                    VideoInfo info = new VideoInfo(getContext(), sectionInfo.getId(),channel .getId(), 4);
                    // Order matters: the channel's flags go into PlayerManager first, and the next
                    // line reads them back through getDemandFeeFlag.
                    PlayerManager.setDemandFeeFlag_tag(channel.getColumnFeeFlag_tag(),channel.getColumnFeeFlag(),channel.getFeeFlag());
                    ChannelInfoManager.getInstance().getLiveChannelInfo(PlayerManager.getDemandFeeFlag(), getContext(), info);
                }
            }
        });
        listView.startRefresh();
    }

    private void getFavoriteList() {
        // Does nothing when no user is logged in.
        if (UserManager.getInstance().isLogin()) {
            FavoriteManager.getInstance().getFavoriteList(getContext(), UserManager.getInstance().getLoginedUserInfo(),
                    4, null);
        }

    }

    //获取父栏目收费标识
    private void getSectionDetail(int sectionId,final Listener<Boolean, Boolean> callback) {
        // Reads the section's fee parameters. A non-empty jsonPrameters gives tag "0x88" with the
        // parsed id. Anything else gives "0x41" with 0x02. A null reply does nothing. Any non-null
        // reply, even unparsable JSON, then requests the first 100 items when a callback is given.
        QLHttpUtil http = new SMCHttpGet(getContext());
        http.setUrl(Public.getLiveUrl("/pms-service/section/section_detail?"));
        http.setName("读取父栏目收费标志");
        Map<String, Object> entity = new HashMap<>();
        //栏目Id来获取父栏目
        entity.put("id", sectionId);	
        http.setEntity(entity);
        http.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply data) {
                if(data != null){
                    // When the reply is not a JSON object, the fee flags keep their earlier
                    // values, but the content load below still runs.
                    JSONObject jsonObject = QLJsonUtil.doJSONObject(data.getReplyMsgAsString());
                    if (jsonObject != null) {
                        String jsonPrameters = QLJsonUtil.doString(jsonObject.get("jsonPrameters"), "");
                        if (!jsonPrameters.isEmpty() && jsonPrameters != null) {
                            String columnFeeFlag_id = Publics.getPrametersId(jsonPrameters);
                            // Publics.getPrametersId must yield a decimal integer string;
                            // Integer.valueOf throws NumberFormatException otherwise.
                            columnFeeFlag = Integer.valueOf(columnFeeFlag_id);
                            columnFeeFlag_tag = "0x88";
                            contentAdapter.setLiveColum(columnFeeFlag_tag, columnFeeFlag);
                        }else {
                            columnFeeFlag_tag = "0x41";
                            // This branch passes 0x02 straight to the adapter and leaves the
                            // columnFeeFlag field unchanged.
                            contentAdapter.setLiveColum(columnFeeFlag_tag, 0x02);
                        }

                    }
                    // Calls from item clicks pass a null callback and stop here without a reload.
                    if (callback != null) {
                        getSectionContent(sectionInfo.getId(), 0, 100, callback);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // viewFlow is non-null only when the banner was built, so only then are its two gesture
        // registrations undone.
        if (viewFlow != null) {
            viewPager.removeGesturesView(viewFlow);
            listView.removeGesturesView(viewFlow);
        }
        if (asyncImage != null) {
            // Releases this view's loader; the next onCreateView builds a new one.
            asyncImage.release();
        }

        super.onDestroyView();
    }

    /**
     * @param sectionId
     * @param start 从第几个开始
     * @param limit 展示多少个
     * @param callback
     */
    private void getSectionContent(int sectionId, int start, int limit, final Listener<Boolean, Boolean> callback) {
        QLHttpUtil http = new SMCHttpGet(getActivity());
        //频道名称
        http.setName("获取" + sectionInfo.getSectionName() + "频道数据");
        http.setUrl(Public.getLiveUrl("/pms-service/section/content_list?portal=2"));
        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("start", start);
        entity.put("limit", limit);
        entity.put("portalId", Public.portalId);
        //频道id
        entity.put("id", sectionId);
        entity.put("contentType", 4);
        entity.put("sort", sectionInfo.getRankingMode());//排序方式
        // tags, area and year are sent only when non-null and not "-1"; a "-1" value leaves that
        // filter off the request.
        if (sectionInfo.getTags() != null && !sectionInfo.getTags().equals("-1")) {
            entity.put("tags", sectionInfo.getTags());
        }
        if (sectionInfo.getArea() != null && !sectionInfo.getArea().equals("-1")) {
            entity.put("area", sectionInfo.getArea());
        }
        if (sectionInfo.getYear() != null) {
            if (!sectionInfo.getYear().equals("-1")) {
                entity.put("year", sectionInfo.getYear());
            }
        }
        http.setEntity(entity);
        http.startConnection(new QLHttpResult() {

            // Holds this reply's parsed list or, after an append, the adapter's full list; it
            // stays null when the reply is not a JSON object.
            private List<BroadcastChannel> data;

            @Override
            public void reply(QLHttpReply reply) {
                JSONObject jsonObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                if (jsonObject != null) {
                    // A missing results field falls back to "[]", which parses to an empty list.
                    String results = QLJsonUtil.doString(jsonObject.get("results"), "[]");
                    totalCount = QLJsonUtil.doInt(jsonObject.get("totalCount"));
                    data = Public.getGson().fromJson(results, new TypeToken<List<BroadcastChannel>>() {
                    }.getType());
                    List<BroadcastChannel> added = data;
                    // On page 0 the list is replaced; otherwise the new rows are appended and data
                    // points at the full list, so the check below compares totalCount with
                    // everything loaded.
                    if (page == 0) {
                        contentAdapter.setDatas(data);
                    }else {
                        contentAdapter.getDatas().addAll(data);
                        data = contentAdapter.getDatas();
                    }
                    for (int i = 0; i < added.size(); i++) {
                        BroadcastChannel broadcastChannel = added.get(i);
                        // The appended "?flag=" timestamp makes each load produce a new image URL.
                        // Only the items from this reply are updated.
                        broadcastChannel.setScreenshotURL(broadcastChannel.getScreenshotURL() + "?flag=" + System.currentTimeMillis());
                    }

                    // Radio mode is on only for section id 830.
                    contentAdapter.setRadio(sectionInfo.getId() == 830);
                    contentAdapter.notifyDataSetChanged();
                    // Example: with totalCount 250, a first load of 100 enables pull-to-load, the
                    // next 100 gives 200 and keeps it on, and a last 50 gives 250 and turns it
                    // off.
                    if (totalCount > data.size()) {
                        listView.setPullLoadEnable(true);
                    }else {
                        listView.setPullLoadEnable(false);
                    }
                }else {
                    // Undoes the page++ from onLoadMore; a failed refresh leaves page at 0 so the
                    // next reply still replaces the list.
                    if (page > 0) {
                        page--;
                    }
                }
                if (callback != null) {
                    // The first argument is always false here; the second is true only when data
                    // holds rows, and false when parsing failed.
                    callback.onCallBack(false, data != null && data.size() > 0);
                }
                // Both stop calls run on every reply, so whichever indicator started this request
                // is ended.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });

    }

    private void getBannerData(final Listener<Boolean, List<SectionContent>> callback) {
        QLHttpUtil http = new SMCHttpGet(getActivity());
        http.setName("直播推荐banner");
        // The banner comes from the fixed section 4922, up to 1000 items, with none of this
        // fragment's filters; banner taps play from the same section.
        http.setUrl(Public.getLiveUrl("/pms-service/section/content_list?id=4922&start=0&limit=1000"));
        http.startConnection(new QLHttpResult() {

            @Override
            public void reply(QLHttpReply data) {
                List<SectionContent> favorites = null;
                JSONObject jsonObject = QLJsonUtil.doJSONObject(data.getReplyMsgAsString());
                if (jsonObject != null) {
                    String results = QLJsonUtil.doString(jsonObject.get("results"), "[]");
                    favorites = Public.getGson().fromJson(results, new TypeToken<List<SectionContent>>() {
                    }.getType());
                }
                // An unparsable reply reports failure with an empty list; a reply without results
                // parses "[]" and reports success with an empty list.
                if (favorites != null) {
                    callback.onCallBack(true, favorites);
                } else {
                    callback.onCallBack(false, new ArrayList<SectionContent>());
                }
            }
        });
    }

    private class BannerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Non-empty data reports Integer.MAX_VALUE items so the flow can keep scrolling;
            // positions wrap back into bannerData by modulo.
            return bannerData == null  || bannerData.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public SectionContent getItem(int position) {
            // Example: with 3 banners, position 3001 % 3 = 1, the second banner.
            position %= bannerData.size();
            return bannerData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            HashMap<String, View> holder = null;
            // Only a view whose tag is the "img" holder map is reused; any other view is inflated
            // fresh.
            if (view == null || (holder = (HashMap<String, View>) view.getTag()) == null) {
                view = View.inflate(getActivity(), R.layout.item_banner, null);
                holder = new HashMap<String, View>();
                holder.put("img", view.findViewById(R.id.img));
                view.setTag(holder);
            }
            position %= bannerData.size();
            final SectionContent result = bannerData.get(position);
            final ImageView imageView = (ImageView) holder.get("img");

            //加载默认加载图片
            imageView.setImageResource(R.drawable.img_nodata_loading_small);
            //异步加载准备
            final String url = Public._addParamsToImageUrl(result.getHorizontalPic(), (int) (Public.coverWidth / 0.75), 0);
            // The url tag lets the callback below drop a bitmap that arrives after this ImageView
            // was reused for another url.
            imageView.setTag(url);
            asyncImage.loadImage(url, new QLAsyncImage.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    if (imageDrawable != null && imageUrl.equals(imageView.getTag())) {
                        imageView.setImageBitmap(imageDrawable);
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Plays the tapped item from section 4922, the section the banner loads.
                    PlayerManager.play(getContext(), 4, 4922, result.getId(), null);
                }
            });
            return view;
        }
    }
}
