/*
 * Builds the related-recommendations section of the portrait player screen. It shows a heading and
 * a grid of at most four recommended items. Tapping an item makes the activity reset playback to
 * that item. The grid's column count and padding come from the video info's demand type and video
 * type, and each cell is either a live-channel row (video type 4) or a video tile. The adapter
 * keeps the list reference returned by getContentDatas, so a redraw after the load-more callback
 * shows only what is in that same list object.
 */
package smc.ng.activity.player.portrait;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.Listener;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.gridview.QLGridView;
import com.ng.custom.view.proportion.ProportionImageView;
import com.ng.custom.view.textview.MarqueeTextView;

import java.util.Date;
import java.util.List;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.activity.player.data.RecommendData;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.yuetv.a.R;

public class RecommendPanel
{
	private QLGridView recommendList;
	private RecommendAdapter adapter;
	private VideoPlayerActivity activity;

	public RecommendPanel(VideoPlayerActivity activity, View parent)
	{
		this.activity = activity;
		this.initView(parent);
	}
	
	/**
	 * Called from the constructor after activity is assigned, which it needs because every setting
	 * here is read through activity.getVideoInfo().
	 */
	private void initView(View parent)
	{
		TextView recommend_text = (TextView) parent.findViewById(R.id.recommend_text);
		recommend_text.setText("相关推荐");
		recommend_text.setPadding(20, 30, 0, 0);
		recommend_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.getTextSize(activity, 0.045f));
		this.adapter = new RecommendAdapter(activity.getVideoInfo().getRecommendData().getContentDatas());
		this.recommendList = (QLGridView) parent.findViewById(R.id.recommend_list);
		// Demand type 17 always gets two columns, whatever the video type. Otherwise video types
		// 1, 2, 3, 111, 112, 115 and 1113 get two columns and type 4 gets one full-width column.
		// Any other type keeps the column count and padding from the layout.
		if(activity.getVideoInfo().getDemandType() == 17)
		{
			recommendList.setNumColumns(2);
			recommendList.setPadding(10, 10, 10, 30);
		}
		else
		{
			switch (activity.getVideoInfo().getVideoType())
			{
			case 1:
			case 2:
			case 3:
			case 111:
			case 112:
			case 115:
			case 1113:
				recommendList.setNumColumns(2);
				recommendList.setPadding(10, 10, 10, 30);
				break;
			case 4:
				recommendList.setNumColumns(1);
				recommendList.setPadding(0, 20, 0, 0);
				break;
			}
		}
		
		
		recommendList.setAdapter(adapter);
		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// The position indexes the adapter's own list directly, which stays in range
				// because getCount never exceeds that list's size. For demand type 17 the item's
				// content type and 17 are passed on; otherwise its plain type and 0 are passed.
				RecommendData.ContentData content = adapter.datas.get(position);
				if(activity.getVideoInfo().getDemandType() == 17) {
					activity.resetData(content.getSectionId(), content.getContentType(), content.getId(), 17);
				}else
					activity.resetData(content.getSectionId(), content.getType(), content.getId(), 0);
			}
		});
		
		// Both flags are ignored; any callback just redraws the grid from the adapter's list.
		activity.getVideoInfo().getRecommendData().addLoadMoreListener(new Listener<Boolean, Boolean>()
		{
			@Override
			public void onCallBack(Boolean object1, Boolean object2)
			{
				adapter.notifyDataSetChanged();
			}
		});
	}
	

	/**
	 * Only starts a fetch with argument 0 and does not touch the grid. The grid redraws when the
	 * load-more listener set in initView is called.
	 */
	public void updateVideoInfo()
	{
		activity.getVideoInfo().getRecommendData().getDatas(activity, 0);
	}
	
	/**
	 * Mutable holder so the cover and logo callbacks in getLiveView can share one flag. A local
	 * boolean captured by the anonymous classes could not be changed.
	 */
	private class IsObtain
	{
		private boolean obtain = false;
	}
	
	private class RecommendAdapter extends BaseAdapter
	{
		private List<RecommendData.ContentData> datas;
		private int imgWidth,imgHeight,progressBarHeight,feeFlagSide,logoSide;

		/**
		 * Sizes come from the screen width. For example, at 1080 px the progress bar is 10 px high
		 * and the cover is 359 x 269 (1080 x 0.333 = 359.64 truncated, then x 0.75). The fee badge
		 * is 115 px square (1080 / 9.375) and the logo is 54 px square.
		 */
		public RecommendAdapter(List<RecommendData.ContentData> datas)
		{
			this.datas = datas;
			this.imgWidth = Public.getScreenWidthPixels(activity)/3;
			
			this.progressBarHeight = (int) (Public.getScreenWidthPixels(activity) * 0.01);
			this.imgWidth = (int) (Public.getScreenWidthPixels(activity) * 0.333);
			this.imgHeight = (int) (imgWidth * 0.75);
			this.feeFlagSide = (int) (Public.getScreenWidthPixels(activity) / 9.375);
			this.logoSide = Public.getScreenWidthPixels(activity) / 20;
		}

		@Override
		public int getCount()
		{
			// Shows at most four items: a list of 7 gives 4 cells, a list of 2 gives 2, and an
			// empty list shows no cells.
			return Math.min(datas.size(), 4);
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * The cell type follows the video type only, so a type-4 video renders every item as a
		 * live-channel row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			switch (activity.getVideoInfo().getVideoType())
			{
			case 4:
				view = this.getLiveView(position, convertView);
				break;
			default:
				view = this.getVideoView(position, convertView);
				break;
			}
			return view;
		}
		
		/**
		 * Each call inflates a new live-channel row. The cover and logo load asynchronously, the
		 * fee badge and texts are filled, and the progress bar shows how far the current programme
		 * has run.
		 */
		private View getLiveView(int position, View convertView)
		{
			final RecommendData.ContentData data = datas.get(position);
			View view = View.inflate(activity, R.layout.item_live_channel, null);
			final IsObtain obtain = new IsObtain();
			
			final ImageView img = (ImageView) view.findViewById(R.id.screenshot);
			img.setImageResource(R.drawable.img_nodata_loading_small);
			final String imageUrl = Public.addParamsToImageUrl(data.getVerticalPic(), Public.coverWidth, 0);
			activity.getAsyncImage().loadImage(imageUrl, new QLAsyncImage.ImageCallback()
			{
				@Override
				public void imageLoaded(Bitmap imgBitmap, String url)
				{
					// The URL check means only the bitmap for the address requested for this row
					// is painted. Setting the flag stops the logo callback from later putting the
					// logo into the cover slot.
					if(imgBitmap != null && url.equals(imageUrl)){
						img.setImageBitmap(imgBitmap);
						obtain.obtain = true;
					}
				}
			});

			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) img.getLayoutParams();
			para.width = imgWidth;
			para.height = imgHeight;
			para.setMargins(20, 20, 20, 20);
			
			View fee_flag = view.findViewById(R.id.fee_flag);
			// A fee flag of 0 shows the badge; any other value hides it, and INVISIBLE keeps its
			// space in the layout.
			if (data.getFeeFlag() == 0){
				fee_flag.setVisibility(View.VISIBLE);
			}else{
				fee_flag.setVisibility(View.INVISIBLE);
			}
			RelativeLayout.LayoutParams para_fee_tag = (RelativeLayout.LayoutParams) fee_flag.getLayoutParams();
			para_fee_tag.width = feeFlagSide;
			para_fee_tag.height = feeFlagSide;
			
			View right_panel = view.findViewById(R.id.right_panel);
			RelativeLayout.LayoutParams para_left_panel = (RelativeLayout.LayoutParams) right_panel.getLayoutParams();
			para_left_panel.height = imgHeight;
			para_left_panel.setMargins(0, 20, 20, 0);
			final ImageView logo = (ImageView) right_panel.findViewById(R.id.logo);
			logo.setImageResource(R.drawable.img_nodata_loading_small);
			final String logoUrl = Public.addParamsToImageUrl(data.getHorizontalPic(),Public.coverWidth,0);
			activity.getAsyncImage().loadImage(logoUrl, new QLAsyncImage.ImageCallback()
			{
				@Override
				public void imageLoaded(Bitmap imgBitmap, String url) {
					if(imgBitmap != null && url.equals(logoUrl))
					{
						logo.setImageBitmap(imgBitmap);
						// The logo also stands in for the cover, but only while the cover has not
						// arrived; a cover that arrives later replaces it. A failed or mismatched
						// logo load puts the placeholder back.
						if(!obtain.obtain)
							img.setImageBitmap(imgBitmap);
					}
					else
						logo.setImageResource(R.drawable.img_nodata_loading_small);
				}
			});

			LinearLayout.LayoutParams para_logo = (LinearLayout.LayoutParams) logo.getLayoutParams();
			para_logo.width = logoSide;
			para_logo.height = logoSide;
			
			TextView channel_name = (TextView) right_panel.findViewById(R.id.channel_name);
			channel_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_28px);
			channel_name.setText(data.getName());
			
			TextView now_time = (TextView) right_panel.findViewById(R.id.now_time);
			now_time.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_28px);
			// Times are only cleared here when the source is empty. The formatted times are set in
			// the try block below, so they stay blank if parsing fails.
			if(TextUtils.isEmpty(data.getProgramPlayingStartTime()))
				now_time.setText("");
			
			MarqueeTextView now_name = (MarqueeTextView) right_panel.findViewById(R.id.now_name);
			now_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_28px);
			if(TextUtils.isEmpty(data.getProgramPlaying()))
				now_name.setText("");
			else if(!now_name.getText().equals(data.getProgramPlaying()))
				now_name.setText(data.getProgramPlaying());
			
			TextView next_time = (TextView) right_panel.findViewById(R.id.next_time);
			next_time.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_28px);
			if(TextUtils.isEmpty(data.getProgramNextStartTime()))
				next_time.setText("");
			TextView next_name = (TextView) right_panel.findViewById(R.id.next_name);
			next_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_28px);
			// Falls back to a fixed placeholder text when there is no next programme.
			next_name.setText(TextUtils.isEmpty(data.getProgramNext()) ? "暂无节目预告" : data.getProgramNext());
			
			ProgressBar propressBar = (ProgressBar) right_panel.findViewById(R.id.propress);	
			propressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progressBarHeight));
			try {
				Date start = Public.formatter.parse(data.getProgramPlayingStartTime());
				now_time.setText(Public.formatterTime.format(start));
				Date end = Public.formatter.parse(data.getProgramNextStartTime());
				next_time.setText(Public.formatterTime.format(end));
				// Elapsed share of the slot between the current and next start times. For example,
				// a 10:00 start, 10:30 next start and 10:15 now give 15 / 30 x 100 = 50.
				propressBar.setProgress((int) (((double) (Public.currentTimeMillis() - start.getTime()) / (end.getTime() - start.getTime())*100)));
			} catch (Exception e) {
				// A parse failure is only logged; the row is still returned, with the progress
				// left at whatever the inflated bar holds.
				Log.w("RecommendPanel", Log.getStackTraceString(e));
			}
			
			// Hides the divider under the last shown row, for example position 3 when four items
			// are shown.
			if(this.getCount() - 1 == position)
				view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
			return view;
		}

		/**
		 * Each call inflates a new tile. Publics.glideImage loads the horizontal picture over the
		 * placeholder.
		 */
		private View getVideoView(int position, View convertView)
		{
			final RecommendData.ContentData data = datas.get(position);
			View view = View.inflate(activity, R.layout.item_video_player_recommend, null);
			view.setPadding(10, 30, 10, 0);
			ProportionImageView img = (ProportionImageView) view.findViewById(R.id.img);
			img.setImageResource(R.drawable.img_nodata_loading_small);
			Publics.glideImage(activity,data.getHorizontalPic(),img);
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setPadding(0, 15, 0, 0);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP,Public.textSize_28px);
			name.setText(data.getName());
			return view;
		}
	}
}
