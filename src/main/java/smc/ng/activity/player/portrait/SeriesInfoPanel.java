/*
 * Drives the episode-selection area of the portrait player: a concise strip under the player and a
 * full episode panel that slides up over it. The full panel opens from the more button or from the
 * demand info panel's show callback, and closes from its close button or onKeyDown. The animing
 * flag blocks a new slide while one runs, and visibility changes only when the slide ends. Demand
 * type 17 uses a pull-to-load list and builds its strip on a show-mode callback; other types use a
 * grid and a table whose columns follow series-data callbacks.
 */
package smc.ng.activity.player.portrait;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.view.animation.AnimationAdapter;
import com.ng.custom.view.gridview.TableView;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.VideoPlayerPortrait;
import smc.ng.activity.player.data.SeriesData;
import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class SeriesInfoPanel {
	private QLXListView seriesList;
	private GridView series_grid_list;
	private TextView series_more_concise;
	private Animation panelAnimIn, panelAnimOut;
	private View seriesConcisePanel;//简略面板
	private Drawable btn_video_details_enter;
	private TableView seriesListConcise;

	private int margin;
	private View seriesPanel;
	/**
	 * True from the start of a slide until onAnimationEnd; every open and close path checks it
	 * first.
	 */
	private boolean animing;
	private SeriesData.SeriesAdapter seriesAdapters;//详细面板适配器
	private VideoPlayerActivity activity;
	/**
	 * Page counter for the demand type 17 list; each load-more raises it by one.
	 */
	private int row = 0, column = 0, page = 1;
	private VideoPlayerPortrait portrait;
	/**
	 * Tells the shared adapter how the full panel was opened: false from the more button, true
	 * from the demand info panel.
	 */
	private boolean isFromDown = false;

	public SeriesData.SeriesAdapter getSeriesAdapters() {
		return seriesAdapters;
	}

	public void setSeriesAdapters(SeriesData.SeriesAdapter seriesAdapters) {
		this.seriesAdapters = seriesAdapters;
	}


	public SeriesInfoPanel(VideoPlayerActivity activity, VideoPlayerPortrait portrait, View parent) {
		this.activity = activity;
		this.portrait = portrait;
		this.initView(parent);
	}

	/**
	 * Field initializers run before the constructor body, so this listener, animAdapter and
	 * receiver already exist when initView uses them.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.series_more_concise:
					if (!animing) {
						isFromDown = false;
						animing = true;
						seriesPanel.startAnimation(panelAnimIn);
						seriesAdapters.setFromDown(isFromDown);
						seriesAdapters.notifyDataSetChanged();//更新选集列表
					}
					break;
				case R.id.series_panel_close:
					if (!animing) {
						animing = true;
						seriesPanel.startAnimation(panelAnimOut);
					}
					break;
			}
		}
	};
	/**
	 * Visibility is switched only when the slide finishes. Closing also calls stopLoadMore so the
	 * list leaves its loading state.
	 */
	private AnimationAdapter animAdapter = new AnimationAdapter(){

		@Override
		public void onAnimationEnd(Animation animation)
		{
			if (animation == panelAnimIn) {
				seriesPanel.setVisibility(View.VISIBLE);
			} else {
				seriesPanel.setVisibility(View.INVISIBLE);
				seriesList.stopLoadMore();
			}
			animing = false;
		}
		
	};
	

	private void initView(View parent) {
		// For example, at 1080 px wide the margin is 43, which makes the arrow drawable 28 x 43
		// (43 / 1.5 truncated).
		this.margin = Public.getScreenWidthPixels(activity) / 25;
		//精简面板
		seriesConcisePanel = parent.findViewById(R.id.series_panel_concise);
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) seriesConcisePanel.getLayoutParams();
		para.topMargin = 20;
		
		TextView series_text_concise = (TextView) parent.findViewById(R.id.series_text_concise);
		series_text_concise.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_34px);
		series_text_concise.setText("选集");
		RelativeLayout.LayoutParams para_text = (RelativeLayout.LayoutParams) series_text_concise.getLayoutParams();
		para_text.setMargins(20, 30, 0, 0);
		
		series_more_concise = (TextView) parent.findViewById(R.id.series_more_concise);
		series_more_concise.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_34px);
		series_more_concise.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams more_params = (RelativeLayout.LayoutParams) series_more_concise.getLayoutParams();
		more_params.setMargins(0, 30, 40, 30);
		
		btn_video_details_enter = activity.getResources().getDrawable(R.drawable.btn_video_details_enter);
		btn_video_details_enter.setBounds(0, 0, (int)(margin / 1.5), margin);
		//精详面板
		this.seriesPanel = parent.findViewById(R.id.series_panel);
		TextView series_panel_text = (TextView) parent.findViewById(R.id.series_panel_text);
		series_panel_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_34px);
		series_panel_text.setText("分集");
		RelativeLayout.LayoutParams para_series_panel_text = (RelativeLayout.LayoutParams) series_panel_text.getLayoutParams();
		para_series_panel_text.setMargins(20, 20, 0, 0);
		View seriesPanelClose = seriesPanel.findViewById(R.id.series_panel_close);
		seriesPanelClose.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams para_clolose = (RelativeLayout.LayoutParams) seriesPanelClose.getLayoutParams();
		para_clolose.setMargins(0, 20, 40, 20);
		this.series_grid_list = (GridView) this.seriesPanel.findViewById(R.id.series_grid_list);
		this.series_grid_list.setVerticalSpacing(20);
		this.series_grid_list.setHorizontalSpacing(20);
		this.series_grid_list.setTag(Color.BLACK);
		
		this.seriesList = (QLXListView) this.seriesPanel.findViewById(R.id.series_qlxlist);
		this.seriesList.setTag(Color.BLACK);
		RelativeLayout.LayoutParams para_bottom_view = (RelativeLayout.LayoutParams) this.seriesList.getLayoutParams();
		para_bottom_view.setMargins(20, 30, 20, 0);
		this.seriesList.setPadding(20, 20, 20, 20);
		this.seriesList.setPullRefreshEnable(false);
		this.seriesList.setPullLoadEnable(true);
		this.seriesList.setDividerHeight((int)(Public.getScreenWidthPixels(activity) * 0.025));
		this.seriesList.setQLXViewListener(new QLXView.QLXViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				page += 1;
				// Reloads the whole range rather than one page: the first load-more sets page to 2
				// and asks for 20 items.
				activity.getVideoInfoFromALBUM(activity.getVideoInfo(),seriesList,page*10);//加载更多是重新加载
			}
		});
		
		// One adapter backs both the list and the grid, so a single notifyDataSetChanged refreshes
		// whichever is visible.
		this.seriesAdapters = activity.getVideoInfo().getSeriesData().getSeriesAdapter();
		seriesAdapters.setFromDown(isFromDown);
		this.setSeriesAdapters(seriesAdapters);
		this.seriesList.setAdapter(seriesAdapters);
		this.series_grid_list.setAdapter(seriesAdapters);
		
		this.panelAnimIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		panelAnimIn.setAnimationListener(animAdapter);
		this.panelAnimOut = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
		panelAnimOut.setAnimationListener(animAdapter);
          //监听选集刷新广播
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,new IntentFilter("0x88"));
		//选集半屏展示监听（直播没有点播信息面板）
		if (portrait.demandInfoPanel != null)
		portrait.demandInfoPanel.showPanelListener(new Listener<Boolean, Integer>() {
			@Override
			public void onCallBack(Boolean show, Integer videotype){

				// Only a true show opens the panel; a false show does nothing here.
				if (show){
					if (!animing) {
						isFromDown = true;
						animing = true;
						seriesPanel.startAnimation(panelAnimIn);
						seriesAdapters.setFromDown(isFromDown);
						seriesAdapters.notifyDataSetChanged();//更新选集列表
					}
				}
			}
		});

		// Demand type 17 shows the pull-to-load list; every other type shows the grid.
		if(activity.getVideoInfo().getDemandType()== 17)
		{
			series_grid_list.setVisibility(View.GONE);
			seriesList.setVisibility(View.VISIBLE);
			//加入修改显示集数后刷新播放器页面底部简略选集监听
			activity.addShowModeListener(new Listener<Boolean, Integer>() {
				@Override
				public void onCallBack(Boolean object1, Integer videotype) {
					// On each true callback the strip is rebuilt: the button text becomes the
					// number passed in, the arrow is attached and the horizontal table is shown.
					// Each true callback also adds another series-data listener.
					if (object1) {
						series_more_concise.setText(videotype + "");
						series_more_concise.setCompoundDrawables(null, null, btn_video_details_enter, null);
						series_more_concise.setCompoundDrawablePadding(20);

						HorizontalScrollView hs = (HorizontalScrollView) seriesConcisePanel.findViewById(R.id.horizeontalScrollView);
						hs.setVisibility(View.VISIBLE);

						seriesListConcise = (TableView) seriesConcisePanel.findViewById(R.id.series_list_concise2);
						seriesListConcise.setTag(Color.BLACK);
						seriesListConcise.setPadding(20, 30, 20, 20);
						seriesListConcise.setVerticalSpacing(20);
						seriesListConcise.setHorizontalSpacing(20);
						seriesListConcise.setOrientation(0);

						final SeriesData.SeriesAdapter conciseAdapter = activity.getVideoInfo().getSeriesData().getConciseAdapter();
						conciseAdapter.setFromDown(isFromDown);
						activity.getVideoInfo().getSeriesData().addListener(new Listener<Boolean, Boolean>() {
							@Override
							public void onCallBack(Boolean loadSuccess, Boolean t) {
								if (loadSuccess) {
									try {
										// One column per item lays every episode out in a single
										// scrolling row.
										seriesListConcise.setNumColumns(conciseAdapter.getCount());
										seriesListConcise.setAdapter(conciseAdapter);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
						portrait.getCommentPanel().updateVideoInfo();
					}
				}
			});
		} else {
			series_grid_list.setVisibility(View.VISIBLE);
			seriesList.setVisibility(View.GONE);

			
			
			// Other types use the plain concise table with the concise adapter fixed at setup.
			this.seriesListConcise = (TableView) this.seriesConcisePanel.findViewById(R.id.series_list_concise);
			this.seriesListConcise.setTag(Color.BLACK);
			this.seriesListConcise.setPadding(20, 30, 20, 20);
			this.seriesListConcise.setVerticalSpacing(20);
			this.seriesListConcise.setHorizontalSpacing(20);
			this.seriesListConcise.setAdapter(activity.getVideoInfo().getSeriesData().getConciseAdapter());
			activity.getVideoInfo().getSeriesData().addListener(new Listener<Boolean, Boolean>(){

				@Override
				public void onCallBack(Boolean object1, Boolean object2)
				{
					// A successful load picks three columns when the second flag is true and one
					// column otherwise. The comment panel is refreshed whether or not the load
					// succeeded.
					if(object1)
					{
						if(object2)
							seriesListConcise.setNumColumns(3);
						else
							seriesListConcise.setNumColumns(1);
					}
					portrait.getCommentPanel().updateVideoInfo();
				}
				
			});
		}

	}

	public void updateVideoInfo()
	{
		seriesConcisePanel.setVisibility(View.VISIBLE);
	}
	
	public void hideSeriesConcisePanel()
	{
		this.seriesConcisePanel.setVisibility(View.GONE);
	}
	
	/**
	 * Returns true only when it starts closing a visible panel, so the caller can treat the key as
	 * handled. It returns false while a slide is running or the panel is hidden.
	 */
	public boolean onKeyDown() {
		if (this.seriesPanel != null && this.seriesPanel.getVisibility() == View.VISIBLE && !this.animing) {
			this.animing = true;
			this.seriesPanel.startAnimation(panelAnimOut);
			return true;
		}
		return false;
	}

	/**
	 * Registered in initView for the local action "0x88"; any broadcast just redraws the series
	 * adapter.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			seriesAdapters.notifyDataSetChanged();
		}
	};

}
