/*
 * Shows one live section's channels in a pull-to-refresh list, requesting 18 channels per page
 * from the section content_list service. Refresh resets the page to 0 and load-more advances it;
 * reply replaces or appends the results, stamps the screenshot URLs, records the refresh time the
 * adapter uses for progress bars, and enables load-more while the server reports more items.
 * Scroll state changes toggle the adapter's busy flag so rows bound mid-scroll get their images
 * after the list goes idle. The section arrives through newInstance and is restored from the
 * arguments JSON in onCreate.
 */
package com.ng.activity.home.tv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.live.SectionInfo;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import com.ng.custom.util.network.SMCHttpGet;
import smc.ng.yuetv.a.R;

public class TVFragment extends Fragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, QLHttpResult, QLXView.QLXViewListener {

	private View contentView;
	private SectionInfo sectionInfo;
	private QLXListView listView;
	private TVContentAdapter contentAdapter;
	private List<BroadcastChannel> sectionContents;
	/**
	 * Index of the last requested page of 18; a failed load-more steps it back so the next attempt
	 * asks for the same page.
	 */
	private int page = 0;
	private View maskLoading;

	/**
	 * The section is held in a field and also kept in the arguments, so an instance the system
	 * recreates gets its section back.
	 */
	public static TVFragment newInstance(SectionInfo sectionInfo) {
		TVFragment vodParentSectionFragment = new TVFragment();
		vodParentSectionFragment.sectionInfo = sectionInfo;
		Bundle args = new Bundle();
		args.putString("sectionInfo", Public.getGson().toJson(sectionInfo));
		vodParentSectionFragment.setArguments(args);
		return vodParentSectionFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is set only by newInstance, so after the system recreates the fragment it is
		// null and is rebuilt from the arguments JSON.
		if (sectionInfo == null && getArguments() != null) {
			String json = getArguments().getString("sectionInfo");
			if (json != null) {
				sectionInfo = Public.getGson().fromJson(json, SectionInfo.class);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The adapter exists only if a section was known when the view was created.
		if (contentAdapter != null) {
			contentAdapter.release();
		}
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			contentAdapter.setBusy(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			contentAdapter.setBusy(false);
			// Leaving the busy state rebinds every visible row so their images load now.
			contentAdapter.notifyDataSetChanged();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			contentAdapter.setBusy(true);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.tv_section_listview, null,
				false);
		maskLoading = contentView.findViewById(R.id.mask_loadding);
		// The loading mask swallows every touch until onLoad hides it after the first reply.
		maskLoading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		listView = (QLXListView) contentView.findViewById(R.id.listView);
		// Without a section no adapter or listeners are attached and no request is made.
		if (sectionInfo == null) {
			return contentView;
		}
		contentAdapter = new TVContentAdapter(getActivity());
		listView.setOnScrollListener(this);
		listView.setAdapter(contentAdapter);
		listView.setPullLoadEnable(false);
		listView.setQLXViewListener(this);
		listView.setOnItemClickListener(this);

		// 初始加载内容信息列表
		reLoad();
		return contentView;
	}

	public synchronized void notifyDataSetChanged() {
		// listView is set only in onCreateView, so this does nothing before the view exists.
		if (listView != null) {
			contentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取栏目下的内容
	 * 
	 * @param sectionId
	 * @param start
	 * @param limit
	 */
	private void getSectionContent(int sectionId, int start, int limit) {
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		String url = Public
				.getUrl("/pms-service/section/content_list");
		httpUtil.setUrl(url);

		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("portalId", 1);
		entity.put("id", sectionId);
		entity.put("contentType", 4);
		entity.put("sort", sectionInfo.getRankingMode());
		
		// A filter is sent only when it is non-null and not "-1", so "-1" stands for no filter.
		if(sectionInfo.getTags()!=null&&!sectionInfo.getTags().equals("-1")){
			entity.put("tags", sectionInfo.getTags());
		}
		if(sectionInfo.getArea()!=null&&!sectionInfo.getArea().equals("-1")){
			entity.put("area", sectionInfo.getArea());
		}
		if(sectionInfo.getYear()!=null&&!sectionInfo.getYear().equals("-1")){
			entity.put("year", sectionInfo.getYear());
		}
		
		httpUtil.setEntity(entity);
		httpUtil.startConnection(this);
	}

	private int totalCount;

	@Override
	public void reply(QLHttpReply reply) {
		if (reply.getReplyMsg() != null) {
			JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg()
					.toString());
			if (jsonObj != null) {
				String jsonStr = QLJsonUtil.doString(jsonObj.get("results"),
						"[]");
				// Server-side total, compared below with the number loaded to decide whether
				// load-more stays enabled.
				totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));

				List<BroadcastChannel> list = Public.getGson().fromJson(
						jsonStr,
						new TypeToken<List<BroadcastChannel>>() {
						}.getType());
				// Page 0 replaces the list; later pages append to the same list object the adapter
				// already holds.
				if (page == 0) {
					sectionContents = list;
				} else {
					sectionContents.addAll(list);
				}
				// Every item, earlier pages included, gets a suffix with the current time, so each
				// reply hands the image loader new screenshot URLs.
				for (int i = 0; i < sectionContents.size(); i++) {
					BroadcastChannel bc = sectionContents.get(i);
					bc.setScreenshotURL(bc.getScreenshotURL()+"?flag="+System.currentTimeMillis());
				}
				contentAdapter.setData(sectionContents, sectionInfo.getId());
				contentAdapter.notifyDataSetChanged();
				// Only section id 830 sets the full-bar fallback in the adapter, and nothing here
				// resets it for other ids.
				if(sectionInfo.getId()==830){
					contentAdapter.setBroadcastSection(true);
				}

				// With totalCount 40, loading 36 items keeps load-more on; reaching 40 turns it
				// off.
				if (totalCount > sectionContents.size()) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				// The reference time the adapter measures every row's progress against.
				Public.liveListRefreshTime = Public.currentTimeMillis();
			}else if (page > 0) {
				page--;
			}
		} else if (page > 0) {
			page--;
		}
		// Runs on success and failure alike, so the refresh and load-more indicators always stop
		// and the mask always hides.
		onLoad();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Public.getTimeNow());
		maskLoading.setVisibility(View.GONE);
	}

	public void reLoad() {
		listView.startRefresh();
	}

	@Override
	public void onRefresh() {
		page = 0;
		getSectionContent(sectionInfo.getId(), 0, 18);
	}

	@Override
	public void onLoadMore() {
		page++;
		// Page 2 asks for items starting at 2 × 18 = 36.
		getSectionContent(sectionInfo.getId(), page * 18,
				18);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int id,
			long rowId) {
		// The list position is shifted by one before indexing: position 1 maps to the first
		// channel.
		BroadcastChannel info = sectionContents.get(id - 1);
		PlayerManager.play(getActivity(), 4, info.getId(), info.getFeeFlag(), sectionInfo.getId());
	}
}
