/*
 * Adapts a list of ShareApp entries to the grid, one logo-and-name cell per entry. Each ShareApp
 * is attached as the click listener of both views, so a tap on either runs that entry's onClick.
 */
package com.ng.activity.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import smc.ng.yuetv.a.R;

public class ShareAppsAdapter extends BaseAdapter {

	List<ShareApp> shareApps;
	Context context;

	public ShareAppsAdapter(Context context, List<ShareApp> shareApps) {
		this.context = context;
		this.shareApps = shareApps;
	}

	@Override
	public int getCount() {
		return shareApps.size();
	}

	@Override
	public Object getItem(int position) {
		return shareApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareApp shareApp = shareApps.get(position);
		// Views are cached in a HashMap stored as the cell's tag under "logo" and "name". A
		// recycled cell without that tag is replaced by a freshly inflated one.
		@SuppressWarnings("unchecked")
		HashMap<String, View> holder = convertView != null ? (HashMap<String, View>) convertView
				.getTag() : null;
		if (holder == null) {
			convertView = View.inflate(context, R.layout.item_share_app, null);
			holder = new HashMap<String, View>();
			holder.put("logo", convertView.findViewById(R.id.share_app_logo));
			holder.put("name", convertView.findViewById(R.id.share_app_name));
			convertView.setTag(holder);
		}
		ImageView logo = (ImageView) holder.get("logo");
		logo.setImageResource(shareApp.getLogo());
		TextView name = (TextView) holder.get("name");
		// An empty name hides the label, so only the logo shows.
		if (TextUtils.isEmpty(shareApp.getName())) {
			name.setVisibility(View.GONE);
		} else {
			name.setText(shareApp.getName());
		}
		logo.setOnClickListener(shareApp);
		name.setOnClickListener(shareApp);
		return convertView;
	}

}
