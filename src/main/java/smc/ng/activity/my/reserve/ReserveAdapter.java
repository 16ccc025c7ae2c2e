/*
 * Builds the rows of the reservation list and keeps the edit-mode selection for ReserveActivity.
 * Rows come from ReserveManager's cached list at construction or from whatever list setData passes
 * in. Each row shows channel image, channel name, reserved content, time and a VIP badge when the
 * fee flag is non-zero. While delete is true, row taps toggle that row's position in deleteList;
 * getDeleteIds turns those positions into reservation ids for the server call, and delete() then
 * removes the same positions from infos, so the list must not be replaced between the two.
 */
package smc.ng.activity.my.reserve;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.ReserveManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.yuetv.a.R;

public class ReserveAdapter extends BaseAdapter{
    private Context context;
    private QLAsyncImage asyncImage;
    private List<ReserveInfo> infos;
    /**
     * Edit mode flag; true shows the selection icon on every row and makes row taps toggle
     * selection.
     */
    private boolean delete;
    /**
     * Holds list positions, not reservation ids, in the order rows were tapped.
     */
    private ArrayList<Integer> deleteList;
    private int imgWidth;

    public ReserveAdapter(Context context, QLAsyncImage asyncImage) {
        this.context = context;
        this.asyncImage = asyncImage;

        if (UserManager.getInstance().isLogin()) {
            infos = ReserveManager.getInstance().getReserveList();
        } else {
            infos = new ArrayList<>();
        }
        imgWidth = Public.getScreenWidthPixels(context) / 5;
        deleteList = new ArrayList<>();
    }

    public void updateInfos() {
        if (UserManager.getInstance().isLogin()) {
            infos = ReserveManager.getInstance().getReserveList();
        } else {
            infos = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged; the activity either attaches the adapter afterwards or
     * only reads the new count.
     */
    public void setData(List<ReserveInfo> list) {
        this.infos = list;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
        notifyDataSetChanged();
    }

    /**
     * Returns null rather than an empty array when nothing is selected; the activity treats both
     * alike.
     */
    public int[] getDeleteIds() {
        int[] ids = null;
        if (!deleteList.isEmpty()) {
            ids = new int[deleteList.size()];
            for (int i = 0, c = deleteList.size(); i < c; i++) {
                // Position to id, e.g. deleteList [3, 1] gives the ids of infos.get(3) and
                // infos.get(1).
                ids[i] = infos.get(deleteList.get(i)).getId();
            }
        }
        return ids;
    }

    public void delete() {
        // Sorting highest first keeps the lower positions valid while removing: with [1, 3], index
        // 3 goes first, then 1; removing 1 first would shift the old row 3 to index 2.
        Collections.sort(deleteList, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return rhs - lhs;
            }
        });
        for (int i = 0, c = deleteList.size(); i < c; i++) {
            // The cast picks List.remove(int index) instead of remove(Object), which would look
            // for an Integer element.
            infos.remove((int) deleteList.get(i));
        }
        deleteList.clear();
        // Leaves edit mode directly and redraws once, so selection icons and the cleared selection
        // disappear together.
        delete = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which is what the empty panel relies on.
        return infos != null ? infos.size() : 0;
    }

    @Override
    public ReserveInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HashMap<String, View> map;
        // Rows cache their child views in a String-keyed map stored as the view tag; a recycled
        // view without that tag is replaced by a fresh one.
        if (convertView != null) {
            map = (HashMap<String, View>) convertView.getTag();
            if (map == null) {// 不是同一种布局 填充新的布局
                convertView = View.inflate(context, R.layout.item_reserve, null);
                convertView.setPadding(20, 20, 20, 20);
                View btnDelete = convertView.findViewById(R.id.btn_delete);
                btnDelete.setPadding(0, 0, 20, 0);
                ((LinearLayout.LayoutParams) convertView.findViewById(R.id.text_panel).getLayoutParams()).leftMargin = 30;
                TextView tvStationName = (TextView) convertView.findViewById(R.id.tv_station_name);
                tvStationName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
                TextView programName = (TextView) convertView.findViewById(R.id.program_name);
                programName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
                TextView playTime = (TextView) convertView.findViewById(R.id.play_time);
                playTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
                ImageView vip_iv = (ImageView) convertView.findViewById(R.id.vip);
                ((RelativeLayout.LayoutParams) vip_iv.getLayoutParams()).setMargins(5, 5, 5, 0);

                map = new HashMap<>();
                map.put("btnDelete", btnDelete);
                map.put("img", convertView.findViewById(R.id.img));
                map.put("tvStationName", tvStationName);
                map.put("programName", programName);
                map.put("playTime", playTime);
                map.put("vip_iv", vip_iv);
                convertView.setTag(map);
            }
        } else {// 等于null 填充新的布局
            convertView = View.inflate(context, R.layout.item_reserve, null);
            convertView.setPadding(20, 20, 20, 20);
            View btnDelete = convertView.findViewById(R.id.btn_delete);
            btnDelete.setPadding(0, 0, 20, 0);
            ((LinearLayout.LayoutParams) convertView.findViewById(R.id.text_panel).getLayoutParams()).leftMargin = 30;
            TextView tvStationName = (TextView) convertView.findViewById(R.id.tv_station_name);
            tvStationName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
            TextView programName = (TextView) convertView.findViewById(R.id.program_name);
            programName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            TextView playTime = (TextView) convertView.findViewById(R.id.play_time);
            playTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            ImageView vip_iv = (ImageView) convertView.findViewById(R.id.vip);
            ((RelativeLayout.LayoutParams) vip_iv.getLayoutParams()).setMargins(5, 5, 5, 0);
            map = new HashMap<>();
            map.put("btnDelete", btnDelete);
            map.put("img", convertView.findViewById(R.id.img));
            map.put("tvStationName", tvStationName);
            map.put("programName", programName);
            map.put("playTime", playTime);
            map.put("vip_iv", vip_iv);
            convertView.setTag(map);
        }

        // Binding below runs for both fresh and recycled rows, so every visible field is reset
        // each time.
        ReserveInfo reserveInfo = infos.get(position);
        ImageView vipImage = (ImageView) map.get("vip_iv");
        // Fee flag 0 hides the VIP badge; any other value shows it.
        if (reserveInfo.getFeeflag() == 0) {
            vipImage.setVisibility(View.GONE);
        } else {
            vipImage.setVisibility(View.VISIBLE);
        }

        final ImageView deleteButton = (ImageView) map.get("btnDelete");
        if (delete) {
            if (deleteButton.getVisibility() != View.VISIBLE) {
                deleteButton.setVisibility(View.VISIBLE);
            }
            // The icon is set from deleteList on each bind, so a recycled row shows the selection
            // state of its new position.
            if (deleteList.contains(position)) {
                deleteButton.setImageResource(R.drawable.my_choose);
            } else {
                deleteButton.setImageResource(R.drawable.my_choose_2);
            }
            // The listener captures this bind's position and icon, and flips both the icon and the
            // selection without redrawing the list.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteList.contains(position)) {
                        deleteButton.setImageResource(R.drawable.my_choose_2);
                        // Boxing makes this remove the value equal to the position, not the
                        // element at that index.
                        deleteList.remove((Integer) position);
                    } else {
                        deleteButton.setImageResource(R.drawable.my_choose);
                        deleteList.add(position);
                    }
                }
            });
        } else {
            if (deleteButton.getVisibility() == View.VISIBLE) {
                deleteButton.setVisibility(View.GONE);
            }
            // Out of edit mode the row is made non-clickable and its selection icon hidden.
            convertView.setClickable(false);
        }

        // 加载图片
        ImageView image = ((ImageView) map.get("img"));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder is set first so a recycled row does not show its previous channel image
        // while the new one loads.
        image.setImageResource(R.drawable.img_nodata_loading_small);
        Publics.glideImage(context, reserveInfo.getChannelimg(), R.drawable.img_nodata_loading_small, image);
        ((TextView) map.get("tvStationName")).setText(reserveInfo.getChannelname());
        ((TextView) map.get("programName")).setText(reserveInfo.getReservecontent());
        ((TextView) map.get("playTime")).setText(reserveInfo.getReservetime());
        return convertView;
    }
}
