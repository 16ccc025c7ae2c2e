/*
 * Holds the drawer's content panels in a RelativeLayout, showing one at a time, and sizes two left
 * border images so they frame the selected handle's vertical span.
 */
package com.ng.activity.player.landscape.qlslidingdrawer;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import smc.ng.yuetv.a.R;

public class QLContent {
	private RelativeLayout contentView;
	private List<View> contentViews;

	private ImageView topLeftBorder, bottomLeftBorder;
	private RelativeLayout.LayoutParams topParams, bottomParams;

	public QLContent(RelativeLayout contentLayout) {
		contentView = contentLayout;

		topLeftBorder = (ImageView) contentLayout
				.findViewById(R.id.top_left_border);
		bottomLeftBorder = (ImageView) contentLayout
				.findViewById(R.id.bottom_left_border);
		topParams = (RelativeLayout.LayoutParams) topLeftBorder.getLayoutParams();
		bottomParams = (RelativeLayout.LayoutParams) bottomLeftBorder.getLayoutParams();

		contentViews = new ArrayList<View>();
	}

	/**
	 * Panels stay hidden until select shows them; the list index follows the order of adds.
	 */
	public void addContentView(View view) {
		contentViews.add(view);
		view.setVisibility(View.GONE);
		contentView.addView(view);
	}

	public void select(Rect top, int index, int openHandle) {
		// The top border reaches down to the handle's top and the bottom border fills from the
		// handle's bottom to screen height; e.g. on a screen 1080 pixels high a handle spanning
		// 300 to 450 gives heights 300 and 630.
		topParams.height = top.top;
		topLeftBorder.setLayoutParams(topParams);

		bottomParams.height = contentView.getContext().getResources()
				.getDisplayMetrics().heightPixels
				- top.bottom;
		bottomLeftBorder.setLayoutParams(bottomParams);
		// Hiding the old panel before showing the new one leaves it visible when both indices
		// match.
		contentViews.get(openHandle).setVisibility(View.GONE);
		contentViews.get(index).setVisibility(View.VISIBLE);
	}

}
