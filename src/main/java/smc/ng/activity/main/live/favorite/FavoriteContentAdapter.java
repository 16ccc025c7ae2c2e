/*
 * Binds favorite items to rows inflated from R.layout.item_live_channel and sizes each child view
 * from the screen width read once in the constructor. The owning fragment fills the list through
 * setData, or through updateInfos(2), which pulls it from the fragment. Deleting takes two steps:
 * row positions are toggled into deleteList, and getDeleteIds maps them to item ids for
 * FavoriteManager.delete. Only after a successful callback does delete() remove those rows from
 * infos, highest position first. The delete flag marks edit mode, and leaving edit mode always
 * clears the selection.
 */
package smc.ng.activity.main.live.favorite;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.gesture.GestureQLXListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.yuetv.a.R;

/**
 * 我的收藏适配器
 *
 */
public class FavoriteContentAdapter extends BaseAdapter {
    private Context context;
    private LinearLayout.LayoutParams lparams;
    private RelativeLayout.LayoutParams params;
    /**
     * Set by reference in setData, so it is the same list object the fragment keeps in
     * favoriteInfoList; removals made in delete() are visible there too.
     */
    public List<FavoriteInfo> infos;
    private QLAsyncImage asyncImage;
    /**
     * Screen width in pixels and the row picture size derived from it. Every size and margin in
     * getView scales from width.
     */
    private int width, imgWidth, imgHeight;
    /**
     * Mode value passed in by the creator. The fragment passes 2, and getView compares against it.
     */
    private int position;
    /**
     * Held so that updateInfos can end the list's pull-to-refresh state.
     */
    private GestureQLXListView listView;
    private int feeFlagSide;
    private int progressBarHeight;
    private FavoriteFragment favoriteFragment;
    /**
     * Edit-mode flag. It is read by the fragment's item click handler and reset by
     * setDelete(false) and delete().
     */
    private boolean delete;
    /**
     * Holds row positions, not item ids. The positions are only meaningful against the current
     * infos, so the list is cleared whenever infos is replaced or edit mode ends.
     */
    private ArrayList<Integer> deleteList;
    private int logoSide;

    /**
     * 上下文context,异步下载图片
     *
     * @param context
     * @param asyncImage
     */
    public FavoriteContentAdapter(Context context, FavoriteFragment favoriteFragment, QLAsyncImage asyncImage, int position, GestureQLXListView listView) {
        super();
        this.context = context;
        this.asyncImage = asyncImage;
        this.position = position;
        this.listView = listView;
        this.favoriteFragment = favoriteFragment;
        deleteList = new ArrayList<>();

        // Worked example for a 1080 px wide screen: progressBarHeight 10, imgWidth (int)359.64 =
        // 359, imgHeight (int)269.25 = 269, feeFlagSide (int)115.2 = 115, logoSide 54.
        width = Public.getScreenWidthPixels(context);// 获得屏幕宽度(像素)
        progressBarHeight = (int) (width * 0.01);// 进度条高度
        imgWidth = (int) (width * 0.333);// 列表中列头条图片宽度
        imgHeight = (int) (imgWidth * 0.75);// 列表中列头条图片高度
        feeFlagSide = (int) (width / 9.375);//icon大小
        logoSide = width / 20;//logo宽
    }

    public void setData(List<FavoriteInfo> infos) {
        this.infos = infos;
    }

    /**
     * 根据depth从新生成infos。
     */
    public void updateInfos(int depth) {

        // Records whether the adapter had data before this call. On the first fill (infos was
        // null), no notification or second stopRefresh is sent.
        boolean infosIsNull = infos == null;
        // When logged in, only depth 2 reloads; any other depth keeps the current infos but still
        // notifies below. When logged out, the list is emptied so getCount drops to 0.
        if (UserManager.getInstance().isLogin()) {
            switch (depth) {
                case 2:
                    // Stored positions refer to the old list, so they are dropped with it.
                    deleteList.clear();
                    // Takes whatever the fragment's getData returns at this moment, which is its
                    // favoriteInfoList field when the request is started.
                    infos = favoriteFragment.getData();
                    break;
                default:
                    break;
            }
        } else {
            infos = new ArrayList<>();
            listView.stopRefresh();
        }
        if (!infosIsNull) {
            notifyDataSetChanged();
            listView.stopRefresh();
        }

    }

    public boolean isDelete() {
        return delete;
    }

    /**
     * Redraws rows for the new mode before clearing the selection. Turning edit mode off discards
     * all picked positions.
     */
    public void setDelete(boolean edit) {
        this.delete = edit;
        notifyDataSetChanged();

        if (!edit) {
            deleteList.clear();

        }
    }

    /**
     * Toggles a row in or out of the selection, so tapping the same row twice leaves it
     * unselected.
     */
    public void deletePosition(int position) {
        if (deleteList.contains(position)) {
            // The cast to Integer calls remove(Object) and drops the matching value. Without it,
            // remove(int) would drop whatever entry sits at that index.
            deleteList.remove((Integer) position);
        } else {
            deleteList.add(position);
        }
    }

    /**
     * Returns null rather than an empty array when nothing is selected. Order follows selection
     * order; for example, deleteList [3, 0] gives {infos[3].getId(), infos[0].getId()}.
     */
    public int[] getDeleteIds() {
        int[] ids;
        if (deleteList.isEmpty()) {
            ids = null;
        } else {
            int size = deleteList.size();
            ids = new int[size];
            for (int i = 0; i < size; i++) {
                ids[i] = infos.get(deleteList.get(i)).getId();
            }
        }
        return ids;
    }

    /**
     * Removes the selected rows locally. It is meant to run after the server confirms the delete.
     * Afterwards it leaves edit mode and refreshes the list.
     */
    public void delete() {
        //降序，保证后删除的先删除
        Collections.sort(deleteList, new Comparator<Integer>() {
            @Override
            public int compare(Integer ex1, Integer ex2) {
                return ex2 - ex1;
            }
        });
        int size = deleteList.size();
        for (int i=0;i<size;i++) {
            int deletePosition = deleteList.get(i);
            // deletePosition is an int, so this calls remove(int index) and drops by position.
            infos.remove(deletePosition);
        }
        deleteList.clear();
        delete = false;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list renders nothing before the first setData.
        return null != infos ? infos.size() : 0;
    }

    @Override
    public FavoriteInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HashMap<String, View> map = null;

        // A recycled view is reused only if its tag still holds the view map. Otherwise a fresh
        // row is inflated and sized.
        if (null == convertView || ((map = (HashMap<String, View>) convertView.getTag()) == null)) {

            convertView = View.inflate(context, R.layout.item_live_channel, null);
            View screenshot = convertView.findViewById(R.id.screenshot);
            // params and lparams are fields used as scratch: each assignment retargets them at the
            // next child's layout params, which are then changed in place.
            params = (RelativeLayout.LayoutParams) screenshot.getLayoutParams();
            params.width = imgWidth;
            params.height = imgHeight;
            // The screenshot is sized but hidden, so favorite rows show only the logo column.
            screenshot.setVisibility(View.GONE);

            View dividerLine = convertView.findViewById(R.id.divider_line);
            params = (RelativeLayout.LayoutParams) dividerLine.getLayoutParams();
            params.setMargins((int) (width * 0.04), 0, 0, 0);

            View iconView = convertView.findViewById(R.id.fee_flag);
            params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            params.width = feeFlagSide;
            params.height = feeFlagSide;
            iconView.setVisibility(View.GONE);

            View rightPanel = convertView.findViewById(R.id.right_panel);
            params = (RelativeLayout.LayoutParams) rightPanel.getLayoutParams();
            params.height = (int) (imgHeight * 0.85);
            params.setMargins((int) (width * 0.035), 0, 20, 0);

            LinearLayout channelLayout = (LinearLayout) rightPanel.findViewById(R.id.channel_layout);
            lparams = (LinearLayout.LayoutParams) channelLayout.getLayoutParams();
            lparams.height = logoSide;
            lparams.setMargins((int) (width * 0.01), 0, 0, 0);

            View logoImg = rightPanel.findViewById(R.id.logo);
            lparams = (LinearLayout.LayoutParams) logoImg.getLayoutParams();
            lparams.width = logoSide;
            lparams.height = logoSide;
            lparams.setMargins((int) (width * 0.01), 0, 0, 0);

            View vipIv = rightPanel.findViewById(R.id.vip_iv);
            lparams = (LinearLayout.LayoutParams) vipIv.getLayoutParams();
            lparams.width = (int) (width * 0.05);
            lparams.height = (int) (width * 0.03);

            LinearLayout nextLayout = (LinearLayout) rightPanel.findViewById(R.id.next_layout);
            lparams = (LinearLayout.LayoutParams) nextLayout.getLayoutParams();
            lparams.height = logoSide;
            lparams.setMargins((int) (width * 0.01), 0, 0, 0);
            nextLayout.setVisibility(View.GONE);

            TextView collectLiveBtn = (TextView) convertView.findViewById(R.id.collect_live_btn);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text size is in scaled pixels.
            collectLiveBtn.setTextSize(2, Public.textSize_24px);
            collectLiveBtn.getLayoutParams().width = (int) (width / 6.85);
            collectLiveBtn.getLayoutParams().height = (int) (width / 14.75);
            collectLiveBtn.setGravity(Gravity.CENTER);
            // The collect button of the shared layout is reused as this row's delete button.
            collectLiveBtn.setText("删除");

            TextView programLiveBtn = (TextView) convertView.findViewById(R.id.program_live_btn);
            programLiveBtn.setTextSize(2, Public.textSize_24px);
            programLiveBtn.getLayoutParams().width = (int) (width / 6.85);
            programLiveBtn.getLayoutParams().height = (int) (width / 14.75);
            programLiveBtn.setGravity(Gravity.CENTER);
            // The play button stays hidden, yet getView still gives it a fee tag and a click
            // listener on every bind.
            programLiveBtn.setVisibility(View.GONE);
            TextView channelName, nowTime, nowProgramName, nextTime, nextProgramName;
            View programProPro = rightPanel.findViewById(R.id.propress);
            programProPro.setVisibility(View.GONE);
            // Replaces the progress view's layout params entirely, making it full width with a
            // height of progressBarHeight.
            LinearLayout.LayoutParams programProProlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    progressBarHeight);
            programProPro.setLayoutParams(programProProlp);

            channelName = (TextView) rightPanel.findViewById(R.id.channel_name);
            channelName.setTextSize(2, Public.textSize_30px);
            lparams = (LinearLayout.LayoutParams) channelName.getLayoutParams();
            lparams.setMargins((int) (width * 0.01), 0, (int) (width * 0.008), 0);

            nowTime = (TextView) rightPanel.findViewById(R.id.now_time);
            nowTime.setTextSize(2, Public.textSize_26px);

            nowProgramName = (TextView) rightPanel.findViewById(R.id.now_name);
            nowProgramName.setTextSize(2, Public.textSize_26px);

            nextTime = (TextView) rightPanel.findViewById(R.id.next_time);
            nextTime.setTextSize(2, Public.textSize_26px);
            lparams = (LinearLayout.LayoutParams) nextTime.getLayoutParams();
            lparams.setMargins((int) (width * 0.01), (int) (width * 0.01), 0, (int) (width * 0.008));

            nextProgramName = (TextView) rightPanel.findViewById(R.id.next_name);
            nextProgramName.setTextSize(2, Public.textSize_26px);
            lparams = (LinearLayout.LayoutParams) nextProgramName.getLayoutParams();
            lparams.setMargins((int) (width * 0.01), (int) (width * 0.01), 0, (int) (width * 0.008));

            // The map holds only the views that change per row; every other child keeps the
            // settings made above.
            map = new HashMap<>();
            map.put("logo", logoImg);
            map.put("channel_name", channelName);
            map.put("collect_live_btn", collectLiveBtn);
            map.put("program_live_btn", programLiveBtn);
            map.put("vip_iv", vipIv);
            convertView.setTag(map);
        }
        final FavoriteInfo info = infos.get(position);
        ImageView channelPic = (ImageView) map.get("logo");
        // Both branches load the same content image into the logo view.
        if (this.position != 2) {

            Publics.glideImage(context, info.getContentImg(), channelPic);
        } else {
            Publics.glideImage(context, info.getContentImg(), channelPic);
        }
        ImageView feeFlagIv = (ImageView) map.get("vip_iv");

        // A fee flag of 1 shows the VIP badge. The 1 or 0 stored in the play button's tag is later
        // passed to playLiveProgram.
        if (info.getFeeFlag() == 1) {//后台收费

            map.get("program_live_btn").setTag(1);

            feeFlagIv.setVisibility(View.VISIBLE);
        } else {

            feeFlagIv.setVisibility(View.GONE);

            map.get("program_live_btn").setTag(0);

        }
        // Set again on each bind because the listener captures this row's info; a recycled row
        // would otherwise play the item it showed before.
        map.get("program_live_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The Integer tag set above is unboxed by the (int) cast; playback errors are
                    // only printed.
                    PlayerManager.playLiveProgram(context, info.getContentName(), info.getSectionId(), info.getContentId(), info.getContentImg(), (int) v.getTag());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((TextView) map.get("channel_name")).setText(info.getContentName());
        // Also set again per bind because it captures position.
        map.get("collect_live_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this row into the shared selection, which may already hold rows picked
                // by item clicks in edit mode. If the toggle leaves nothing selected (this row was
                // already picked), edit mode ends without a server call.
                deletePosition(position);
                int[] deleteIds = getDeleteIds();
                if (deleteIds == null || deleteIds.length == 0) {
                    setDelete(false);
                    return;
                }
                // On success, the selected rows are removed locally, a toast is shown, and the
                // fragment shows its empty panel once the last row is gone. Whether it succeeds or
                // fails, setDelete(false) then ends edit mode and drops the selection.
                FavoriteManager.getInstance().delete(context, true, new Listener<Boolean, Void>() {
                    @Override
                    public void onCallBack(Boolean t1, Void v1) {
                        if (t1) {
                            delete();
                            Toast.makeText(context, "删除收藏成功！", Toast.LENGTH_LONG).show();
                            if (getCount() == 0) {
                                favoriteFragment.setEmptyVisibility();
                            }
                        } else {
                            Toast.makeText(context, "删除收藏失败！", Toast.LENGTH_LONG).show();
                        }
                        setDelete(false);
                    }
                }, deleteIds);
            }
        });
        return convertView;
    }
}
