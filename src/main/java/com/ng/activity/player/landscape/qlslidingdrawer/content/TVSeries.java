/*
 * Shows the series episode grid in the sliding drawer by reusing the list layout with its list
 * hidden and its grid shown. The grid's adapter comes from the activity's series data, which also
 * calls back with a layout mode: reply 1 gives three columns, any other value one.
 */
package com.ng.activity.player.landscape.qlslidingdrawer.content;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ng.activity.player.VideoPlayerActivity;
import com.ng.util.Listener;

import smc.ng.yuetv.a.R;

public class TVSeries {
	private View contentView;
	private GridView gridView;

	public TVSeries(VideoPlayerActivity activity) {
		contentView = LayoutInflater.from(activity).inflate(
				R.layout.slidingdrawer_list, null);

		((TextView) contentView.findViewById(org.ql.weibo.R.id.title)).setText("全剧列表");

		contentView.findViewById(R.id.list).setVisibility(View.GONE);
		gridView = (GridView) contentView.findViewById(R.id.grid);
		gridView.setVisibility(View.VISIBLE);
		activity.getCommonalityInfo().getTvSeriesData()
				.addListener(new Listener<Integer, Integer>() {
					@Override
					public void onCallBack(Integer status, Integer reply) {
						if (1 == reply) {
							gridView.setNumColumns(3);
						} else {
							gridView.setNumColumns(1);
						}
					}
				});
		gridView.setAdapter(activity.getCommonalityInfo().getTvSeriesData().getAdapter());
	}

	public View getContentView() {
		return contentView;
	}
}
