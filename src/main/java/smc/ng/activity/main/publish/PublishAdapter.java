/*
 * Supplies grid cells that each show a square icon above a centred label, taken from two parallel
 * resource arrays read once in the constructor. The count is fixed at three, so only the first
 * three entries of each array are shown. Cells are built in code and reused through a tag that
 * holds a map of their child views.
 */
package smc.ng.activity.main.publish;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class PublishAdapter extends BaseAdapter {
	
	private Context context;
	private String[] publishName;
	/**
	 * Resource IDs in the order of publish_icon; the same position indexes both this list and
	 * publishName, so both arrays need at least three entries in matching order.
	 */
	private ArrayList<Integer> publishIcon;
	private int viewWidth;

	public PublishAdapter(Context context, int viewWidth) {
		this.context = context;
		this.viewWidth = viewWidth;
		
		publishName = context.getResources().getStringArray(R.array.publish_name);
		publishIcon = new ArrayList<Integer>();
		// An entry that is not a resource gets ID 0; recycle frees the TypedArray, so it is read
		// completely before that call.
		TypedArray array = context.getResources().obtainTypedArray(R.array.publish_icon);
		for (int i = 0; i < array.length(); i++) {
			publishIcon.add(array.getResourceId(i, 0));
		}
		array.recycle();
	}

	@Override
	public int getCount() {
		// Fixed count that does not depend on the arrays' lengths.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, with no separate data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> holder = null;
		// A cell is built only when there is no recycled view or the view has no tag; otherwise
		// the assignment inside the condition has already loaded its holder.
		if (convertView == null || (holder = (HashMap<String, Object>) convertView.getTag()) == null) {
			LinearLayout ll = new LinearLayout(context);
			ll.setGravity(Gravity.CENTER);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			convertView = ll;
			
			ImageView icon = new ImageView(context);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			// FIT_XY stretches each image to fill the viewWidth square, whatever its aspect ratio.
			icon.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewWidth));
			ll.addView(icon);
			
			TextView name = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			name.setLayoutParams(params);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			name.setGravity(Gravity.CENTER);
			name.setTextColor(Color.rgb(51, 51, 51));
			ll.addView(name);
			
			// The map acts as a view holder; its keys must match the lookups used during binding
			// below.
			holder = new HashMap<String, Object>();
			holder.put("icon", icon);
			holder.put("name", name);
			
			ll.setTag(holder);
		}
		
		ImageView icon = (ImageView) holder.get("icon");
		TextView name = (TextView) holder.get("name");
		// Binding runs for both new and recycled cells, so a reused cell always shows the data for
		// its current position.
		icon.setImageResource(publishIcon.get(position));
		name.setText(publishName[position]);
		
		return convertView;
	}

}
