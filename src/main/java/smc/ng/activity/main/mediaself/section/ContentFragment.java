/*
 * Shows a pull-to-refresh list of items fetched ten at a time from the endpoint given to
 * newInstance, with one shared inline video player for the rows. A refresh sets page to 1 and a
 * load-more advances it, and both go through getMediaSelfContent, whose reply replaces or appends
 * the adapter's data and ends both loading indicators. The scroll state controls image loading in
 * the adapter, and scrolling the playing row out of view ends inline play.
 */
package smc.ng.activity.main.mediaself.section;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpGet;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.player.VideoPlayer;
import smc.ng.player.concise.ListVideoPlayer;
import smc.ng.yuetv.a.R;

public class ContentFragment extends Fragment{
	
	/**
	 * Shared with the adapter and set only through newInstance; its position is the adapter row
	 * that holds the inline player.
	 */
	private ListVideoPlayer listVideoPlayer;
	private GestureQLXListView listView;
	private ContentAdapter adapter;
	private QLAsyncImage asyncImage;
	private String url;
	/**
	 * Page number sent as start; onRefresh sets it to 1 and onLoadMore increments it.
	 */
	private int page;
	
	public static ContentFragment newInstance(String url, ListVideoPlayer listVideoPlayer){
		ContentFragment fragment = new ContentFragment();
		fragment.url             = url;
		fragment.listVideoPlayer = listVideoPlayer;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		asyncImage = new QLAsyncImage(getActivity());
		adapter    = new ContentAdapter(getActivity(), true, asyncImage, listVideoPlayer);
		
		View view = View.inflate(getContext(), R.layout.pager_mediaself_content, null);
		listView  = (GestureQLXListView) view.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setQLXViewListener(new QLXView.QLXViewListener() {
			
			@Override
			public void onRefresh() {
				if(!VideoPlayer.isRelease()) VideoPlayer.release();
				page = 1;
				getMediaSelfContent(page);
			}
			
			@Override
			public void onLoadMore() {
				if(!VideoPlayer.isRelease()) VideoPlayer.release();
				// The field is advanced before the request; the reply reads the page it asked for
				// to decide whether to replace or append.
				page++;
				getMediaSelfContent(page);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Images load only while the list is at rest: touch scrolling turns loading off,
				// idle turns it back on and redraws rows so their images load, and a fling keeps
				// the current setting.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					adapter.setLoadableImg(true);
					adapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.setLoadableImg(false);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
				// Only in portrait with the inline player active. The visible adapter rows run
				// from position to position + visibleItemCount - 1, and play ends once the
				// player's row leaves them: with one header, firstVisibleItem 5 and 4 visible
				// items give rows 4 to 7, so a player at row 3 or 8 stops and one at row 6 keeps
				// playing.
				if(!listVideoPlayer.isReleaseWidget()
						&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					int position = firstVisibleItem - listView.getHeaderViewsCount();
					if(position > listVideoPlayer.getPosition() 
							|| position + visibleItemCount <= listVideoPlayer.getPosition())
						listVideoPlayer.endPlay();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long itemId) {
				int position = itemPosition - listView.getHeaderViewsCount();
				MediaSelfContent content = adapter.getItem(position);
				
				// Types 3, 1111, 1112 and 1113 open through PlayerManager; every other type plays
				// inline in the tapped row.
				switch (content.getType()) {
				case 3:
				case 1111:
				case 1112:
				case 1113:
					PlayerManager.play(getContext(), content.getType(), 0, content.getId(), content.getVisitPath());
					break;
				default:
					listVideoPlayer.switchScreen(position, 0, content.getId(), content.getType());
					break;
				}
			}
		});
		listView.startRefresh();
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Releases the image loader made in onCreateView; a new one is made each time the view is
		// created.
		asyncImage.release();
		super.onDestroyView();
	}
	
	private void getMediaSelfContent(final int page){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("start", page);
		params.put("limit", 10);
		
		QLHttpUtil util = new QLHttpGet(getContext());
		util.setName("获取自媒体内容");
		util.setUrl(Public._getUrl(url));
		util.setUseCache(false);
		util.setEntity(params);
		util.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply httpReply) {
				JSONObject dataJson = QLJsonUtil.doJSONObject(httpReply.getReplyMsgAsString());
				// A reply that does not parse as a JSON object leaves the list unchanged; a
				// missing jsonObject field reads as an empty array.
				if(dataJson != null){
					String json = QLJsonUtil.doString(dataJson.get("jsonObject"), "[]");
					List<MediaSelfContent> infos = Public.getGson().fromJson(json, new TypeToken<List<MediaSelfContent>>(){}.getType());
					// A full page of ten means more may follow; a shorter or empty page turns
					// load-more off.
					if(infos.size() == 10) listView.setPullLoadEnable(true);
					else listView.setPullLoadEnable(false);
					// Uses the requested page, not the current page field, so page 1 replaces the
					// data and later pages append.
					if(page == 1) adapter.setDatas(infos);
					else adapter.addDatas(infos);
					adapter.notifyDataSetChanged();
				}
				// Runs whatever the reply held, so both indicators stop even when parsing fails.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
}
