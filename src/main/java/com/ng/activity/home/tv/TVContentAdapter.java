/*
 * Binds a list of BroadcastChannel entries to rows that show a screenshot, a channel logo, the
 * channel name, the current and next programme with their start times, and a progress bar for the
 * current programme. getView inflates a row only when no usable recycled row exists, caches its
 * child views in a HashMap stored as the row's tag, and fills the row on every call. Both images
 * load through one QLAsyncImage, and their callbacks share a per-bind IsObtain token that decides
 * whether a late result may still touch the row. The owner supplies the data, toggles the busy
 * flag while scrolling, sets the broadcast-section flag, and calls release when done.
 */
package com.ng.activity.home.tv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import smc.ng.data.Public;
import smc.ng.data.pojo.BroadcastChannel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.view.proportion.ProportionImageView;
import com.ng.custom.view.textview.MarqueeTextView;

import smc.ng.yuetv.a.R;

public class TVContentAdapter extends BaseAdapter implements View.OnClickListener{ 
	private final Context context;
	private List<BroadcastChannel> datas;
	private OnItemClickListener onItemClickListener;
	private final QLAsyncImage asyncImage;
	/**
	 * Copied into each bind; image callbacks from a bind made while this was true discard their
	 * bitmap.
	 */
	private boolean busy = false;
	/**
	 * When true, a row whose programme times cannot be parsed shows a full progress bar instead of
	 * an empty one.
	 */
	private boolean broadcastSection;
	/**
	 * Scale type declared in the row layout, read from the first inflated row so that a row
	 * switched to FIT_CENTER by the logo fallback is restored on its next bind.
	 */
	private ImageView.ScaleType screenshotScaleType;
	/**
	 * The context must be an Activity because it is cast for QLAsyncImage; any other Context
	 * throws ClassCastException here.
	 */
	public TVContentAdapter(Context context){
		this.context = context;
		asyncImage = new QLAsyncImage((Activity)context);
	}
	
	public void release(){
		if(asyncImage != null){
			asyncImage.release();
		}
	}
	/**
	 * Keeps the list object itself, so later changes to it show up after the next
	 * notifyDataSetChanged; the section id is only passed on to Public.getSectionFeeFlagById.
	 */
	public void setData(List<BroadcastChannel> datas,int sectionId){
		this.datas = datas;
		Public.getSectionFeeFlagById(context, sectionId);
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}


	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return getView1(position,view,parent);
	}
	

	private class IsObtain{
		private boolean obtain = false;
	}
	@SuppressWarnings("unchecked")
	public View getView1(int position, View view, ViewGroup parent) {
		final BroadcastChannel info = datas.get(position);
		HashMap<String, View> maps = null;
		// A recycled view is reused only when its tag holds the view map; otherwise a fresh row is
		// inflated and its children are looked up once.
		if(view==null||(maps=(HashMap<String, View>) view.getTag())==null){
			view = View.inflate(context, R.layout.tv_list_item, null);
			maps = new HashMap<String, View>();
			maps.put("screenshot", view.findViewById(R.id.screenshot));
			maps.put("fee_flag", view.findViewById(R.id.fee_flag));
			maps.put("icon", view.findViewById(org.ql.weibo.R.id.icon));
			maps.put("channel_name", view.findViewById(R.id.channel_name));
			maps.put("now_time", view.findViewById(R.id.now_time));
			maps.put("now_name", view.findViewById(R.id.now_name));
			maps.put("next_time", view.findViewById(R.id.next_time));
			maps.put("next_name", view.findViewById(R.id.next_name));
			maps.put("progress", view.findViewById(R.id.propress));
			view.setTag(maps);
			if(screenshotScaleType == null){
				screenshotScaleType = ((ImageView) maps.get("screenshot")).getScaleType();
			}
			
			TextView channel_name = (TextView) maps.get("channel_name");
			channel_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,Public.getScreenWidthPixels(context)/25.0F);
			
			TextView now_time = (TextView) maps.get("now_time");
			now_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,Public.getScreenWidthPixels(context)/26.0F);
			
			TextView now_name = (TextView) maps.get("now_name");
			now_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,Public.getScreenWidthPixels(context)/26.0F);
			
			TextView next_time = (TextView) maps.get("next_time");
			next_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,Public.getScreenWidthPixels(context)/26.0F);
			
			
			TextView next_name = (TextView) maps.get("next_name");
			next_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,Public.getScreenWidthPixels(context)/26.0F);
		}
		// A new token for every bind; because the screenshot's keyed tag always points to the
		// latest token, callbacks from an earlier bind of a recycled row find a different token
		// and return without changing it.
		final IsObtain isObtain = new IsObtain();
		final ProportionImageView screenshot = (ProportionImageView) maps.get("screenshot");
		screenshot.setTag(R.id.screenshot, isObtain);
		// Restores the layout's scale type, which a previous bind's logo fallback may have changed
		// to FIT_CENTER.
		screenshot.setScaleType(screenshotScaleType);
		// Snapshot taken at bind time: rows bound during a fling or touch scroll ignore their
		// callbacks, and the fragment rebinds every row with notifyDataSetChanged once scrolling
		// goes idle.
		final boolean busy = this.busy;
		String url = Public.addParamsToImageUrl(info.getScreenshotURL(),120,90);
		Bitmap screenshot_bitmap = asyncImage.loadImage(url,new QLAsyncImage.ImageCallback() {
			
			@Override
			public void imageLoaded(final Bitmap imageBitmap, String imageName) {
				if(busy || screenshot.getTag(R.id.screenshot) != isObtain){return;}
				if (imageBitmap != null) {
					// Locks on the same view as the logo callback, so setting the screenshot and
					// marking it obtained cannot interleave with the fallback's check.
					synchronized (screenshot) {
						screenshot.setImageBitmap(imageBitmap);
						isObtain.obtain = true;
						}
				}else{
					if(!isObtain.obtain){
					}
				}
			}
		});
		// A non-null return is shown at once; null leaves the img_broken placeholder until a
		// callback sets a bitmap.
		if (screenshot_bitmap != null) {
			screenshot.setImageBitmap(screenshot_bitmap);
		}else {
			screenshot.setImageResource(R.drawable.img_broken);
		}
		
		final ProportionImageView icon = (ProportionImageView) maps.get("icon");
		url = Public.addParamsToImageUrl(info.getChannelLogo(),120,90);
		Bitmap icon_bitmap = asyncImage.loadImage(url,new QLAsyncImage.ImageCallback() {
			
			@Override
			public void imageLoaded(final Bitmap imageBitmap, String imageName) {
				// Checks the screenshot's token rather than one of its own, because logo and
				// screenshot belong to the same row bind.
				if(busy || screenshot.getTag(R.id.screenshot) != isObtain){return;}
				if (imageBitmap != null) {
					icon.setImageBitmap(imageBitmap);
					// Fall back to the channel logo when no screenshot has arrived
					synchronized (screenshot) {
						if(!isObtain.obtain){
						screenshot.setImageBitmap(imageBitmap);
						screenshot.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}
					}
				}else{
					icon.setImageResource(R.drawable.nodata_channel);
				}
			}
		});
		if (icon_bitmap != null) {
			icon.setImageBitmap(icon_bitmap);
		}else {
			icon.setImageResource(R.drawable.img_broken);
		}
		
		TextView channel_name = (TextView) maps.get("channel_name");
		channel_name.setText(info.getChannelName());
		channel_name.getPaint().setFakeBoldText(true);
		TextView now_time = (TextView) maps.get("now_time");
		now_time.setText("");
		MarqueeTextView now_name = (MarqueeTextView) maps.get("now_name");
		// An unchanged programme name is not reassigned on rebind; an empty one clears the field.
		if(TextUtils.isEmpty(info.getProgramPlaying())){
			now_name.setText("");
		}else
		if(!now_name.getText().equals(info.getProgramPlaying())){
			now_name.setText(info.getProgramPlaying());
		}
		TextView next_time = (TextView) maps.get("next_time");
		next_time.setText("");
		TextView next_name = (TextView) maps.get("next_name");
		next_name.setText(TextUtils.isEmpty(info.getProgramNext())?"暂无节目预告":info.getProgramNext());
		
		ProgressBar progress = (ProgressBar) maps.get("progress");
		// Progress and both times start blank, so any parse failure below leaves an empty bar and
		// empty times.
		progress.setProgress(0);
		try {
			Date date = Public.formatter.parse(info.getProgramPlayingStartTime());
			now_time.setText(Public.formatterTime.format(date));
			Date date2 = Public.formatter.parse(info.getProgramNextStartTime());
			next_time.setText(Public.formatterTime.format(date2));
			// Progress is elapsed time since the current programme started, measured at the list's
			// last refresh, over the gap to the next start: start 20:00, next 21:00, refresh 20:15
			// gives 15/60 × 100 = 25.
			long total = date2.getTime()-date.getTime();
			long time = Public.liveListRefreshTime-date.getTime();
			int pre = (int)(((double)time/(double)total)*100);
			progress.setProgress(pre);
		} catch (Exception e) {
			if(broadcastSection){
				progress.setProgress(progress.getMax());
			}
			Log.getStackTraceString(e);
		}
		
		return view;	
	}
	
	
	
	public interface OnItemClickListener{
		void onItemClick(int position);
	}


	/**
	 * Expects the clicked view's tag to be an Integer position; any other tag throws
	 * ClassCastException.
	 */
	@Override
	public void onClick(View v) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick((Integer)v.getTag());
		}
	}


	public boolean isBusy() {
		return busy;
	}


	public void setBusy(boolean busy) {
		this.busy = busy;
	}
	
	public void setBroadcastSection(boolean broadcastSection){
		this.broadcastSection = broadcastSection;
	}

	
}
