/*
 * Feeds a banner view that appears endless: it reports a huge item count and maps each position
 * back onto the banner list with a modulo. Each banner shows a placeholder first, then swaps in
 * its picture when the asynchronous load finishes, as long as the row has not been rebound. Clicks
 * go to an optional item click listener.
 */
package com.ng.data.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import smc.ng.data.Public;
import smc.ng.data.pojo.live.SectionContent;

import java.util.List;

import com.ng.custom.util.image.QLAsyncImage;

import smc.ng.yuetv.a.R;

public class HomeBannerAdapter extends BaseAdapter {

	private List<SectionContent> bannerData;
	private final Context mContext;
	private final QLAsyncImage asyncImage;
	private AdapterView.OnItemClickListener onItemClickListener;

	private class ViewHolder {
		public ImageView img;
		public String imgUrl;
	}

	public HomeBannerAdapter(Context context) {
		mContext = context;
		asyncImage = new QLAsyncImage((Activity) context);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE stands for endless scrolling; it is 0 when there is no data, so
		// getView never divides by zero.
		return bannerData == null || bannerData.size() == 0 ? 0 : Integer.MAX_VALUE ;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_home_bannerl,null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example: with 3 banners, position 7 gives index 7 % 3 = 1.
		final SectionContent info = bannerData.get(position%bannerData.size());


		final ImageView icon = holder.img;

		icon.setImageResource(R.drawable.nodata_loading);
		// The placeholder is centred; the FIT_XY scale type is set only once the real bitmap
		// arrives.
		icon.setScaleType(ImageView.ScaleType.CENTER);
		
		final String imgUrl = Public.addParamsToImageUrl(info.getHorizontalPic(), icon.getWidth(), icon.getHeight());
		icon.setTag(imgUrl);
		holder.imgUrl = imgUrl;
		final ViewHolder current = holder;

		asyncImage.loadImage(imgUrl, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				// The holder keeps the URL of its latest binding, so a load for an earlier binding
				// of this recycled view is dropped.
				if (!TextUtils.equals(imgUrl, current.imgUrl)) {
					return;
				}
				icon.setScaleType(ImageView.ScaleType.FIT_XY);
				icon.setImageBitmap(bitmap);
			}
		});


		// This replaces the URL tag with the raw position that the click handler reads back.
		holder.img.setTag(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					int clickedPosition = (Integer) v.findViewById(R.id.imgView).getTag();
					// The position passed on is the raw, unwrapped one (7 in the example above),
					// and the parent argument is null.
					onItemClickListener.onItemClick(null, v, clickedPosition, clickedPosition);
				}

			}
		});
		return convertView;
	}

	public void setData(List<SectionContent> bannerData) {
		this.bannerData = bannerData;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
