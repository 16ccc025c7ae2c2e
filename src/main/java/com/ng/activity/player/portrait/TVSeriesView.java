/*
 * Wires the portrait player's episode panel: a horizontal episode strip inside a scroll view, and
 * a full episode page that slides over it. The constructor finds the views and sets up two click
 * handlers that swap the strip and the page with paired 500 ms slide animations. It also registers
 * a listener on the activity's series data that sets the episode count text and the grid's column
 * count. updateInfo then sets the album status badge, gives the same series adapter to both the
 * strip and the grid, and asks the series data to load for the current album id.
 */
package com.ng.activity.player.portrait;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.activity.player.VideoPlayerActivity;
import com.ng.util.Listener;

import org.ql.views.horizontallistview.HorizontalListView;
import org.ql.views.horizontallistview.QLScrollView;

import smc.ng.yuetv.a.R;

public class TVSeriesView {
	
	private GridView gridView;
	private View page;
	private QLScrollView scrollView;
	private HorizontalListView horizontalListView;
	private ImageView tvSeriesRecycling, tvSeriesOpen, albumStatus;
	private TextView tvSeriesCount;
	private Animation outPage, inPage, outScrollView, inScrollView;
	private VideoPlayerActivity activity;
	
	public TVSeriesView(VideoPlayerActivity activity, View parent) {
		this.activity = activity;
		
		View layout = parent.findViewById(R.id.tv_series_view);
		layout.setVisibility(View.VISIBLE);
		albumStatus = (ImageView) parent.findViewById(R.id.album_status);
        horizontalListView = (HorizontalListView) parent.findViewById(R.id.tv_series_list);
        horizontalListView.setTag("portrait");
		
        tvSeriesOpen = (ImageView) parent.findViewById(R.id.tv_series_open);
        ((View) tvSeriesOpen.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.startAnimation(outScrollView);
                page.setVisibility(View.VISIBLE);
                page.startAnimation(outPage);
            }
        });
        tvSeriesCount = (TextView) parent.findViewById(R.id.tv_series_count);
        
        tvSeriesRecycling = (ImageView) parent.findViewById(R.id.tv_series_recycling);
        ((View) tvSeriesRecycling.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.startAnimation(inScrollView);
                page.setVisibility(View.GONE);
                page.startAnimation(inPage);
            }
        });
        
        // The first callback value is shown as the episode count; a second value of 1 lays the
        // grid out in 3 columns, and any other value uses a single column.
        activity.getCommonalityInfo().getTvSeriesData().addListener(new Listener<Integer, Integer>() {
        	@Override
        	public void onCallBack(Integer status, Integer reply) {
        		tvSeriesCount.setText(status.toString());
        		if (1 == reply) {
        			TVSeriesView.this.gridView.setNumColumns(3);
        		} else {
        			TVSeriesView.this.gridView.setNumColumns(1);
        		}
        	}
        });
        
        scrollView = (QLScrollView) parent.findViewById(R.id.scrollview);
        scrollView.addHorizontalListView(horizontalListView);
        
        page = parent.findViewById(R.id.tv_series_page);
        gridView = (GridView) parent.findViewById(R.id.tv_series_gridview);
        gridView.setTag("portrait");
        
    	// outPage and outScrollView are started together on open, and inPage and inScrollView
    	// together on close; all four use 500 ms so each pair of slides ends at the same moment.
    	outPage = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
		outPage.setDuration(500);
		inPage = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
		inPage.setDuration(500);
		
		outScrollView = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
		outScrollView.setDuration(500);
		inScrollView = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
		inScrollView.setDuration(500);
	}
	
	public void updateInfo() {
        // An update status equal to the serial label shows the serial badge; any other value,
        // including null, shows the finished badge.
        if("连载".equals(activity.getCommonalityInfo().getAlbumInfo().getUpdateStatus())){
            albumStatus.setImageResource(R.drawable.img_album_serial);
        } else {
            albumStatus.setImageResource(R.drawable.img_album_end);
        }
        // The horizontal strip and the grid share one adapter instance, so the data loaded by the
        // next call fills both.
        horizontalListView.setAdapter(activity.getCommonalityInfo().getTvSeriesData().getAdapter());
		gridView.setAdapter(activity.getCommonalityInfo().getTvSeriesData().getAdapter());
        activity.getCommonalityInfo().getTvSeriesData().getDatas(activity.getCommonalityInfo().getAlbumId());
	}
}
