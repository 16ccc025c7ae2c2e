/*
 * Shows the signed-in user's live-TV reservations in a pull-to-refresh list and lets the user
 * select rows and delete them. Selection state lives on each ReserveInfo in the shared list. The
 * inherited edit status is recomputed from it: true while at least one item is selected, which
 * switches every row from its "more" button to a checkbox. Rows can be selected by tapping, by the
 * checkbox, by the "more" button, or by dragging a finger down the slide strip beside the list.
 * onResume fills the list from the manager's stored reservations and a pull refresh fetches them
 * through a callback; both end in reset, which redraws and leaves edit mode.
 */
package com.ng.activity.my;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.ReserveManager;
import com.ng.custom.util.Listener;
import smc.ng.data.pojo.ReserveInfo;
import smc.ng.data.pojo.live.ResultInfo;
import smc.ng.data.pojo.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import android.app.AlertDialog;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import smc.ng.yuetv.a.R;

/**
 * Works with state from BaseFragment: point, oldPoint and slideView hold the slide gesture state,
 * and getEditStatus and setEditStatus carry the edit mode that getView reads.
 */
public class FragmentReserve extends BaseFragment implements AdapterView.OnItemClickListener,
        QLXView.QLXViewListener {
    private View contentView;
    private QLXListView mListView;
    private BaseAdapter adapter;

    /**
     * Backing list for the adapter, the slide gesture and deletion; it is cleared and refilled in
     * place on each refresh, so the same reference stays bound to the adapter.
     */
    private final List<ReserveInfo> list = new ArrayList<ReserveInfo>();

    private QLAsyncImage imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment so every row shares one loader for channel icons.
        imageLoader = new QLAsyncImage(getActivity());
    }

    // 初始化选择侧滑控件
    private void initSlideView() {
        // Relies on contentView, mListView and the adapter already existing, which is why
        // onCreateView calls this last.
        slideView = contentView.findViewById(R.id.slide_select);
        // 侧边拉动选择
        slideView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true below consumes every event, including ACTION_DOWN, so the strip
                // keeps receiving the move events of the same drag.
                switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // 按下选择按钮
                    point = mListView.pointToPosition((int) event.getX(), (int) event.getY()) - 1;
                    // Row positions from the list view run one ahead of indices into list, hence
                    // the minus one. A touch off any row gives INVALID_POSITION (-1), so point
                    // becomes -2 and the tap is ignored.
                    if (point < 0 || point >= list.size()) {
                        break;
                    }
                    list.get(point).setSelect(!list.get(point).isSelect());

                    updateEditStatus();

                    adapter.notifyDataSetChanged();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // 滑动选择按钮
                    int x = (int) event.getX();
                    // A move only flips a row when the finger has entered a different row than on
                    // the previous event, so dragging across three rows toggles each of them once
                    // rather than on every move event.
                    int y = (int) event.getY();
                    point = mListView.pointToPosition(x, y) - 1;
                    if (point >= 0 && point < list.size()) {
                        if (point != oldPoint) {
                            list.get(point).setSelect(!list.get(point).isSelect());
                            updateEditStatus();
                        }
                    }
                    int startPos = mListView.getFirstVisiblePosition();
                    // Within 40 px of the strip's top or bottom edge the list scrolls one row up
                    // or down per move event, letting a drag continue past the visible rows.
                    // Scrolling down stops once the finger is on the last item.
                    if (y < 40) {
                        // 向上滑动
                        if (point > 0) {
                            mListView.setSelection(--startPos);
                            list.get(startPos).setSelect(list.get(startPos).isSelect());
                            updateEditStatus();
                        }
                    } else if (y > slideView.getHeight() - 40) {
                        // 向下滑动
                        if (point >= 0 && point < list.size()) {
                            if (point < list.size() - 1) {
                                mListView.setSelection(++startPos);
                                list.get(startPos).setSelect(list.get(startPos).isSelect());
                                updateEditStatus();
                            }
                        }
                    }

                    break;
                }
                // Recorded after every event, including ACTION_UP, for the row-change test on the
                // next move.
                oldPoint = point;
                return true;
            }
        });
    }

    /**
     * Edit status ends false unless some item is selected, so deselecting the last selected row
     * leaves edit mode. For example, with rows A and B where only B is selected, toggling B off
     * yields false.
     */
    private void updateEditStatus() {
        setEditStatus(false);
        for (ReserveInfo info : list) {
            if (info.isSelect()) {
                setEditStatus(true);
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        contentView = inflater.inflate(R.layout.my_activity_fragment, null);
        mListView = (QLXListView) contentView.findViewById(R.id.listview);

        // Row positions map one to one onto list, and getItemId returns the position itself, which
        // onItemClick relies on.
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public ReserveInfo getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * 监听器
             */
            private final View.OnClickListener click = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    // The tag is the row position set in getView on every bind, so it follows view
                    // recycling.
                    int position = (Integer) v.getTag();
                    ReserveInfo item = getItem(position);
                    switch (id) {
                    case R.id.more:
                        // 删除按钮
                        setEditStatus(true);
                        // The "more" button enters edit mode with its own row already selected,
                        // which keeps edit status consistent with the at-least-one-selected rule.
                        item.setSelect(true);
                        notifyDataSetChanged();
                        break;
                    case org.ql.weibo.R.id.checkbox:
                        // 选择按钮
                        setEditStatus(false);
                        // Same recomputation as updateEditStatus, done inline after toggling this
                        // row.
                        item.setSelect(!item.isSelect());

                        for (ReserveInfo fi : list) {
                            if (fi.isSelect()) {
                                setEditStatus(true);
                                break;
                            }
                        }

                        notifyDataSetChanged();
                        break;
                    }
                }
            };

            @Override
            public View getView(int position, View convertView, ViewGroup paramViewGroup) {
                ReserveInfo item = getItem(position);
                HashMap<String, View> list = null;
                // Child views are cached in a map stored as the row's tag, and a recycled view
                // without that map is inflated anew. Text sizes are set only on inflation and
                // scale with screen width; for example, 1080 px wide gives 43.2 px for the name
                // and 36 px for type and time.
                if (convertView == null || (list = (HashMap<String, View>) convertView.getTag()) == null) {
                    convertView = View.inflate(getActivity(), R.layout.reserve_item, null);
                    list = new HashMap<String, View>();
                    list.put("icon", convertView.findViewById(org.ql.weibo.R.id.icon));
                    list.put("name", convertView.findViewById(R.id.name));
                    list.put("type", convertView.findViewById(R.id.type));
                    list.put("time", convertView.findViewById(R.id.time));
                    list.put("more", convertView.findViewById(R.id.more));
                    list.put("checkbox", convertView.findViewById(org.ql.weibo.R.id.checkbox));
                    convertView.setTag(list);

                    // 设置字体尺寸
                    ((TextView) convertView.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            Public.getScreenWidthPixels(getActivity()) / 25f);
                    ((TextView) convertView.findViewById(R.id.type)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            Public.getScreenWidthPixels(getActivity()) / 30f);
                    ((TextView) convertView.findViewById(R.id.time)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            Public.getScreenWidthPixels(getActivity()) / 30f);
                }

                TextView name = (TextView) list.get("name");
                TextView type = (TextView) list.get("type");
                TextView time = (TextView) list.get("time");
                ImageView more = (ImageView) list.get("more");
                final ImageView icon = (ImageView) list.get("icon");
                ImageView checkbox = (ImageView) list.get("checkbox");

                name.setText(item.getReservecontent());
                // The reservation time arrives as a string and is shown as year-month-day
                // hour:minute in the default locale.
                Date date = Public.string2Date(item.getReservetime());
                time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date));
                type.setText(item.getChannelname());
                // Edit mode swaps the two buttons: "more" shows outside it, the checkbox inside
                // it.
                more.setVisibility(getEditStatus() ? View.GONE : View.VISIBLE);
                more.setTag(position);
                more.setOnClickListener(click);
                checkbox.setVisibility(getEditStatus() ? View.VISIBLE : View.GONE);
                checkbox.setTag(position);
                checkbox.setOnClickListener(click);

                checkbox.setImageResource(item.isSelect() ? R.drawable.my_checkbox_on : R.drawable.my_checkbox_off);

                if (TextUtils.isEmpty(item.getChannelimg())) {
                    icon.setVisibility(View.GONE);
                } else {
                    // The icon's tag holds the URL it last loaded. Loading is skipped when the
                    // item's URL already matches, so rebinding the same row does not flash the
                    // placeholder.
                    if (icon.getTag() == null || !item.getChannelimg().equals(icon.getTag().toString())) {
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.img_broken_large);
                        // The current time makes each request URL distinct. Writing it back into
                        // the item lets the next bind of this same view match the tag and skip
                        // reloading. A bind into a view with another tag reuses the suffixed URL.
                        if (!item.getChannelimg().contains("?flag=")) {
                            item.setChannelimg(item.getChannelimg() + "?flag=" + System.currentTimeMillis());
                        }
                        icon.setTag(item.getChannelimg());

                        imageLoader.loadImage(item.getChannelimg(), new QLAsyncImage.ImageCallback() {

                            @Override
                            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                                // The tag check drops a bitmap that arrives after the view was
                                // recycled for another row with a different URL.
                                if (bitmap != null && icon.getTag() != null && icon.getTag().equals(imageUrl)) {
                                    icon.setImageBitmap(bitmap);
                                }
                            }

                        });
                    }
                }
                return convertView;
            }
        };

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // Loading more is disabled, which is why onLoadMore does nothing.
        mListView.setPullLoadEnable(false);
        mListView.setQLXViewListener(this);

        initSlideView();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume uses the manager's stored list without a callback, so returning to the page
        // redraws at once.
        onRefresh(true);
    }

    private void reset() {
        // Both list indicators are stopped whatever path led here, so a pull refresh never stays
        // spinning.
        mListView.stopRefresh();
        mListView.stopLoadMore();

        // An empty list shows the no-data panel with reservation-specific image and text in place
        // of rows.
        if (list.size() < 1) {
            contentView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
            ((ImageView) contentView.findViewById(R.id.nodataImage)).setImageResource(R.drawable.nodata_reserve);
            ((TextView) contentView.findViewById(R.id.nodateText)).setText("您还没有任何电视直播预约！");
        } else {
            contentView.findViewById(R.id.nodata).setVisibility(View.GONE);
        }
        // Every refresh leaves edit mode, while the selection flags on the items are not touched
        // here.
        setEditStatus(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public synchronized void onRefresh() {
        onRefresh(false);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * With flag true the manager's getReserveList() result is copied at once; with false the
     * manager is asked with the activity and user, and the list is refilled in the callback.
     * Without a signed-in user neither happens, and reset only redraws the current list.
     * synchronized covers the call itself; the callback runs later outside the lock.
     */
    public synchronized void onRefresh(boolean flag) {
        UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
        if (userInfo == null) {
            reset();
        } else {
            if (flag) {
                List<ReserveInfo> reply = ReserveManager.getInstance().getReserveList();
                list.clear();
                list.addAll(reply);
                reset();
            } else {
                ReserveManager.getInstance().getReserveList(getActivity(), userInfo,
                        new Listener<Boolean, List<ReserveInfo>>() {

                            @Override
                            public void onCallBack(Boolean status, List<ReserveInfo> reply) {
                                mListView.stopRefresh();
                                list.clear();
                                list.addAll(reply);
                                reset();
                            }
                        });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position, long id) {
        // In edit mode a row tap toggles its selection and recomputes edit status; otherwise it
        // starts playback with the item's section and channel ids.
        ReserveInfo item = list.get((int) id);
        if (getEditStatus()) {
            setEditStatus(false);
            item.setSelect(!item.isSelect());

            for (ReserveInfo fi : list) {
                if (fi.isSelect()) {
                    setEditStatus(true);
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        } else {

            PlayerManager.play(getActivity(), 4, item.getSectionid(), item.getChannelid(), null);
        }

    }

    @Override
    public void delete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("温馨提示");
        alert.setMessage("是否确定删除？");
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                // 删除选中的预约
                int[] ids;
                // Ids of selected items are gathered first and then copied to an int array for the
                // manager call; with nothing selected an empty array is sent.
                Vector<Integer> vector = new Vector<Integer>();
                for (ReserveInfo fi : list) {
                    if (fi.isSelect()) {
                        vector.addElement(fi.getId());
                    }
                }

                ids = new int[vector.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = vector.get(i);
                }
                vector.removeAllElements();

                // Dialog id 1 is built by the host activity's onCreateDialog and is removed in the
                // callback whichever way the delete ends.
                getActivity().showDialog(1);
                ReserveManager.getInstance().delete(getActivity(), new Listener<Boolean, Void>() {

                    @Override
                    public void onCallBack(Boolean status, Void reply) {
                        getActivity().removeDialog(1);

                        if (status) {
                            // On success the list's refresh is started; on failure the list and
                            // its selections stay as they were.
                            mListView.startRefresh();
                            Toast.makeText(getActivity(), "清理完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "清理失败",
                                    Toast.LENGTH_LONG).show();
                        }

                        adapter.notifyDataSetChanged();
                    }

                }, ids);
            }

        });
        alert.setNegativeButton("取消", null);
        alert.show();
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

}
