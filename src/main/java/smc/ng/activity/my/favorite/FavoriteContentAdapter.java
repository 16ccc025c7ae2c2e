/*
 * Backs a favorites grid, binding each FavoriteInfo to a row with an image, a name and a fee
 * badge, and keeping a selection of rows for deletion. The list comes from setData or updateInfos,
 * and selection mode is switched with setDelete. deletePosition toggles rows, getDeleteIds turns
 * the selected rows into item ids, and delete removes those rows once the caller has a successful
 * reply. Selections are stored as row positions, so they hold only while the list they refer to is
 * unchanged.
 */
package smc.ng.activity.my.favorite;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.proportion.ProportionImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.yuetv.a.R;

public class FavoriteContentAdapter extends BaseAdapter {
    private Context context;
    private List<FavoriteInfo> infos; // 数据源
    private QLAsyncImage asyncImage;
    /**
     * Page index chosen by the caller; it picks the data source in updateInfos and the image
     * proportion in getView.
     */
    private int position;
    private FavoriteFragment favroitFragment;
    /**
     * Badge of the most recently inflated row; rows are bound through a local of the same name
     * taken from the holder.
     */
    private ImageView vip_iv;

    private boolean delete;
    /**
     * Selected row positions into infos, in tap order, each at most once.
     */
    private ArrayList<Integer> deleteList;

    public FavoriteContentAdapter(Context context, FavoriteFragment favroitFragment, QLAsyncImage asyncImage, int position) {
        this.context = context;
        this.asyncImage = asyncImage;
        this.position = position;
        this.favroitFragment = favroitFragment;
        deleteList = new ArrayList<>();
    }

    // 设置数据源
    public void setData(List<FavoriteInfo> infos) {
        // Stored positions refer to the old list, so they are dropped with it.
        if (infos != this.infos) {
            deleteList.clear();
        }
        this.infos = infos;
    }

    // 更新数据源
    public void updateInfos() {
        // Records whether a list was already set, so a first load does not notify but a later
        // reload does.
        boolean isMod = false;
        if (infos != null) {
            isMod = true;
        }
        if (UserManager.getInstance().isLogin()) {
            // Position 0 takes the fragment's current list and starts a refresh there; 1 joins two
            // FavoriteManager lists; 2 takes one.
            switch (position) {
                case 0:
                    infos = favroitFragment.getData();
                    break;
                case 1:
                    infos = FavoriteManager.getInstance().getFavoriteList(112);
                    infos.addAll(FavoriteManager.getInstance().getFavoriteList(2));
                    break;
                case 2:
                    infos = FavoriteManager.getInstance().getFavoriteList(4);
                    break;
            }
        } else {
            // A logged-out user gets an empty list rather than null, so getCount returns 0.
            infos = new ArrayList<>();
        }
        if (isMod) {
            notifyDataSetChanged();
        }
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
        // Redraw so every row shows or hides its selection button.
        notifyDataSetChanged();
        if (!delete) {
            // Leaving the mode drops the selection.
            deleteList.clear();
        }
    }

    public void deletePosition(int position, ImageView btnDelete) {
        // Tapping a selected row unselects it. The tapped view is restyled directly here, since no
        // redraw is triggered.
        if (deleteList.contains(position)) {
            btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
            btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
            // The cast to Integer makes this remove the value, not the element at that index.
            deleteList.remove((Integer) position);
        } else {
            btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
            btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
            deleteList.add(position);
        }
    }

    public int[] getDeleteIds() {
        if (deleteList.isEmpty()) {
            // Returns null rather than an empty array when nothing is selected; the activity
            // checks both.
            return null;
        }

        int size = deleteList.size();

        int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            // Positions map to ids in tap order, e.g. a selection of [3, 0] gives the ids of rows
            // 3 and then 0.
            ids[i] = infos.get(deleteList.get(i)).getId();
        }

        return ids;
    }

    public void delete() {
        // Descending order keeps the remaining indices valid as rows are removed. For a selection
        // of [1, 4], removing row 4 and then row 1 works, while removing row 1 first would shift
        // row 4 to index 3.
        Collections.sort(deleteList, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o2 - o1;
            }
        });

        int size = deleteList.size();
        try {
            for (int i = 0; i < size; i++) {
                // intValue() selects remove(int), so the row is removed by index.
                infos.remove(deleteList.get(i).intValue());
            }
            deleteList.clear();
            delete = false;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return (infos != null ? infos.size() : 0);
    }

    @Override
    public FavoriteInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // Row views are cached in a map keyed by name and stored as the row's tag; a recycled view
        // without that tag is inflated again.
        HashMap<String, View> holder;
        if (convertView != null) {
            holder = (HashMap<String, View>) convertView.getTag();
        } else {
            holder = null;
        }
        if (holder == null) {
            convertView = View.inflate(context, R.layout.item_favorite, null);
            ProportionImageView img = convertView.findViewById(R.id.img);
            // Page 1 gets a height proportion of 1 for its images.
            if (1 == this.position) {
                img.setHeightProportion(1f);   //影音
            }
            TextView name = convertView.findViewById(R.id.name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            vip_iv = convertView.findViewById(R.id.vip_iv);
            ((RelativeLayout.LayoutParams) vip_iv.getLayoutParams()).setMargins(0, 5, 5, 0);

            holder = new HashMap<>();
            holder.put("img", img);
            holder.put("name", name);
            holder.put("vip_iv", vip_iv);
            convertView.setTag(holder);
        }
        FavoriteInfo info = infos.get(position);
        ImageView vip_iv = (ImageView) holder.get("vip_iv");
        // The fee badge shows only for content types above 20000 with fee flag 1. Every other case
        // hides it, which a recycled row needs.
        if (info.getContentType() > 20000) {
            if (info.getFeeFlag() == 1) {
                vip_iv.setVisibility(View.VISIBLE);
            } else {
                vip_iv.setVisibility(View.GONE);
            }
        } else {
            vip_iv.setVisibility(View.GONE);
        }

        ImageView img = (ImageView) holder.get("img");
        if (this.position != 2) {
            Publics.glideImage(context, info.getContentImg(), img);
        } else {
            Publics.glideImage(context, info.getContentImg(), img);
        }
        // 显示删除按钮
        ImageView btnDelete = convertView.findViewById(R.id.btn_delete);
        // The button is looked up on every bind rather than from the holder. Both states are set
        // each time because rows are recycled: in selection mode the button shows whether this
        // position is selected, and otherwise it is hidden but keeps its space.
        if (delete) {
            if (deleteList.contains(position)) {
                btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_selected);
                btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_selected);
            } else {
                btnDelete.setImageResource(R.drawable.btn_media_self_video_btn_delete_unselected);
                btnDelete.setBackgroundResource(R.drawable.shape_media_self_video_btn_delete_background_unselected);
            }
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.INVISIBLE);
        }
        ((TextView) holder.get("name")).setText(info.getContentName());
        return convertView;
    }
}
