/*
 * Shows the channel grid of boards from the board list service and opens whatever a tapped board
 * points to. onCreate shows the loading mask, requests the section fee flags and starts a Handler
 * poll every 500 ms. Once Public.linkComplete is true, the poll sends one GET to the board list
 * URL, and reply parses the result, pads it and removes the mask. Item taps switch on the board
 * type: section boards play the section, web boards open the game center or a web page, and system
 * boards go to onTopChannelClick.
 */
package com.ng.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.joyport.android.embedded.gamecenter.GameCenterSdk;
import smc.ng.data.Public;
import com.ng.data.adapter.home.ChannelAdapter;
import smc.ng.data.manager.PlayerManager;
import com.jalnefen.pms.core.pojo.BoardInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;

import com.ng.custom.util.network.SMCHttpGet;
import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.activity.main.homemediaSelf.WebPlayerActivity;
import smc.ng.yuetv.a.R;

public class ChannelActivity extends BaseHomeTabActivity implements QLHttpResult, AdapterView.OnItemClickListener {

    private GridView gridView;
    private ChannelAdapter channelAdapter;
    private List<BoardInfo> boardInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        channelAdapter = new ChannelAdapter(this);

        initView();

        showLoaddingMask();
        Public.getSectionFeeFlag(this, 4, "获取频带栏目收费标识");
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onDestroy() {

        // Drops any pending poll message, so the handler does not fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void initView() {

        gridView = (GridView) this.findViewById(R.id.gridView);
        gridView.setAdapter(channelAdapter);
        gridView.setOnItemClickListener(this);

        TextView title = (TextView) findViewById(org.ql.weibo.R.id.title);
        // The title text size is one twentieth of the screen width in pixels; for example, a 1080
        // px wide screen gives 54 px text.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.getScreenWidthPixels(this) / 20.0F);
        title.setText("频道");
    }

    /**
     * 获取版块
     */
    private void getDatas() {

        QLHttpUtil httpUtil = new SMCHttpGet(getApplicationContext());
        httpUtil.setUrl(Public.getUrl("/pms-service/board/board_list"));
        httpUtil.startConnection(this);
    }

    @Override
    public void reply(QLHttpReply reply) {

        // A null message leaves boardInfos as it was. If it is still null, or the JSON parses to
        // null, an empty list is used so the padding below cannot fail.
        if (reply.getReplyMsg() != null) {
            boardInfos = Public.getGson().fromJson(reply.getReplyMsgAsString(), new TypeToken<List<BoardInfo>>() {}.getType());
            channelAdapter.setData(boardInfos);
            channelAdapter.notifyDataSetChanged();
        }
        if (boardInfos == null) {
            boardInfos = new ArrayList<BoardInfo>();
            channelAdapter.setData(boardInfos);
            channelAdapter.notifyDataSetChanged();
        }

        // Pads the list to a multiple of three with blank boards of type -1. Example: 7 boards
        // gives 3 - 1 = 2 blanks, 9 in all; 9 or 0 boards give 3, which the size < 3 check turns
        // into no padding.
        int size = 3 - boardInfos.size() % 3;

        if (size < 3) {
            for (int i = 0; i < size; i++) {
                BoardInfo info = new BoardInfo();
                info.setBoardName("");
                info.setBoardType(-1);
                boardInfos.add(info);
            }
        }

        removeLoaddingMask();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Posts itself again every 500 ms until the link is complete, then requests once and
            // stops.
            if (Public.linkComplete) {
                getDatas();
            } else {
                handler.sendEmptyMessageDelayed(0, 500);
            }
        };
    };

    /**
     * Only id 0 does anything: it asks the MainTabActivity parent to show the TV list.
     */
    public void onTopChannelClick(int id) {

        Intent intent;
        switch (id) {
            case 0:
                // 电视列表即直播标签页
                ((MainTabActivity) getParent()).TVMore();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent;
        // The adapter item id is used as the index into boardInfos. Padded blanks have type -1 and
        // fall to default, so they do nothing.
        BoardInfo info = boardInfos.get((int) id);
        switch (info.getBoardType()) {
            // 栏目
            case 1:
                JSONObject jsonObj = QLJsonUtil.doJSONObject(info.getJson());
                intent = new Intent(this, SectionActivity.class);
                int sectionId = QLJsonUtil.doInt(jsonObj.get("id"));
                boolean isParent = QLJsonUtil.doBoolean(jsonObj.get("parent"));
                PlayerManager.playSection(this, sectionId, isParent);
                break;
            case 3:
                jsonObj = QLJsonUtil.doJSONObject(info.getJson());
                // A web board named "游戏中心" opens the embedded game center. Any other web board
                // needs a JSON object with a url, which is opened in WebPlayerActivity.
                if(info.getBoardName()!= null && info.getBoardName().equals("游戏中心")){
                    GameCenterSdk.getInstance().enterGameCenter(this, "游戏中心");
                }else{
                    if (jsonObj != null) {
                        String url = QLJsonUtil.doString(jsonObj.get("url"));
                        intent = new Intent(this, WebPlayerActivity.class);
                        intent.putExtra(Public.KEY_ACTION_TYPE, "SmcAndroid");
                        intent.putExtra("web_url", url);
                        startActivity(intent);
                    }
                }
                break;
            // 系统
            case 10010:
                // Passes the item id on as the top channel id, so only the board at id 0 reaches
                // the TV list.
                onTopChannelClick((int) id);
                break;

            default:
                break;
        }
    }

}
