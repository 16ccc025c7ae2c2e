/*
 * Lists content related to one album in a list that reloads from the start or loads further pages.
 * onRefresh loads from offset 0, and onLoadMore asks for the next offset. Every request calls back
 * onResponse, which replaces contents for the first page or appends later pages. It then enables
 * load-more while totalCount exceeds the loaded count and stops the list's refresh and load-more
 * indicators. Tapping an item opens it in the player as content type 12.
 */
package com.ng.activity.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ng.util.ApiUtil;
import com.ng.activity.player.VideoPlayerActivity;
import com.jalnefen.pms.core.pojo.CommonContent;
import smc.ng.net.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.JsonUtil;
import org.ql.utils.http.RequestCallback;
import org.ql.utils.http.Response;
import org.ql.utils.log.Logger;
import org.ql.utils.task.TaskManager;
import org.ql.views.gifview.GifView;
import org.ql.views.listview.QLXListView;

public final class AlbumMutualityFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		RequestCallback, QLXListView.IXListViewListener {

	private MutualityAdapter adapter;
	private int albumId;
	private List<CommonContent> contents;
	TextView hintView;
	private View loadingView;
	/**
	 * Number of pages loaded after the first; onLoadMore turns it into the offset of the next
	 * page.
	 */
	private int pageIndex = 0;
	TaskManager requestTask;
	private QLXListView listView;
	private View rootView;
	int totalCount;

	public static AlbumMutualityFragment newInstance(PageItem pageInfo) {
		AlbumMutualityFragment f = new AlbumMutualityFragment();
		f.albumId = pageInfo.itemId;
		return f;
	}

	/**
	 * The pageIndex parameter is an offset, not a page number, and it shadows the field. Offset 0
	 * resets the counter; any other value increments it. For example, offset 18 moves the counter
	 * from 0 to 1 and sends start 18.
	 */
	private void loadPage(int objectId, int pageIndex) {
		hintView.setVisibility(8);
		if (pageIndex == 0) {
			this.pageIndex = 0;
		} else {
			this.pageIndex++;
		}
		// Must match the multiplier used in onLoadMore, or pages would overlap or leave gaps.
		int pageSize = 18;
		HttpRequest request = new HttpRequest(getActivity());
		request.setUrl(ApiUtil
				.buildUrl("/pms-service/common/search_related"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("objectId", String.valueOf(objectId));
		params.put("objectType", "2");
		params.put("contentType", "2");
		params.put("sort", "1");
		params.put("start", pageIndex);
		params.put("limit", pageSize);
		request.setParams(params);
		request.execute(this);
	}

	@Override
	public final void onResponse(Response response) {
		loadingView.setVisibility(8);
		if (response.getResult() != null) {
			JSONObject object = JsonUtil.parse(response.getResult().toString());// 解析节目信息
			if (object != null) {
				String results = JsonUtil.getString(object.get("results"), "[]");
				totalCount = JsonUtil.getInt(object.get("totalCount"));
				// The first page replaces the list with a new instance, which reaches the adapter
				// through setItems; later pages are appended to the existing list.
				if(pageIndex == 0){
					contents = (List<CommonContent>) ApiUtil.gson().fromJson(
						results, new CommentListType(this).getType());
				}else{
					contents.addAll((List<CommonContent>) ApiUtil.gson()
							.fromJson(results, new MoreContentType(this).getType()));
				}
			}
		}else{
			// On failure the counter steps back so the next load-more repeats the same offset. For
			// example, a counter raised to 2 for offset 36 drops back to 1, and onLoadMore again
			// sends 36.
			if(pageIndex  > 0 ){
				pageIndex--;
			}
		}
		// Load-more stays enabled only while the server reports more items than are loaded:
		// totalCount 40 with 36 loaded keeps it on, and with 40 loaded turns it off.
		if (totalCount > contents.size()) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		adapter.setItems(contents);
		adapter.notifyDataSetChanged();
		// Both indicators are stopped because this response may answer either a refresh or a
		// load-more.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public final void refresh() {
		VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
		org.ql.utils.http.Request request = activity
				.createAdRequest("获取剧集相关页广告",
						"/pms-service/ads/common/search_related");
		activity.loadAd(request, rootView);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Released in onDestroy.
		requestTask = new TaskManager(getActivity());
		Logger.debug("ddd AlbumMutualityFragment onCreate ");
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(2130903088, null, false);
		listView = (QLXListView) rootView.findViewById(2131296298);
		// Created before the adapter is built, so contents is non-null before the first response
		// arrives.
		contents = new ArrayList<CommonContent>();
		hintView = (TextView) rootView.findViewById(2131296328);
		adapter = new MutualityAdapter(this, getActivity(),
		  		contents);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setOnScrollListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		loadingView = rootView.findViewById(2131296327);
		listView.startRefresh();
		return rootView;
	}

	@Override
	public final void onDestroy() {
		if (requestTask != null) {
			requestTask.release();
		}
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		((GifView) rootView.findViewById(2131296440)
				.findViewById(2131296374)).destroy();
		super.onDestroyView();
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view,
			int position, long id) {
		// The list position is shifted by one before indexing contents, so list position 1 maps to
		// the first entry.
		if(getActivity() instanceof VideoPlayerActivity){
			((VideoPlayerActivity)getActivity()).openContent(12, contents.get(position - 1).getId(), 1);
		}
	}

	@Override
	public final void onLoadMore() {
		// Offset of the next page: with the counter at 0 this sends 18, and at 1 it sends 36.
		loadPage(albumId, (pageIndex + 1) * 18);
	}

	@Override
	public final void onRefresh() {
		// Offset 0 resets the counter, so onResponse replaces the whole list.
		loadPage(albumId, 0);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// The adapter is flagged as scrolling during touch scrolls and flings; at idle the flag is
		// cleared and the list is redrawn.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			adapter.setScrolling(false);
			adapter.notifyDataSetChanged();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			adapter.setScrolling(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			adapter.setScrolling(true);
			break;
		default:
			break;
		}
	}
}
