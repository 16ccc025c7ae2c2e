/*
 * Shows the portrait player's recommendation strip as a horizontal list whose adapter reads
 * RecommendData's list on every call. While a load-more footer is visible it takes the place of
 * the last row, and tapping that row asks RecommendData for the next page. The load-more listener
 * registered in the constructor then stops the spinner, shows or hides the footer and refreshes
 * the list. updateInfo empties the list and requests page 0 again. Tapping any other row switches
 * the activity to that video.
 */
package com.ng.activity.player.portrait;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.activity.player.VideoPlayerActivity;
import com.ng.activity.player.data.RecommendData;
import com.ng.data.Public;
import com.ng.util.Listener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ql.utils.image.QLAsyncImage;
import org.ql.views.horizontallistview.HorizontalListView;
import org.ql.views.horizontallistview.QLScrollView;

import smc.ng.yuetv.a.R;

public class RecommendView {

    private VideoPlayerActivity activity;

    private RecommendAdapter adapter;

    private HorizontalListView listView;

    private View loadMoreView;
    private ImageView loadMoreImg;
    private TextView loadMoreText;
    private Animation animation;

    public RecommendView(VideoPlayerActivity activity, View parent) {
	this.activity = activity;

	parent.findViewById(R.id.recommend_view).setVisibility(View.VISIBLE);

	// 推荐列表
	adapter = new RecommendAdapter();
	listView = (HorizontalListView) parent.findViewById(R.id.recommend_list);
	listView.setOnItemClickListener(onItemClickListener);
	listView.setAdapter(adapter);
	((QLScrollView) parent.findViewById(R.id.scrollview)).addHorizontalListView(listView);

	// 推荐页面加载更多
	loadMoreView = View.inflate(activity, R.layout.mediaplayer_related_load_more, null);
	loadMoreImg = (ImageView) loadMoreView.findViewById(R.id.load_more_img);
	// For type 4 the list is 92.5 dp tall and the footer's image container 67.5 dp, matching the
	// icon height set for each row in getView.
	if (4 == activity.getCommonalityInfo().getVideoType())// 直播的特殊处理
	{
	    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
	    lp.height = Public.dip2px(activity, 92.5f);
	    listView.setLayoutParams(lp);
	    View v = (View) loadMoreImg.getParent();
	    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) v.getLayoutParams();
	    lp2.height = Public.dip2px(activity, 67.5f);
	    v.setLayoutParams(lp2);
	}
	loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_text);
	animation = AnimationUtils.loadAnimation(activity, R.anim.player_loading);
	// 使用插值器
	LinearInterpolator lir = new LinearInterpolator();
	// A linear interpolator keeps the loading spinner turning at a constant speed.
	animation.setInterpolator(lir);

	activity.getCommonalityInfo().getRecommendData().addLoadMoreListener(new Listener<Boolean, Boolean>() {

	    @Override
	    public void onCallBack(Boolean status, Boolean reply) {
		// The status flag is only read when reply is true: true restores the footer's idle text
		// and shows it, false hides it.
		if (reply) {
		    loadMoreImg.clearAnimation();
		    if (status) {
			loadMoreText.setText("加载更多");
			if (View.GONE == loadMoreView.getVisibility())
			    loadMoreView.setVisibility(View.VISIBLE);
		    } else
			loadMoreView.setVisibility(View.GONE);
		    adapter.notifyDataSetChanged();
		} else
		    ((View) listView.getParent()).setVisibility(View.GONE);// 访问失败隐藏推荐页面
	    }
	});
    }

    public void updateInfo() {
	List<RecommendData.ContentData> datas = activity.getCommonalityInfo().getRecommendData().getDatas();
	if (!datas.isEmpty()) {
	    datas.clear();// 需要重置
	    adapter.notifyDataSetChanged();
	    // 重新设置适配器，让列表回到起点
	    listView.setAdapter(adapter);
	}
	// Page 0 is requested on every call, even when the list was already empty.
	activity.getCommonalityInfo().getRecommendData().getDatas(activity, 0);
    }

    private class RecommendAdapter extends BaseAdapter {

	@Override
	public int getCount() {
	    return activity.getCommonalityInfo().getRecommendData().getDatas().size();// 推荐列表
	}

	@Override
	public Object getItem(int position) {
	    return position;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // While the footer is visible it is returned for the last position, so that entry's own
	    // data is not drawn there.
	    if (activity.getCommonalityInfo().getRecommendData().getDatas().size() - 1 == position && View.VISIBLE == loadMoreView.getVisibility()) {
		return loadMoreView;
	    } else {
		final RecommendData.ContentData data = activity.getCommonalityInfo().getRecommendData().getDatas().get(position);
		Map<String, View> tag;
		// A recycled view without the tag map is not reused; the footer is never given a tag here,
		// so it gets a fresh row inflated in its place. New rows store their image and name views
		// under "img" and "name".
		if (convertView == null || (tag = (Map<String, View>) convertView.getTag()) == null) {
		    convertView = View.inflate(listView.getContext(), R.layout.item_mediacontroller_recommend, null);
		    final ImageView icon = (ImageView) convertView.findViewById(R.id.img);
		    TextView name = (TextView) convertView.findViewById(R.id.name);
		    if (4 == activity.getCommonalityInfo().getVideoType()) {// 直播的特殊处理
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
			lp.height = Public.dip2px(activity, 67.5f);
			icon.setLayoutParams(lp);
			name.setGravity(Gravity.CENTER);
		    }
		    tag = new HashMap<String, View>();
		    tag.put("img", icon);
		    tag.put("name", name);
		    convertView.setTag(tag);
		}
		final ImageView icon = (ImageView) tag.get("img");
		String imgUrl;
		// The vertical picture is preferred, and the horizontal one is centred unscaled as a
		// fallback. Outside type 4, size parameters are added to the URL in pixels converted from
		// dp: 172 by 130 for horizontal, 90 by 130 for vertical.
		if (TextUtils.isEmpty(data.getVerticalPic())) {
		    if (4 == activity.getCommonalityInfo().getVideoType())
			imgUrl = data.getHorizontalPic();
		    else
			imgUrl = Public.addParamsToImageUrl(data.getHorizontalPic(), Public.dip2px(activity, 172.0f), Public.dip2px(activity, 130.0f));
		    icon.setScaleType(ImageView.ScaleType.CENTER);
		} else {
		    if (4 == activity.getCommonalityInfo().getVideoType())
			imgUrl = data.getVerticalPic();
		    else
			imgUrl = Public.addParamsToImageUrl(data.getVerticalPic(), Public.dip2px(activity, 90.0f), Public.dip2px(activity, 130.0f));
		    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// The URL is stored on the icon so a late callback for a recycled row can be told apart
		// from one for the row now shown.
		icon.setTag(imgUrl);
		Bitmap bitmap = activity.getAsyncImage().loadImage(imgUrl, new QLAsyncImage.ImageCallback() {

		    @Override
		    public void imageLoaded(Bitmap bitmap, String imageUrl) {
			// The image is set only if the icon still carries this URL. Otherwise, while the icon
			// still carries this URL, type 4 also loads the horizontal picture.
			if (bitmap != null && icon.getTag() != null && imageUrl.equals(icon.getTag().toString()))
			    icon.setImageBitmap(bitmap);
			else if (4 == activity.getCommonalityInfo().getVideoType() && icon.getTag() != null && imageUrl.equals(icon.getTag().toString())) {
			    activity.getAsyncImage().load(data.getHorizontalPic(), new QLAsyncImage.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
				    // This second load only sets the bitmap if the icon's tag still equals the URL
				    // chosen for this row.
				    if (bitmap != null && imgUrl.equals(icon.getTag()))
					icon.setImageBitmap(bitmap);
				}
			    });
			}
		    }
		});
		// The bitmap returned by loadImage is shown now; a null puts the broken-image placeholder
		// in until a callback supplies the picture.
		if (bitmap == null)
		    icon.setImageResource(R.drawable.img_broken);
		else
		    icon.setImageBitmap(bitmap);
		((TextView) tag.get("name")).setText(data.getName());
		return convertView;
	    }
	}

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    List<RecommendData.ContentData> contentDatas = activity.getCommonalityInfo().getRecommendData().getDatas();

	    // The last position counts as load-more only while more pages remain; the spinner and
	    // "loading" text are reset by the listener when the page arrives.
	    if (!activity.getCommonalityInfo().getRecommendData().isLoadAll() && position == contentDatas.size() - 1) {
		loadMoreImg.startAnimation(animation);
		loadMoreText.setText("加载中...");
		activity.getCommonalityInfo().getRecommendData().loadMore(activity);
	    } else {
		loadMoreView.setVisibility(View.GONE);
		// Other taps hide the footer and pass the clicked entry's id and fee flag with the current
		// video type to the activity.
		if (activity.getCommonalityInfo().getVideoId() != contentDatas.get(position).getId())// 点击的还是同一个按钮数据不会重置
		    activity.resetData(activity.getCommonalityInfo().getVideoType(), contentDatas.get(position).getId(), contentDatas.get(position).getFeeFlag());
	    }
	}
    };
}
