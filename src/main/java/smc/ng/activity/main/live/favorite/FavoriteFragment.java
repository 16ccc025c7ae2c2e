/*
 * Shows the logged-in user's favorited live channels in a pull-to-refresh list. An empty panel
 * replaces the list when the adapter has no rows or no user is logged in. getData sends a GET for
 * content type 3 favorites keyed by the user's id and/or third-party id. It parses the reply's
 * "jsonObject" field with Gson, passes the list to the adapter and reattaches the adapter to the
 * list view. Reloads come from onResume, from pull-to-refresh, and from a favorite-update listener
 * on VideoInfo that starts a refresh. In edit mode an item click toggles the row's selection;
 * otherwise it opens the live channel.
 */
package smc.ng.activity.main.live.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.listview.QLXView;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.live.ChannelInfoManager;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

/**
 * 直播的收藏列表Fragment
 *
 */
public class FavoriteFragment extends Fragment {

    private View view;
    private QLAsyncImage asyncImage;
    private FavoriteContentAdapter adapter;
    private View emptyPanel;
    private GestureQLXListView listView;
    /**
     * Last list parsed from the server. The adapter holds the same object and removes rows from it
     * when deleting.
     */
    private List<FavoriteInfo> favoriteInfoList;

    public static FavoriteFragment newInstance() {

        return new FavoriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment manager attaches the returned view.
        view = View.inflate(getActivity(), R.layout.pager_live_content, null);

        initView();
        return view;
    }

    private void initView() {
        asyncImage = new QLAsyncImage(getActivity());
        listView = (GestureQLXListView) view.findViewById(R.id.list);

        // Mode 2 marks the adapter as the favorites list. The list view is passed so the adapter
        // can end the refresh state.
        adapter = new FavoriteContentAdapter(getActivity(), this, asyncImage, 2, listView);
        int width = Public.getScreenWidthPixels(getContext());
        emptyPanel = view.findViewById(R.id.empty_panel);
        // Runs before any data arrives; adapter.getCount() is 0 here, so the empty panel starts
        // out visible.
        setEmptyVisibility();
        View emptyIcon = emptyPanel.findViewById(R.id.empty_icon);
        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) emptyIcon.getLayoutParams();
        lparams.width = width / 6;
        lparams.height = lparams.width;

        setEmptyVisibility();
        if (UserManager.getInstance().isLogin()) {
            // Requested with type 4 and a null listener, so nothing in this fragment reads this
            // call's result.
            FavoriteManager.getInstance().getFavoriteList(getContext(), UserManager.getInstance().getLoginedUserInfo(), 4, null);
        }
        TextView emptyTitle = (TextView) emptyPanel.findViewById(R.id.empty_title);
        emptyTitle.setTextSize(2, Public.textSize_28px);
        emptyTitle.setText("您还没有收藏任何内容噢");
        LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) emptyTitle.getLayoutParams();
        titleLp.setMargins(0, (int) (width * 0.05), 0, 0);
        listView.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                // When logged in, this starts the request and immediately reflects the current
                // adapter contents; the reply handler updates the empty state again and stops the
                // refresh.
                if (UserManager.getInstance().isLogin()) {
                    getData();
                    setEmptyVisibility();
                } else {
                    listView.stopRefresh();
                    emptyPanel.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Any favorite change reported as true through VideoInfo restarts the refresh, which keeps
        // the list in step with changes made elsewhere.
        VideoInfo.addUpdateFavoriteListener(new Listener<Boolean, Integer>() {
            @Override
            public void onCallBack(Boolean t1, Integer v1) {
                if (t1) {
                    listView.startRefresh();
                }
            }
        });
        listView.startRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header rows, so the header count is subtracted. For
                // example, with one header, a click at 3 maps to adapter index 2.
                position = position - listView.getHeaderViewsCount();
                if (adapter.isDelete()) {
                    // Only changes the selection; no redraw is triggered here.
                    adapter.deletePosition(position);
                } else {
                    // Releases every video player before opening the chosen channel.
                    GSYVideoPlayer.releaseAllVideos();
                    FavoriteInfo favoriteInfo = adapter.getItem(position);
                    VideoInfo videoInfo = new VideoInfo(getContext(), favoriteInfo.getSectionId(), favoriteInfo.getContentId(), 4);
                    // The item's fee flag is stored in PlayerManager first. The channel lookup
                    // then receives PlayerManager.getDemandFeeFlag().
                    PlayerManager.setFavoriteFeeflag(favoriteInfo.getFeeFlag());
                    ChannelInfoManager.getInstance().getLiveChannelInfo(PlayerManager.getDemandFeeFlag(), getContext(), videoInfo);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so favorites added elsewhere appear on return.
        if (UserManager.getInstance().isLogin()) {
            getData();
            setEmptyVisibility();
        } else {
            emptyPanel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Public so the adapter can call it after deleting the last row. INVISIBLE keeps each view's
     * layout space while the other is shown.
     */
    public void setEmptyVisibility() {
        if (adapter.getCount() == 0) {
            emptyPanel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns favoriteInfoList as it stands when the request is started; the field changes only
     * inside reply, and a failed parse leaves the previous list in place.
     */
    public List<FavoriteInfo> getData() {
        QLHttpUtil qlHttpUtil = new SMCHttpGet(getContext());
        UserInfo loginedUserInfo = UserManager.getInstance().getLoginedUserInfo();
        HashMap<String, Object> params = new HashMap<>();
        // Only positive ids are sent. A user with both ids sends both parameters.
        if (loginedUserInfo.getId() > 0) {
            params.put("userId", loginedUserInfo.getId());
        }
        if (loginedUserInfo.getThirdId() > 0) {
            params.put("userThirdId", loginedUserInfo.getThirdId());
        }
        qlHttpUtil.setName("直播收藏列表");
        qlHttpUtil.setEntity(params);
        qlHttpUtil.setUseCache(false);
        // The query string fixes paging at up to 1000 entries from start 1, with contentType 3 and
        // portalId 1.
        qlHttpUtil.setUrl(Public._getUrl("/topic-service/favoriteinfo/getByUserId.to?limit=1000&start=1&contentType=3&portalId=1"));
        qlHttpUtil.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                // A null reply skips parsing but still falls through to update the empty panel and
                // stop the refresh.
                if (reply != null) {
                    try {
                        // 服务器返回的json字符串转化成json对象
                        JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                        if (json != null) {
                            // "[]" is passed as the fallback, so a reply without a "jsonObject"
                            // field parses to an empty list.
                            String content = QLJsonUtil.doString(json.get("jsonObject"), "[]");
                            Gson gson = Public.getGson();
                            favoriteInfoList = gson.fromJson(content, new TypeToken<List<FavoriteInfo>>() {
                            }.getType());
                            adapter.setData(favoriteInfoList);
                            // Sets the adapter again on every reply. This also covers the first
                            // load, before which the list view has no adapter.
                            listView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        // Parse failures are only printed; execution continues to the empty-state
                        // update below.
                        e.printStackTrace();
                    }
                }
                setEmptyVisibility();
                listView.stopRefresh();
            }
        });
        return favoriteInfoList;
    }
}
