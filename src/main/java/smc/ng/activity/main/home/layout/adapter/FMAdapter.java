/*
 * Builds a numbered vertical list in code, one row per item, with a thin coloured line running
 * down through circular serial badges. The first row is larger: it shows the item's cover plus its
 * name and synopsis, with the badge centred beside them. Later rows show only the name, aligned
 * with a badge placed 30 pixels from the top. The last row is wrapped together with an extra
 * horizontal line under it. Sizes scale with screen width, and each call builds its row from
 * scratch.
 */
package smc.ng.activity.main.home.layout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.yuetv.a.R;

public class FMAdapter extends LayoutAdapter {
	private int serialColor;
	private int borderColor;
	private int nameColor;
	private int synopsisColor;

	/**
	 * serialSide is 5.5% and imgSide 15.6% of screen width: on a 1080-pixel screen that is 59 and
	 * 168 pixels after truncation.
	 */
	private int serialSide;
	private int imgSide;

	public FMAdapter(Context context, QLAsyncImage asyncImage) {
		super(context, asyncImage);
		serialColor = Color.rgb(120, 79, 46);
		borderColor = context.getResources().getColor(R.color.app_style);
		nameColor = Color.rgb(69, 69, 69);
		synopsisColor = Color.rgb(169, 169, 169);
		int w = context.getResources().getDisplayMetrics().widthPixels;
		serialSide = (int) (w * 0.055);
		imgSide = (int) (w * 0.156);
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
	 * convertView is ignored; every call builds a new row, so each row is shaped for its own
	 * position as first, middle or last.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionContentInfo info = infos.get(position);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		/**序列背景左侧线圈**/
		RelativeLayout borderContainer = new RelativeLayout(context);
		borderContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(borderContainer);

		TextView border = new TextView(context);
		// One pixel wide and as tall as its container, centred horizontally so the line passes
		// through the middle of the badge.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, -1);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		border.setLayoutParams(params);
		border.setBackgroundColor(borderColor);
		borderContainer.addView(border);
		
		/**序列按钮**/
		TextView serial = new TextView(context);
		RelativeLayout.LayoutParams serialParams = new RelativeLayout.LayoutParams(serialSide, serialSide);
		// In the taller first row the badge sits in the vertical centre beside the cover; in other
		// rows it sits 30 pixels from the top.
		if (position == 0) {
			serialParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			serialParams.topMargin = 30;
		}
		serial.setLayoutParams(serialParams);
		serial.setBackgroundResource(R.drawable.img_home_tab_layout_body_fm_list_single);
		serial.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_22px);
		serial.setTextColor(serialColor);
		serial.setGravity(Gravity.CENTER);
		// Badges count from 1, so position 0 shows "1".
		serial.setText(String.valueOf(position + 1));
		borderContainer.addView(serial);
		
		/**列表内容项**/
		if (position == 0) {
			// The loading placeholder shows until Publics.glideImage replaces it with the cover.
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setImageResource(R.drawable.img_nodata_loading_small);
			img.setBackgroundColor(Color.rgb(249, 249, 249));
			img.setLayoutParams(new LinearLayout.LayoutParams(imgSide, imgSide));
			LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			imgParams.setMargins(15, 30, 15, 10);
			layout.addView(img);
			Publics.glideImage(context, info.getCover(), img);

			LinearLayout descriptionContainer = new LinearLayout(context);
			// Zero width with weight 1 lets the text column take all the width left after the
			// badge and the cover.
			descriptionContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			descriptionContainer.setOrientation(LinearLayout.VERTICAL);
			descriptionContainer.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(descriptionContainer);

			TextView name = new TextView(context);
			name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			name.setSingleLine(true);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setTextColor(nameColor);
			name.setText(info.getShowName());
			descriptionContainer.addView(name);

			TextView synopsis = new TextView(context);
			synopsis.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			synopsis.setTextColor(synopsisColor);
			synopsis.setSingleLine(true);
			synopsis.setEllipsize(TextUtils.TruncateAt.END);
			synopsis.setText(info.getDescription());
			descriptionContainer.addView(synopsis);
		} else {
			LinearLayout infoContainer = new LinearLayout(context);
			LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
					0, serialSide, 1);
			// The container is serialSide tall and 30 pixels down, like the badge, so the name
			// lines up with it; the last row takes a 40-pixel bottom margin instead of 10 to leave
			// room before the closing line.
			if (infos.size() - 1 == position) {
				infoParams.setMargins(15, 30, 0, 40);
			} else {
				infoParams.setMargins(15, 30, 0, 10);
			}
			infoContainer.setLayoutParams(infoParams);
			infoContainer.setOrientation(LinearLayout.VERTICAL);
			infoContainer.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(infoContainer);

			TextView name = new TextView(context);
			name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			name.setTextColor(nameColor);
			name.setSingleLine(true);
			name.setEllipsize(TextUtils.TruncateAt.END);
			name.setText(info.getShowName());
			infoContainer.addView(name);
		}
		// 判断最后一个下面是否需要补线
		if (infos.size() - 1 == position) {
			// With a single item, position 0 is both first and last, so it gets the cover layout
			// and this closing line. Here the wrapper, not the inner row, becomes the list row, so
			// AbsListView params go on the wrapper and plain ViewGroup params on the inner row.
			LinearLayout trailer = new LinearLayout(context);
			trailer.setOrientation(LinearLayout.VERTICAL);
			trailer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			trailer.addView(layout);
			
			TextView trail = new TextView(context);
			LinearLayout.LayoutParams trailParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			// Starting the line half a badge in puts its left end under the vertical line, which
			// is centred in a container as wide as the badge: 59 / 2 = 29 pixels on a 1080-pixel
			// screen.
			trailParams.leftMargin = serialSide / 2;
			trail.setLayoutParams(trailParams);
			trail.setBackgroundColor(borderColor);
			trailer.addView(trail);
			
			return trailer;
		} else {
			// A row returned directly to the list needs AbsListView layout params.
			layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		return layout;
	}
}
