/*
 * Shows a paged list of self-media accounts, either the ones the logged-in user follows or
 * recommended ones, and opens an account's home page when a row is tapped. onCreate sizes the
 * views from the screen width and then requests the category list; a reply that parses starts the
 * list refresh. onRefresh resets to page 1 and onLoadMore moves to the next page, and both call
 * getSectionContent, which fetches 10 rows and replaces or appends the adapter data. The `page`
 * field and the adapter's subscribed flag choose the endpoint, and a reply that no longer matches
 * them is ignored. Any tab or back click clears the rows and restarts the refresh.
 */
package smc.ng.activity.main.mediaself.subscription;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.data.pojo.MediaSelfUserCategory;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

/**
 * 自媒体订阅界面
 */
public class SubscriptionActivity extends Activity {

    /**
     * Image loader passed to the adapter; onDestroy releases it.
     */
    private QLAsyncImage asyncImage;

    private QLXListView subscriptionList;
    private SubscriptionAdapter subscriptionAdapter;

    /**
     * Current 1-based page number. It is sent to the server as the start value and compared
     * against each reply to reject stale ones.
     */
    private int page;
    private TextView btnRecommendList;
    private View recommendListUnderline;
    private TextView btnSubscribedList;
    private View subscribedListUnderline;

    @Override
    public void onDestroy() {
        // Releases the loader before the activity is torn down, so no image work outlives the
        // screen.
        asyncImage.release();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pager_mediaself_subscription);

        asyncImage = new QLAsyncImage(this);
        initView();
        getUserCategory();
    }

    private void initView() {
        // All sizes scale with the screen width. At 720px the top bar is 100px tall, and the back
        // icon is 115px wide with 43px left padding and 32px top and bottom padding.
        int width = Public.getScreenWidthPixels(AndroidFactory.getApplicationContext());
        View topBar = findViewById(R.id.top_bar);
        topBar.getLayoutParams().height = (int) (((double) width) / 7.2);

        ImageView ivBack = (ImageView) topBar.findViewById(R.id.sub_back);
        ivBack.getLayoutParams().width = (int) (width * 0.16);
        ivBack.setPadding((int) (width * 0.06), (int) (width * 0.045), 0,
                (int) (width * 0.045));
        ivBack.setOnClickListener(onClickListener);

        TextView title = (TextView) topBar.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        title.setText("我的订阅");
        title.getLayoutParams().height = (int) (((double) width) / 7.2);


        View btnBar = findViewById(R.id.btn_bar);
        btnBar.getLayoutParams().height = width / 10;
        // The tab bar is hidden, but its click listeners are still wired, so the tab code below
        // only runs if the bar is shown.
        btnBar.setVisibility(View.GONE);
        btnBar.findViewById(R.id.recommend_list_parent).setOnClickListener(
                onClickListener);
        btnRecommendList = (TextView) btnBar.findViewById(R.id.btn_recommend_list);
        btnRecommendList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        btnRecommendList.setText("热门推荐");
        btnBar.findViewById(R.id.subscribed_list_parent).setOnClickListener(
                onClickListener);
        recommendListUnderline = btnBar.findViewById(R.id.recommend_list_underline);
        recommendListUnderline.getLayoutParams().width = (int) (width * 0.24);
        btnSubscribedList = (TextView) btnBar.findViewById(R.id.btn_subscribed_list);
        btnSubscribedList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        btnSubscribedList.setText("已订阅");
        subscribedListUnderline = btnBar.findViewById(R.id.subscribed_list_underline);
        // Both underlines share 24% of the screen width, for example 172px at 720px.
        subscribedListUnderline.getLayoutParams().width = recommendListUnderline
                .getLayoutParams().width;

        subscriptionAdapter = new SubscriptionAdapter(this, asyncImage);
        subscriptionList = (QLXListView) findViewById(R.id.subscription_list);
        subscriptionList.setAdapter(subscriptionAdapter);
        subscriptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SubscriptionActivity.this,
                        MediaSelfHomeActivity.class);
                intent.putExtra("visitor", true);
                // List positions count header views, so the header count is subtracted to get the
                // adapter index; with one header, the first data row arrives as position 1 and
                // maps to index 0.
                intent.putExtra("media_self_id", subscriptionAdapter
                        .getItem(position - subscriptionList.getHeaderViewsCount()).getId());
                startActivity(intent);
            }
        });
        subscriptionList.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onRefresh() {
                // A refresh always switches the adapter to the followed list, whatever tab was
                // last chosen, so page 1 of the subscribed endpoint is loaded.
                SubscriptionActivity.this.page = 1;
                subscriptionAdapter.setSubscribed(true);
                getSectionContent(page, 10, subscriptionAdapter.isSubscribed());
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request is sent. A later refresh or load-more
                // changes `page`, so this reply's start no longer matches and it is dropped.
                SubscriptionActivity.this.page++;
                getSectionContent(page, 10, subscriptionAdapter.isSubscribed());
            }
        });
    }

    /**
     * 获取子栏目列表
     */
    private void getUserCategory() {
        QLHttpUtil getTopic = new SMCHttpGet(AndroidFactory.getApplicationContext());

        getTopic.setUrl(Public
                ._getUrl("/topic-service/original/getUserCategoryList.to?portal=2"));
        getTopic.setName("获取子栏目列表");
        getTopic.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                // The body must be a JSON object with the array under "jsonObject". A missing
                // array falls back to "[]", which Gson turns into an empty list.
                JSONObject jsonObject = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                if (null != jsonObject) {
                    String value = QLJsonUtil.doString(jsonObject.get("jsonObject"), "[]");
                    List<MediaSelfUserCategory> datas = Public.getGson()
                            .fromJson(value,
                                    new TypeToken<List<MediaSelfUserCategory>>() {
                                    }.getType());

                    MediaSelfUserCategory option = new MediaSelfUserCategory("全部");
                    datas.add(0, option);

                    // The list refresh is started only when the reply parses; if it does not, no
                    // subscription data is requested at all.
                    subscriptionList.startRefresh();
                }
            }
        });
    }

    /**
     * 获取自媒体订阅数据
     *
     * @param subscribed 是否查询订阅的自媒体
     */
    private void getSectionContent(final int start, int limit, final boolean subscribed) {
        QLHttpUtil getTopic = new SMCHttpGet(AndroidFactory.getApplicationContext());
        // The subscribed flag picks the endpoint: the followed accounts, or the accounts not yet
        // followed.
        if (subscribed) {
            getTopic.setUrl(Public
                    ._getUrl("/topic-service/user/getAllUserInFollow.to?portal=2"));
        } else {
            getTopic.setUrl(Public
                    ._getUrl("/topic-service/user/getAllUserWithoutFollow.to?portal=2"));
        }
        // The cache is turned off so that every page reflects current follow state.
        getTopic.setUseCache(false);
        Map<String, Object> params = new HashMap<String, Object>();
        // The start value carries the page number (1, 2, ...), not a row offset, and limit is the
        // page size.
        params.put("start", start);
        params.put("limit", limit);
        UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
        if (null != userInfo) {
            // A third-party login that is not bound to an account is identified by its third-party
            // id; any other logged-in user is identified by user id. With no login, neither id is
            // sent.
            if (1 == userInfo.getLoginType()
                    && !userInfo.isBinding()) {
                params.put("userThirdId", userInfo.getThirdId());
            } else {
                params.put("userId", userInfo.getId());
            }
        }
        getTopic.setEntity(params);
        getTopic.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                // A reply for a tab that is no longer selected or a page no longer current is
                // dropped, and the refresh indicators are left running.
                if (subscribed == subscriptionAdapter.isSubscribed() && start == page) {
                    JSONObject jsonObject = QLJsonUtil.doJSONObject(reply
                            .getReplyMsgAsString());
                    if (null != jsonObject) {
                        String value = QLJsonUtil.doString(jsonObject.get("jsonObject"),
                                "[]");
                        List<MediaSelfSubscribe> datas = Public.getGson().fromJson(value,
                                new TypeToken<List<MediaSelfSubscribe>>() {
                                }.getType());

                        // A full page of 10 rows means more may follow. A short page, for example
                        // 7 rows, turns off pull-to-load because it is the last page.
                        if (datas.size() == 10) {
                            subscriptionList.setPullLoadEnable(true);
                        } else {
                            subscriptionList.setPullLoadEnable(false);
                        }
                        // Rows from the followed list are marked subscribed so the adapter shows
                        // the unsubscribe button. Recommended rows keep whatever flag Gson parsed.
                        if (subscribed) {
                            for (MediaSelfSubscribe subscribe : datas) {
                                subscribe.setSubscribed(subscribed);
                            }
                        }
                        // Page 1 replaces the list and later pages append to it. setDatas adopts
                        // this list object, so later appends and removals change it.
                        if (page == 1) {
                            subscriptionAdapter.setDatas(datas);

                        } else {
                            subscriptionAdapter.addDatas(datas);
                        }
                        subscriptionAdapter.notifyDataSetChanged();
                    }

                    // The indicators stop for any accepted reply, including one whose body did not
                    // parse.
                    subscriptionList.stopRefresh();
                    subscriptionList.stopLoadMore();
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tab cases recolor the labels, swap the underline and set the adapter flag that
            // getSectionContent reads.
            switch (view.getId()) {
                case R.id.recommend_list_parent:
                    btnRecommendList.setTextColor(getResources().getColor(
                            R.color.app_style));
                    btnSubscribedList.setTextColor(0xFF333333);
                    subscriptionAdapter.setSubscribed(false);
                    recommendListUnderline.setVisibility(View.VISIBLE);
                    subscribedListUnderline.setVisibility(View.INVISIBLE);
                    break;
                case R.id.subscribed_list_parent:
                    btnRecommendList.setTextColor(0xFF333333);
                    btnSubscribedList.setTextColor(getResources().getColor(
                            R.color.app_style));
                    subscriptionAdapter.setSubscribed(true);
                    recommendListUnderline.setVisibility(View.INVISIBLE);
                    subscribedListUnderline.setVisibility(View.VISIBLE);
                    break;
                case R.id.sub_back:
                    finish();
                    break;
            }
            // Every click, including back, empties the rows at once and restarts loading.
            subscriptionAdapter.clearDatas();
            subscriptionList.startRefresh();
        }
    };

    /**
     * Page name under which Umeng records time spent on this screen.
     */
    private final String mPageName = "SubscriptionFragment";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
    }

    @Override
    public void onPause() {
        // Pairs with onPageStart in onResume, so each visible span is reported under mPageName.
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }
}
