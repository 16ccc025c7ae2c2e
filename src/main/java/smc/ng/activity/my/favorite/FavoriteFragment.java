/*
 * Shows one page of the user's favorites as a grid, fetches the list from the favorites service,
 * and handles taps by playing the item or, in selection mode, toggling it. onCreateView builds the
 * grid, the empty panel and the listeners, and fetches once if the user is logged in; onResume
 * fetches again after any grid tap. A parsed reply replaces favoriteInfoList, is published to
 * FavoriteManager, hides the activity's shared loading view and is handed to the adapter. The
 * selection methods forward to the adapter so the activity can drive deletion.
 */
package smc.ng.activity.my.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.yixia.camera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.MainActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

public class FavoriteFragment extends Fragment {
    private View loading;
    /**
     * Page index; 1 selects a three-column grid, and 2 sends the empty-panel button to a different
     * tab.
     */
    private int position;
    /**
     * Set after any grid tap so the list is fetched again when the page resumes, e.g. after
     * returning from the player.
     */
    private boolean update;
    private GridView list;
    private QLAsyncImage asyncImage;
    private FavoriteContentAdapter adapter;
    private View emptyPanel;
    /**
     * Last list parsed from the server; it starts empty and is replaced, not filled, by each
     * reply.
     */
    private List<FavoriteInfo> favoriteInfoList;

    /**
     * position is also kept in the argument bundle, so a re-created page keeps it. loading is
     * only a field; a re-created page looks it up in the activity.
     */
    public static FavoriteFragment newInstance(int position, View loading) {
        FavoriteFragment f = new FavoriteFragment();
        f.position = position;
        f.loading = loading;
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Falls back to the field when the bundle lacks the key.
            position = getArguments().getInt("position", position);
        }
        if (loading == null) {
            loading = getActivity().findViewById(R.id.loadding);
        }
        asyncImage = new QLAsyncImage(getActivity());
        // The adapter's page index is 0 here, so its updateInfos would read this fragment's list.
        adapter = new FavoriteContentAdapter(getActivity(), this, asyncImage, 0);
        View v;
        v = View.inflate(getContext(), R.layout.fragment_favorite, null);
        favoriteInfoList = new ArrayList<>();
        list = (GridView) v.findViewById(R.id.list);

        list.setAdapter(adapter);
        switch (position) {
            case 1:
                list.setNumColumns(3);
                break;
            default:
                list.setNumColumns(2);
                break;
        }

        list.setHorizontalSpacing(30);
        list.setVerticalSpacing(30);
        list.setPadding(20, 20, 20, 20);

        // A logged-out user gets no request, and the grid stays empty.
        if (UserManager.getInstance().isLogin()) {
            getData();
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the row and plays nothing.
                if (adapter.isDelete()) {
                    adapter.deletePosition(position, (ImageView) view.findViewById(R.id.btn_delete));
                } else {
                    final FavoriteInfo info = adapter.getItem(position);
                    // For types above 20000, the offset from 20000 picks the player: 20002 gives
                    // 2, which opens an album with the item's sublist, and any other offset plays
                    // the single item. Both record the fee flag first.
                    if (info.getContentType() > 20000) {
                        if (info.getContentType() - 20000 == 2) {
                            PlayerManager.setFavoriteFeeflag(info.getFeeFlag());
                            PlayerManager.playToAlbum(getActivity(), 17, info.getContentType() - 20000, info.getSectionId(), info.getSubList(), true, 0, info.getContentName());
                        } else {
                            PlayerManager.setFavoriteFeeflag(info.getFeeFlag());
                            PlayerManager.playDemand(getActivity(), 17, info.getContentType() - 20000, info.getSectionId(), info.getContentId());
                        }
                    } else {
                        // Types up to 20000 go to the general player.
                        PlayerManager.play(getActivity(), info.getContentType(), info.getSectionId(), info.getContentId(), null);
                    }
                }
                // Also set after selection taps, so the next resume refetches in both cases.
                update = true;
            }
        });

        int pixels = Public.getScreenWidthPixels(getContext());
        emptyPanel = v.findViewById(R.id.empty_panel);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) emptyPanel.findViewById(R.id.empty_icon).getLayoutParams();
        // The icon is square at a fifth of the screen width, e.g. 216 pixels on a 1080-pixel
        // screen.
        layoutParams.width = pixels / 5;
        layoutParams.height = layoutParams.width;
        TextView title = (TextView) emptyPanel.findViewById(R.id.empty_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        title.setText("您还没有收藏任何内容噢");
        layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        layoutParams.setMargins(0, (int) (pixels * 0.05), 0, 0);

        TextView btnEmpty = (TextView) emptyPanel.findViewById(R.id.btn_empty);
        btnEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        btnEmpty.setText("到处逛逛");
        btnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 2 sends the user to Tab4 and every other page to Tab1; the favorites screen
                // then closes.
                switch (position) {
                    case 2:
                        MainActivity.setCurrentTab("Tab4");
                        break;
                    default:
                        MainActivity.setCurrentTab("Tab1");
                        break;
                }
                getActivity().finish();
            }
        });
        layoutParams = (LinearLayout.LayoutParams) btnEmpty.getLayoutParams();
        layoutParams.width = pixels / 4;
        // The button is 2.5 times as wide as it is tall: 270 by 108 pixels at a 1080-pixel width.
        layoutParams.height = (int) (layoutParams.width / 2.5);

        return v;
    }

    @Override
    public void onResume() {
        Log.i("信息", "onResume：" + update);
        // The flag is cleared before fetching, so one tap causes one refetch.
        if (update) {
            update = false;
            getData();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Releases the image loader made in onCreateView; a re-created view makes a new one.
        asyncImage.release();
        super.onDestroyView();
    }

    public boolean isDelete() {
        return adapter.isDelete();
    }

    public void setDelete(boolean delete) {
        adapter.setDelete(delete);
    }

    public int[] getDeleteIds() {
        return adapter.getDeleteIds();
    }

    public void delete() {
        adapter.delete();
    }

    public void setEmptyVisibility() {
        // Shown only when both the adapter and the last reply are empty. INVISIBLE otherwise keeps
        // the panel's layout space.
        if (adapter.getCount() == 0 && favoriteInfoList.isEmpty()) {
            emptyPanel.setVisibility(View.VISIBLE);
        } else {
            emptyPanel.setVisibility(View.INVISIBLE);
        }
    }

    public List<FavoriteInfo> getData() {
        QLHttpUtil util = new SMCHttpGet(getContext());
        UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Each user id is sent only when it is positive, so a user with only a third-party id
        // still gets a request.
        if (userInfo.getId() > 0) {
            params.put("userId", userInfo.getId());
        }
        if (userInfo.getThirdId() > 0) {
            params.put("userThirdId", userInfo.getThirdId());
        }

        Log.i("信息", "getData");
        util.setName("收藏页面 收藏列表");
        // Asks for the first 1000 entries with type 20000, bypassing the cache so deletions and
        // new favorites appear on the next fetch.
        params.put("start", 1);
        params.put("limit", 1000);
        params.put("contentType", 20000);
        params.put("portalId", 1);
        util.setEntity(params);
        util.setUseCache(false);
        util.setUrl(Public._getUrl("/topic-service/favoriteinfo/getByUserId.to?portal=2"));
        util.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                if (reply != null) {
                    JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (jsonObj != null) {
                        Log.i("信息", "jsonObj != null");
                        // The list sits under the jsonObject key; a missing value parses as an
                        // empty list.
                        String jsonString = QLJsonUtil.doString(jsonObj.get("jsonObject"), "[]");
                        favoriteInfoList = null;
                        favoriteInfoList = Public.getGson().fromJson(jsonString, new TypeToken<List<FavoriteInfo>>() {
                        }.getType());
                        // A non-empty list is shared through FavoriteManager; an empty one clears
                        // that shared list and shows the empty panel. Either way the loading view
                        // is hidden.
                        if (favoriteInfoList.size() > 0 && !favoriteInfoList.isEmpty()) {
                            loading.setVisibility(View.GONE);
                            FavoriteManager.getInstance().favoriteInfoList = favoriteInfoList;
                        } else {
                            Log.i("信息", "favoriteInfoList. == null");
                            loading.setVisibility(View.GONE);
                            FavoriteManager.getInstance().favoriteInfoList = null;
                            setEmptyVisibility();
                        }
                    }
                }
                Log.i("信息", "favoriteInfoList.size" + favoriteInfoList.size());
                // A new list reference makes setData drop any selection. With no reply, or one
                // that does not parse, the previous list is passed again and the loading view is
                // left as it was.
                adapter.setData(favoriteInfoList);
                adapter.notifyDataSetChanged();
                setEmptyVisibility();
            }
        });
        // Returns the field as it stands when the call returns. If the reply comes later, this
        // list is not updated, since the callback assigns a new list.
        return favoriteInfoList;
    }
}
