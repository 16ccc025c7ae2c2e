/*
 * Shows the logged-in user's favorites in a pull-to-refresh list, with an edit mode in which rows
 * are ticked for deletion, while a tap outside edit mode starts playback. onCreateView builds the
 * adapter and list view, which the fragment lifecycle does before onResume refreshes from
 * FavoriteManager's local copy; a pull refresh asks the server through a callback instead. Every
 * refresh path ends in reset, which stops the list animations, toggles the empty-state view and
 * leaves edit mode. Selection lives in each FavoriteInfo's select flag and is shared by the
 * checkbox, row taps, the slide overlay and delete; the first three recompute edit status as "any
 * item selected".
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
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.PlayerManager;
import com.ng.custom.util.Listener;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.live.ResultInfo;
import smc.ng.data.pojo.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.app.AlertDialog;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import smc.ng.yuetv.a.R;

public class FragmentFavorite extends BaseFragment implements AdapterView.OnItemClickListener, QLXView.QLXViewListener {

    /**
     * Async image loader created in onCreate and used by getView for row icons.
     */
    private QLAsyncImage aImg;
    private BaseAdapter adapter;
    private QLXListView mListView;
    /**
     * Backing data for the adapter; final so the adapter, touch handler and callbacks all see one
     * instance, which refreshes clear and refill in place.
     */
    private final List<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
    private View contentView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aImg = new QLAsyncImage(getActivity());
    }

	/** 滑动select初始化 */
	private void initSlideView() {
		// slideView is an overlay on the list whose touches tick the rows under the finger instead
		// of scrolling.
		slideView = contentView.findViewById(R.id.slide_select);
		slideView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// pointToPosition counts rows from the top of the list view, so subtracting
					// one gives the index into list; row 0 and a miss (INVALID_POSITION, -1,
					// becomes -2) fail the range check.
					point = mListView.pointToPosition((int) e.getX(),(int) e.getY()) - 1;
					if (point >= 0 && point < list.size()) {
						((FavoriteInfo) list.get(point)).setSelect(!((FavoriteInfo) list.get(point)).isSelect());
						updateEditStatus();
						adapter.notifyDataSetChanged();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int x = (int) e.getX();
					int y = (int) e.getY();
					point = mListView.pointToPosition(x, y) - 1;
					if (point >= 0 && point < list.size()) {
						// oldPoint keeps a drag from toggling the same row again on every move
						// event; each new row the finger enters is toggled once.
						if(point != oldPoint){
							((FavoriteInfo) list.get(point)).setSelect(!((FavoriteInfo) list.get(point)).isSelect() ? true : false);
							updateEditStatus();
						}
					}
					int topPos = mListView.getFirstVisiblePosition();
					// A finger within 40 px of the overlay's top or bottom edge scrolls the list
					// one row; for an 800 px overlay, y = 770 is past 760 and scrolls down, unless
					// the finger is on the last item.
					if (y < 40) {
						if (point > 0) {
							mListView.setSelection(--topPos);
							((FavoriteInfo) list.get(topPos)).setSelect(((FavoriteInfo) list.get(topPos)).isSelect());
							updateEditStatus();
						}
					} else if (y > slideView.getHeight() - 40) {
                        if (point >= 0 && point < list.size() && point < list.size() - 1) {
                            mListView.setSelection(++topPos);
                            ((FavoriteInfo) list.get(topPos)).setSelect(((FavoriteInfo) list.get(topPos)).isSelect());
                            updateEditStatus();
                        }
					}
					break;
				default:
					break;
				}
				// Stored after ACTION_DOWN too, so the first move over the pressed row does not
				// toggle it straight back.
				oldPoint = point;
				// Consuming every event keeps the list underneath from handling these touches.
				return true;
			}
		});
	}

    /** 更新编辑状态 */
    private void updateEditStatus() {
        // Cleared first and set again on the first selected item, so edit mode stays on exactly
        // while at least one item is selected; an empty list turns it off.
        setEditStatus(false);
        for (FavoriteInfo v : list) {
            if (v.isSelect()) {
                setEditStatus(true);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        contentView = inflater.inflate(R.layout.my_activity_fragment, null);

        mListView = (QLXListView) contentView.findViewById(R.id.listview);
        adapter = new BaseAdapter() {

            private final View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position was stored on the clicked view by getView.
                    int position = (Integer) v.getTag();
                    FavoriteInfo c = getItem(position);
                    switch (v.getId()) {
                        case org.ql.weibo.R.id.checkbox:
                            setEditStatus(false);
                            c.setSelect(!c.isSelect());
                            for (FavoriteInfo o : list) {
                                if (o.isSelect()) {
                                    setEditStatus(true);
                                    break;
                                }
                            }
                            notifyDataSetChanged();
                            break;
                        // The more button enters edit mode with its own row already ticked.
                        case R.id.more:
                            setEditStatus(true);
                            c.setSelect(true);
                            notifyDataSetChanged();
                            break;
                    }

                }
            };

            @Override
            public View getView(int position, View v, ViewGroup arg2) {
                final FavoriteInfo item = getItem(position);

                HashMap<String, View> tag = null;

                // A recycled row is reused only if it carries the name-to-view map as its tag;
                // otherwise a fresh row is inflated and its child views looked up once.
                if (v == null || (tag = (HashMap<String, View>) v.getTag()) == null) {
                    v = View.inflate(getActivity(), R.layout.favorite_item, null);
                    tag = new HashMap<String, View>();
                    tag.put("icon", v.findViewById(org.ql.weibo.R.id.icon));
                    tag.put("name", v.findViewById(R.id.name));
                    tag.put("type", v.findViewById(R.id.type));
                    tag.put("more", v.findViewById(R.id.more));
                    tag.put("checkbox", v.findViewById(org.ql.weibo.R.id.checkbox));
                    v.setTag(tag);
                    ((TextView) v.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.getScreenWidthPixels(getActivity()) / 25.0F);
                    ((TextView) v.findViewById(R.id.type)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.getScreenWidthPixels(getActivity()) / 30.0F);
                }

                final TextView name = (TextView) tag.get("name");
                final TextView type = (TextView) tag.get("type");
                final ImageView more = (ImageView) tag.get("more");
                final ImageView icon = (ImageView) tag.get("icon");
                ImageView checkbox = (ImageView) tag.get("checkbox");

                name.setText(item.getContentName());
                type.setText(FavoriteManager.contentTypeAsString(item.getContentType()));
                // The more button and the checkbox swap visibility with edit mode, so only one is
                // shown per row.
                more.setVisibility(getEditStatus() ? View.GONE : View.VISIBLE);
                more.setTag(position);
                more.setOnClickListener(click);
                checkbox.setVisibility(getEditStatus() ? View.VISIBLE : View.GONE);
                checkbox.setTag(position);
                checkbox.setOnClickListener(click);
                checkbox.setImageResource(item.isSelect() ? R.drawable.my_checkbox_on : R.drawable.my_checkbox_off);

                if (TextUtils.isEmpty(item.getContentImg())) {
                    icon.setVisibility(View.GONE);
                } else if (icon.getTag() == null || !item.getContentImg().equals(icon.getTag().toString())) {
                    icon.setVisibility(View.VISIBLE);
                    // For content type 4 a timestamp query is appended once and stored on the
                    // item; the "?flag=" check stops it growing on every bind, and the tag
                    // comparison then matches on later binds.
                    if (4 == item.getContentType() && !item.getContentImg().contains("?flag=")) {
                        item.setContentImg(item.getContentImg() + "?flag=" + System.currentTimeMillis());
                    }
                    icon.setTag(item.getContentImg());
                    // The placeholder shows until the bitmap arrives, replacing an image left from
                    // a recycled row.
                    icon.setImageResource(R.drawable.img_broken_large);
                    aImg.loadImage(item.getContentImg(), new QLAsyncImage.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            // The row may have been recycled for another item before loading
                            // finished, so the bitmap is applied only if the icon is still tagged
                            // with this URL.
                            if (null != bitmap && null != icon.getTag() && icon.getTag().equals(imageUrl)) {
                                icon.setImageBitmap(bitmap);
                            }
                        }
                    });
                }

                return v;
            }

            @Override
            public long getItemId(int position) {
                // The id is the position, which onItemClick uses as the index into list.
                return position;
            }

            @Override
            public FavoriteInfo getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setPullLoadEnable(false);
        mListView.setQLXViewListener(this);

        initSlideView();

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the local copy, so changes made while the fragment was hidden
        // appear.
        onRefresh(true);
    }

    private void reset() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // With no items the empty-state image and text are shown over the list.
        if(list.size()<1){
            contentView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
            ((ImageView)contentView.findViewById(R.id.nodataImage)).setImageResource(R.drawable.nodata_favorite);
            ((TextView)contentView.findViewById(R.id.nodateText)).setText("您还没收藏任何东西！");
        }else{
            contentView.findViewById(R.id.nodata).setVisibility(View.GONE);
        }
        // Any refresh leaves edit mode, so the checkboxes hide and the more buttons return.
        setEditStatus(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    synchronized public void onRefresh() {
        onRefresh(false);
    }

    /**
     * Only page 1 is requested; loading more pages is turned off when the list is set up.
     */
    synchronized public void onRefresh(boolean fromLocal) {
        UserInfo ui = UserManager.getInstance().getLoginedUserInfo();
        // Without a logged-in user the list is left unchanged and only the view state is reset.
        if (null == ui) {
            reset();
            return;
        }
        if (fromLocal) {
            List<FavoriteInfo> reply = FavoriteManager.getInstance().getFavoriteList(1);
            list.clear();
            list.addAll(reply);
            reset();
        } else {
            // The server request is asynchronous; its callback replaces the list contents and
            // resets the view after this method has returned.
            FavoriteManager.getInstance().getFavoriteList(getActivity(), ui, 1, new Listener<Boolean, List<FavoriteInfo>>() {
                @Override
                public void onCallBack(Boolean status, List<FavoriteInfo> reply) {
                    mListView.stopRefresh();
                    list.clear();
                    list.addAll(reply);
                    reset();
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        // paramLong is the adapter's item id, which equals the data position.
        FavoriteInfo item = list.get((int) paramLong);
        if (getEditStatus()) {
            // In edit mode a tap toggles the row and recomputes edit status, as the checkbox does.
            setEditStatus(false);
            item.setSelect(!item.isSelect() ? true : false);
            for (FavoriteInfo o : list) {
                if (o.isSelect()) {
                    setEditStatus(true);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            getActivity().getIntent().putExtra("guide", "我的 收藏");
            // 播放同当前收藏页：20000 以上为点播（20002 专辑），其余按内容类型播放
            if (item.getContentType() > 20000) {
                PlayerManager.setFavoriteFeeflag(item.getFeeFlag());
                if (item.getContentType() - 20000 == 2) {
                    PlayerManager.playToAlbum(getActivity(), 17, 2, item.getSectionId(), item.getSubList(), true, 0, item.getContentName());
                } else {
                    PlayerManager.playDemand(getActivity(), 17, item.getContentType() - 20000, item.getSectionId(), item.getContentId());
                }
            } else {
                PlayerManager.play(getActivity(), item.getContentType(), item.getSectionId(), item.getContentId(), null);
            }
        }
    }

    @Override
    public void delete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("温馨提示");
        alert.setMessage("是否确定删除？");
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only items ticked when the user confirms are collected, as int ids for the
                // delete call.
                List<Integer> delList = new ArrayList<Integer>();
                for (FavoriteInfo fo : list) {
                    if (fo.isSelect()) {
                        delList.add(fo.getId());
                    }
                }
                int[] ids = new int[delList.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = delList.get(i);
                }
                // Progress dialog 1 stays up until the callback, which refreshes from the local
                // copy whether or not the delete succeeded.
                getActivity().showDialog(1);
                FavoriteManager.getInstance().delete(getActivity(), false, new Listener<Boolean, Void>() {
                    @Override
                    public void onCallBack(Boolean status, Void reply) {
                        getActivity().removeDialog(1);
                        if (status) {
                            Toast.makeText(getActivity(), "清理完成", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "清理失败", Toast.LENGTH_LONG).show();
                        }
                        onRefresh(true);
                    }
                }, ids);
            }
        });
        alert.setNegativeButton("取消", null);
        alert.show();
    }

    @Override
    public void notifyDataSetChanged() {
        // Lets the base class redraw the rows, such as after its edit status changes.
        adapter.notifyDataSetChanged();
    }
}
