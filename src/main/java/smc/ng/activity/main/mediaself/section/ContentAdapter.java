/*
 * Binds a list of media-self content items to list rows, using one of four layouts (media,
 * article, spaper, album) chosen from each item's type code. getView sends each position to one
 * builder per layout. The first time, a builder inflates its layout, sizes the children from the
 * screen width and caches them in a string-keyed map kept as the row's tag; on every bind it fills
 * them from the item. getViews builds the shared header and action bar, setViews fills them, and
 * one click listener serves every button by reading the row position from the tapped view's tag.
 * Praise state and counts are written back onto the content objects, so they survive row
 * recycling.
 */
package smc.ng.activity.main.mediaself.section;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.share.ShareActivity;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.gesture.GestureQLXListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.activity.main.mediaself.home.edit.MediaSelfActionActivity;
import smc.ng.activity.photo.DownloadActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.player.concise.ListVideoPlayer;
import smc.ng.yuetv.a.R;

/**
 * MediaSelf相关内容适配器类
 */
public class ContentAdapter extends BaseAdapter {

    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1, because ListView indexes
     * its recycle bins by them.
     */
    private final static int ITEM_VIEW_TYPE_MEDIA = 0;
    private final static int ITEM_VIEW_TYPE_ARTICLE = 1;
    private final static int ITEM_VIEW_TYPE_SPAPER = 2;
    private final static int ITEM_VIEW_TYPE_ALBUM = 3;

    private Activity activity;
    /**
     * True when the list is shown to someone other than the owner. The action button then gets no
     * listener, and the owner-only status label is never filled.
     */
    private boolean visitor;
    /**
     * Backing list shared by every bind and every click. The click handler indexes it with the
     * position tagged on the view, so it must not change without notifyDataSetChanged.
     */
    private List<MediaSelfContent> datas;
    private QLAsyncImage asyncImage;
    private ListVideoPlayer listVideoPlayer;

    private int screenWidth;
    private int screenHeight;
    private int imgWidth;
    private int imgHeight;
    /**
     * 图标边长
     */
    private double iconSide;
    /**
     * 底部条高
     */
    private int botBarHeight;

    /**
     * When false, every bind shows the placeholder drawable instead of starting an image load.
     * Changing it does not refresh rows that are already bound.
     */
    private boolean loadableImg;
    /**
     * True unless the hosting activity is MediaSelfHomeActivity. It enables portrait taps, which
     * open that home page, and it hides the owner status label.
     */
    private boolean enterMediaSelf;

    /**
     * All sizes are fixed here from the screen width at construction time. For example, a
     * 1080-pixel-wide screen gives imgWidth 1040, imgHeight 780, iconSide 43.2 and botBarHeight
     * 108.
     */
    public ContentAdapter(Activity activity, boolean visitor, QLAsyncImage asyncImage, ListVideoPlayer listVideoPlayer) {
        this.activity = activity;
        this.visitor = visitor;
        this.asyncImage = asyncImage;
        this.listVideoPlayer = listVideoPlayer;
        datas = new ArrayList<>();
        screenWidth = Public.getScreenWidthPixels(activity);
        screenHeight = Public.getScreenHeightPixels(activity);
        // Leaves 20 pixels on each side, matching the 20-pixel horizontal margins the builders set
        // on content and image views.
        imgWidth = screenWidth - 40;
        // Default image box with a 4:3 width-to-height ratio, used for album images and oversized
        // spaper pictures.
        imgHeight = (int) (imgWidth * 0.75);
        iconSide = screenWidth * 0.04;
        botBarHeight = screenWidth / 10;
        loadableImg = true;
        // Compared by class name, so a subclass of MediaSelfHomeActivity still counts as a
        // different host and gets portrait taps.
        enterMediaSelf = !activity.getClass().getName().equals(MediaSelfHomeActivity.class.getName());
    }

    /**
     * Replaces the list reference without notifying. The caller must call notifyDataSetChanged
     * afterwards, or the ListView keeps its old count.
     */
    public void setDatas(List<MediaSelfContent> datas) {
        this.datas = datas;
    }

    /**
     * Appends to the current list in place and also does not notify. The list given to setDatas
     * must therefore accept additions.
     */
    public void addDatas(List<MediaSelfContent> datas) {
        this.datas.addAll(datas);
    }

    /**
     * Replaces the first item with the same id. When no id matches, nothing changes but the list
     * is still refreshed.
     */
    public void alterData(MediaSelfContent content) {
        for (int i = 0, size = datas.size(); i < size; i++) {
            if (content.getId() == datas.get(i).getId()) {
                datas.set(i, content);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item with a matching id. Later duplicates stay, and positions tagged
     * on rows shift once the list is refreshed.
     */
    public void deleteData(MediaSelfContent content) {
        for (int i = 0, size = datas.size(); i < size; i++) {
            if (content.getId() == datas.get(i).getId()) {
                datas.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setLoadableImg(boolean loadableImg) {
        this.loadableImg = loadableImg;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public MediaSelfContent getItem(int position) {
        return datas.get(position);
    }

    /**
     * The id is the position itself, so it is not stable across inserts or deletions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps the item's type code to a layout: 3 gives album, 1111 gives article, 1112 gives spaper,
     * and any other code, including unknown ones, falls back to the media layout.
     */
    @Override
    public int getItemViewType(int position) {
        switch (datas.get(position).getType()) {
            case 3:
                return ITEM_VIEW_TYPE_ALBUM;
            case 1111:
                return ITEM_VIEW_TYPE_ARTICLE;
            case 1112:
                return ITEM_VIEW_TYPE_SPAPER;
            default:
                return ITEM_VIEW_TYPE_MEDIA;
        }
    }

    /**
     * Must equal the number of ITEM_VIEW_TYPE constants; a larger id would break view recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * A recycled convertView always comes from the same view type, so each builder can trust the
     * cached map in its tag to belong to its own layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_MEDIA:
                return getViewMedia(position, convertView, parent);
            case ITEM_VIEW_TYPE_ARTICLE:
                return getViewArticle(position, convertView);
            case ITEM_VIEW_TYPE_SPAPER:
                return getViewSpaper(position, convertView);
            default:
                return getViewAlbum(position, convertView);
        }
    }

    /**
     * Builds the media row: a poster, a title and a start button that plays the video inline
     * through the shared ListVideoPlayer. It also receives the parent list so the player can
     * attach to it.
     */
    private View getViewMedia(final int position, View convertView, final ViewGroup parent) {
        HashMap<String, View> views;
        // A missing or tagless convertView forces a fresh inflate; otherwise the cached map is
        // reused and only the data is rebound.
        if (convertView == null || (views = (HashMap<String, View>) convertView.getTag()) == null) {
            convertView = View.inflate(activity, R.layout.item_media_self_home_media, null);

            View content = convertView.findViewById(R.id.content);
            ((LinearLayout.LayoutParams) content.getLayoutParams()).setMargins(20, 0, 20, 0);

            TextView describe = (TextView) content.findViewById(R.id.describe);
            describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            ((LinearLayout.LayoutParams) describe.getLayoutParams()).setMargins(0, 40, 0, 30);

            View btnStart = content.findViewById(R.id.btn_start);
            // The start button carries its screen container as its tag, so the click can pass that
            // container to the player as the surface to play in.
            btnStart.setTag(content.findViewById(R.id.screen_parent));

            views = new HashMap<>();
            getViews(convertView, views);
            views.put("describe", describe);
            views.put("videoPoster", convertView.findViewById(R.id.video_poster));
            views.put("btnStart", btnStart);
            convertView.setTag(views);
        }

        MediaSelfContent content = datas.get(position);

        ImageView videoPoster = (ImageView) views.get("videoPoster");
        // The media row shows the item's visitPath as its poster image.
        if (loadableImg && !TextUtils.isEmpty(content.getVisitPath())) {
            Publics.glideImage(activity, content.getVisitPath(), videoPoster);
        } else {
            videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
        }

        ((TextView) views.get("describe")).setText(content.getName());

        View btnStart = views.get("btnStart");
        // Only status 1 gets a working start button. The button is shown again only when the
        // player has released its widget, so a row that is currently playing keeps its button
        // hidden.
        if (1 == content.getStatus()) {
            if (listVideoPlayer.isReleaseWidget() && btnStart.getVisibility() != View.VISIBLE) {
                btnStart.setVisibility(View.VISIBLE);
            }
            // A new listener is set on each bind so that it captures this row's current position.
            // The row's item is read again at click time.
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button hides itself so it does not sit over the video while the player
                    // takes over the screen container.
                    v.setVisibility(View.INVISIBLE);
                    MediaSelfContent content = datas.get(position);
                    listVideoPlayer.onStart(position, (View) v.getTag(), (GestureQLXListView) parent,
                            0, content.getId(), content.getType());
                }
            });
        } else if (btnStart.getVisibility() == View.VISIBLE) {
            btnStart.setVisibility(View.INVISIBLE);
        }

        setViews(views, position, content);
        return convertView;
    }

    /**
     * Builds the article row: only the shared header, a description text and the action bar.
     */
    private View getViewArticle(int position, View convertView) {
        HashMap<String, View> views;
        if (convertView == null || (views = (HashMap<String, View>) convertView.getTag()) == null) {
            convertView = View.inflate(activity, R.layout.item_media_self_home_article, null);

            TextView describe = (TextView) convertView.findViewById(R.id.describe);
            describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            ((LinearLayout.LayoutParams) describe.getLayoutParams()).setMargins(20, 20, 20, 30);

            views = new HashMap<>();
            getViews(convertView, views);
            views.put("describe", describe);
            convertView.setTag(views);
        }

        MediaSelfContent content = datas.get(position);
        ((TextView) views.get("describe")).setText(content.getDescription());

        setViews(views, position, content);
        return convertView;
    }

    /**
     * Builds the spaper row: a description that is hidden when empty, a picture sized from its
     * file dimensions, and a type badge shown on oversized pictures.
     */
    private View getViewSpaper(int position, View convertView) {
        HashMap<String, View> views;
        if (convertView == null || (views = (HashMap<String, View>) convertView.getTag()) == null) {
            convertView = View.inflate(activity, R.layout.item_media_self_home_spaper, null);

            View contentView = convertView.findViewById(R.id.content);
            ((LinearLayout.LayoutParams) contentView.getLayoutParams()).setMargins(20, 0, 20, 0);

            View imgType = contentView.findViewById(R.id.img_type);
            // The badge is 4.8% of the screen width tall and 1.8333 times as wide. For example,
            // width 1080 gives height 51 and width 93.
            imgType.getLayoutParams().height = (int) (screenWidth * 0.048);
            imgType.getLayoutParams().width = (int) (imgType.getLayoutParams().height * 1.8333);

            TextView describe = (TextView) convertView.findViewById(R.id.describe);
            describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            ((LinearLayout.LayoutParams) describe.getLayoutParams()).setMargins(20, 20, 20, 30);

            views = new HashMap<>();
            getViews(convertView, views);
            views.put("img", contentView.findViewById(R.id.img));
            views.put("imgType", imgType);
            views.put("describe", describe);
            convertView.setTag(views);
        }

        MediaSelfContent content = datas.get(position);

        TextView describe = (TextView) views.get("describe");
        // The description is hidden with GONE so that an empty text takes no space; the visibility
        // checks avoid redundant layout requests.
        if (TextUtils.isEmpty(content.getDescription())) {
            if (describe.getVisibility() == View.VISIBLE) {
                describe.setVisibility(View.GONE);
            }
        } else {
            if (describe.getVisibility() != View.VISIBLE) {
                describe.setVisibility(View.VISIBLE);
            }
            describe.setText(content.getDescription());
        }

        ImageView img = (ImageView) views.get("img");
        // The position tag lets a tap open this item's photo in DownloadActivity. It is kept under
        // a key, because Glide keeps its own request in the plain tag of the view it loads.
        img.setTag(R.id.img, position);
        img.setOnClickListener(onClickListener);

        // 超大图片显示固定高度的缩略图并标出类型
        if (4000 < content.getDpFileWidth() || screenHeight < content.getDpFileHeight()) {
            img.getLayoutParams().height = imgHeight;
            views.get("imgType").setVisibility(View.VISIBLE);
        } else {
            img.getLayoutParams().height = (int) (imgWidth * content.getDpFileScale());
            views.get("imgType").setVisibility(View.INVISIBLE);
        }
        // Reassigning the params asks for a new layout; only editing the height field would not do
        // that on a recycled row.
        img.setLayoutParams(img.getLayoutParams());
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (loadableImg && !TextUtils.isEmpty(content.getVisitPath())) {
            // The description view's tag records the image URL that is loading for this row.
            describe.setTag(content.getVisitPath());
            Publics.glideImage(activity, content.getVisitPath(), img);
        } else {
            img.setImageResource(R.drawable.img_nodata_loading_small);
        }

        setViews(views, position, content);
        return convertView;
    }

    /**
     * Builds the album row: a 4:3 cover image, the album name, the shared header and a 20-pixel
     * divider.
     */
    private View getViewAlbum(int position, View convertView) {
        HashMap<String, View> views;
        if (convertView == null || (views = (HashMap<String, View>) convertView.getTag()) == null) {
            convertView = View.inflate(activity, R.layout.item_media_self_home_album, null);

            View img = convertView.findViewById(R.id.img);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
            params.width = imgWidth;
            params.height = (int) (params.width * 0.75);
            params.setMargins(20, 0, 20, 0);

            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            ((LinearLayout.LayoutParams) name.getLayoutParams()).setMargins(20, 20, 20, 30);

            convertView.findViewById(R.id.divider).getLayoutParams().height = 20;

            views = new HashMap<>();
            getViews(convertView, views);
            views.put("img", img);
            views.put("name", name);
            convertView.setTag(views);
        }

        MediaSelfContent content = datas.get(position);
        ((TextView) views.get("name")).setText(content.getAlbumname());

        ImageView img = (ImageView) views.get("img");
        // Album rows use imgpath as their image, not the visitPath that the other layouts use.
        if (loadableImg && !TextUtils.isEmpty(content.getImgpath())) {
            Publics.glideImage(activity, content.getImgpath(), img);
        } else {
            img.setImageResource(R.drawable.img_nodata_loading_small);
        }

        setViews(views, position, content);
        return convertView;
    }

    /**
     * 控件初始化
     */
    private void getViews(final View convertView, HashMap<String, View> views) {
        View top = convertView.findViewById(R.id.top);
        top.setPadding(20, 20, 20, 20);

        View userPortrait = top.findViewById(R.id.user_portrait);
        // Portrait taps open the creator's home page, so they are wired only when the host is not
        // already that home page.
        if (enterMediaSelf) {
            userPortrait.setOnClickListener(onClickListener);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
        params.width = botBarHeight;
        params.height = botBarHeight;
        params.rightMargin = 20;

        View userCertification = top.findViewById(R.id.user_certification);
        params = (RelativeLayout.LayoutParams) userCertification.getLayoutParams();
        params.width = screenWidth / 25;
        params.height = params.width;
        // The certification badge is screenWidth / 25 square and pushed a quarter of its width
        // past the portrait's right edge. For example, width 1080 gives size 43 and margin -10.
        params.rightMargin = -params.width / 4;

        TextView userName = (TextView) top.findViewById(R.id.user_name);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

        TextView createTime = (TextView) top.findViewById(R.id.create_time);
        createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);

        TextView mediaselfState = (TextView) top.findViewById(R.id.mediaself_state);
        mediaselfState.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mediaselfState.getLayoutParams();
        params2.height = (int) (botBarHeight * 0.8);
        // The status label is 80% of the bar height tall and 3.7 times as wide. For example,
        // barHeight 108 gives 86 by 318.
        params2.width = (int) (params2.height * 3.7);

        View btnAction = top.findViewById(R.id.btn_action);
        if (!visitor) {
            btnAction.setOnClickListener(onClickListener);
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) btnAction.getLayoutParams();
            params3.width = screenWidth / 12;
            params3.height = params3.width;
            // The padding centres a 4.8%-of-width icon in a screenWidth / 12 square, and the left
            // gap is doubled. For example, width 1080 gives a 90-pixel square, temp 19, and
            // padding of 38 on the left, 19 on top and bottom, and 0 on the right.
            int temp = (params3.width - (int) (screenWidth * 0.048)) / 2;
            btnAction.setPadding(temp * 2, temp, 0, temp);
        }

        View bottom = convertView.findViewById(R.id.bottom);
        // Layouts without a bottom section get no action-bar keys in the map. setViews reads those
        // keys for every type other than 3, so the layouts for those rows need this section.
        if (bottom != null) {
            bottom.setPadding(0, 20, 0, 20);

            View actionBar = bottom.findViewById(R.id.action_bar);
            actionBar.getLayoutParams().height = botBarHeight;

            View btnPraise = actionBar.findViewById(R.id.btn_praise);
            btnPraise.setOnClickListener(onClickListener);
            TextView txtPraise = (TextView) btnPraise.findViewById(R.id.txt_praise);
            txtPraise.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
            txtPraise.setCompoundDrawablePadding(10);

            View btnComment = actionBar.findViewById(R.id.btn_comment);
            btnComment.setOnClickListener(onClickListener);
            TextView txtComment = (TextView) btnComment.findViewById(R.id.txt_comment);
            txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
            // The comment icon is scaled to iconSide by 1.025 times iconSide, the same bounds that
            // the praise icons use, so the icons in the bar line up.
            Drawable drawable0 = activity.getResources().getDrawable(R.drawable.btn_comment);
            drawable0.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
            txtComment.setCompoundDrawables(drawable0, null, null, null);
            txtComment.setCompoundDrawablePadding(10);

            View btnShare = actionBar.findViewById(R.id.btn_share);
            btnShare.setOnClickListener(onClickListener);
            TextView txtShare = (TextView) btnShare.findViewById(R.id.txt_share);
            txtShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
            txtShare.setText("分享");
            Drawable drawable1 = activity.getResources().getDrawable(R.drawable.img_media_self_share);
            drawable1.setBounds(0, 0, (int) iconSide, (int) iconSide);
            txtShare.setCompoundDrawables(drawable1, null, null, null);
            txtShare.setCompoundDrawablePadding(10);

            bottom.findViewById(R.id.divider).getLayoutParams().height = 20;

            views.put("actionBar", actionBar);
            views.put("btnPraise", btnPraise);
            views.put("txtPraise", txtPraise);
            views.put("btnComment", btnComment);
            views.put("txtComment", txtComment);
            views.put("btnShare", btnShare);
        }

        views.put("userPortrait", userPortrait);
        views.put("userCertification", userCertification);
        views.put("userName", userName);
        views.put("createTime", createTime);
        views.put("mediaselfState", mediaselfState);
        views.put("btnAction", btnAction);
    }

    /**
     * 填充内容
     */
    private void setViews(HashMap<String, View> views, int position, MediaSelfContent content) {
        TextView userName = (TextView) views.get("userName");
        userName.setText(content.getUserName());
        ImageView userPortrait = (ImageView) views.get("userPortrait");
        // The position tag is read by the click handler when portrait taps are enabled. It is kept
        // under a key, because Glide keeps its own request in the plain tag of the view it loads.
        userPortrait.setTag(R.id.user_portrait, position);
        if (loadableImg && !TextUtils.isEmpty(content.getUserImg())) {
            // The user-name view's tag holds the portrait URL with the head-size parameters added,
            // and it is written only when a portrait is loaded.
            userName.setTag(Public._addParamsToImageUrl(content.getUserImg(), Public.headSide, 0));
            Publics.glideImage(activity, content.getUserImg(), userPortrait);
        } else {
            // Clearing the drawable drops any portrait from an earlier item before the default
            // portrait background shows through.
            userPortrait.setImageDrawable(null);
            userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
        }
        Public.setCertificationIcon((ImageView) views.get("userCertification"), content.getAutoName());
        // The modify time is parsed with the shared formatter and shown through Public.getTime. If
        // parsing fails for any reason, including null, the raw string is shown instead.
        try {
            ((TextView) views.get("createTime")).setText(Public.getTime(Public.formatter.parse(content.getModifyTime()).getTime()));
        } catch (Exception e) {
            ((TextView) views.get("createTime")).setText(content.getModifyTime());
        }

        // The status label and the restored action bar apply only to the owner's own list: the
        // host is the home page and the viewer is not a visitor.
        if (!enterMediaSelf && !visitor) {
            TextView mediaselfState = (TextView) views.get("mediaselfState");
            mediaselfState.setVisibility(View.VISIBLE);

            View actionBar = views.get("actionBar");
            if (actionBar != null && actionBar.getVisibility() != View.VISIBLE) {
                actionBar.setVisibility(View.VISIBLE);
            }

            // Status 1 hides the label, status 4 also hides the action bar, and statuses 2, 3, 5
            // and 6 set the label text. Any other status leaves the label as it was.
            switch (content.getStatus()) {
                case 1:
                    mediaselfState.setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    mediaselfState.setText("转码失败");
                    break;
                case 5:
                    mediaselfState.setText("下线");
                    break;
                case 3:
                    mediaselfState.setText("待审核");
                    break;
                case 4:
                    mediaselfState.setText("审核不通过");
                    if (actionBar != null && actionBar.getVisibility() == View.VISIBLE) {
                        actionBar.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    mediaselfState.setText("待上线");
                    break;
            }
        }

        View btnAction = views.get("btnAction");
        // Items with status 2 hide the action button. Every other status shows it and tags it with
        // the position so the click handler can find the item.
        if (2 == content.getStatus()) {
            if (btnAction.getVisibility() == View.VISIBLE) {
                btnAction.setVisibility(View.INVISIBLE);
            }
        } else {
            if (btnAction.getVisibility() != View.VISIBLE) {
                btnAction.setVisibility(View.VISIBLE);
            }
            btnAction.setTag(position);
        }

        // Type 3 (album) rows skip the praise, comment and share filling.
        if (content.getType() != 3) {
            TextView txtPraise = (TextView) views.get("txtPraise");
            Drawable drawable;
            // The praise state is looked up in PraiseManager once per content object. isQuery
            // marks the lookup as done, so later binds reuse the cached flag.
            if (!content.isQuery()) {
                content.setQuery(true);
                content.setPraise(PraiseManager.getInstance().isPraise(content.getId(), content.getType()));
            }
            if (content.isPraise()) {
                drawable = activity.getResources().getDrawable(R.drawable.btn_praise_pressed);
            } else {
                drawable = activity.getResources().getDrawable(R.drawable.btn_praise_default);
            }
            drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
            txtPraise.setCompoundDrawables(drawable, null, null, null);
            // A positive count is shown as a number; zero or a negative count shows the action
            // label instead.
            txtPraise.setText(0 < content.getUpCount() ? String.valueOf(content.getUpCount()) : "点赞");

            ((TextView) views.get("txtComment")).setText(0 < content.getCommonCount() ? String.valueOf(content.getCommonCount()) : "评论");

            views.get("btnPraise").setTag(position);
            views.get("btnComment").setTag(position);
            views.get("btnShare").setTag(position);
        }
    }

    /**
     * One listener serves every wired view. It resolves the row from the tapped view's tag and
     * then branches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view wired to this listener must carry its row position as an Integer tag, set
            // in setViews or getViewSpaper on each bind, so the click always resolves to the row
            // currently shown. The portrait and the picture carry it under their own id as key.
            int position = (int) (v.getId() == R.id.user_portrait || v.getId() == R.id.img ? v.getTag(v.getId()) : v.getTag());
            MediaSelfContent content = datas.get(position);
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_action:
                    intent = new Intent(activity, MediaSelfActionActivity.class);
                    intent.putExtra("content", content);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
                    break;
                case R.id.btn_comment:
                    // Comment taps act only on items with status 1, or on items of type 3, and are
                    // otherwise ignored.
                    if (1 != content.getStatus() && 3 != content.getType()) {
                        break;
                    }
                    // Media rows switch the inline player to another screen mode, while every
                    // other layout is passed to PlayerManager together with its visitPath.
                    switch (getItemViewType(position)) {
                        case ITEM_VIEW_TYPE_MEDIA:
                            listVideoPlayer.switchScreen(position, 0, content.getId(), content.getType());
                            break;
                        default:
                            PlayerManager.play(activity, content.getType(), 0, content.getId(), content.getVisitPath());
                            break;
                    }
                    break;
                case R.id.btn_praise:
                    // A user who is not logged in gets a toast and the login screen, and nothing
                    // is recorded.
                    if (!UserManager.getInstance().isLogin()) {
                        Toast.makeText(activity, "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
                        activity.startActivity(new Intent(activity, MyLoginActivity.class));
                        break;
                    }
                    // The flag on the content object blocks a second praise, even before the
                    // server has answered.
                    if (content.isPraise()) {
                        Toast.makeText(activity, "您已经点过赞啦", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The state is updated before the server call returns: the flag, count and
                    // icon change at once on the shared content object, so later binds show the
                    // new state.
                    content.setPraise(true);
                    PraiseManager.getInstance().praiseContent(activity, content.getId(), content.getType());

                    // The praise text is found inside the tapped button, so only this row's view
                    // is updated without rebinding the whole list.
                    TextView txtPraise = (TextView) v.findViewById(R.id.txt_praise);
                    content.setUpCount(content.getUpCount() + 1);
                    txtPraise.setText(String.valueOf(content.getUpCount()));
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.btn_praise_pressed);
                    drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
                    txtPraise.setCompoundDrawables(drawable, null, null, null);

                    break;
                case R.id.btn_share:
                    ShareInfo shareInfo = new ShareInfo(activity, content.getUserName(), content.getType());
                    shareInfo.setName(content.getName());
                    shareInfo.setDescription(content.getDescription());
                    // The share poster depends on the type: type 1111 sets none, type 3 uses
                    // imgpath, and any other type uses visitPath.
                    if (content.getType() != 1111) {
                        if (content.getType() == 3)
                            shareInfo.setPoster(content.getImgpath());
                        else
                            shareInfo.setPoster(content.getVisitPath());
                    }
                    shareInfo.setUrl(content.getType(), content.getId(), 0, 0);
                    intent = new Intent(activity, ShareActivity.class);
                    // The share info is passed as a JSON string made by the shared Gson instance
                    // rather than as a Parcelable.
                    intent.putExtra("share_info", Public.getGson().toJson(shareInfo));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
                    break;
                case R.id.user_portrait:
                    // Opens the creator's home page in visitor mode, keyed by the creator id.
                    intent = new Intent(activity, MediaSelfHomeActivity.class);
                    intent.putExtra("media_self_id", content.getCreator());
                    intent.putExtra("visitor", true);
                    activity.startActivity(intent);
                    break;
                case R.id.img:
                    // A tap on a spaper picture opens its visitPath in DownloadActivity.
                    intent = new Intent(activity, DownloadActivity.class);
                    intent.putExtra("photo_path", content.getVisitPath());
                    activity.startActivity(intent);
                    break;
            }
        }
    };
}
