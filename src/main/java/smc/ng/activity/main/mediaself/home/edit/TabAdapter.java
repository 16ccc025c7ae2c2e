/*
 * Shows a comma-separated list of tab names as rows that can be switched on and off, and turns the
 * chosen rows back into a comma-separated string. selectedItems holds indexes into tabs in the
 * order they were chosen. tabs stays null until setTabs runs, and getCount reports 0 while it is
 * null.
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

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class TabAdapter extends BaseAdapter {
	private Context context;
	private String[] tabs;
	private ArrayList<Integer> selectedItems;
	private int itemHeight;
	
	public TabAdapter(Context c, int h) {
		context = c;
		itemHeight = h;
		selectedItems = new ArrayList<Integer>();
	}
	
	/**
	 * Clears the selection, then marks each tab whose name appears in currentTab. With allTabs
	 * "a,b,c" and currentTab "c,a", selectedItems becomes [2, 0]. A null allTabs clears the tabs
	 * and leaves the list empty.
	 */
	public void setTabs(String allTabs,String currentTab) {
		selectedItems.clear();
		if (allTabs != null) {
			tabs = allTabs.split(",");
			if (currentTab != null) {
				String[] current = currentTab.split(",");
				int size = current.length, length = tabs.length;
				for (int i=0; i<size; i++) {
					String main = current[i];
					for (int j = 0; j < length; j++) {
						if (main.equals(tabs[j])) {
							selectedItems.add(j);
						}
					}
				}
			}
		} else {
			tabs = null;
		}
		notifyDataSetChanged();
	}
	
	public void selected(int position) {
		if(selectedItems.contains(position)){
			// The Integer cast makes this remove the element equal to position rather than the
			// element at index position.
			selectedItems.remove((Integer)position);
		}else{
			selectedItems.add(position);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Joins the chosen names in selection order and then cuts the trailing comma: [2, 0] over
	 * "a,b,c" gives "c,a", and an empty selection gives an empty string.
	 */
	public String getTabs() {
		if(selectedItems.isEmpty()){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(Integer i:selectedItems){
			sb.append(tabs[i]+",");
		}
		sb.setLength(sb.length()-1);
		return sb.toString();
	}

	@Override
	public int getCount() {
		return tabs!=null?tabs.length:0;
	}

	@Override
	public Object getItem(int position) {
		return position;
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
		
		// Style is set again on every call because a recycled row keeps the look of the position
		// it last showed.
		if (selectedItems.contains(position)) {
			((TextView)convertView).setTextColor(context.getResources().getColor(R.color.app_style));
			convertView.setBackgroundResource(R.drawable.shape_item_mediaself_tab_press);
	    } else {
			((TextView)convertView).setTextColor(0xff999999);
			convertView.setBackgroundResource(R.drawable.shape_item_mediaself_tab_default);
	    }
		
		((TextView)convertView).setText(tabs[position]);
		return convertView;
	}
}
