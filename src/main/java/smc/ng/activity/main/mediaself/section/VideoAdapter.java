/*
 * Feeds a RecyclerView that shows an optional banner carousel at position 0, followed by video
 * cards laid out in a StaggeredGridLayoutManager. The banner is drawn by a ViewFlow backed by the
 * inner BannerAdapter, and each card shows a cover, avatar, author, play count and title, opening
 * the player or the author's home when tapped. Bound card holders are tracked in bindNormals, so
 * cover and avatar loading can be paused while scrolling fast (setLoadableImg) and caught up later
 * (loadOverspeedImg). The data setters never call notify methods; callers must refresh the adapter
 * themselves.
 */
package smc.ng.activity.main.mediaself.section;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.yuetv.a.R;

/**
 * 
 * 
 * 视频标签 Video label to view
 * 
 * 
 */

public class VideoAdapter extends QLRecyclerAdapter {
	/**
	 * The banner type is only returned for position 0, and only while hasBanner is true.
	 */
	private final int TYPE_BANNER = 0;
	private final int TYPE_NORMAL = 1;
	private Context context;
	private BannerAdapter bannerAdapter;
	private List<SectionContentInfo> contentInfos;
	/**
	 * Maps each card holder that is currently bound to its item. Entries are added on bind,
	 * removed on recycle, and walked by loadOverspeedImg.
	 */
	private HashMap<NormalViewHolder, SectionContentInfo> bindNormals;
	/**
	 * Set only by setBannerInfos; when true, every content index is shifted by one.
	 */
	private boolean hasBanner;
	/**
	 * The banner holder that is currently bound, or null once it has been recycled.
	 * BannerViewHolder.setting reads its indicator through this field.
	 */
	private BannerViewHolder bannerViewHolder;
	private QLAsyncImage asyncImage;
	/**
	 * Called with true when a banner with more than one item is bound, and with false when that
	 * banner is recycled.
	 */
	private Listener<Boolean, View> onBannerListener;
	private boolean official;
	/**
	 * False while the list scrolls fast. Cards then show placeholders, and their load flags stay
	 * false.
	 */
	private boolean loadableImg = true;//是否开启图片加载

	public VideoAdapter(Context context, QLAsyncImage asyncImage,
			boolean official) {
		super();
		this.context = context;
		this.asyncImage = asyncImage;
		this.official = official;
		this.bindNormals = new HashMap<NormalViewHolder, SectionContentInfo>();
		bannerAdapter = new BannerAdapter(context);
		contentInfos = new ArrayList<SectionContentInfo>();
	}

	/**
	 * Shared by all cards; it reads the item from the tag that bind sets on itemView.
	 */
	private View.OnClickListener openPlayerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SectionContentInfo info = (SectionContentInfo) v.getTag();
			PlayerManager.play(v.getContext(), info.getType(),
					info.getSectionId(), info.getId(), info.getVisitPath());
		}
	};

	/**
	 * Expects an Integer tag holding the author id, as set on the name view during bind.
	 */
	private View.OnClickListener openHomeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(),
					MediaSelfHomeActivity.class);
			intent.putExtra("media_self_id",
					(Integer) v.getTag());
			intent.putExtra("visitor", true);
			v.getContext().startActivity(intent);
		}
	};

	@Override
	public int _getItemCount() {
		// For example, 10 content items plus a banner gives 11 rows.
		return hasBanner ? contentInfos.size() + 1 : contentInfos.size();
	}

	@Override
	public int _getItemViewType(int position) {
		// Without a banner, case 0 falls through to default, so position 0 becomes a normal card.
		switch (position) {
		case 0:
			if (hasBanner) {
				return TYPE_BANNER;
			}
		default:
			return TYPE_NORMAL;
		}

	}

	@Override
	public RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder viewHolder;
		switch (viewType) {
		case TYPE_BANNER:
			viewHolder = new BannerViewHolder(View.inflate(parent.getContext(),
					R.layout.item_mediaself_section_banner, null));
			break;
		default:
			viewHolder = new NormalViewHolder(View.inflate(
					parent.getContext(), R.layout.item_mediaself_section_normal,
					null));
			break;
		}
		return viewHolder;
	}

	@Override
	public void _onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {
		final SectionContentInfo info;
		final NormalViewHolder viewHolder;
		switch (holder.getItemViewType()) {
		case TYPE_BANNER:
			bannerViewHolder = (BannerViewHolder) holder;
			bannerViewHolder.setting();
			// Only fires when there is more than one banner item, which is the only case where the
			// auto-flow timer runs.
			if (onBannerListener != null && bannerAdapter.bannerInfos.size() > 1) {
				onBannerListener.onCallBack(true, holder.itemView);
			}
			break;
		case TYPE_NORMAL:
			// With a banner, position 3 maps to content index 2.
			info = contentInfos.get(hasBanner ? position - 1 : position);
			viewHolder = (NormalViewHolder) holder;
			// Recorded so the recycle step can reset the flags and loadOverspeedImg can reach this
			// holder.
			bindNormals.put(viewHolder, info);
			// 加载视频封面
			if (loadableImg) {
				// Marking the item as loaded stops loadImage from requesting the cover a second
				// time.
				info.setLoadContentImg(true);
				Publics.glideImage(context, info.getCover(), viewHolder.img);
			} else {
				// The load flag is left false, so loadOverspeedImg fetches the cover once fast
				// scrolling ends.
				viewHolder.img.setImageResource(R.drawable.img_nodata_loading_small);
			}
			// 加载视频发布用户的头像
			if (loadableImg && !TextUtils.isEmpty(info.getHeadImg())) {
				info.setLoadHeadimg(true);
				Publics.glideImage(context, info.getHeadImg(), R.drawable.img_mediaself_portrait,
						viewHolder.portrait);
			} else {
				viewHolder.portrait.setImageResource(R.drawable.img_mediaself_portrait);
			}
			// A new listener is made on each bind because it captures this item; the name view
			// instead uses the shared listener and a tag.
			viewHolder.portrait.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(),
							MediaSelfHomeActivity.class);
					intent.putExtra("media_self_id",
							Integer.valueOf(info.getOriginalId()));
					intent.putExtra("visitor", true);
					v.getContext().startActivity(intent);
				}
			});
			// 是否认证级别
			Public.setCertificationIcon(viewHolder.certification,
					info.getAutoName());
			// 发布用户
			viewHolder.name.setText(info.getOriginalName());
			// Boxed as an Integer because openHomeListener casts the tag back to Integer.
			viewHolder.name.setTag(Integer.valueOf(info.getOriginalId()));
			viewHolder.name.setOnClickListener(openHomeListener);
			// 观看次数
			viewHolder.watchCount.setText(info.getPlayCount() + "次播放");
			// 媒体标题
			viewHolder.title.setText(info.getName());
			// 设置监听播放器打开回调
			viewHolder.itemView.setTag(info);
			viewHolder.itemView.setOnClickListener(openPlayerListener);
			break;
		}
	}

	@Override
	public void _onViewRecycled(RecyclerView.ViewHolder holder) {
		SectionContentInfo info;
		switch (holder.getItemViewType()) {
		case TYPE_BANNER:
			// Stops the carousel timer and clears the field, so getBannerPanel returns null and
			// setBannerInfos leaves the detached holder alone.
			bannerViewHolder.viewFlow.stopAutoFlowTimer();
			bannerViewHolder = null;
			if (onBannerListener != null
					&& bannerAdapter.bannerInfos.size() > 1) {
				onBannerListener.onCallBack(false, holder.itemView);
			}
			break;
		case TYPE_NORMAL:
			info = bindNormals.get(holder);
			// Resets both flags so that a later bind or loadImage loads the images again for
			// whichever holder shows this item next.
			info.setLoadContentImg(false);
			info.setLoadHeadimg(false);
			bindNormals.remove(holder);
			break;
		}
	}

	@Override
	public void _onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		// Assumes the layout manager is a StaggeredGridLayoutManager; the banner is made to span
		// every column.
		StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
				.getLayoutParams();
		if (params != null) {
			switch (holder.getItemViewType()) {
			case TYPE_BANNER:
				params.setFullSpan(true);
				break;
			}
		}
	}

	public boolean isBannerInfosEmpty() {
		return bannerAdapter.bannerInfos.isEmpty();
	}

	/**
	 * Keeps the caller's list by reference. An empty list removes the banner row; a non-empty one
	 * refreshes the bound carousel, if there is one.
	 */
	public void setBannerInfos(List<SectionContentInfo> infos) {
		bannerAdapter.bannerInfos = infos;
		if (infos.isEmpty()) {
			hasBanner = false;
		} else {
			hasBanner = true;
			if(bannerViewHolder != null) {
				bannerViewHolder.setting();
			}
		}
	}

	public void setOnBannerListener(Listener<Boolean, View> onBannerListener) {
		this.onBannerListener = onBannerListener;
	}

	public List<SectionContentInfo> getContentInfos() {
		return contentInfos;
	}

	/**
	 * Replaces the list reference; addContentInfos then appends to whichever list is current.
	 */
	public void setContentInfos(List<SectionContentInfo> contentInfos) {
		this.contentInfos = contentInfos;
	}

	public void addContentInfos(List<SectionContentInfo> contentInfos) {
		this.contentInfos.addAll(contentInfos);
	}

	/**
	 * Empties both lists in place, so lists passed to the setters are emptied as well; hasBanner
	 * is not changed.
	 */
	public void clearInfos() {
		bannerAdapter.bannerInfos.clear();
		contentInfos.clear();
	}

	private class BannerAdapter extends BaseAdapter {

		private Context context;
		private List<SectionContentInfo> bannerInfos;

		public BannerAdapter(Context context) {
			super();
			this.context = context;
			bannerInfos = new ArrayList<SectionContentInfo>();
		}

		@Override
		public int getCount() {
			// A count of Integer.MAX_VALUE makes the carousel practically endless; getView wraps
			// each position by modulo.
			return bannerInfos == null || bannerInfos.isEmpty() ? 0
					: Integer.MAX_VALUE;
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
			// With no banner items, null is returned.
			if (getCount() == 0) {
				convertView = null;
			} else {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = convertView == null ? null
						: (HashMap<String, Object>) convertView.getTag();
				// The tag holds a map of child views. When there is no reused view carrying that
				// map, the item is inflated and the map is built.
				if (hashMap == null) {
					convertView = View.inflate(context,
							smc.ng.yuetv.a.R.layout.item_banner, null);
					hashMap = new HashMap<String, Object>();
					hashMap.put("img", convertView.findViewById(R.id.img));
					convertView.setTag(hashMap);
				}
				// With 3 banner items, position 7 shows item 7 % 3 = 1.
				final SectionContentInfo info = bannerInfos.get(position
						% bannerInfos.size());
				ImageView img = (ImageView) hashMap.get("img");
				// The placeholder is set first, so a reused view does not keep showing the
				// previous cover while the new one loads.
				img.setImageResource(smc.ng.yuetv.a.R.drawable.img_nodata_loading_small);
				Publics.glideImage(context, info.getCover(), img);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PlayerManager.play(context, info.getType(),
								info.getSectionId(), info.getId(),
								info.getVisitPath());
					}
				});
			}
			return convertView;
		}

	}

	private class BannerViewHolder extends RecyclerView.ViewHolder {
		private ViewFlow viewFlow;
		private CircleFlowIndicator indicator;

		public BannerViewHolder(View itemView) {
			super(itemView);
			viewFlow = (ViewFlow) itemView.findViewById(R.id.viewflow);
			indicator = (CircleFlowIndicator) itemView
					.findViewById(R.id.indicator);
			((RelativeLayout.LayoutParams) indicator.getLayoutParams())
					.setMargins(0, 0, 20, 20);
		}

		public void setting() {
			// Uses the outer bannerViewHolder field, so that field must be assigned before this
			// method is called, as bind does.
			viewFlow.setFlowIndicator(bannerViewHolder.indicator);
			viewFlow.setAdapter(bannerAdapter);
			// The side buffer is set to the number of banner items.
			viewFlow.setmSideBuffer(bannerAdapter.bannerInfos.size());
			// With two or more items, the carousel starts at item 0 and auto-advances using a time
			// span of 4500. The timer is stopped before it is started again.
			if (bannerAdapter.bannerInfos.size() > 1) {
				viewFlow.setSelection(0);
				viewFlow.setTimeSpan(4500);
				viewFlow.stopAutoFlowTimer();
				viewFlow.startAutoFlowTimer();
				viewFlow.setNoScroll(false);
				indicator.setVisibility(View.VISIBLE);
				indicator.requestLayout();
			} else if (1 == bannerAdapter.bannerInfos.size()) {
				viewFlow.setNoScroll(true);
				indicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	private class NormalViewHolder extends RecyclerView.ViewHolder {
		private ImageView img;
		private TextView title;
		private CircularImage portrait;
		private TextView name;
		private ImageView certification;
		private TextView watchCount;

		public NormalViewHolder(View itemView) {
			super(itemView);
			// Sizes scale with the screen width. At 1080 px, the portrait is 108 px and raised 27
			// px by a negative top margin, and the badge is 43 px with a right margin of -10 px.
			int screenWidthPixels = Public.getScreenWidthPixels(itemView
					.getContext());
			img = (ImageView) itemView.findViewById(R.id.img);
			name = (TextView) itemView.findViewById(R.id.name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
			portrait = (CircularImage) itemView.findViewById(R.id.portrait);
			portrait.setPadding(4, 4, 4, 4);
			RelativeLayout.LayoutParams portrait_params = (RelativeLayout.LayoutParams) portrait
					.getLayoutParams();
			portrait_params.width = screenWidthPixels / 10;
			portrait_params.height = portrait_params.width;
			portrait_params.setMargins(20, -portrait_params.height / 4, 10, 0);
			certification = (ImageView) itemView
					.findViewById(R.id.certification);
			RelativeLayout.LayoutParams certification_params = (RelativeLayout.LayoutParams) certification
					.getLayoutParams();
			certification_params.width = screenWidthPixels / 25;
			certification_params.height = certification_params.width;
			certification_params.rightMargin = -certification_params.width / 4;
			watchCount = (TextView) itemView.findViewById(R.id.watch_count);
			watchCount
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
			watchCount.setPadding(0, 0, 10, 0);
			watchCount.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			title = (TextView) itemView.findViewById(R.id.title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			title.setPadding(30, 6, 30, 40);
			// Official sections hide the author row and place the title directly under the cover.
			if (official) {
				portrait.setVisibility(View.GONE);
				name.setVisibility(View.GONE);
				certification.setVisibility(View.GONE);
				((RelativeLayout.LayoutParams) title.getLayoutParams())
						.addRule(RelativeLayout.BELOW, img.getId());
			}
		}

		/**
		 * Loads only the images whose flags are still false; loadOverspeedImg calls it after fast
		 * scrolling ends.
		 */
		public void loadImage(SectionContentInfo info) {
			if (loadableImg && !info.isLoadContentImg()) {
				info.setLoadContentImg(true);
				Publics.glideImage(context, info.getCover(), img);
			}
			if (loadableImg && !info.isLoadHeadimg() && !TextUtils.isEmpty(info.getHeadImg())) {
				info.setLoadHeadimg(true);
				Publics.glideImage(context, info.getHeadImg(), R.drawable.img_mediaself_portrait,
						portrait);
			}
		}
	}

	/**
	 * The banner gets space on its top, left and right. A card gets space on top, full space on
	 * its outer side and half space toward the other column; with space 20, a left-column card
	 * gets left 20 and right 10.
	 */
	public class VideoItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public VideoItemDecoration(int space) {
			super();
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			switch (parent.getChildViewHolder(view).getItemViewType()) {
			case TYPE_BANNER:
				outRect.top = space;
				outRect.left = space;
				outRect.right = space;
				break;
			case TYPE_NORMAL:
				outRect.top = space;
				StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) parent
						.getChildViewHolder(view).itemView.getLayoutParams();
				// Span index 0 is treated as the left column.
				if (params.getSpanIndex() != 0) {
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

	/**
	 * Returns null when no banner is bound.
	 */
	public View getBannerPanel() {
		return bannerViewHolder != null ? bannerViewHolder.itemView : null;
	}

	/**
	 * Loading stays on while the absolute displacement is below 50. For example, -80 turns it off
	 * and 30 turns it on. Returns the new state.
	 */
	public boolean setLoadableImg(int displacement) {
		if (Math.abs(displacement) < 50) {
			loadableImg = true;
		} else {
			loadableImg = false;
		}
		return loadableImg;
	}

	/**
	 * Turns loading back on and loads any covers and avatars still missing for every bound card.
	 */
	public void loadOverspeedImg() {
		loadableImg = true;
		for (Map.Entry<NormalViewHolder, SectionContentInfo> entry : bindNormals.entrySet()) {
			entry.getKey().loadImage(entry.getValue());
		}
	}
}
