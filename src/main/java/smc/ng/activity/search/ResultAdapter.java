/*
 * Builds rows of search results in one of two layouts, chosen by the type string fixed at
 * construction. "user" rows show a portrait, name, description and subscriber count. Other types
 * show a cover, title and a second text line, and "ori" adds a watch count with an icon. Every
 * size, padding and icon bound is computed from the screen width read in the constructor.
 * isLiveOrDemand switches the cover to the horizontal picture, hides the second line and puts the
 * access count in the watch count text. Clicking an "ori" author line opens MediaSelfHomeActivity
 * for the result's creator.
 */
package smc.ng.activity.search;

import android.content.Context;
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

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.SearchInfo;
import smc.ng.yuetv.a.R;

/**
 * 搜索结果-适配器
 */

class ResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * "user" selects the user layout, "ori" adds the watch count and the clickable publisher line,
     * and any other value shows the description.
     */
    private String type;
    private List<SearchInfo> datas;
    private QLAsyncImage asyncImage;
    /**
     * Screen width in pixels, the base for every computed size in this adapter.
     */
    private int width;
    private boolean isLiveOrDemand;

    /**
     * 搜索结果-适配器
     */
    ResultAdapter(Context context, QLAsyncImage asyncImage, String type, boolean isLiveOrDemand) {
        this.context = context;
        this.asyncImage = asyncImage;
        this.type = type;
        this.isLiveOrDemand = isLiveOrDemand;
        datas = new ArrayList<>();
        width = Public.getScreenWidthPixels(context);
    }

    public void setDatas(List<SearchInfo> datas) {
        this.datas = datas;
    }

    /**
     * Appends to whatever list was last set, so after setDatas the list passed there grows too.
     */
    public void addDatas(List<SearchInfo> datas) {
        this.datas.addAll(datas);
    }

    public List<SearchInfo> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public SearchInfo getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // type never changes after construction, so every row, recycled ones included, comes from
        // the same layout.
        if ("user".equals(type)) {
            return getViewUser(i, view);
        } else {
            return getViewResult(i, view);
        }
    }

    /**
     * 搜索结果
     */
    private View getViewResult(int i, View view) {
        HashMap<String, View> hashMap;
        if (view == null || (hashMap = (HashMap<String, View>) view.getTag()) == null) {
            view = View.inflate(context, R.layout.item_search_result, null);
            // On a 1080 px wide screen, padding is 28 (1080 / 37.5 = 28.8, truncated) and the
            // image is 345 wide (1080 / 3.125 = 345.6). Its height is 258 (345 × 0.75 = 258.75),
            // and the text top margin is 43 (1080 / 25 = 43.2).
            int padding = (int) (width / 37.5);
            view.setPadding(padding, padding, padding, padding);
            View mediaImg = view.findViewById(R.id.media_img);
            LinearLayout.LayoutParams ll_mediaImg = (LinearLayout.LayoutParams) mediaImg.getLayoutParams();
            ll_mediaImg.width = (int) (width / 3.125);
            ll_mediaImg.height = (int) (ll_mediaImg.width * 0.75);
            ll_mediaImg.rightMargin = padding;
            TextView mediaName = (TextView) view.findViewById(R.id.media_name);
            mediaName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
            int textMarginTop = width / 25;
            TextView mediaAuthor = (TextView) view.findViewById(R.id.media_author);
            mediaAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24px);
            ((RelativeLayout.LayoutParams) mediaAuthor.getLayoutParams()).topMargin = textMarginTop;
            TextView watchCount = (TextView) view.findViewById(R.id.watch_count);
            // The watch count's style and visibility are set only when the row is inflated, since
            // they depend on type and isLiveOrDemand alone.
            if ("ori".equals(type)) {
                watchCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_24px);
                ((RelativeLayout.LayoutParams) watchCount.getLayoutParams()).topMargin = textMarginTop;
                Drawable drawable = context.getResources().getDrawable(R.drawable.img_media_watch_count);
                // On a 1080 px screen the icon is 41 × 27 px and sits 14 px from the text (1080 /
                // 26, 1080 / 40, 1080 / 75).
                drawable.setBounds(0, 0, width / 26, width / 40);
                watchCount.setCompoundDrawablePadding(width / 75);
                watchCount.setCompoundDrawables(drawable, null, null, null);
                if (isLiveOrDemand) {
                    watchCount.setVisibility(View.GONE);
                } else {
                    watchCount.setVisibility(View.VISIBLE);
                }
            } else {
                watchCount.setVisibility(View.GONE);
            }
            hashMap = new HashMap<>();
            hashMap.put("mediaImg", mediaImg);
            hashMap.put("mediaName", mediaName);
            hashMap.put("mediaAuthor", mediaAuthor);
            hashMap.put("watchCount", watchCount);
            view.setTag(hashMap);
        }
        final SearchInfo info = getItem(i);
        ImageView mediaImg = (ImageView) hashMap.get("mediaImg");
        // Live or on-demand results use the horizontal picture, and all other results use the
        // cover.
        String cover = isLiveOrDemand ? info.getHorizontalPic() : info.getCover();
        Publics.glideImage(context, cover, mediaImg);
        ((TextView) hashMap.get("mediaName")).setText(info.getName());
        TextView mediaAuthor = (TextView) hashMap.get("mediaAuthor");
        // INVISIBLE hides the author line but keeps its space in the layout. The watch count text
        // gets the access count rather than the play count.
        if (isLiveOrDemand) {
            mediaAuthor.setVisibility(View.INVISIBLE);
            ((TextView) hashMap.get("watchCount")).setText(String.valueOf(info.getAccessCount()));
        } else {
            mediaAuthor.setVisibility(View.VISIBLE);
            // The click listener is set on every bind, so it always refers to the info of the row
            // now shown. Non-"ori" types never reach this branch, so they show only the
            // description.
            if ("ori".equals(type)) {
                ((TextView) hashMap.get("mediaAuthor")).setText("发布人:" + info.getUserName());
                ((TextView) hashMap.get("mediaAuthor")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaImg((TextView) v, info);
                    }
                });
                ((TextView) hashMap.get("watchCount")).setText(String.valueOf(info.getPlayCount()));
            } else {
                ((TextView) hashMap.get("mediaAuthor")).setText(info.getDescription());
            }
        }
        return view;
    }

    /**
     * 搜索结果-点击作者姓名
     */
    private void mediaImg(TextView tv, SearchInfo info) {
        // "visitor" is true when the logged-in user's id differs from the creator's. The creator
        // is parsed with Integer.parseInt, so a non-numeric creator throws NumberFormatException.
        UserManager userManager = UserManager.getInstance();
        int userId = userManager.getUserId();
        int mediaID = Integer.parseInt(info.getCreator());
        Intent intent = new Intent(context, MediaSelfHomeActivity.class);
        intent.putExtra("visitor", userId != mediaID);
        intent.putExtra("media_self_id", mediaID);
        context.startActivity(intent);
    }

    /**
     * 搜索用户-名称
     */
    private View getViewUser(int i, View view) {
        HashMap<String, View> hashMap;
        if (view == null || (hashMap = (HashMap<String, View>) view.getTag()) == null) {
            view = View.inflate(context, R.layout.item_search_result_user, null);
            // On a 1080 px screen, padding is 28 and the portrait is 187 px square (1080 / 5.769 =
            // 187.2). The certification badge is 54 px square, and the subscribe icon is 30 px
            // (1080 × 0.028 = 30.24).
            int padding = (int) (width / 37.5);
            view.setPadding(padding, padding, padding, padding);
            View userPortrait = view.findViewById(R.id.user_portrait);// 用户头像
            RelativeLayout.LayoutParams rl_portrait = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
            rl_portrait.width = (int) (width / 5.769);
            rl_portrait.height = rl_portrait.width;
            rl_portrait.rightMargin = padding;
            View userCertification = view.findViewById(R.id.user_certification);// 用户头像上的认证
            RelativeLayout.LayoutParams ll_certification = (RelativeLayout.LayoutParams) userCertification.getLayoutParams();
            ll_certification.width = width / 20;
            ll_certification.height = ll_certification.width;
            TextView userName = (TextView) view.findViewById(R.id.user_name);// 用户名称
            userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_30px);
            TextView userSynopsis = (TextView) view.findViewById(R.id.user_synopsis);// 用户简介
            userSynopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
            TextView subscribeCount = (TextView) view.findViewById(R.id.subscribe_count);// 订阅人数
            subscribeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
            Drawable drawable = context.getResources().getDrawable(R.drawable.img_subscribe_count);
            drawable.setBounds(0, 0, (int) (width * 0.028), (int) (width * 0.028));
            subscribeCount.setCompoundDrawablePadding(width / 75);
            subscribeCount.setCompoundDrawables(drawable, null, null, null);
            hashMap = new HashMap<>();
            hashMap.put("userPortrait", userPortrait);
            hashMap.put("userCertification", userCertification);
            hashMap.put("userName", userName);
            hashMap.put("userSynopsis", userSynopsis);
            hashMap.put("subscribeCount", subscribeCount);
            view.setTag(hashMap);
        }
        SearchInfo info = getItem(i);
        // Without an image URL, the default portrait becomes the background and the image is
        // cleared, so a recycled row drops the previous user's picture. With a URL, the same
        // default drawable is passed to glideImage along with the URL.
        if (TextUtils.isEmpty(info.getUserImg())) {// 用户头像
            hashMap.get("userPortrait").setBackgroundResource(R.drawable.img_mediaself_portrait);
            ((ImageView) hashMap.get("userPortrait")).setImageDrawable(null);
        } else {
            ImageView userPortrait = (ImageView) hashMap.get("userPortrait");
            Publics.glideImage(context, info.getUserImg(), R.drawable.img_mediaself_portrait, userPortrait);
        }
        ((TextView) hashMap.get("userName")).setText(info.getName());// 用户名称
        ((TextView) hashMap.get("userSynopsis")).setText(info.getDescription());// 用户简介
        ((TextView) hashMap.get("subscribeCount")).setText(info.getFollowCount() + "人订阅");// 订阅人数
        return view;
    }
}
