/*
 * Backs the play-history list with records from PlayRecordManager and adds a selection mode for
 * deleting. Selected rows are kept as list positions in deleteList. getDeleteInfos maps those
 * positions to records, and delete() removes them from the adapter's list. Each row view caches
 * its child views in a string-keyed map stored as the view's tag. Rows show a poster, a VIP badge,
 * the watch time, an episode line for some content types and a progress percentage.
 */
package smc.ng.activity.my.play_record;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.yuetv.a.R;

public class PlayRecordAdapter extends BaseAdapter{
	private Context context;
	private QLAsyncImage asyncImage;
	private List<PlayRecordInfo> infos;
	private boolean delete;
	/**
	 * Positions, not records, so it is valid only until the list changes; delete() and
	 * updateInfos() change it.
	 */
	private ArrayList<Integer> deleteList;

	public PlayRecordAdapter(Context context,QLAsyncImage asyncImage){
		this.context = context;
		this.asyncImage = asyncImage;
		infos = PlayRecordManager.getInstance().getPlayRecordList();
		deleteList = new ArrayList<>();
	}
	public void updateInfos(){
		infos = PlayRecordManager.getInstance().getPlayRecordList();
		notifyDataSetChanged();
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
		notifyDataSetChanged();
	}

	/**
	 * Returns null rather than an empty list when nothing is selected, so callers must check for
	 * null.
	 */
	public ArrayList<PlayRecordInfo> getDeleteInfos(){
		ArrayList<PlayRecordInfo> deleteInfos = null;
		if(!deleteList.isEmpty()){
			deleteInfos = new ArrayList<>();
			for (Integer position : deleteList) {
				deleteInfos.add(infos.get(position));
			}
		}
		return deleteInfos;
	}
	public void delete(){
		// Sorts descending so each removal leaves the lower positions still to be removed in
		// place. For [1,4], index 4 goes first; removing 1 first would shift the old index 4 to 3.
		Collections.sort(deleteList,new Comparator<Integer>() {
			@Override
			public int compare(Integer p, Integer pp) {
				return pp-p;
			}
		});
		int deleteSize = deleteList.size();
		for (int i = 0; i < deleteSize; i++) {
			// intValue() selects remove(int index) rather than remove(Object), which would look
			// for an Integer element.
			infos.remove(deleteList.get(i).intValue());
		}
		deleteList.clear();
		delete = false;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public PlayRecordInfo getItem(int i) {
		return infos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		HashMap<String,Object> viewHolder = null;
		// Builds a new row when there is nothing to recycle or the recycled view has no holder. On
		// reuse, the assignment inside the condition fills viewHolder.
		if (view == null || (viewHolder = (HashMap<String,Object>)view.getTag()) == null) {
			view = View.inflate(context, R.layout.item_play_record, null);
			view.setPadding(20, 20, 20, 20);

			View btnDelete = view.findViewById(R.id.btn_delete);
			btnDelete.setPadding(0, 0, 20, 0);
			View textPanel =view.findViewById(R.id.text_panel);
			LinearLayout.LayoutParams textPanelParams = (LinearLayout.LayoutParams) textPanel.getLayoutParams();
			textPanelParams.leftMargin = 30;

			TextView nameView = (TextView)view.findViewById(R.id.name);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);

			TextView watchTimeTextView = (TextView)view.findViewById(R.id.watch_time);
			watchTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

			TextView seriesProgressTextView = (TextView)view.findViewById(R.id.series_progress);
			seriesProgressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);

			TextView videoProgressTextView = (TextView)view.findViewById(R.id.video_progress);

			ImageView vipIv = (ImageView) view.findViewById(R.id.vip);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vipIv.getLayoutParams();
			layoutParams.setMargins(5,5,5,0);
			viewHolder = new HashMap<>();
			viewHolder.put("btnDelete", btnDelete);
			viewHolder.put("img", view.findViewById(R.id.img));
			viewHolder.put("name", nameView);
			viewHolder.put("watchTime", watchTimeTextView);
			viewHolder.put("seriesProgress", seriesProgressTextView);
			viewHolder.put("videoProgress", videoProgressTextView);
			viewHolder.put("vip_iv", vipIv);
			view.setTag(viewHolder);
		}
		final ImageView deleteButton = (ImageView)viewHolder.get("btnDelete");
		if(delete){
			if (deleteButton.getVisibility() != View.VISIBLE) {
				deleteButton.setVisibility(View.VISIBLE);
			}
			// Selection is matched by position, so a recycled row shows the mark that belongs to
			// its current position.
			if (deleteList.contains(position)) {
				deleteButton.setImageResource(R.drawable.my_choose);
			} else {
				deleteButton.setImageResource(R.drawable.my_choose_2);
			}
			// Toggles the selection and swaps the icon directly, without notifyDataSetChanged.
			// While set, the row handles its own taps, so the list's item click (playback) does
			// not fire.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (deleteList.contains(position)) {
						deleteButton.setImageResource(R.drawable.my_choose_2);
						// Integer.valueOf forces remove(Object), which removes the position value
						// and not the element at that index.
						deleteList.remove(Integer.valueOf(position));
					} else {
						deleteButton.setImageResource(R.drawable.my_choose);
						deleteList.add(position);
					}
				}
			});
		}else{
			if(deleteButton.getVisibility() == View.VISIBLE){
				deleteButton.setVisibility(View.GONE);
			}
			// Clears the clickable state left by the selection-mode listener, so taps on the row
			// reach the list's item click again.
			view.setClickable(false);
		}

		final PlayRecordInfo info = infos.get(position);

		final ImageView vipIv = (ImageView) viewHolder.get("vip_iv");
		// A fee flag of 0 hides the VIP badge; any other value shows it.
		if(info.getFeeFlag() == 0){
			vipIv.setVisibility(View.GONE);
		}else {
			vipIv.setVisibility(View.VISIBLE);
		}

		final ImageView imgView = (ImageView)viewHolder.get("img");
		Publics.glideImage(context,info.getPoster(),imgView);

		((TextView)viewHolder.get("name")).setText(info.getName());
		((TextView)viewHolder.get("watchTime")).setText(Public.formatter.format(new Date(info.getWatchTime())));

		TextView seriesTextView = (TextView)viewHolder.get("seriesProgress");
		// Only content types 3 and 115 get an episode line. A numeric series name such as "05" is
		// shown after the title as 5; a non-numeric one is shown alone.
		switch (info.getContentType()) {
			case 3:
			case 115:
				try {
					seriesTextView.setText(info.getName()+"   "+Integer.parseInt(info.getSeriesName()));
				} catch (Exception e) {
					seriesTextView.setText(info.getSeriesName());
				}
				seriesTextView.setVisibility(View.VISIBLE);
				break;
			default:
				seriesTextView.setVisibility(View.GONE);
				break;
		}
		if(info.isComplete()){
			((TextView)viewHolder.get("videoProgress")).setText("已看完");
		}else{
			// Truncated percentage: 300 of 1200 gives 25, and 5 of 1000 gives 0. A duration of 0
			// or less also gives 0.
			int p = info.getVideoDuration() > 0 ? (int)((info.getWatchDuration() * 1.0 / info.getVideoDuration()) * 100) : 0;
			// 0 is raised to 1, so an unfinished record never shows 0%.
			if(p==0){
				p = 1;
			}
			((TextView)viewHolder.get("videoProgress")).setText("已观看"+p+"%");
		}

		return view;
	}
}
