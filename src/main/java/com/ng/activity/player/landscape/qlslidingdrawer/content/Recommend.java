/*
 * Shows the related-recommendation list in the landscape sliding drawer, with rows read straight
 * from the list held by the activity's recommend data. The recommend data tells this panel through
 * a listener whether more items can be loaded, and the list's load-more gesture asks it to fetch
 * them; updateInfo then refreshes the adapter. A busy flag shared by the scroll listener and the
 * adapter drops image updates during scrolling and re-binds rows once scrolling stops. Tapping a
 * row restarts the player with that item unless it is already playing.
 */
package com.ng.activity.player.landscape.qlslidingdrawer.content;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.activity.player.VideoPlayerActivity;
import com.ng.activity.player.data.RecommendData;
import com.ng.data.Public;
import com.ng.util.Listener;

import java.util.HashMap;
import java.util.List;

import org.ql.utils.image.QLAsyncImage;
import org.ql.views.listview.QLXListView;
import org.ql.views.textview.MarqueeTextView;

import smc.ng.yuetv.a.R;

public class Recommend {
	private VideoPlayerActivity activity;
	private View contentView;
	private QLXListView listView;
	private RecommendAdaper adapter;

	public Recommend(VideoPlayerActivity activity) {
		this.activity = activity;

		contentView = LayoutInflater.from(activity).inflate(
				R.layout.slidingdrawer_list, null);

		((TextView) contentView.findViewById(org.ql.weibo.R.id.title)).setText("相关推荐");

		adapter = new RecommendAdaper();

		listView = (QLXListView) contentView.findViewById(R.id.list);
		// Pull-to-refresh stays off; load-more starts off and is switched by the listener below
		// whenever the recommend data reports whether more items exist.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		activity.getCommonalityInfo().getRecommendData()
				.addLoadMoreListener(new Listener<Boolean, Boolean>() {
					@Override
					public void onCallBack(Boolean status, Boolean reply) {
						if (status) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
					}
				});
		// Touch scrolling or flinging sets busy so finished image loads are ignored; reaching idle
		// clears it and re-binds the visible rows so their images are requested again.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					adapter.busy = false;
					adapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.busy = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					adapter.busy = true;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of data indices, so position 1 maps to index 0.
				// Nothing happens when the tapped item's id equals the playing video's id;
				// otherwise the player is reset with the same video type, the item's id and its
				// fee flag.
				int index = position - 1;
				List<RecommendData.ContentData> datas = activity.getCommonalityInfo()
						.getRecommendData().getDatas();
				if (activity.getCommonalityInfo().getVideoId() != datas.get(
						index).getId()) {
					activity.resetData(activity.getCommonalityInfo()
							.getVideoType(),
							datas.get(index).getId(), datas.get(index)
									.getFeeFlag());
				}
			}
		});
		listView.setXListViewListener(new QLXListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				activity.getCommonalityInfo().getRecommendData().loadMore(
						activity);
			}
		});
		listView.setAdapter(adapter);
	}

	public void updateInfo() {
		adapter.notifyDataSetChanged();
	}

	public View getContentView() {
		return contentView;
	}

	private class RecommendAdaper extends BaseAdapter {
		/**
		 * True while the list is touch-scrolling or flinging; read by the image callbacks in
		 * getView.
		 */
		private boolean busy;

		@Override
		public int getCount() {
			List<RecommendData.ContentData> datas = activity.getCommonalityInfo()
					.getRecommendData().getDatas();
			// While the data is non-empty and not fully loaded, the last item is held back, e.g.
			// 11 loaded items show 10 rows; an empty or fully loaded list shows every item.
			return datas.isEmpty()
					|| activity.getCommonalityInfo().getRecommendData()
							.isLoadAll() ? datas.size() : datas.size() - 1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final RecommendData.ContentData data = activity.getCommonalityInfo()
					.getRecommendData().getDatas().get(position);

			// Child views are cached in a map stored as the row's tag; rows without one are
			// inflated fresh. text2 is kept only for video type 4 and hidden otherwise, so that
			// choice is fixed when a row is first built.
			HashMap<String, View> holder;
			if (convertView == null
					|| (holder = (HashMap<String, View>) convertView.getTag()) == null) {
				convertView = View.inflate(activity,
						R.layout.item_slidingdrawer_recommend, null);

				holder = new HashMap<String, View>();

				holder.put("image", convertView.findViewById(R.id.image));
				holder.put("title", convertView.findViewById(org.ql.weibo.R.id.title));
				holder.put("text1", convertView.findViewById(org.ql.weibo.R.id.text1));

				if (activity.getCommonalityInfo().getVideoType() != 4) {
					convertView.findViewById(R.id.text2).setVisibility(
							View.GONE);
				} else {
					holder.put("text2", convertView.findViewById(R.id.text2));
				}

				convertView.setTag(holder);
			}

			// Nothing is bound while the parent has no height; the row is returned as it is.
			if (parent.getHeight() != 0) {
				final ImageView image = (ImageView) holder.get("image");
				// The default URL is the horizontal picture with size parameters of 100 by 75 dp
				// in pixels; type 4 instead uses the plain vertical picture, or the plain
				// horizontal one when no vertical exists.
				String imgUrl = Public.addParamsToImageUrl(data
						.getHorizontalPic(), Public.dip2px(activity, 100),
						Public.dip2px(activity, 75));
				if (4 == activity.getCommonalityInfo()
						.getVideoType()) {
					if (TextUtils.isEmpty(data.getVerticalPic())) {
						imgUrl = data.getHorizontalPic();
					} else {
						imgUrl = data.getVerticalPic();
					}
				}
				// The URL tag lets late callbacks check whether a recycled ImageView still belongs
				// to this item before drawing.
				image.setTag(imgUrl);
				final String tagUrl = imgUrl;

				Bitmap bitmap = activity.getAsyncImage().loadImage(imgUrl,
						new QLAsyncImage.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap, String imageUrl) {
								// A loaded bitmap is applied only when not scrolling and when its
								// URL still matches the view's tag. For type 4 a null result
								// starts a second load of the horizontal picture, shown only if
								// the tag is unchanged.
								if (!busy) {
									if (bitmap != null) {
										if (imageUrl.equals(image.getTag()
												.toString())) {
											image.setImageBitmap(bitmap);
										}
									} else {
										if (4 == activity
												.getCommonalityInfo()
												.getVideoType()) {
											activity.getAsyncImage().load(
													data.getHorizontalPic(),
													new QLAsyncImage.ImageCallback() {
														@Override
														public void imageLoaded(
																Bitmap bitmap,
																String imageUrl) {
															if (bitmap != null
																	&& tagUrl.equals(image.getTag().toString())
																	&& imageUrl
																			.equals(data
																					.getHorizontalPic())) {
																image
																		.setImageBitmap(bitmap);
															}
														}
													});
										}
									}
								}
							}
						});
				// A bitmap returned directly is shown at once; otherwise the placeholder stays
				// until a callback replaces it.
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					image.setImageResource(R.drawable.nodata_channel);
				}

				((MarqueeTextView) holder.get("title")).setText(data.getName());

				// Type 4 rows show the current and the next program, each as start time followed
				// by name; other rows show a creation-time label with the first 10 characters of
				// the create time.
				if (4 == activity.getCommonalityInfo()
						.getVideoType()) {
					((MarqueeTextView) holder.get("text1")).setText(data
							.getProgramPlayingStartTime()
							+ data.getProgramPlaying());
					((MarqueeTextView) holder.get("text2")).setText(data
							.getProgramNextStartTime()
							+ data.getProgramNext());
				} else {
					((MarqueeTextView) holder.get("text1")).setText("创建时间 "
							+ data.getCreateTime().substring(0, 10));
				}
			}

			return convertView;
		}
	}
}
