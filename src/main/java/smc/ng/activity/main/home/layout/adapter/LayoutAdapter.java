/*
 * Base for the home-tab adapters, holding the context, the image loader and the item list that
 * each subclass reads.
 */
package smc.ng.activity.main.home.layout.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ng.custom.util.image.QLAsyncImage;

import java.util.ArrayList;
import java.util.List;

import smc.ng.data.pojo.SectionContentInfo;

public abstract class LayoutAdapter extends BaseAdapter {
	protected Context context;
	protected QLAsyncImage asyncImage;
	protected List<SectionContentInfo> infos;

	public LayoutAdapter(Context context, QLAsyncImage asyncImage) {
		this.context = context;
		this.asyncImage = asyncImage;
		// Starts empty, so counts are 0 before any data arrives.
		infos = new ArrayList<SectionContentInfo>();
	}

	/**
	 * Keeps the given list itself rather than a copy; Header follows this call with
	 * notifyDataSetChanged to redraw.
	 */
	public void setInfos(List<SectionContentInfo> infos) {
		this.infos = infos;
	}
}
