/*
 * Shows a two-column staggered grid of contents for a section passed in the intent, under a title
 * bar sized from the screen width. On start it decides which section to list. When the intent
 * marks it as coming from recommendations, it reads that section's detail to set the adapter's fee
 * flag and then lists the section itself. Otherwise it reads the subsection list, takes the first
 * subsection's id and fee flag, and lists that subsection. Each content reply is parsed into
 * contentInfo, then fills or extends the adapter and ends the refresh and load-more indicators.
 * The contentID and page fields carry state from these asynchronous replies to later
 * pull-to-refresh and load-more requests.
 */
package smc.ng.activity.main.homemediaSelf.section;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import smc.ng.AndroidFactory;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.recyclerview.QLRecyclerView;

import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.yuetv.a.R;

public class SecationActivity extends Activity {

    private QLRecyclerView recyclerView;

    private VideoAdapter adapter;

    /**
     * Chooses how loading starts: true reads section_detail for tabId and lists tabId itself,
     * false reads subsection_list and lists the first subsection.
     */
    private boolean isFromRecomm;//是否来自推荐
    private HashMap<String, Object> entity;
    /**
     * Each request method replaces the helper and its parameter map, so these fields hold only the
     * latest request's objects; each reply is still handled by its own callback.
     */
    private QLHttpUtil httpUtil;
    private QLAsyncImage asyncImage;
    /**
     * The last parsed content reply; once it is non-null, pull-to-refresh only ends the gesture
     * instead of reloading.
     */
    private ContentInfo contentInfo;
    private String sort;//排序
    /**
     * The section whose contents are requested. It equals tabId on the recommendation path and the
     * first subsection's id otherwise, and stays 0 until a subsection reply sets it.
     */
    private int contentID;
    private int tabId;//父栏目ID（banner_id）
    /**
     * Load-more counter starting at 1. It also decides whether a reply replaces the list (page 1)
     * and how many results count as a full page.
     */
    private int page = 1;

    public static final String KEY_TABTITLE = "tabTitle";
    public static final String KEY_BANNER_ID = "banner_id";
    public static final String KEY_FROMRECOMMEND = "fromRecommend";
    public static final String KEY_FROMSECATION = "fromSecation";//标志专题

    /**
     * Int extra read together with KEY_RECPARTCOFFTAG. It reaches the adapter only when that tag
     * extra is non-empty, and defaults to 2 when absent.
     */
    public static final String KEY_RECPARTCOFF="RecommPartColumnFeeFlag";
    public static final String KEY_RECPARTCOFFTAG="RecommPartColumnFeeFlag_tag";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_secation);
        // Top bar sizes scale with screen width: at 1080 px the bar is 150 px high, and the back
        // button is 172 px wide with 64 px left padding and 48 px top and bottom padding.
        int width = Public.getScreenWidthPixels(this);
        View top_bar = findViewById(R.id.top_bar);
        top_bar.getLayoutParams().height = (int) (width / 7.2);
        ImageView back = (ImageView) top_bar.findViewById(R.id.secation_back);
        back.getLayoutParams().width = (int) (width * 0.16);
        back.setPadding((int) (width * 0.06), (int) (width * 0.045), 0, (int) (width * 0.045));

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SecationActivity.this.finish();
            }
        });
        TextView text_title = (TextView) top_bar.findViewById(R.id.secation_title);
        text_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_36px);
        Intent intent = getIntent();
        tabId = intent.getIntExtra(KEY_BANNER_ID, 0);
        isFromRecomm = intent.getBooleanExtra(KEY_FROMRECOMMEND, false);
        String parFeeFlag_tag=intent.getStringExtra(KEY_RECPARTCOFFTAG);//父栏目收费标志tag
        int parFeeFlag=intent.getIntExtra(KEY_RECPARTCOFF,2);//父栏目收费标志
        String tabTitle = intent.getStringExtra(KEY_TABTITLE);
        text_title.setText(tabTitle);

        this.sort = "createTime desc";
        asyncImage = new QLAsyncImage(this);
        recyclerView = (QLRecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new VideoAdapter(this, asyncImage, false, true);
        adapter.setIsFromSeTag(intent.getBooleanExtra(KEY_FROMSECATION,false));//是否是专题
        recyclerView.setAdapter(adapter);
        // Fee flag from the caller. Without a tag the adapter gets the 0x41 tag with 4, the same
        // pair used when a section reply has no jsonPrameters.
        if (!TextUtils.isEmpty(parFeeFlag_tag)) {
            adapter.setParFeeFlag_tag(parFeeFlag_tag,parFeeFlag);
        } else {
            adapter.setParFeeFlag_tag("0x41",4);
        }
        // Item spacing is a fiftieth of the screen width, e.g. 21 px at 1080 px.
        recyclerView.addItemDecoration(adapter.new VideoItemDecoration(width / 50));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set when the adapter's setLoadableImg returns false during a scroll step, and
            // cleared once the deferred load has run, so at most one load is queued per stop.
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
                    // Waits 100 ms after scrolling stops, then loads the images the adapter
                    // skipped while overspeed was set.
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

        // Only one of these two requests starts the chain; its reply then requests the content
        // list itself.
        if (isFromRecomm) {
            contentID = tabId;
            getFromRecommForContentId(contentID);
        } else {
            getSectionForContentId(tabId);
        }


        recyclerView.setQLRecyclerViewListener(new QLRecyclerView.QLRecyclerViewListener() {

            @Override
            public void onRefresh() {
                // With no content reply parsed yet, refresh repeats the start request; after one
                // has been parsed, it only ends the refresh gesture.
                if (contentInfo == null){
                    if (isFromRecomm){//来自首页推荐
                        contentID =tabId;
                        getSecationDatas(contentID,0,10,false);
                    }else {//不是来自首页推荐（即为专题）
                        getSectionForContentId(tabId);
                        // getSectionForContentId replies later and starts its own content load.
                        // This call runs only when an earlier reply already set contentID.
                        if (contentID != 0) {
                            getSecationDatas(contentID,0,10,false);
                        }
                    }

                } else {
                    recyclerView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                // On page 2 the request has start 2 and limit 20; the reply keeps only items whose
                // ids are not already in the adapter and appends them.
                page++;
                getSecationDatas(contentID, page, page * 10, true);
            }

        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the section's detail to set the adapter's fee flag, then lists tabId's contents
     * whatever the detail contained.
     */
    private void getFromRecommForContentId(final int tabId) {
        httpUtil = new SMCHttpGet(AndroidFactory.getApplicationContext());
        entity = new HashMap<>();
        entity.put("id", tabId);
        httpUtil.setUrl(Publics.getUrl("/pms-service/section/section_detail?"));
        httpUtil.setName("读取父栏目收费标志");
        httpUtil.setEntity(entity);
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                String jsonPrameters = QLJsonUtil.doString(QLJsonUtil.doJSONObject(qlHttpReply.getReplyMsgAsString()).get("jsonPrameters"));

               if (!android.text.TextUtils.isEmpty(jsonPrameters)) {
                    try {
                        // A value that fails to parse is swallowed and leaves the fee flag set in
                        // onCreate.
                        int parFeeFlag = Integer.valueOf(Publics.getPrametersId(jsonPrameters));
                        adapter.setParFeeFlag_tag("0x88",parFeeFlag);
                    } catch (Exception e) {
                    }
                } else {
                    adapter.setParFeeFlag_tag("0x41",4);

                }
                    getSecationDatas(tabId,0,10,false);

            }
        });
    }

    /*获取专题数据*/
    private void getSectionForContentId(final int tabId) {
        httpUtil = new SMCHttpGet(AndroidFactory.getApplicationContext());
        httpUtil.setUrl(Publics.getUrl("/pms-service/section/subsection_list"));
        entity = new HashMap<>();
        entity.put("id", tabId);
        httpUtil.setEntity(entity);
        httpUtil.setName("读取父栏目收费标志");
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                // A null reply or message ends the chain here, and no content request is made.
                if (qlHttpReply != null && qlHttpReply.getReplyMsg() != null) {
                    List<ContentTabInfo> tablist = Public.getGson().fromJson(qlHttpReply.getReplyMsg().toString(),
                            new TypeToken<List<ContentTabInfo>>() {
                            }.getType());
                    if (tablist != null && !tablist.isEmpty()) {
                        // The first subsection is the one listed; its id is kept in contentID so
                        // later load-more requests use it.
                        contentID = tablist.get(0).getId();
                        String jsonPrameters = tablist.get(0).getJsonPrameters();
                        if (!android.text.TextUtils.isEmpty(jsonPrameters)) {
                            try {
                                int parFeeFlag = Integer.valueOf(Publics.getPrametersId(jsonPrameters));
                                adapter.setParFeeFlag_tag("0x88",parFeeFlag);

                                } catch (Exception e) {
                            }
                        } else {
                            adapter.setParFeeFlag_tag("0x41",4);
                        }
                    }
                    // Runs even when the subsection list is empty, using whatever contentID
                    // already holds (0 before any subsection reply).
                    getSecationDatas(contentID,0,10,false);
                }

            }
        });
    }

    /*栏目下内容数据*/
    private void getSecationDatas(int contentId, int start, int limit, final boolean loadMore) {
        // Loads the contents of contentId. Start and limit go straight into the request, and
        // loadMore decides whether items already shown are dropped before appending.
        httpUtil = new SMCHttpGet(this);
        httpUtil.setUrl(Publics.getUrl("/pms-service/section/content_list?"));
        entity = new HashMap<>();
        entity.put("id", contentId);
        entity.put("start", start);
        entity.put("limit",limit);
        httpUtil.setEntity(entity);
        httpUtil.setName("获取更多内容");
        httpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply qlHttpReply) {
                if (qlHttpReply != null && qlHttpReply.getReplyMsg() != null) {
                    // Each parsed reply replaces contentInfo, and a non-null value stops later
                    // refreshes from reloading.
                    contentInfo = Public.getGson().fromJson(qlHttpReply.getReplyMsg().toString(), ContentInfo.class);
                    if (contentInfo!=null){
                        List<SectionContentInfo> results = contentInfo.getResults();
                        int resultSize = results.size();
                        // A full page is page*10 items: on the first load, 10 results keep
                        // load-more on and 7 results turn it off.
                        if (resultSize==page*10){
                            recyclerView.setNoMore(false);
                        }else {
                            recyclerView.setNoMore(true);
                        }
                        // 排除重复的内容
                        if (loadMore) {
                            // Walks backwards so that removing index i does not shift entries
                            // still to be checked; each result is compared against every item
                            // already shown.
                            for (int i = resultSize - 1; i >= 0; i--) {
                                int id = results.get(i).getId();
                                for (SectionContentInfo contents : adapter.getContentInfos()) {
                                    if (contents.getId() == id) {
                                        results.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        if (1 == page) {
                            adapter.setContentInfos(results);
                        } else {
                            if (!results.isEmpty()){
                                adapter.addContentInfos(results);
                                // The range starts one item before the appended ones: adding 4
                                // items to 8 gives 12 items, so start is 7 and count is 5.
                                adapter.notifyItemRangeChanged(adapter.getItemCount() - results.size() - 1,results.size()+1);
                            }
                        }
                    }
                }
                // Runs for every reply, null or not, so both the refresh and load-more indicators
                // always end here.
                adapter.notifyDataSetChanged();
                recyclerView.stopRefresh();
                recyclerView.stopLoadMore();
            }
        });
    }
}
