/*
 * Shows a list of MediaSelfContent items in a RecyclerView, picking one of four holder layouts
 * from each item's type. Every holder binds a shared header (portrait, name, time, status label,
 * action button) and, where the layout has one, a praise/comment/share bar, then its subclass
 * binds the item's own image or text. Image loading is gated by the shared loadableImg flag, which
 * updateLoadableImg sets from each scroll delta. Holders are kept in bindViewHolder from bind
 * until recycle, so loadAllImages can turn loading back on and fill in images that were skipped
 * while the flag was off. Taps open content through PlayerManager or the inline listVideoPlayer,
 * or start the share and action screens.
 */
package smc.ng.activity.main.mediaself.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.share.ShareActivity;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.gesture.GestureView;
import com.ng.custom.view.recyclerview.QLRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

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
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.player.concise.ListVideoPlayer;
import smc.ng.yuetv.a.R;

@SuppressWarnings({"unchecked", "deprecation"})
class MediaSelfHomeAdapter extends QLRecyclerAdapter {


    // Used for resources, toasts and starting activities; the share and action clicks also cast it
    // to Activity, so it must be one for those paths.
    private Context context;

    // Backs every adapter position. setDatas stores the given list itself, so later adds and
    // removals change the caller's list.
    private List<MediaSelfContent> contents;

    // When true, bindViewHolder leaves the status label alone and hides and disables the action
    // button.
    private boolean visitor;

    // Inline player that MediaViewHolder items and item taps switch to by adapter position.
    private ListVideoPlayer listVideoPlayer;

    // Only SpaperViewHolder loads through this loader; the other holders use Publics.glideImage.
    private QLAsyncImage asyncImage;

    // imgWidth is the screen width less 40 px, and imgHeight is three quarters of that: a 1080 px
    // screen gives 1040 and 780.
    private int screenWidth, screenHeight, imgWidth, imgHeight;

    // Side of the action bar icons, 4% of the screen width: 1080 px gives 43.2, cut to 43 when
    // drawable bounds are set.
    private double iconSide;

    // A tenth of the screen width (108 on a 1080 px screen); sizes the action bar height, the
    // portrait side and the status label.
    private int botBarHeight;

    // Checked by every bind and loadImage call before any image request is made.
    private boolean loadableImg;

    // Holders currently bound, filled in _onBindViewHolder and emptied in _onViewRecycled;
    // loadAllImages walks it.
    private ArrayList<BaseViewHolder> bindViewHolder;


    MediaSelfHomeAdapter(Context context, boolean visitor, QLAsyncImage asyncImage, ListVideoPlayer listVideoPlayer) {
        this.context = context;
        this.visitor = visitor;
        this.asyncImage = asyncImage;
        this.listVideoPlayer = listVideoPlayer;
        this.contents = new ArrayList<>();
        this.screenWidth = Public.getScreenWidthPixels(context);
        this.screenHeight = Public.getScreenHeightPixels(context);
        this.imgWidth = screenWidth - 40;
        this.imgHeight = (int) (imgWidth * 0.75);
        this.iconSide = screenWidth * 0.04;
        this.botBarHeight = screenWidth / 10;
        this.loadableImg = true;
        this.bindViewHolder = new ArrayList<>();
    }

    // Does not notify, so the RecyclerView shows the new list only after the caller triggers a
    // refresh.
    public void setDatas(List<MediaSelfContent> contents) {
        this.contents = contents;
    }

    // Appends into whatever list is current, which after setDatas is the caller's own list; no
    // refresh is triggered.
    public void addDatas(List<MediaSelfContent> contents) {
        this.contents.addAll(contents);
    }

    // Finds the entry by id and swaps in the new object, stopping at the first match; with no
    // match the list is unchanged but the whole list is still redrawn.
    void updateContent(MediaSelfContent content) {
        int size = contents.size();
        for (int i = 0; i < size; i++) {
            if (content.getId() == contents.get(i).getId()) {
                contents.set(i, content);
                break;
            }
        }
        notifyDataSetChanged();
    }

    // The break is needed because the loop bound was read before the removal and later indices
    // shift down by one.
    void removeContent(MediaSelfContent content) {
        int size = contents.size();
        for (int i = 0; i < size; i++) {
            if (content.getId() == contents.get(i).getId()) {
                contents.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Images are only loaded while the scroll speed stays below the threshold.
     */
    boolean updateLoadableImg(int dy) {
        // Stores and returns the new flag: a delta of -80 gives false and stops loading, while 30
        // gives true.
        return loadableImg = (Math.abs(dy) < 50);
    }

    // The flag is set first because each holder's loadImage checks it before requesting anything.
    void loadAllImages() {
        loadableImg = true;
        for (BaseViewHolder holder : bindViewHolder) {
            holder.loadImage();
        }
    }

    @Override
    public int _getItemCount() {
        return contents.size();
    }

    @Override
    public int _getItemViewType(int position) {
        // The content type doubles as the view type, so _onCreateViewHolder gets the item's type
        // as viewType.
        return contents.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        // Types 1111, 1112 and 3 get their own holders; every other type, 1113 included, gets
        // MediaViewHolder.
        switch (viewType) {
            case 1111:
                viewHolder = new ArticleViewHolder(View.inflate(parent.getContext(), R.layout.item_media_self_home_article, null));
                break;
            case 1112:
                viewHolder = new SpaperViewHolder(View.inflate(parent.getContext(), R.layout.item_media_self_home_spaper, null));
                break;
            case 3:
                viewHolder = new AlbumViewHolder(View.inflate(parent.getContext(), R.layout.item_media_self_home_album, null));
                break;
            default:
                viewHolder = new MediaViewHolder(View.inflate(parent.getContext(), R.layout.item_media_self_home_media, null));
                break;
        }
        return viewHolder;
    }

    @Override
    public void _onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder built in _onCreateViewHolder is a BaseViewHolder subclass, which this cast
        // relies on.
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        viewHolder.bindViewHolder(position);
        // Tracked so loadAllImages can reach it until it is recycled.
        bindViewHolder.add(viewHolder);
    }

    @Override
    public void _onViewRecycled(RecyclerView.ViewHolder holder) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        // Clearing both flags lets a later loadImage request the images again when this content is
        // shown once more.
        MediaSelfContent content = viewHolder.content;
        content.setLoadHeadimg(false);
        content.setLoadContentImg(false);
        // Removed so loadAllImages no longer touches a holder that shows no item.
        bindViewHolder.remove(holder);
    }

    @Override
    public void _onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

    }

    // Binds the header and action bar that every layout shares; content is set on each bind and
    // read again by the click listeners when a tap happens.
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        MediaSelfContent content;

        private CircularImage userPortrait;
        private ImageView userCertification;
        private TextView userName;
        private TextView createTime;
        private TextView mediaselfState;
        private View btnAction;

        private View actionBar;
        private View btnPraise, btnComment, btnShare;
        private TextView txtPraise, txtComment;


        /**
         * Spacing unit of the screen width divided by 37.5: a 1080 px screen gives 28.
         */
        int margin;

        private BaseViewHolder(View itemView) {
            super(itemView);
            // The subclass constructors reuse margin for their own paddings and margins.
            margin = (int) (Public.getScreenWidthPixels(context) / 37.5);
            itemView.setBackgroundColor(Color.WHITE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // content stays null until the first bind, so an early tap does nothing.
                    if (content != null) {
                        // Only status 1 content opens on tap. Types 1111, 1112, 1113 and 3 go through
                        // PlayerManager, and the rest switch listVideoPlayer to this adapter
                        // position. Of the other statuses, only type 3 still opens.
                        if (1 == content.getStatus()) {
                            switch (content.getType()) {
                                case 1111:
                                case 1112:
                                case 1113:
                                case 3:
                                    PlayerManager.play(context, content.getType(), 0, content.getId(), content.getVisitPath());
                                    break;
                                default:
                                    // Plays inline in this list row, passing the holder's current
                                    // adapter position.
                                    listVideoPlayer.switchScreen(getAdapterPosition(), 0, content.getId(), content.getType());
                                    break;
                            }
                        } else {
                            if (content.getType() == 3)
                                PlayerManager.play(context, content.getType(), 0, content.getId(), content.getVisitPath());
                        }
                    }
                }
            });
            View top = itemView.findViewById(R.id.top);
            // The header gets one margin of padding on every side.
            top.setPadding(margin, margin, margin, margin);
            userPortrait = (CircularImage) top.findViewById(R.id.user_portrait);
            // The portrait is a square botBarHeight wide, set apart from the name by one margin.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
            lp.width = botBarHeight;
            lp.height = botBarHeight;
            lp.rightMargin = margin;
            userCertification = (ImageView) top.findViewById(R.id.user_certification);
            lp = (RelativeLayout.LayoutParams) userCertification.getLayoutParams();
            lp.width = screenWidth / 25;
            lp.height = lp.width;
            // The negative right margin of a quarter of the badge width pulls it into the
            // portrait: a 1080 px screen gives a 43 px badge with a -10 margin.
            lp.rightMargin = -lp.width / 4;
            userName = (TextView) top.findViewById(R.id.user_name);
            userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
            createTime = (TextView) top.findViewById(R.id.create_time);
            createTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
            mediaselfState = (TextView) top.findViewById(R.id.mediaself_state);
            mediaselfState.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            lp = (RelativeLayout.LayoutParams) mediaselfState.getLayoutParams();
            // The label is 80% of botBarHeight tall and 3.7 times that wide: 108 gives 86 by 318.
            lp.height = (int) (botBarHeight * 0.8);
            lp.width = (int) (lp.height * 3.7);
            btnAction = top.findViewById(R.id.btn_action);
            btnAction.setOnClickListener(onClickListener);
            lp = (RelativeLayout.LayoutParams) btnAction.getLayoutParams();
            lp.width = screenWidth / 12;
            lp.height = lp.width;
            // p splits the gap between the button side and a 4.8%-of-width icon: on 1080 px, (90 -
            // 51) / 2 = 19, so the padding is 38 left, 19 top and bottom, 0 right.
            int p = (lp.width - ((int) (screenWidth * 0.048))) / 2;
            btnAction.setPadding(p * 2, p, 0, p);
            View bottom = itemView.findViewById(R.id.bottom);
            // Some layouts have no bottom block; then actionBar and the button fields stay null,
            // which bindViewHolder checks for on actionBar.
            if (bottom != null) {
                actionBar = bottom.findViewById(R.id.action_bar);
                actionBar.getLayoutParams().height = botBarHeight;
                btnPraise = actionBar.findViewById(R.id.btn_praise);
                btnPraise.setOnClickListener(onClickListener);
                txtPraise = (TextView) btnPraise.findViewById(R.id.txt_praise);
                txtPraise.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
                // The icon gap is half of p, and the comment and share labels below use the same
                // gap.
                txtPraise.setCompoundDrawablePadding(p / 2);
                btnComment = actionBar.findViewById(R.id.btn_comment);
                btnComment.setOnClickListener(onClickListener);
                txtComment = (TextView) btnComment.findViewById(R.id.txt_comment);
                txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
                Drawable drawable = context.getResources().getDrawable(R.drawable.btn_media_self_comment);
                // Comment and praise icons are 1.025 times as tall as wide; the share icon is
                // square.
                drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
                txtComment.setCompoundDrawables(drawable, null, null, null);
                txtComment.setCompoundDrawablePadding(p / 2);
                btnShare = actionBar.findViewById(R.id.btn_share);
                btnShare.setOnClickListener(onClickListener);
                TextView txtShare = (TextView) btnShare.findViewById(R.id.txt_share);
                txtShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
                // The share label is fixed text, while the praise and comment labels are set on
                // each bind.
                txtShare.setText("分享");
                drawable = context.getResources().getDrawable(R.drawable.img_media_self_share);
                drawable.setBounds(0, 0, (int) iconSide, (int) iconSide);
                txtShare.setCompoundDrawables(drawable, null, null, null);
                txtShare.setCompoundDrawablePadding(p / 2);
            }
        }

        /**
         * One listener serves the praise, comment, share and action buttons and branches on the
         * clicked view's id.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_praise:
                        // A logged-out user gets a toast and the login screen, and no praise is
                        // recorded.
                        if (UserManager.getInstance().isLogin()) {
                            if (content.isPraise()) Toast.makeText(context, "您已经点过赞啦", Toast.LENGTH_SHORT).show();
                            else {
                                // The flag and count change locally right after the request call,
                                // without reading any result from it, so the number shown goes up
                                // at once.
                                content.setPraise(true);
                                PraiseManager.getInstance().praiseContent(context, content.getId(), content.getType());
                                // v is the praise button, so its own label is looked up inside it.
                                TextView img = (TextView) v.findViewById(R.id.txt_praise);
                                content.setUpCount(content.getUpCount() + 1);
                                img.setText(String.valueOf(content.getUpCount()));
                                Drawable drawable = context.getResources().getDrawable(R.drawable.btn_praise_pressed);
                                drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
                                img.setCompoundDrawables(drawable, null, null, null);
                            }
                        } else {
                            Toast.makeText(context, "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
                            context.startActivity(new Intent(context, MyLoginActivity.class));
                        }
                        break;
                    case R.id.btn_comment:
                        // Opens only when the item tap would: status 1, or type 3 at any status;
                        // media rows play inline and the others go through PlayerManager.
                        if (1 == content.getStatus() || content.getType() == 3) {
                            if (BaseViewHolder.this instanceof MediaViewHolder)
                                listVideoPlayer.switchScreen(getAdapterPosition(), 0, content.getId(), content.getType());
                            else
                                PlayerManager.play(context, content.getType(), 0, content.getId(), content.getVisitPath());
                        }
                        break;
                    case R.id.btn_share:
                        // The poster is chosen by type: none for 1111, the image path for 3, and
                        // the visit path for all the rest.
                        ShareInfo info = new ShareInfo(context, content.getUserName(), content.getType());
                        info.setName(content.getName());
                        info.setDescription(content.getDescription());
                        if (content.getType() != 1111) {
                            if (content.getType() != 3)  // albumtype
                                info.setPoster(content.getVisitPath());
                            else
                                info.setPoster(content.getImgpath());
                        }
                        info.setUrl(content.getType(), content.getId(), 0, 0);
                        Intent intent = new Intent(context, ShareActivity.class);
                        // ShareInfo is passed as a JSON string from Gson rather than as an object.
                        intent.putExtra("share_info", Public.getGson().toJson(info));
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, 0);
                        break;
                    case R.id.btn_action:
                        Intent intent2 = new Intent(context, MediaSelfActionActivity.class);
                        // The whole content object goes as an extra, so MediaSelfContent must
                        // match one of Intent's Serializable or Parcelable putExtra overloads.
                        intent2.putExtra("content", content);
                        context.startActivity(intent2);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, 0);
                        break;
                }
            }
        };


        /**
         * Sets content from the shared list first, because every subclass bind and later click
         * reads it.
         */
        public void bindViewHolder(int position) {
            content = contents.get(position);
            // While loading is off the placeholder is shown; this path does not set the head-image
            // flag, so loadImage later requests the portrait whenever loading is on.
            if (loadableImg && !TextUtils.isEmpty(content.getUserImg()))
                Publics.glideImage(context, content.getUserImg(), R.drawable.img_mediaself_portrait, userPortrait);
            else {
                userPortrait.setBackgroundResource(R.drawable.img_mediaself_portrait);
                userPortrait.setImageResource(R.drawable.img_mediaself_portrait);
            }
            Public.setCertificationIcon(userCertification, content.getAutoName());
            userName.setText(content.getUserName());
            // Any parse failure, a null time included, falls back to showing the raw time string.
            try {
                createTime.setText(Public.getTime(Public.formatter.parse(content.getModifyTime()).getTime()));
            } catch (Exception e) {
                createTime.setText(content.getModifyTime());
            }
            // Only the owner's view shows status. Status 1 hides the label, and a status not
            // listed keeps whatever text an earlier bind left, since the label was just made
            // visible.
            if (!visitor) {
                mediaselfState.setVisibility(View.VISIBLE);
                // Brings back a bar that a status-4 item hid on an earlier bind of this recycled
                // holder.
                if (actionBar != null && actionBar.getVisibility() != View.VISIBLE) actionBar.setVisibility(View.VISIBLE);
                switch (content.getStatus()) {
                    case 1:
                        mediaselfState.setVisibility(View.INVISIBLE);
                        break;
                    case 5:
                        mediaselfState.setText("下线");
                        break;
                    case 6:
                        mediaselfState.setText("转码失败");
                        break;
                    case 7:
                        mediaselfState.setText("草稿");
                        break;
                    case 3:
                        mediaselfState.setText("待审核");
                        break;
                    case 2:
                        mediaselfState.setText("待上线");
                        break;
                    case 4:
                        mediaselfState.setText("审核不通过");
                        if (actionBar != null && actionBar.getVisibility() == View.VISIBLE) actionBar.setVisibility(View.GONE);
                        break;
                }
            }
            // Visitors get the button hidden and disabled, so it takes no clicks even though it
            // keeps its place in the layout.
            if (visitor) {
                btnAction.setVisibility(View.INVISIBLE);
                btnAction.setEnabled(false);
            } else {
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setEnabled(true);
            }
            // Type 3 skips the praise and comment labels. isQuery saves the PraiseManager lookup
            // on the content object, so each object is asked once; updateContent brings in a new
            // object that is asked again.
            if (content.getType() != 3) {
                if (!content.isQuery()) {
                    content.setQuery(true);
                    content.setPraise(PraiseManager.getInstance().isPraise(content.getId(), content.getType()));
                }
                Drawable drawable;
                if (content.isPraise())
                    drawable = context.getResources().getDrawable(R.drawable.btn_media_self_praise_pressed);
                else
                    drawable = context.getResources().getDrawable(R.drawable.btn_media_self_praise_default);
                drawable.setBounds(0, 0, (int) iconSide, (int) (iconSide * 1.025));
                txtPraise.setCompoundDrawables(drawable, null, null, null);
                // A count of zero or below shows the label word instead of a number.
                txtPraise.setText(content.getUpCount() > 0 ? String.valueOf(content.getUpCount()) : "点赞");
                txtComment.setText(content.getCommonCount() > 0 ? String.valueOf(content.getCommonCount()) : "评论");
            }
        }

        /**
         * Requests the portrait only, and only when loading is on and the head-image flag is
         * clear.
         */
        public void loadImage() {
            if (loadableImg && !content.isLoadHeadimg() && !TextUtils.isEmpty(content.getUserImg()))
                Publics.glideImage(context, content.getUserImg(), R.drawable.img_mediaself_portrait, userPortrait);
        }


    }

    /**
     * 音视频
     */
    private class MediaViewHolder extends BaseViewHolder {
        /**
         * Poster image, title text and play button of the inline media layout.
         */
        private ImageView videoPoster;
        private TextView describe;
        private View btnStart;

        private MediaViewHolder(View itemView) {
            super(itemView);
            View content = itemView.findViewById(R.id.content);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
            lp.setMargins(margin, 0, margin, 0);
            videoPoster = (ImageView) itemView.findViewById(R.id.video_poster);
            describe = (TextView) content.findViewById(R.id.describe);
            describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            lp = (LinearLayout.LayoutParams) describe.getLayoutParams();
            lp.setMargins(0, margin * 2, 0, (int) (margin * 1.5));
            btnStart = content.findViewById(R.id.btn_start);
            // The play button carries the row's player container as its tag, read back on click
            // for listVideoPlayer.onStart.
            btnStart.setTag(content.findViewById(R.id.screen_parent));
        }

        @Override
        public void bindViewHolder(int position) {
            super.bindViewHolder(position);
            // The content-image flag is set when the request is made, not when the image arrives.
            if (loadableImg && !TextUtils.isEmpty(content.getVisitPath())) {
                content.setLoadContentImg(true);
                Publics.glideImage(context, content.getVisitPath(), videoPoster);
            } else videoPoster.setImageResource(R.drawable.img_nodata_loading_small);
            describe.setText(content.getName());
            // The button is shown again only when the player reports its widget released; a button
            // that is already showing is left alone.
            if (1 == content.getStatus()) {
                if (listVideoPlayer.isReleaseWidget() && btnStart.getVisibility() != View.VISIBLE)
                    btnStart.setVisibility(View.VISIBLE);
                // A new listener is set on each bind; it reads content at tap time, so it acts on
                // whatever item the holder shows then.
                btnStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.INVISIBLE);
                        // The RecyclerView holding this row is cast to GestureView, so any other
                        // parent type makes the cast throw.
                        listVideoPlayer.onStart(getAdapterPosition(), (View) v.getTag(), (GestureView) itemView.getParent(), 0, content.getId(), content.getType());
                    }
                });
            } else {
                // Rows that are not status 1 have no play button.
                if (btnStart.getVisibility() == View.VISIBLE) btnStart.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void loadImage() {
            super.loadImage();
            // Requests the poster only when it was not already requested since the last recycle.
            if (loadableImg && !content.isLoadContentImg() && !TextUtils.isEmpty(content.getVisitPath())) {
                content.setLoadContentImg(true);
                Publics.glideImage(context, content.getVisitPath(), videoPoster);
            }
        }
    }

    /**
     * 图集
     */
    private class AlbumViewHolder extends BaseViewHolder {
        /**
         * Cover image and album name of the album layout.
         */
        private ImageView cover;
        private TextView name;

        private AlbumViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.img);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cover.getLayoutParams();
            // The cover is imgWidth wide in a 4:3 box: 1040 wide gives 780 tall.
            lp.width = imgWidth;
            lp.height = (int) (lp.width * 0.75);
            lp.setMargins(margin, 0, margin, 0);
            name = (TextView) itemView.findViewById(R.id.name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            lp = (LinearLayout.LayoutParams) name.getLayoutParams();
            lp.setMargins(margin, margin, margin, (int) (margin * 1.5));
        }

        @Override
        public void bindViewHolder(int position) {
            super.bindViewHolder(position);
            // As with media posters, the flag is set when the request is made.
            if (loadableImg && !TextUtils.isEmpty(content.getImgpath())) {
                content.setLoadContentImg(true);
                Publics.glideImage(context, content.getImgpath(), cover);
            } else cover.setImageResource(R.drawable.img_nodata_loading_small);
            // Albums show the album name, not getName.
            name.setText(content.getAlbumname());
        }

        @Override
        public void loadImage() {
            super.loadImage();
            // Mirrors bind, requesting the cover only if it was not requested already.
            if (loadableImg && !content.isLoadContentImg() && !TextUtils.isEmpty(content.getImgpath())) {
                content.setLoadContentImg(true);
                Publics.glideImage(context, content.getImgpath(), cover);
            }
        }
    }

    /**
     * 报纸
     */
    private class SpaperViewHolder extends BaseViewHolder {
        /**
         * Page image, overflow badge and description text of the paper layout.
         */
        private ImageView img;
        private ImageView imgType;
        private TextView describe;

        private SpaperViewHolder(View itemView) {
            super(itemView);
            View content = itemView.findViewById(R.id.content);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
            lp.setMargins(margin, 0, margin, 0);
            img = (ImageView) content.findViewById(R.id.img);
            // Opens the page image by its visit path, read from content at tap time.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DownloadActivity.class);
                    intent.putExtra("photo_path", SpaperViewHolder.this.content.getVisitPath());
                    context.startActivity(intent);
                }
            });
            imgType = (ImageView) content.findViewById(R.id.img_type);
            // The badge is 4.8% of the screen width tall and 1.8333 times that wide: 1080 px gives
            // 51 by 93.
            imgType.getLayoutParams().height = (int) (screenWidth * 0.048);
            imgType.getLayoutParams().width = (int) (imgType.getLayoutParams().height * 1.8333);
            describe = (TextView) itemView.findViewById(R.id.describe);
            describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            lp = (LinearLayout.LayoutParams) describe.getLayoutParams();
            lp.setMargins(margin, margin, margin, (int) (margin * 1.5));
        }

        @Override
        public void bindViewHolder(int position) {
            super.bindViewHolder(position);
            // An empty description hides the text view so it takes no space.
            if (TextUtils.isEmpty(content.getDescription())) {
                if (describe.getVisibility() == View.VISIBLE) describe.setVisibility(View.GONE);
            } else {
                if (describe.getVisibility() != View.VISIBLE) describe.setVisibility(View.VISIBLE);
                describe.setText(content.getDescription());
            }
            // A file up to 4000 wide and no taller than the screen gets imgWidth times its scale
            // (scale 0.5 with 1040 gives 520) and no badge; any other gets the fixed 4:3 imgHeight
            // and the badge.
            if (content.getDpFileWidth() <= 4000 && content.getDpFileHeight() <= screenHeight) {
                img.getLayoutParams().height = (int) (imgWidth * content.getDpFileScale());
                imgType.setVisibility(View.INVISIBLE);
            } else {
                img.getLayoutParams().height = imgHeight;
                imgType.setVisibility(View.VISIBLE);
            }
            // Setting the params again makes a recycled view take the new height.
            img.setLayoutParams(img.getLayoutParams());
            // The placeholder is fitted whole; the callback switches to center crop once a bitmap
            // arrives.
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (loadableImg && !TextUtils.isEmpty(content.getVisitPath())) {
                // The tag holds the requested URL, and the callback checks it so a late bitmap for
                // an earlier item of this recycled holder is dropped.
                img.setTag(content.getVisitPath());
                // A null return shows the placeholder; otherwise the image is set only by the
                // callback.
                if (null == asyncImage.loadImage(img.getTag().toString(), imgWidth, img.getLayoutParams().height, new QLAsyncImage.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String url) {
                        if (bitmap != null && url.equals(img.getTag().toString())) {
                            // Unlike the other holders, this flag is set only once a bitmap
                            // arrives, so a failed load is tried again by loadImage.
                            content.setLoadContentImg(true);
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            img.setImageBitmap(bitmap);
                        }
                    }
                })) img.setImageResource(R.drawable.img_nodata_loading_small);
            } else img.setImageResource(R.drawable.img_nodata_loading_small);
        }

        @Override
        public void loadImage() {
            super.loadImage();
            // Repeats bind's request without touching the placeholder, using the height bind last
            // set.
            if (loadableImg && !content.isLoadContentImg() && !TextUtils.isEmpty(content.getVisitPath())) {
                img.setTag(content.getVisitPath());
                asyncImage.loadImage(img.getTag().toString(), imgWidth, img.getLayoutParams().height, new QLAsyncImage.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String url) {
                        if (bitmap != null && url.equals(img.getTag().toString())) {
                            content.setLoadContentImg(true);
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            img.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }

    /**
     * 美文
     */
    private class ArticleViewHolder extends BaseViewHolder {
        /**
         * Description text, the only item-specific view of the article layout.
         */
        private TextView describe;

        private ArticleViewHolder(View itemView) {
            super(itemView);
            // The article layout has no content image, so loadImage is not overridden and only the
            // portrait can load late.
            describe = (TextView) itemView.findViewById(R.id.describe);
            describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) describe.getLayoutParams();
            lp.setMargins(margin, margin, margin, (int) (margin * 1.5));
        }

        @Override
        public void bindViewHolder(int position) {
            super.bindViewHolder(position);
            // Articles show the description; a null or empty one leaves the text empty.
            describe.setText(content.getDescription());
        }
    }


}
