/*
 * Shows a section's content as a two-column staggered grid with a banner block on top and, when
 * hasSort is set, a hot/new sort panel. getSectionList first fetches the parent section's
 * sub-sections, takes one as the banner source and one as the content source, then requests the
 * banner and page 1 of the content in parallel. The two replies meet in the shared httpReply slot:
 * the first to arrive is stored there with bannerStored marking its kind, and the second passes
 * both to httpReply, which fills the adapter, updates the loading panel and clears the slot.
 * Load-more pages skip the slot and go straight to httpReply, and content replies for a sort other
 * than the current one are dropped.
 */
package smc.ng.activity.main.mediaself.section;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.gesture.GestureViewPager;
import com.ng.custom.view.recyclerview.QLRecyclerView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.fristvideo.util.NetWorkUtils;
import smc.ng.yuetv.a.R;

public class SectionFragment extends Fragment {

	private QLRecyclerView recyclerView;
	private VideoAdapter adapter;
	private QLAsyncImage asyncImage;
	private Listener<Boolean, Boolean> listener;
	private View 
	sortPanel,       // 排序面板
	listviewLoading; // 加载进度框
	
	private View
	hotListUnderline, // 热门排序线条
	newListUnderline; // 最新排序线条
	
	private TextView 
	btnHotList, 
	btnNewList;
	
	private boolean official;   // 是否是官方内容
	/**
	 * page is the page sent as start; bannerId and contentId are filled from the sub-section list,
	 * and contentId holds the parent id until then.
	 */
	private int 
	page,
	bannerId,   // Banner Id
	contentId;  // 内容栏目 id
	
	private boolean hasSort; 
	private String sort = "createTime desc"; 	  // 自媒体列表的排序方式
	/**
	 * Holds the first of the banner and page-1 content replies until the other arrives; both
	 * callbacks synchronize on it and a non-append render empties it.
	 */
	private QLHttpReply httpReply = new QLHttpReply();
	private boolean bannerStored; // 共享槽中是否为 Banner 回复
	private int sectionId;        // 父栏目 id
	
	/**
	 * Used only to register and unregister banner views as gesture views; it may be null, and each
	 * use checks for that.
	 */
	private GestureViewPager viewPager;
	
	public static SectionFragment newInstance(boolean hasSort, int contentId, boolean official, GestureViewPager viewPager){
		SectionFragment fragment = new SectionFragment();
		fragment.hasSort = hasSort;
		fragment.contentId = contentId;
		fragment.sectionId = contentId;
		fragment.official  = official;
		fragment.viewPager = viewPager;
		fragment.sort = "createTime desc";
		fragment.httpReply = new QLHttpReply();
		// Kept in the arguments too: a fragment the system recreates takes them from there in
		// onCreateView, and the pager from its container.
		Bundle args = new Bundle();
		args.putBoolean("hasSort", hasSort);
		args.putInt("contentId", contentId);
		args.putBoolean("official", official);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null pager marks a fragment recreated by the system rather than built by newInstance,
		// so its settings come from the arguments and the pager from the container.
		if (viewPager == null) {
			hasSort = getArguments().getBoolean("hasSort");
			contentId = getArguments().getInt("contentId");
			sectionId = contentId;
			official = getArguments().getBoolean("official");
			viewPager = (GestureViewPager) container;
		}
		asyncImage = new QLAsyncImage(getActivity());
		
		View view = View.inflate(getActivity(), R.layout.pager_mediaself_section, null);
		// Grid spacing, sort-panel height and underline widths all scale with screen width; on a
		// 1080-pixel-wide screen that gives 21 px spacing, a 108 px panel and 259 px underlines.
		int spacing = Public.getScreenWidthPixels(getContext()) / 50;
		
		// -------------------------------------------------- 自媒体 section -------------------------------------
		recyclerView = (QLRecyclerView) view.findViewById(R.id.list);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		adapter = new VideoAdapter(getActivity(), asyncImage, false);
		adapter.setOnBannerListener(new Listener<Boolean, View>() {
			
			@Override
			public void onCallBack(Boolean isAdd, View banner) {
				if(isAdd){
					recyclerView.addGesturesView(banner);
					if(viewPager != null) viewPager.addGesturesView(banner);
				}
				else{
					recyclerView.removeGesturesView(banner);
					if(viewPager != null) viewPager.removeGesturesView(banner);
				}
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(adapter.new VideoItemDecoration(spacing));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			// Set once the adapter refuses image loading for a scroll step; after that, further
			// steps skip the check until the list settles.
			private boolean overspeed;
			
			@Override
			public void onScrolled(RecyclerView scrolledView, int dx, int dy) {
				if(!overspeed) if(!adapter.setLoadableImg(dy)) overspeed = true;
				// The pinned sort panel appears once the banner block's bottom edge has scrolled
				// up to the panel's height or above, and hides again when the banner comes back
				// down past it.
				if(hasSort && adapter.getBannerPanel() != null) {
					// 顶部标签面板的显示状态设定
					if(adapter.getBannerPanel().getBottom() <= sortPanel.getHeight()) {
						if(sortPanel.getVisibility() != View.VISIBLE)
							sortPanel.setVisibility(View.VISIBLE);
					} else {
						if(sortPanel.getVisibility() == View.VISIBLE)
							sortPanel.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			@Override
			public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
				// When the list settles after an overspeed scroll, the images skipped during it
				// load 100 ms later and the flag resets.
				if(newState == RecyclerView.SCROLL_STATE_IDLE && overspeed){
					recyclerView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							adapter.loadOverspeedImg();
							overspeed = false;
						}
					}, 100);
				}
			}
		});
		recyclerView.setQLRecyclerViewListener(new QLRecyclerView.QLRecyclerViewListener() {
			
			@Override
			public void onRefresh() {
				// A refresh asks for the banner and page 1 again, so both replies pair up through
				// the shared slot.
				getSectionBannel();
				page = 1;
				getSectionContent(page, sort, false);
			}
			
			@Override
			public void onLoadMore() {
				page++;
				getSectionContent(page, sort, true);
			}
		});
		
		// ------------------------------------------ 热门、最新标签面板 -----------------------------------------
		sortPanel = view.findViewById(R.id.sort_panel);
		sortPanel.getLayoutParams().height = Public.getScreenWidthPixels(getContext()) / 10;

		btnHotList = (TextView) sortPanel.findViewById(R.id.btn_hot_list);
		btnHotList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnHotList.setText("人气最高");
		sortPanel.findViewById(R.id.hot_list_parent).setOnClickListener(onClickListener);
		
		hotListUnderline = sortPanel.findViewById(R.id.hot_list_underline);
		hotListUnderline.getLayoutParams().width = (int) (Public.getScreenWidthPixels(getContext()) * 0.24);

		btnNewList = (TextView) sortPanel.findViewById(R.id.btn_new_list);
		btnNewList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnNewList.setText("最新发布");
		sortPanel.findViewById(R.id.new_list_parent).setOnClickListener(onClickListener);
		
		newListUnderline = sortPanel.findViewById(R.id.new_list_underline);
		newListUnderline.getLayoutParams().width = (int) (Public.getScreenWidthPixels(getContext()) * 0.24);
		
		// ---------------------------------------- 通用加载进度面板 ---------------------------------------------
		listviewLoading = view.findViewById(R.id.listview_loading);
		listener        = Publics.getLoadListener(listviewLoading, recyclerView);
		// The grid stays hidden until a render that brings content makes it visible.
		recyclerView.setVisibility(View.GONE);
		listviewLoading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Taps on the loading panel retry only when the listener's tag is "reload"; the
				// retry asks for the sub-section list again by sectionId, because contentId may by
				// then hold a sub-section id.
				if ("reload".equals(listener.getTag())) {
					
					if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
						listener.onCallBack(false, false);
						Toast.makeText(getContext(), "请检查网络数据", Toast.LENGTH_SHORT).show();
					} else {
						listener.onCallBack(true, null);
						getSectionList(sectionId, listener);
					}
				}
			}
		});
		getSectionList(sectionId, listener);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		asyncImage.release();
		
		// The pager lies outside this fragment's view, so the banner panel registered with it is
		// removed there as well as from the grid.
		View bannerPanel = adapter.getBannerPanel();
		if(bannerPanel != null){
			recyclerView.removeGesturesView(bannerPanel);
			if(viewPager != null) viewPager.removeGesturesView(bannerPanel);
		}
		super.onDestroyView();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.hot_list_parent: // 热门排序
				btnHotList.setTextColor(getResources().getColor(R.color.app_style));
				btnNewList.setTextColor(0XFF333333);
				hotListUnderline.setVisibility(View.VISIBLE);
				newListUnderline.setVisibility(View.INVISIBLE);
				sort = "playCount desc";
				break;
			case R.id.new_list_parent: // 最新排序
				btnHotList.setTextColor(0XFF333333);
				btnNewList.setTextColor(getResources().getColor(R.color.app_style));
				hotListUnderline.setVisibility(View.INVISIBLE);
				newListUnderline.setVisibility(View.VISIBLE);
				sort = "createTime desc";
				break;
			}
			
			// Changing sort empties the grid and reloads the banner and page 1; content replies
			// still in flight for the old sort are ignored in getSectionContent.
			adapter.clearInfos();
			adapter.notifyDataSetChanged();
			getSectionBannel();
			page = 1;
			getSectionContent(page, sort, false);
		}
	};

	// 获取自媒体栏目
	private void getSectionList(int osectionId, final Listener<Boolean, Boolean> listener){
		
		// No request is made while the fragment has no context, such as after it is detached.
		if (getContext() != null) {
			QLHttpUtil util = new SMCHttpGet(getContext());
			util.setUrl(Public._getUrl("/topic-service/section/subList.to?portal=2"));
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("start", 0);
			params.put("limit", 1000);
			params.put("id", osectionId);
			
			util.setEntity(params);
			util.startConnection(new QLHttpResult() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void reply(QLHttpReply httpReply) {
					if ( httpReply != null) {
						JSONObject dataJson = QLJsonUtil.doJSONObject(httpReply.getReplyMsgAsString());
						if (dataJson != null) {
							String json = QLJsonUtil.doString(dataJson.get("jsonObject"), "[]");
							List<SectionInfo> infos = Public.getGson().fromJson(json, new TypeToken<List<SectionInfo>>() {}.getType());
							// At least two sub-sections are needed. If the first has showmode 1 or
							// 2 it is the banner and the second the content; otherwise the roles
							// swap. With one or none, loading is reported as finished without
							// content and nothing more is requested.
							if (infos.size() > 1) {
								if (1 == infos.get(0).getShowmode() || 
										2 == infos.get(0).getShowmode() ) {
									
									bannerId = infos.get(0).getId();
									contentId = infos.get(1).getId();
								} else {
									bannerId = infos.get(1).getId();
									contentId = infos.get(0).getId();
								}
								getSectionBannel();
								page = 1;
								getSectionContent(page, sort, false);
							} else if (listener != null) listener.onCallBack(false, false);
						}
					}
				}
			});
		}
	}
	
	// 自媒体栏目下的banner
	private void getSectionBannel() {
		
		if (getContext() != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The banner request always starts at 1, takes up to 100 items and sends no sort.
			params.put("start", 1);
			params.put("limit", 100);
			params.put("id", bannerId);

			QLHttpUtil util = new SMCHttpGet(getContext());
			util.setName("获取自媒体banner");
			util.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
			util.setEntity(params);
			util.setUseCache(false);
			util.startConnection(new QLHttpResult() {

				@Override
				public void reply(QLHttpReply httpReply) {
					synchronized (SectionFragment.this.httpReply) {
						// A stored content reply means the banner is second to arrive, so both
						// render now; otherwise this banner is stored, replacing any banner stored
						// earlier.
						if (SectionFragment.this.httpReply.getReplyMsg() != null && !bannerStored) {
							httpReply(httpReply, SectionFragment.this.httpReply, false);
						} else {
							SectionFragment.this.httpReply.setReplyMsg(httpReply.getReplyMsg());
							bannerStored = true;
						}
					}
				}
			});
		}
	}
	
	// 获取自媒体内容
	private void getSectionContent(int page, final String sort, final boolean append){
		
		if (getContext() != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("start", page);
			params.put("limit", 10);
			params.put("id", contentId);
			params.put("sort", sort);
			
			QLHttpUtil util = new SMCHttpGet(getContext());
			util.setName("获取栏目内容");
			util.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
			util.setEntity(params);
			util.setUseCache(false);
			util.startConnection(new QLHttpResult() {
				
				@Override
				public void reply(QLHttpReply httpReply) {
					// Replies made for a sort the user has since left are ignored.
					if(sort.equals(SectionFragment.this.sort)){
						// Load-more pages render at once without a banner and never touch the
						// shared slot.
						if (append) httpReply(null, httpReply, append);
						else synchronized (SectionFragment.this.httpReply) {
							// With a banner already stored, this page-1 reply completes the pair
							// and both render; otherwise the content waits in the slot and the
							// listener gets the same (false, false) call that httpReply makes when
							// no content arrived.
							if (SectionFragment.this.httpReply.getReplyMsg() != null && bannerStored) {
								httpReply(SectionFragment.this.httpReply, httpReply, append);
							} else {
								SectionFragment.this.httpReply.setReplyMsg(httpReply.getReplyMsg());
								bannerStored = false;
								if(listener != null) listener.onCallBack(false, false);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Renders a banner reply, a content reply or both; append says whether content adds to the
	 * list or replaces it. sa and sb record whether each part brought items, which decides how the
	 * loading panel and the grid end up.
	 */
	private void httpReply(final QLHttpReply bannerReply, final QLHttpReply contentReply, boolean append){

		boolean sa = false; // Banner 是否有内容
		boolean sb = false; // Recycler 是否有内容
		
		if (bannerReply != null) { // 添加 Banner 内容
			JSONObject dataJson = QLJsonUtil.doJSONObject(bannerReply.getReplyMsgAsString());
			if (dataJson != null) {
				String json = QLJsonUtil.doString(dataJson.get("jsonObject"), "[]");
				List<SectionContentInfo> infos = Public.getGson().fromJson(json, new TypeToken<List<SectionContentInfo>>(){}.getType());
				if(infos.size() > 0) sa = true;
				// With no banner, the sort panel is pinned and the list is placed below it; if the
				// adapter held no banners before, the panel is hidden and the list starts at the top
				// again.
				if(hasSort){
					if(infos.isEmpty()) {
						sortPanel.setVisibility(View.VISIBLE);
						((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).addRule(RelativeLayout.BELOW, sortPanel.getId());
						recyclerView.setLayoutParams(recyclerView.getLayoutParams());
					} else if(adapter.isBannerInfosEmpty()) {
						sortPanel.setVisibility(View.INVISIBLE);
						((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
						recyclerView.setLayoutParams(recyclerView.getLayoutParams());
					}
				}
				adapter.setBannerInfos(infos);
			}
		}
		
		if(contentReply != null){ // 添加Recycler 内容
			JSONObject dataJson = QLJsonUtil.doJSONObject(contentReply.getReplyMsgAsString());
			if (dataJson != null) {
				String json = QLJsonUtil.doString(dataJson.get("jsonObject"), "[]");
				List<SectionContentInfo> infos = Public.getGson().fromJson(json, new TypeToken<List<SectionContentInfo>>(){}.getType());
				if(infos.size() > 0) sb = true;
				// Exactly ten items keeps load-more on; fewer ends it.
				if(infos.size() == 10) recyclerView.setNoMore(false);
				else recyclerView.setNoMore(true);
				
				if(append){ // 如果是加载更多，需剔除重复的内容
					// Walks backwards so a removal never shifts an item not yet checked. For
					// example, a page with ids 7, 8 and 9 when 8 is already shown keeps 9, drops 8
					// and keeps 7, leaving 7 and 9.
					for (int i = infos.size() - 1; i >= 0; i--) {
						int id = infos.get(i).getId();
						for (SectionContentInfo oinfo : adapter.getContentInfos()) {
							if (oinfo.getId() == id) {
								infos.remove(i);
								break;
							}
						}
					}
				}
				
				// Reads the append flag of this reply, so the request that produced it decides
				// between replace and append.
				if(!append) // 首页内容
					adapter.setContentInfos(infos);
				else { // 第二页以上 only append
					if (!infos.isEmpty()) {
						adapter.addContentInfos(infos);
						// Refreshes the new items plus the one just before them: with 22 items
						// after adding 2, it covers positions 19 to 21.
						adapter.notifyItemRangeChanged(adapter.getItemCount() - infos.size() - 1, infos.size() + 1);
					}
				}
			}
		}
		
		if(listener != null){
			if(sb) {
				recyclerView.setVisibility(View.VISIBLE);
				listener.onCallBack(false, true); // 加载完毕 盖住进度框
			} else {
				// With neither content nor banner the loading panel is shown again; with only a
				// banner it is left as the listener sets it.
				if(!sa) listviewLoading.setVisibility(View.VISIBLE); // 有Banner 数据时，不显示进度框
				listener.onCallBack(false, false); // 加载完毕 不盖住进度框
			}
		}
		adapter.notifyDataSetChanged();
		recyclerView.stopRefresh();
		recyclerView.stopLoadMore();
		// Clears the shared slot so the next refresh starts a new pair; load-more renders leave it
		// untouched.
		if(!append) httpReply.setReplyMsg(null);
	}
}
