/*
 * Feeds a staggered-grid RecyclerView with an optional auto-scrolling banner row followed by one
 * card per SectionContentInfo. The banner row exists only after setBannerInfos has been given a
 * non-empty list; it then takes position 0 and shifts every card index by one. Image loading is
 * throttled. The host passes each scroll delta to setLoadableImg, and cards bound during a fast
 * scroll get placeholders. loadOverspeedImg later fetches images for the bound cards still missing
 * them, using the holder-to-item map that binding fills and recycling empties. Tapping a card
 * opens the player, and tapping its portrait or name opens a media home screen.
 */
package smc.ng.activity.main.homemediaSelf.section;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.recyclerview.QLRecyclerAdapter;
import com.ng.custom.view.viewflow.CircleFlowIndicator;
import com.ng.custom.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.yuetv.a.R;

public class VideoAdapter extends QLRecyclerAdapter {

    /**
     * View type ids returned by _getItemViewType; VideoItemDecoration also switches on them to
     * pick offsets.
     */
    private final int TYPE_BANNER = 0;
    private final int TYPE_NORMAL = 1;
    /**
     * Scratch field shared by binding and loadImage: it holds the URL picked for the current item
     * and is only meaningful within one call.
     */
    private String coverUrl;
    private QLAsyncImage asyncImage;
    private boolean official;
    private boolean hasBanner;
    /**
     * Filled on bind and cleared entry by entry on recycle, so it holds only the card holders
     * currently bound; loadOverspeedImg walks it.
     */
    private HashMap<NormalViewHolder, SectionContentInfo> bindNormals;
    /**
     * Receives true when a banner with more than one item is bound and false when that banner is
     * recycled.
     */
    private Listener<Boolean, View> onBannerListener;

    /**
     * When true, cards hide the name and portrait and use the horizontal picture instead of the
     * cover.
     */
    private boolean isFromHome;
    /**
     * Set while the banner row is bound and nulled on recycle; setBannerInfos and getBannerPanel
     * do nothing with it when it is null.
     */
    private BannerViewHolder bannerViewHolder;
    private BannerAdapter bannerAdapter;
    private Context context;

    private List<SectionContentInfo> contentInfos;
    /**
     * Parent fee flag and tag, copied onto each item at bind time so PlayerManager can decide
     * whether the free sign shows.
     */
    private int PartentFeeFlag;
    private String PartentFeeFlag_tag;
    private boolean isFromSectionFragment;

    public VideoAdapter(Context context, QLAsyncImage asyncImage, boolean official, boolean isFromHome) {
        this.asyncImage = asyncImage;
        this.official = official;
        this.isFromHome = isFromHome;
        this.context = context;
        bindNormals = new HashMap<>();
        // Starts with an empty banner list, so isBannerInfosEmpty is true until setBannerInfos
        // supplies items.
        bannerAdapter = new BannerAdapter(context);
        contentInfos = new ArrayList<>();
    }

    public void setParFeeFlag_tag(String flagTag, int flag) {
        this.PartentFeeFlag_tag = flagTag;
        this.PartentFeeFlag = flag;
    }

    public void setIsFromSeTag(boolean isFromSectionFragment) {
        this.isFromSectionFragment = isFromSectionFragment;
    }


    @Override
    public int _getItemCount() {
        // Example: six content items with a banner give seven positions.
        return hasBanner ? contentInfos.size() + 1 : contentInfos.size();
    }

    @Override
    public int _getItemViewType(int position) {
        // Only position 0 can be the banner, and only while hasBanner is true; every other
        // position is a card.
        int viewType = TYPE_NORMAL;
        switch (position) {
            case 0:
                if (hasBanner)
                    viewType = TYPE_BANNER;
                break;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder _onCreateViewHolder(
            ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_BANNER:
                holder = new BannerViewHolder(
                        View.inflate(parent.getContext(), R.layout.item_mediaself_section_banner, null));
                break;
            default:
                holder = new NormalViewHolder(
                        View.inflate(parent.getContext(), R.layout.item_mediaself_section_normal, null), context);
                break;
        }
        return holder;
    }

    @Override
    public void _onBindViewHolder(RecyclerView.ViewHolder holder,
                                  int position) {
        switch (holder.getItemViewType()) {
            case TYPE_BANNER:
                // Must be assigned before setting(), because setting() reads the indicator through
                // this field rather than through its own holder.
                bannerViewHolder = (BannerViewHolder) holder;
                bannerViewHolder.setting();

                if (null != onBannerListener) {
                    // Only a banner that can scroll (two or more items) is reported to the
                    // listener.
                    if (bannerAdapter.bannerInfos.size() > 1)
                        onBannerListener.onCallBack(true, holder.itemView);
                }
                break;
            case TYPE_NORMAL:
                // Example: with a banner, adapter position 3 reads contentInfos index 2.
                int index = hasBanner ? (position - 1) : position;
                SectionContentInfo contentInfo = contentInfos.get(index);
                NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
                // Records the pairing so recycling can reset the item's load flags and
                // loadOverspeedImg can finish loading later.
                bindNormals.put(normalViewHolder, contentInfo);
                // The fee flags are copied onto the item before the free-sign check below reads
                // them back and before the item is tagged for the player click.
                contentInfo.setPartentFeeFlag_tag(PartentFeeFlag_tag);
                contentInfo.setPartentFeeFlag(PartentFeeFlag);
                /**
                 * 如果是从首页进来
                 * 隐藏头像和昵称
                 **/
                if (isFromHome) {
                    normalViewHolder.name.setVisibility(View.GONE);
                    normalViewHolder.portrait.setVisibility(View.GONE);
                    coverUrl = contentInfo.getHorizontalPic();
                } else {
                    coverUrl = contentInfo.getCover();
                }

                //如果加载完成后没动或者只是轻微滑动
                if (loadableImg) {
                    contentInfo.setLoadContentImg(true);
                    Publics.glideImage(context, coverUrl, R.drawable.img_nodata_loading_small, normalViewHolder.img);

                } else {
                    normalViewHolder.img.setImageResource(R.drawable.img_nodata_loading_small);
                }

                // The portrait follows the same rule and also needs a non-empty head image URL;
                // otherwise the default portrait is shown.
                if ((loadableImg) && !TextUtils.isEmpty(contentInfo.getHeadImg())) {
                    Publics.glideImage(context,  contentInfo.getHeadImg(), R.drawable.img_mediaself_portrait, normalViewHolder.portrait);
                    contentInfo.setLoadHeadimg(true);

                } else {
                    normalViewHolder.portrait.setImageResource(R.drawable.img_mediaself_portrait);
                }
                // openHomeListener reads this tag back as an Integer media id.
                normalViewHolder.portrait.setTag(contentInfo.getOriginalId());
                normalViewHolder.portrait.setOnClickListener(openHomeListener);

                Public.setCertificationIcon(normalViewHolder.certification, contentInfo.getAutoName());
                normalViewHolder.name.setText(contentInfo.getOriginalName());
                normalViewHolder.name.setTag(contentInfo.getOriginalId());
                normalViewHolder.name.setOnClickListener(openHomeListener);
                // Example: a play count of 1200 shows as "1200次播放".
                String count = String.valueOf(contentInfo.getPlayCount());
                normalViewHolder.watchCount.setText(count + "次播放");
                // Content type 2 hides the play count row; every other type shows it again on a
                // reused holder.
                if (contentInfo.getContentType() == 2) {
                    normalViewHolder.watchCount.setVisibility(View.GONE);
                    normalViewHolder.watch_count_layout.setVisibility(View.GONE);
                } else {
                    normalViewHolder.watchCount.setVisibility(View.VISIBLE);
                    normalViewHolder.watch_count_layout.setVisibility(View.VISIBLE);
                }
                normalViewHolder.title.setText(contentInfo.getName() + "\n");
                // openPlayerListener reads this tag back to know which item to play.
                normalViewHolder.itemView.setTag(contentInfo);
                // PlayerManager derives the demand fee state from the parent tag, the parent flag
                // and the item's own fee flag; the free sign shows only for content types 1, 2 and
                // 4 while that state is true.
                if (!TextUtils.isEmpty(contentInfo.getPartentFeeFlag_tag())) {
                    PlayerManager.setDemandFeeFlag_tag(contentInfo.getPartentFeeFlag_tag(), contentInfo.getPartentFeeFlag(), contentInfo.getFeeFlag());
                    if (PlayerManager.getDemandFeeFlag()) {
                        switch (contentInfo.getContentType()) {
                            case 1:
                            case 2:
                            case 4:
                                normalViewHolder.freeSign_iv.setVisibility(View.VISIBLE);
                                break;
                            default:
                                normalViewHolder.freeSign_iv.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        normalViewHolder.freeSign_iv.setVisibility(View.GONE);
                    }
                }
                normalViewHolder.itemView.setOnClickListener(openPlayerListener);
                break;
        }
    }

    @Override
    public void _onViewRecycled(RecyclerView.ViewHolder holder) {
        switch (holder.getItemViewType()) {
            case TYPE_BANNER:
                // Stops the auto-flow timer that setting() started and drops the stored holder
                // before the listener is told the banner is gone.
                bannerViewHolder.viewFlow.stopAutoFlowTimer();
                bannerViewHolder = null;
                if (null != onBannerListener) {
                    if (bannerAdapter.bannerInfos.size() > 1)
                        onBannerListener.onCallBack(false, holder.itemView);
                }
                break;
            case TYPE_NORMAL:
                // Clearing both flags makes the item load its images again the next time it is
                // bound.
                SectionContentInfo contentInfo = bindNormals.get(holder);
                contentInfo.setLoadHeadimg(false);
                contentInfo.setLoadContentImg(false);
                bindNormals.remove(holder);
                break;
        }
    }

    @Override
    public void _onViewAttachedToWindow(
            RecyclerView.ViewHolder holder) {
        // The banner is marked full span so it stretches across every column of the staggered
        // grid; cards keep a single column.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
                .getLayoutParams();
        if (null != params)
            switch (holder.getItemViewType()) {
                case TYPE_BANNER:
                    params.setFullSpan(true);
                    break;
            }
    }

    public boolean isBannerInfosEmpty() {
        return bannerAdapter.bannerInfos.isEmpty();
    }

    /**
     * The list is kept by reference. An empty list turns the banner row off; a non-empty one turns
     * it on and refreshes an already bound banner in place.
     */
    public void setBannerInfos(List<SectionContentInfo> bannerInfos) {
        bannerAdapter.bannerInfos = bannerInfos;
        if (bannerInfos.isEmpty())
            this.hasBanner = false;
        else {
            this.hasBanner = true;
            if (null != bannerViewHolder)
                bannerViewHolder.setting();
        }
    }

    private class NormalViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView name;
        private ImageView portrait;
        private TextView watchCount;
        private TextView title;
        private RelativeLayout watch_count_layout;

        private ImageView certification;
        private ImageView freeSign_iv;

        @SuppressWarnings("deprecation")
        public NormalViewHolder(View itemView, Context context) {
            super(itemView);
            // Sizes scale with screen width. Example at 1080 px: margin 21, textPadding 14,
            // portrait 108 px square, certification 43 px, count row 90 px high.
            int w = Public.getScreenWidthPixels(itemView.getContext());
            int margin = w / 50;
            int textPadding = w / 75;

            img = (ImageView) itemView.findViewById(R.id.img);

            name = (TextView) itemView.findViewById(R.id.name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);

            portrait = (ImageView) itemView.findViewById(R.id.portrait);
            portrait.setPadding(4, 4, 4, 4);
            RelativeLayout.LayoutParams lay1 = (RelativeLayout.LayoutParams) portrait.getLayoutParams();
            lay1.width = w / 10;
            lay1.height = lay1.width;
            // The negative top margin moves the portrait up by a quarter of its height, 27 px at a
            // 1080 px width.
            lay1.setMargins(20, -lay1.height / 4, 10, 0);

            certification = (ImageView) itemView.findViewById(R.id.certification);
            RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) certification.getLayoutParams();
            lay.width = w / 25;
            lay.height = lay.width;
            // A negative right margin of a quarter of the icon width, 10 px at 1080, pushes the
            // badge partly past its anchor.
            lay.rightMargin = -lay.width / 4;

            watch_count_layout = (RelativeLayout) itemView.findViewById(R.id.watch_count_layout);
            ViewGroup.LayoutParams layParam = watch_count_layout.getLayoutParams();
            layParam.height = w / 12;

            watchCount = (TextView) itemView.findViewById(R.id.watch_count);
            watchCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
            ((RelativeLayout.LayoutParams) watchCount.getLayoutParams()).setMargins(margin, 0, 0, margin);
            Drawable icon = context.getResources().getDrawable(
                    R.drawable.icon_watch_count);
            // At textPadding 14 the eye icon is drawn 39 by 25 px, 14 px from the text.
            icon.setBounds(0, 0, (int) (textPadding * 2.8), (int) (textPadding * 1.8));
            watchCount.setCompoundDrawablePadding(textPadding);
            watchCount.setCompoundDrawables(icon, null, null, null);

            freeSign_iv = (ImageView) itemView.findViewById(R.id.freeSign_iv);
            RelativeLayout.LayoutParams freeSign_layParam = (RelativeLayout.LayoutParams) freeSign_iv.getLayoutParams();
            freeSign_layParam.width = w / 16;
            // At 1080 px the sign is 67 by 40 px with 15 px top and right margins; integer
            // division happens before the 0.6 factor.
            freeSign_layParam.height = (int) (w / 16 * 0.6);
            freeSign_layParam.setMargins(0, w / 70, w / 70, 0);

            title = (TextView) itemView.findViewById(R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
            ((RelativeLayout.LayoutParams) title.getLayoutParams()).setMargins(
                    textPadding, (int) (textPadding * 0.8), 0, (int) (w * 0.006));
            // Hidden once at creation; binding never sets the portrait or name back to visible.
            if (official) {
                portrait.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                certification.setVisibility(View.GONE);
            }
        }

        /**
         * 加载图片
         *
         * @param contentInfo
         */
        public void loadImage(SectionContentInfo contentInfo) {
            // Acts only on items skipped while loading was off; the flag stops a second fetch of
            // an image already requested at bind time.
            if (loadableImg && !contentInfo.isLoadContentImg()) {
                if (isFromHome) {
                    coverUrl = contentInfo.getHorizontalPic();
                } else {
                    coverUrl = contentInfo.getCover();

                }

                contentInfo.setLoadContentImg(true);
                Publics.glideImage(context,coverUrl,img);
            }

            if (loadableImg && !contentInfo.isLoadHeadimg()) {


                // An empty head image leaves the flag false, so each later call checks the URL
                // again.
                if (!TextUtils.isEmpty(contentInfo.getHeadImg())) {
                    contentInfo.setLoadHeadimg(true);
                    Publics.glideImage(context, contentInfo.getHeadImg(),
                            R.drawable.img_mediaself_portrait,portrait);
                }
            }
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        private ViewFlow viewFlow;
        private CircleFlowIndicator indicator;

        public BannerViewHolder(
                View itemView) {
            super(itemView);
            viewFlow = (ViewFlow) itemView.findViewById(R.id.viewflow);
            indicator = (CircleFlowIndicator) itemView
                    .findViewById(R.id.indicator);
            ((RelativeLayout.LayoutParams) indicator.getLayoutParams())
                    .setMargins(0, 0, 20, 20);
        }

        public void setting() {
            viewFlow.setFlowIndicator(bannerViewHolder.indicator);
            viewFlow.setAdapter(bannerAdapter);
            // The side buffer is set to the banner item count.
            viewFlow.setmSideBuffer(bannerAdapter.bannerInfos.size());
            // With two or more items the flow resets to the first item, auto-advances every 4500
            // ms and restarts its timer on each call. With one item, swiping is disabled and the
            // indicator is hidden. With none, neither branch runs.
            if (bannerAdapter.bannerInfos.size() > 1) {
                viewFlow.setSelection(0);
                viewFlow.setTimeSpan(4500);
                viewFlow.stopAutoFlowTimer();
                viewFlow.startAutoFlowTimer();
                viewFlow.setNoScroll(false);
                indicator.setVisibility(View.VISIBLE);
                indicator.requestLayout();
            } else {
                if (1 == bannerAdapter.bannerInfos.size()) {
                    viewFlow.setNoScroll(true);
                    indicator.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    private class BannerAdapter extends BaseAdapter {

        private Context context;
        private List<SectionContentInfo> bannerInfos;

        public BannerAdapter(Context context) {
            this.context = context;
            bannerInfos = new ArrayList<SectionContentInfo>();
        }

        @Override
        public int getCount() {
            // A non-empty list reports Integer.MAX_VALUE pages so the flow can keep advancing, and
            // getView wraps the position. Example: with 3 banners, position 7 shows item 1.
            return (bannerInfos != null && !bannerInfos.isEmpty()) ? Integer.MAX_VALUE
                    : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (getCount() == 0) {
                return null;
            }

            ImageView img;
            HashMap<String, Object> hashMap;
            // The view's tag holds a map with its ImageView. A recycled view whose tag is not set
            // is replaced by a fresh inflation.
            if (view == null) {
                view = View.inflate(context, R.layout.item_banner, null);
                hashMap = new HashMap<>();
                img = (ImageView) view.findViewById(R.id.img);
                hashMap.put("img", img);
                view.setTag(hashMap);
            } else {
                if ((hashMap = (HashMap<String, Object>) view.getTag()) == null) {
                    view = View.inflate(context, R.layout.item_banner, null);
                    hashMap = new HashMap<>();
                    img = (ImageView) view.findViewById(R.id.img);
                    hashMap.put("img", img);
                    view.setTag(hashMap);
                }
            }
            final SectionContentInfo info = bannerInfos.get(position
                    % bannerInfos.size());

            img = (ImageView) hashMap.get("img");

            // The placeholder is set first so a reused view does not show the previous banner
            // while Glide loads the new cover.
            img.setImageResource(R.drawable.img_nodata_loading_small);

            Publics.glideImage(context,info.getCover(),img);

            // A new listener is created per call so it captures this position's item for
            // PlayerManager.play.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerManager.play(context, info.getType(),
                            info.getSectionId(), info.getId(),
                            info.getVisitPath());
                }
            });
            return view;
        }
    }

    public void setOnBannerListener(Listener<Boolean, View> onBannerListener) {
        this.onBannerListener = onBannerListener;
    }

    public List<SectionContentInfo> getContentInfos() {
        return contentInfos;
    }

    public void setContentInfos(List<SectionContentInfo> contentInfos) {
        // Replaces the reference, so later addContentInfos and clearInfos change the list the
        // caller passed in.
        this.contentInfos = contentInfos;
    }

    public void addContentInfos(List<SectionContentInfo> contentInfos) {
        this.contentInfos.addAll(contentInfos);
    }

    public void clearInfos() {
        // Empties both lists in place, including lists handed in earlier by callers; hasBanner
        // keeps its value until setBannerInfos runs again.
        bannerAdapter.bannerInfos.clear();
        contentInfos.clear();
    }

    /**
     * 拿banner的view
     */
    public View getBannerPanel() {
        // Returns null whenever no banner row is bound.
        return bannerViewHolder != null ? bannerViewHolder.itemView : null;
    }

    private boolean loadableImg;

    /**
     * Loading is allowed only when the scroll delta is under 50 px either way. Example: dy 30 or
     * -30 gives true, dy 80 gives false. Returns the new value.
     */
    public boolean setLoadableImg(int dy) {
        if (Math.abs(dy) < 50) {
            loadableImg = true;
        } else {
            loadableImg = false;
        }
        return loadableImg;
    }

    private View.OnClickListener openPlayerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the SectionContentInfo set at bind time; a view without one does nothing.
            SectionContentInfo info = (SectionContentInfo) v.getTag();
            if (info != null) {
                PlayerManager.playerToWebPlayer(context, null, null, info);
            }
        }
    };

    /**
     * 打开自媒体主页
     */
    private View.OnClickListener openHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent toMediaSelf = new Intent(v.getContext(), MediaSelfHomeActivity.class);
            // Unboxes the originalId tag set at bind time and passes it to MediaSelfHomeActivity
            // with the visitor flag.
            int id = (Integer) v.getTag();
            toMediaSelf.putExtra("media_self_id", id);
            toMediaSelf.putExtra("visitor", true);
            v.getContext().startActivity(toMediaSelf);
        }
    };

    /**
     * 超速后拉图片
     */
    public void loadOverspeedImg() {
        // Turns loading on first, because loadImage checks loadableImg before fetching anything
        // for each bound card.
        loadableImg = true;
        for (Map.Entry<NormalViewHolder, SectionContentInfo> entry : bindNormals
                .entrySet()) {
            entry.getKey().loadImage(entry.getValue());
        }
    }

    /**
     * 分割线
     */
    public class VideoItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap in pixels applied around banner and card items.
         */
        private int space;

        public VideoItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The banner gets space on top, left and right. A card gets space on top, a full gap
            // on its outer edge and half on the inner edge. Example: with space 20, the first
            // column gets left 20 and right 10, and the other gets left 10 and right 20, so
            // neighbouring cards sit 20 px apart.
            switch (parent.getChildViewHolder(view).getItemViewType()) {
                case TYPE_BANNER:
                    outRect.top = space;
                    outRect.left = space;
                    outRect.right = space;
                    break;
                case TYPE_NORMAL:
                    outRect.top = space;
                    // Assumes the RecyclerView uses a StaggeredGridLayoutManager; span index 0 is
                    // the first column.
                    StaggeredGridLayoutManager.LayoutParams lay = (StaggeredGridLayoutManager.LayoutParams) parent.getChildViewHolder(view).itemView.getLayoutParams();

                    if (lay.getSpanIndex() != 0) {
                        outRect.left = space / 2;
                        outRect.right = space;
                    } else {
                        outRect.left = space;
                        outRect.right = space / 2;
                    }
                    break;
            }
        }
    }
}
