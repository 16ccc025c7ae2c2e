/*
 * Shows a full-width dropdown of filter rows, one radio group per filter list in a SecondQuery
 * parsed from JSON, and reports the chosen option to an OnFilerListener. setData parses the JSON
 * and calls notifyDataSetChanged, which rebuilds the rows through createView and addLines. Each
 * row gets an "All" entry with value "-1" at the front and starts with its first button checked.
 * Picking a button hands its QueryInfo to the listener and closes the popup. showAsDropDown opens
 * the popup only after setData has produced a non-null SecondQuery; otherwise it shows a toast
 * saying no secondary filter is offered here.
 */
package com.ng.activity.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ng.activity.bbs.pojo.QueryInfo;
import com.ng.activity.bbs.pojo.SecondQuery;

import java.util.List;

import org.ql.utils.QLToastUtils;

import smc.ng.data.Public;
import smc.ng.yuetv.a.R;

public class FilterPopupWindow implements CompoundButton.OnCheckedChangeListener {

	private LayoutInflater layoutInflater;
	private Context context;
	private PopupWindow filterPopupWindow;
	private LinearLayout lyContent;
	private View viewContent;
	private SecondQuery secondQuery;
	/**
	 * True only while notifyDataSetChanged rebuilds the rows, so the programmatic check of each
	 * row's first button does not reach the listener.
	 */
	private boolean notify;
	/**
	 * Shared "All" entries, one per filter name; they are reused across rebuilds and inserted into
	 * the parsed lists.
	 */
	private QueryInfo allInfoTag;
	private QueryInfo allInfoYear;
	private QueryInfo allInfoArea;
	private QueryInfo allInfoCopy;
	private QueryInfo allKeywordfilter;
	private OnFilerListener listener;

	public FilterPopupWindow(Context context, OnFilerListener listener) {

		this.listener = listener;
		allInfoTag = new QueryInfo();
		allInfoTag.setName("全部");
		allInfoTag.setValue("-1");
		allInfoTag.setFilterName("tags");

		allInfoYear = new QueryInfo();
		allInfoYear.setName("全部");
		allInfoYear.setValue("-1");
		allInfoYear.setFilterName("year");

		allInfoArea = new QueryInfo();
		allInfoArea.setName("全部");
		allInfoArea.setValue("-1");
		allInfoArea.setFilterName("area");

		allInfoCopy = new QueryInfo();
		allInfoCopy.setName("全部");
		allInfoCopy.setValue("-1");
		allInfoCopy.setFilterName("copy");

		allKeywordfilter = new QueryInfo();
		allKeywordfilter.setName("全部");
		allKeywordfilter.setValue("-1");
		allKeywordfilter.setFilterName("keyword");

		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewContent = layoutInflater.inflate(R.layout.popup_filter, null);
		lyContent = (LinearLayout) viewContent.findViewById(R.id.ly_content);
		filterPopupWindow = new PopupWindow(viewContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		filterPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.filterpopupwindow_bg));
		filterPopupWindow.setFocusable(true);
		filterPopupWindow.setOutsideTouchable(false);
		filterPopupWindow.update();
	}

	private void createView() {

		// Clears the old rows first, then adds rows in a fixed order: tags, area, year, copy,
		// keyword. A null list skips its row.
		lyContent.removeAllViews();
		if (secondQuery != null) {
			if (secondQuery.getTapfilter() != null)
				addLines(secondQuery.getTapfilter(), "tags", allInfoTag);
			if (secondQuery.getRegionfilter() != null)
				addLines(secondQuery.getRegionfilter(), "area", allInfoArea);
			if (secondQuery.getTimefilter() != null)
				addLines(secondQuery.getTimefilter(), "year", allInfoYear);
			if (secondQuery.getCopyfilter() != null)
				addLines(secondQuery.getCopyfilter(), "copy", allInfoCopy);

			if (secondQuery.getKeywordfilter() != null)
				addLines(secondQuery.getKeywordfilter(), "keyword", allKeywordfilter);
		}

	}

	private void addLines(List<QueryInfo> infos, String filterName, QueryInfo allInfo) {

		// Changes the parsed list in place; the contains check keeps a rebuild of the same data
		// from adding the All entry twice.
		if (!infos.contains(allInfo))
			infos.add(0, allInfo);

		View sv = layoutInflater.inflate(R.layout.popup_filter_item, null);
		lyContent.addView(sv);
		RadioGroup rg = (RadioGroup) sv.findViewById(R.id.radioGroup);

		int i = 0;
		for (QueryInfo info : infos) {
			RadioButton button = (RadioButton) View.inflate(context, R.layout.section_radiobutton, null);
			button.setText(info.getName());
			// Overwrites each option's filter name with the row's name, so the listener can tell
			// which filter a selected QueryInfo belongs to.
			info.setFilterName(filterName);
			button.setOnCheckedChangeListener(this);
			button.setTag(info);
			rg.addView(button);
			// Only the first button, normally the All entry, starts checked; this fires
			// onCheckedChanged, which the notify flag suppresses during a rebuild.
			if (i == 0) {
				i++;
				button.setChecked(true);
			}
		}
	}

	public void setData(String secondQuery) {

		this.secondQuery = Public.getGson().fromJson(secondQuery, SecondQuery.class);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {

		notify = true;
		createView();
		notify = false;
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {

		if (secondQuery == null) {
			QLToastUtils.showToast(context, "此处不提供二次过滤");
		} else {
			filterPopupWindow.setContentView(viewContent);
			filterPopupWindow.showAsDropDown(anchor, xoff, yoff);
		}
	}

	public void dismiss() {
		filterPopupWindow.dismiss();
	}

	public interface OnFilerListener {
		public void onCallBack(QueryInfo info);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Ignores unchecks, which the group sends to the previously checked button, and ignores
		// the checks made during a rebuild.
		if (isChecked && listener != null && !notify) {
			listener.onCallBack((QueryInfo) buttonView.getTag());
			filterPopupWindow.dismiss();
		}
	}
}
