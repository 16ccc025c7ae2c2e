/*
 * Renders grid cells for Header, choosing the item layout and text styling from the section's show
 * mode. Each cell shows a cover image, an optional hot badge, a name and a synopsis for the item
 * at that position in the shared list.
 */
package smc.ng.activity.main.home.layout.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.proportion.ProportionImageView;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.yuetv.a.R;

public class ContentAdapter extends LayoutAdapter {
	private int type;
	private int headerNameColor;
	private int cornerOffset;

	public ContentAdapter(Context context, QLAsyncImage asyncImage, int type) {
		super(context, asyncImage);
		this.type = type;
		headerNameColor = Color.rgb(120, 79, 46);
		// The badge offset is 1.0625% of screen width: on a 1080-pixel screen, 1080 * 0.10625 / 10
		// = 11.475, truncated to 11.
		double corner = Public.getScreenWidthPixels(context) * 0.10625 / 10;
		cornerOffset = (int) corner;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public SectionContentInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh item view is inflated on every call and convertView is never reused, which is what
	 * the lint suppression covers.
	 */
	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionContentInfo info = infos.get(position);
		// 展示
		switch (type) {
		// Modes 3 and 6 use the landscape item layout; modes 4, 8 and 11 use the portrait one.
		case 3:
		case 6:
			convertView = View.inflate(context, R.layout.item_home_tab_layout_landscape, null);
			break;
		case 4:
		case 8:
		case 11:
			convertView = View.inflate(context, R.layout.item_home_tab_layout_portrait, null);
			break;
		}
		convertView.setPadding(0, 20, 0, 0);
		// 图片
		ProportionImageView img = (ProportionImageView) convertView.findViewById(R.id.img);
		((RelativeLayout.LayoutParams) img.getLayoutParams()).rightMargin = 20;
		// 角标
		ImageView corner = (ImageView) convertView.findViewById(R.id.corner);
		((RelativeLayout.LayoutParams) corner.getLayoutParams()).rightMargin = -cornerOffset;
		// The negative right margin set above pushes the badge cornerOffset pixels past the
		// image's right edge; the hot image is set only when the item's hot flag is 1.
		if (1 == info.getIsHot()) {
			corner.setImageResource(R.drawable.img_item_home_tab_style_video_list_hot);
		}
		// 名称
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		((LinearLayout.LayoutParams) name.getLayoutParams()).setMargins(0, 10, 20, 0);
		name.setText(info.getShowName());
		// 概述
		TextView synopsis = (TextView) convertView.findViewById(R.id.synopsis);
		((LinearLayout.LayoutParams) synopsis.getLayoutParams()).setMargins(0, 0, 20, 0);
		synopsis.setText(info.getDescription());
		// Modes 3 and 4 colour the name brown and use the smaller synopsis size; mode 8 also sets
		// the image's height proportion to 1.
		switch (type) {
		case 3:
		case 4:
			name.setTextColor(headerNameColor);
			synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_26px);
			break;
		case 6:
		case 11:
			synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			break;
		case 8:
			synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			img.setHeightProportion(1f);
			break;
		}
		// 图片
		Publics.glideImage(context, info.getCover(), img);
		// Cover loading goes through Publics.glideImage rather than the QLAsyncImage passed to the
		// constructor.
		return convertView;
	}
}
