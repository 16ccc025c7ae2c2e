/*
 * Shows a list of boards, each as an icon, a name and a divider, and keeps each row's child views
 * in a ViewHolder. The board type decides where the icon comes from: a local drawable, nothing at
 * all, or the logo path loaded asynchronously. The context passed in must be an Activity, because
 * the image loader is built from it.
 */
package com.ng.data.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnefen.pms.core.pojo.BoardInfo;

import java.util.List;

import com.ng.custom.util.image.QLAsyncImage;

import smc.ng.yuetv.a.R;

public class ChannelAdapter extends BaseAdapter {

	private List<BoardInfo> boardInfos;
	private LayoutInflater layoutInflater;
	protected Context context;
	private QLAsyncImage asyncImage;

	public ChannelAdapter(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		asyncImage = new QLAsyncImage((Activity) context);
	}

	/**
	 * Only keeps the reference; nothing in this adapter tells the view that the data changed.
	 */
	public void setData(List<BoardInfo> boardInfos) {
		this.boardInfos = boardInfos;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view can ask before setData is called.
		return boardInfos == null ? 0 : boardInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView icon;
		public ImageView feeFlag;
		public TextView tvName;
		public View vDriver;
		public View rlSelector;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_channel, parent,
					false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(org.ql.weibo.R.id.icon);
			holder.feeFlag = (ImageView) convertView.findViewById(R.id.fee_flag);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.vDriver = (View) convertView.findViewById(R.id.chanel_driver_v);
			holder.rlSelector = convertView.findViewById(R.id.rl_selector);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BoardInfo boardInfo = boardInfos.get(position);
		holder.tvName.setText(boardInfo.getBoardName());
		holder.rlSelector.setBackgroundResource(R.drawable.chanel_item_selector);

		// Clearing the tag stops a late logo load for an earlier board from drawing on this
		// recycled row.
		holder.icon.setTag(null);
		// Types 10010 and 4 use a bundled drawable; type -1 shows an empty cell with the default
		// background.
		if (boardInfo.getBoardType() == 10010) {
			holder.icon.setImageResource(boardInfo.getDrawableId());
		} else if (boardInfo.getBoardType() == -1) {
			holder.icon.setImageBitmap(null);
			holder.rlSelector.setBackgroundResource(R.drawable.chanel_item_bg_default);
		} else if(boardInfo.getBoardType() == 4){
		    holder.icon.setImageResource(boardInfo.getDrawableId());
		} else {
			final ImageView icon = holder.icon;
			icon.setImageResource(R.drawable.nodata);
			// The logo path is used as the tag, and the callback draws the bitmap only if that tag
			// still equals the loaded URL.
			icon.setTag(boardInfo.getLogoPath());
			asyncImage.loadImage(boardInfo.getLogoPath(),
					new QLAsyncImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null && icon.getTag() != null
									&& icon.getTag().equals(imageUrl))
								icon.setImageBitmap(bitmap);
						}
					});
		}

		// Hides the divider on every third item: positions 2, 5, 8 and so on.
		if ((position + 1) % 3 == 0) {
			holder.vDriver.setVisibility(View.GONE);
		} else {
			holder.vDriver.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
