/*
 * Shows the logged-in user's live-broadcast reservations and lets the user delete some of them.
 * onCreate sizes the header, loading and empty panels from the screen width, then fetches the list
 * from the server if a user is logged in; the reply is handed to ReserveAdapter. The header button
 * switches the adapter into edit mode, and a second press sends the chosen ids to ReserveManager,
 * after which the adapter drops those rows locally. Tapping a row hands the reservation to
 * ChannelInfoManager, switches MainActivity to "Tab2" and closes. The empty panel is recomputed
 * from the adapter's count after every load or delete.
 */
package smc.ng.activity.my.reserve;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.MainActivity;
import smc.ng.activity.main.live.ChannelInfoManager;
import smc.ng.data.Public;
import smc.ng.data.manager.ReserveManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

public class ReserveActivity extends Activity {

    private ListView list;
    private ReserveAdapter adapter;
    private boolean update;

    private View loadding;
    private View emptyPanel;
    private TextView btnDelete;
    private List<ReserveInfo> reserveInfoList;

    private QLAsyncImage asyncImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);
        int screenWidthPixels = Public.getScreenWidthPixels(this);
        View top = findViewById(R.id.top);
        // Header height is a fixed fraction of screen width, e.g. 1080 px wide gives 1080 / 7.2 =
        // 150 px.
        top.getLayoutParams().height = (int) (screenWidthPixels / 7.2);
        View btnBack = top.findViewById(R.id.btn_back);
        // On a 1080 px screen the back button is 172 px wide, with 64 px left padding and 48 px
        // top and bottom padding.
        btnBack.getLayoutParams().width = (int) (screenWidthPixels * 0.16);
        btnBack.setPadding((int) (screenWidthPixels * 0.06), (int) (screenWidthPixels * 0.045), 0, (int) (screenWidthPixels * 0.045));
        btnBack.setOnClickListener(onClickListener);
        TextView title = (TextView) top.findViewById(R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        title.setText("我的预约");
        btnDelete = (TextView) top.findViewById(R.id.btn_delete);
        btnDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        btnDelete.setText("编辑");
        btnDelete.setOnClickListener(onClickListener);
        ((RelativeLayout.LayoutParams) btnDelete.getLayoutParams()).rightMargin = 20;
        asyncImage = new QLAsyncImage(this);
        adapter = new ReserveAdapter(this, asyncImage);
        // The list gets its adapter only in getReserveList, and only when the server returns at
        // least one reservation.
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter's current list, so the reservation passed
                // on is the one shown.
                ReserveInfo reserveInfo = adapter.getItem(position);
                ChannelInfoManager.getInstance().setReserve(true, reserveInfo);
                update = true;
                MainActivity.setCurrentTab("Tab2");
                ReserveActivity.this.finish();
            }
        });

        loadding = findViewById(R.id.loadding);
        // Loading spinner and empty icon are both square at one fifth of the screen width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadding.findViewById(R.id.loadding_progress).getLayoutParams();
        params.width = screenWidthPixels / 5;
        params.height = params.width;

        emptyPanel = findViewById(R.id.empty_panel);
        setEmptyVisibility();
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) emptyPanel.findViewById(R.id.empty_icon).getLayoutParams();
        params1.width = screenWidthPixels / 5;
        params1.height = params1.width;
        TextView t = (TextView) emptyPanel.findViewById(R.id.empty_title);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        t.setText("您还没有预约任何直播喔");
        params1 = (LinearLayout.LayoutParams) t.getLayoutParams();
        params1.setMargins(0, 30, 0, 30);

        t = (TextView) emptyPanel.findViewById(R.id.btn_empty);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
        t.setText("到处逛逛");
        t.setOnClickListener(onClickListener);
        params1 = (LinearLayout.LayoutParams) t.getLayoutParams();
        params1.width = screenWidthPixels / 4;
        params1.height = (int) (params1.width / 2.5);
        // A logged-out user gets the empty panel straight away and no request is made.
        if (UserManager.getInstance().isLogin()) {
            getReserveList();
        } else {
            emptyPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        asyncImage.release();
        super.onDestroy();
    }

    /**
     * Uses INVISIBLE rather than GONE for a non-empty list, so the panel keeps its place in the
     * layout.
     */
    public void setEmptyVisibility() {
        if (adapter.getCount() == 0) {
            emptyPanel.setVisibility(View.VISIBLE);
        } else {
            emptyPanel.setVisibility(View.INVISIBLE);
        }
    }

    public void getReserveList() {
        HashMap<String, Object> entity = new HashMap<>();
        UserInfo info = UserManager.getInstance().getLoginedUserInfo();
        // Only positive ids are sent; a user with both a normal and a third-party id sends both.
        if (info.getId() > 0) {
            entity.put("userId", info.getId());
        }
        if (info.getThirdId() > 0) {
            entity.put("userThirdId", info.getThirdId());
        }
        // A single page: start 1 with a limit of 1000 reservations.
        int page = 1;
        entity.put("start", page);
        entity.put("limit", page * 1000);
        QLHttpUtil http = new SMCHttpGet(this);
        // Caching is off so each opening fetches the current reservations from the server.
        http.setUseCache(false);
        http.setName("预约列表");
        http.setUrl(Public._getUrl("/topic-service/reserveinfo/getListByUser.to?portal=2"));
        http.setEntity(entity);
        http.startConnection(new QLHttpResult() {
            @Override
            public void reply(QLHttpReply reply) {
                if (reply != null) {
                    // 解析数据
                    JSONObject map = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
                    if (map != null) {
                        // A reply with no "jsonObject" value parses as "[]", giving an empty list.
                        String replyJsonObject = QLJsonUtil.doString(map.get("jsonObject"), "[]");
                        reserveInfoList = Public.getGson().fromJson(replyJsonObject, new TypeToken<List<ReserveInfo>>(){}.getType());
                        if (reserveInfoList.size() > 0) {
                            // Attaching the adapter here, after setData, makes the list render the
                            // server's rows.
                            adapter.setData(reserveInfoList);
                            list.setAdapter(adapter);
                            setEmptyVisibility();
                        } else {
                            adapter.setData(reserveInfoList);
                            // The empty, unparsable and null-reply branches all follow the
                            // adapter's count. For an empty reply the adapter first takes the
                            // server's list; otherwise the count still reflects the list the
                            // adapter was built with.
                            setEmptyVisibility();
                        }
                    } else {
                        setEmptyVisibility();
                    }
                } else {
                    setEmptyVisibility();
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    ReserveActivity.this.finish();
                    break;
                case R.id.btn_delete:
                    // Second press: the adapter is already in edit mode, so this either leaves it
                    // or deletes the selection.
                    if (adapter.isDelete()) {
                        int[] ids = adapter.getDeleteIds();
                        // Nothing selected, so edit mode is just left and no request is made.
                        if (ids == null || ids.length == 0) {
                            btnDelete.setText("编辑");
                            adapter.setDelete(false);
                        } else {
                            // The loading panel covers the list until ReserveManager reports back.
                            loadding.setVisibility(View.VISIBLE);
                            ReserveManager.getInstance().delete(ReserveActivity.this, new Listener<Boolean, Void>() {
                                @Override
                                public void onCallBack(Boolean res, Void aVoid) {
                                    // Rows are removed locally only when the server side succeeds;
                                    // on failure the selection is discarded as edit mode ends.
                                    if (res) {
                                        adapter.delete();
                                        Toast.makeText(ReserveActivity.this, "删除预约成功！", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(ReserveActivity.this, "删除预约失败！", Toast.LENGTH_LONG).show();
                                    }
                                    btnDelete.setText("编辑");
                                    adapter.setDelete(false);
                                    loadding.setVisibility(View.INVISIBLE);
                                    // After a successful delete the list may now be empty, so the
                                    // panel is recomputed.
                                    setEmptyVisibility();
                                }
                            }, ids);
                        }
                    } else {
                        // First press: the label changes to "删除" and each row shows its selection
                        // icon.
                        btnDelete.setText("删除");
                        adapter.setDelete(true);
                    }
                    break;
                // The empty panel's button leads to the same tab a row tap does, without picking a
                // reservation.
                case R.id.btn_empty:
                    MainActivity.setCurrentTab("Tab2");
                    ReserveActivity.this.finish();
                    break;
            }

        }
    };

}
