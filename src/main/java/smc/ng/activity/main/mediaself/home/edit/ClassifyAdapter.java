/*
 * Supplies a list of MediaSelfClassify entries as single-line, centred text rows of a fixed
 * height, and highlights at most one row. The highlighted row is the index held in
 * currentPosition. Callers set it directly, or pass a category id to setClassifys, and every
 * change calls notifyDataSetChanged so the list redraws.
 */
package smc.ng.activity.main.mediaself.home.edit;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.Public;
import smc.ng.data.pojo.MediaSelfClassify;
import smc.ng.yuetv.a.R;

public class ClassifyAdapter extends BaseAdapter {
	private Context context;
	private List<MediaSelfClassify> classifys;
	/**
	 * itemHeight is the pixel height of every row; currentPosition is the highlighted index, with
	 * -1 meaning no row is highlighted.
	 */
	private int itemHeight, currentPosition;
	
	public ClassifyAdapter(Context c, int h) {
		context = c;
		itemHeight = h;
		classifys = new ArrayList<MediaSelfClassify>();
		currentPosition = -1;
	}
	
	/**
	 * Highlights the first entry whose id equals category and then stores the list; for ids [4, 7,
	 * 9] and category 7, currentPosition becomes 1.
	 */
	public void setClassifys(List<MediaSelfClassify> classifys, int category) {
		for(int i=0, size=classifys.size(); i<size; i++){
			if(category == classifys.get(i).getId()){
				currentPosition = i;
				break;
			}
		}
		setClassifys(classifys);
	}
	
	public void setClassifys(List<MediaSelfClassify> classifys) {
		// The caller's list is kept by reference, so getCount and getView read any later changes
		// to it on the next redraw.
		this.classifys = classifys;
		notifyDataSetChanged();
	}
	
	public void setCurrentPosition(int currentPostion) {
		if(currentPostion != this.currentPosition){
			this.currentPosition = currentPostion;
			notifyDataSetChanged();
		}
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public int getCount() {
		return classifys.size();
	}

	@Override
	public MediaSelfClassify getItem(int position) {
		return classifys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			TextView tx = new TextView(context);
			convertView = tx;
			convertView.setLayoutParams(new RelativeLayout.LayoutParams(-1, itemHeight));
			tx.setGravity(Gravity.CENTER);
			tx.setMaxLines(1);
			tx.setEllipsize(TextUtils.TruncateAt.END);
			tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		} 
		
		// Colour and background are set on every call, not only for new views, because a recycled
		// row still carries the style of the position it showed before.
		if (currentPosition == position) {
			((TextView)convertView).setTextColor(context.getResources().getColor(R.color.app_style));
			convertView.setBackgroundResource(R.drawable.shape_item_mediaself_classify_press);
	    } else {
			((TextView)convertView).setTextColor(0xff999999);
			convertView.setBackgroundResource(R.drawable.shape_item_mediaself_classify_default);
	    }
		
		((TextView)convertView).setText(classifys.get(position).getName());
		return convertView;
	}
}
