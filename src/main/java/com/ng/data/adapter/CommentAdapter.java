/*
 * Binds a list of CommentInfo objects to list rows that show the poster name, a year-month-day
 * date, the text, an avatar and an optional vote marker. Rows are recycled through a ViewHolder
 * kept in the view tag. Avatars load asynchronously through QLAsyncImage, with a shared scaled
 * default icon shown until each load finishes.
 */
package com.ng.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import smc.ng.data.Public;
import com.jalnefen.pms.core.pojo.CommentInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import com.ng.custom.util.image.QLAsyncImage;
import org.ql.utils.image.QLImageUtil;

import smc.ng.yuetv.a.R;

public class CommentAdapter extends BaseAdapter {
	private final QLAsyncImage asyncImage;

	private final Context context;
	private List<CommentInfo> commentInfos;
	private Bitmap defaultUserIcon;
	private final LayoutInflater layoutInflater;

	/**
	 * The context must be an Activity, because it is cast for QLAsyncImage and for the bitmap
	 * scaling; any other Context throws ClassCastException here.
	 */
	public CommentAdapter(Context context, List<CommentInfo> data) {
		this.context = context;
		this.commentInfos = data;
		asyncImage = new QLAsyncImage((Activity) this.context);
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultUserIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.user_icon_default);
		defaultUserIcon = new QLImageUtil().zoomBitmap((Activity) this.context,
				defaultUserIcon, 0, 0, 10);
	}

	/**
	 * Only the list reference changes here; the caller has to call notifyDataSetChanged for the
	 * rows to refresh.
	 */
	public void setData(List<CommentInfo> commentInfos) {
		this.commentInfos = commentInfos;
	}

	@Override
	public int getCount() {
		return commentInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return commentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// On a row's first use the layout is inflated and its child views are cached in the tag,
		// so later rebinds skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_comment_list,
					parent, false);

			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.ivDigg = (ImageView) convertView.findViewById(R.id.iv_digg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CommentInfo commentInfo = commentInfos.get(position);
		holder.tvDate.setText(formatter.format(commentInfo.getCreateTime()));
		String name;
		// A comment without a nickname is shown under a fixed guest prefix followed by its id; for
		// example, id 42 shows the prefix then 42.
		if (commentInfo.getNickname() == null) {
			name = "游客" + commentInfo.getId();
		} else {
			name = commentInfo.getNickname();
		}
		holder.tvName.setText(name);
		holder.tvContent.setText(commentInfo.getContent());

		final ImageView icon = holder.ivIcon;
		// The default icon is set first, so a recycled row never keeps the previous comment's
		// avatar while the new one loads.
		icon.setImageBitmap(defaultUserIcon);
		final String iconUrl = Public.addParamsToImageUrl(commentInfo.getHeadImg(),
				80, 80);
		icon.setTag(iconUrl);
		asyncImage.loadImage(
				iconUrl, new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// The tag is compared by reference, so only the exact string set during
						// this bind matches. If the row was rebound to another comment in the
						// meantime, the late bitmap is dropped.
						if (bitmap != null && icon.getTag() == iconUrl) {
							icon.setImageBitmap(bitmap);
						}
					}
				});

		// Digg type 1 shows the up marker and 2 the down marker; any other value hides the marker.
		switch (commentInfo.getDiggType()) {
		case 1:
			holder.ivDigg.setVisibility(View.VISIBLE);
			holder.ivDigg.setImageResource(R.drawable.btn_up_pressed);
			break;
		case 2:
			holder.ivDigg.setVisibility(View.VISIBLE);
			holder.ivDigg.setImageResource(R.drawable.btn_down_pressed);
			break;

		default:
			holder.ivDigg.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	/**
	 * Shared by all instances and formats in the device's default locale.
	 */
	public static SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());

	private class ViewHolder {
		public TextView tvName;
		public TextView tvDate;
		public TextView tvContent;
		public ImageView ivIcon;
		public ImageView ivDigg;
	}

}
