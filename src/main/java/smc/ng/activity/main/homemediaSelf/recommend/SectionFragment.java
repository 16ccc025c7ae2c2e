/*
 * Shows one media section as a two-column staggered grid topped by a banner, with an optional
 * sticky bar that switches the sort between popularity and newest. getSectionList runs first from
 * onCreateView and splits the section's sub-sections into a banner id and a content id.
 * getSectionBannel and getSectionContent then fetch in parallel, and the shared httpReply holder
 * makes whichever answer arrives first wait for the other, so httpReply() always gets the banner
 * as its first argument and the content as its second. Load-more uses the same content request,
 * while a sort click clears the adapter and restarts from page 1.
 */
package smc.ng.activity.main.homemediaSelf.recommend;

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

import smc.ng.activity.main.homemediaSelf.section.VideoAdapter;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.yuetv.a.R;

public class SectionFragment extends Fragment
{
	private boolean hasSort;// 含有排序功能
	private int contentId;// 栏目id
	private int bannerId;
	private boolean official;// 自媒体还是官媒体
	/**
	 * The reply length is compared against this to decide whether more pages exist;
	 * getSectionContent sends the literal 10, so both must stay equal.
	 */
	private final int limit = 10;// 分页时,每页显示几条数据
	/**
	 * Current page, starting at 1; reset to 1 on refresh, on a sort change and on first load, and
	 * incremented by load-more before its request is sent.
	 */
	private int page;
	/**
	 * Sort expression sent with each content request; replies issued under a different value are
	 * dropped.
	 */
	private String sort;
	/**
	 * Meeting point and lock for the banner and first-page content replies: the first to arrive
	 * parks its message here, the second triggers httpReply(), which clears it again.
	 */
	private QLHttpReply httpReply;
	private QLAsyncImage asyncImage;
	private VideoAdapter adapter;

	private QLRecyclerView recyclerView;
	private View sortPanel;
	private GestureViewPager viewPager;

	private TextView btnHotList;// 人气最高
	private TextView btnNewList;// 最新发布
	private View hotListUnderline;// 人气最高下划线
	private View newListUnderline;// 最新发布下划线

	/**
	 * Sets fields directly on the new instance; the default sort "createTime desc" is the same
	 * value the newest tab selects.
	 */
	public static SectionFragment newInstance(boolean hasSort, int typeId, boolean official, GestureViewPager viewPager)
	{
		SectionFragment fragment = new SectionFragment();
		fragment.hasSort = hasSort;
		fragment.contentId = typeId;
		fragment.official = official;
		fragment.viewPager = viewPager;
		fragment.sort = "createTime desc";
		fragment.httpReply = new QLHttpReply();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		asyncImage = new QLAsyncImage(getActivity());

		View view = View.inflate(getActivity(), R.layout.pager_mediaself_section, null);

		recyclerView = (QLRecyclerView) view.findViewById(R.id.list);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		adapter = new VideoAdapter(getActivity(), asyncImage, official, false);
		// The adapter reports views that need their own gestures; each one is added to or removed
		// from both the list and the enclosing pager together, and onDestroyView removes the
		// banner panel from both again.
		adapter.setOnBannerListener(new Listener<Boolean, View>()
		{
			@Override
			public void onCallBack(Boolean isGesturesView, View view)
			{
				if (isGesturesView)
				{
					recyclerView.addGesturesView(view);
					viewPager.addGesturesView(view);
				} else
				{
					recyclerView.removeGesturesView(view);
					viewPager.removeGesturesView(view);
				}
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(adapter.new VideoItemDecoration(10));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			// Set when the adapter refuses to load images for a scroll step (setLoadableImg
			// returns false); cleared once the deferred images have been loaded.
			private boolean overspeed;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				if (!overspeed && !adapter.setLoadableImg(dy))
				{
					overspeed = true;
				}
				// Sticky sort bar: it appears once the banner panel's bottom edge has scrolled up
				// to the bar's height or above, and hides when the banner comes back down. For
				// example, with a 108 px bar and a banner bottom at 100, the bar shows.
				if (hasSort && adapter.getBannerPanel() != null)
				{
					if (adapter.getBannerPanel().getBottom() <= sortPanel.getHeight())
					{
						if (sortPanel.getVisibility() != View.VISIBLE)
						{
							sortPanel.setVisibility(View.VISIBLE);
						}
					} else if (sortPanel.getVisibility() == View.VISIBLE)
					{
						sortPanel.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onScrollStateChanged(final RecyclerView recyclerView, int newState)
			{
				if (newState == RecyclerView.SCROLL_STATE_IDLE && overspeed)
				{
					// Waits 100 ms after scrolling stops before loading the images skipped during
					// the fast scroll.
					recyclerView.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							adapter.loadOverspeedImg();
							overspeed = false;
						}
					}, 100);
				}
			}
		});
		recyclerView.setQLRecyclerViewListener(new QLRecyclerView.QLRecyclerViewListener()
		{

			@Override
			public void onRefresh()
			{
				// Refresh reloads the banner and page 1 together, so both replies meet in
				// httpReply.
				getSectionBannel();
				page = 1;
				getSectionContent(page, sort, false);
			}

			@Override
			public void onLoadMore()
			{
				// The page is advanced before the request is sent; the reply is applied only if no
				// later load-more has moved the page again.
				page++;
				getSectionContent(page, sort, true);
			}

		});

		// ====sortPanel=====================================================
		int width = Public.getScreenWidthPixels(getContext());
		sortPanel = view.findViewById(R.id.sort_panel);
		// The bar is a tenth of the screen width tall and each underline is 24% of the width, e.g.
		// a 1080 px screen gives a 108 px bar and 259 px underlines.
		sortPanel.getLayoutParams().height = width / 10;

		btnHotList = (TextView) sortPanel.findViewById(R.id.btn_hot_list);
		btnHotList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnHotList.setText("人气最高");
		sortPanel.findViewById(R.id.hot_list_parent).setOnClickListener(onClickListener);
		hotListUnderline = sortPanel.findViewById(R.id.hot_list_underline);
		hotListUnderline.getLayoutParams().width = (int) (width * 0.24);

		btnNewList = (TextView) sortPanel.findViewById(R.id.btn_new_list);
		btnNewList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnNewList.setText("最新发布");
		sortPanel.findViewById(R.id.new_list_parent).setOnClickListener(onClickListener);
		newListUnderline = sortPanel.findViewById(R.id.new_list_underline);
		newListUnderline.getLayoutParams().width = (int) (width * 0.24);

		// Nothing else is loaded until this returns, because the banner and content requests need
		// the ids it resolves.
		getSectionList(contentId);// 获得子栏目,真正的栏目bannerId,contentId
		return view;
	}

	@Override
	public void onDestroyView()
	{
		// Removes the banner panel from both gesture lists, mirroring the adapter callback, and
		// pauses Glide requests for this context.
		asyncImage.release();
		View bannerPanel = adapter.getBannerPanel();
		if (bannerPanel != null)
		{
			recyclerView.removeGesturesView(bannerPanel);
			viewPager.removeGesturesView(bannerPanel);
		}
		Publics.pauseRequestGlide(getContext());
		super.onDestroyView();
	}

	/**
	 * Asks for up to 1000 sub-sections of id but uses only the first two; with fewer than two,
	 * nothing further is loaded and the list stays empty.
	 */
	private void getSectionList(int id)
	{
		if (getContext() != null)
		{
			QLHttpUtil http = new SMCHttpGet(getContext());
			http.setUrl(Public._getUrl("/topic-service/section/subList.to?portal=2"));

			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("start", 0);
			param.put("limit", 1000);
			param.put("id", id);

			http.setEntity(param);
			http.startConnection(new QLHttpResult()
			{
				@Override
				public void reply(QLHttpReply reply)
				{
					if (reply != null)
					{
						JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
						if (json != null)
						{
							String jsonArrayString = QLJsonUtil.doString(json.get("jsonObject"), "[]");
							List<SectionInfo> sectionList = Public.getGson().fromJson(jsonArrayString, new TypeToken<List<SectionInfo>>()
							{
							}.getType());
							if (sectionList.size() > 1)
							{
								// A first entry with showmode 1 or 2 is taken as the banner
								// section and the second as content; any other showmode swaps the
								// two roles.
								if (1 == sectionList.get(0).getShowmode() || 2 == sectionList.get(0).getShowmode())
								{
									bannerId = sectionList.get(0).getId();
									contentId = sectionList.get(1).getId();
								} else
								{
									bannerId = sectionList.get(1).getId();
									contentId = sectionList.get(0).getId();
								}

								getSectionBannel();
								page = 1;
								getSectionContent(page, sort, false);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Fetches banner items with no sort, always start 1 and up to 100 items, bypassing the cache.
	 */
	private void getSectionBannel()
	{
		if (getContext() != null)
		{
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("start", 1);
			param.put("limit", 100);
			param.put("id", bannerId);

			QLHttpUtil http = new SMCHttpGet(getContext());
			http.setName("获取自媒体banner");
			http.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
			http.setEntity(param);
			http.setUseCache(false);
			http.startConnection(new QLHttpResult()
			{
				@Override
				public void reply(QLHttpReply reply)
				{
					// If the content reply is already parked, both are processed now with the
					// banner first; otherwise this banner message is parked for the content reply
					// to pick up.
					synchronized (httpReply)
					{
						if (httpReply.getReplyMsg() != null)
						{
							httpReply(reply, httpReply, false);
						} else
						{
							httpReply.setReplyMsg(reply.getReplyMsg());
						}
					}
				}
			});
		}
	}

	/**
	 * page, sort and loadMore are captured so the reply can be checked against the fragment's
	 * state at the time it arrives.
	 */
	private void getSectionContent(final int page, final String sort, final boolean loadMore)
	{
		if (getContext() != null)
		{
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("start", page);
			param.put("limit", 10);
			param.put("id", contentId);
			param.put("sort", sort);

			QLHttpUtil http = new SMCHttpGet(getContext());
			http.setName("获取栏目内容");
			http.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
			http.setEntity(param);
			http.setUseCache(false);
			http.startConnection(new QLHttpResult()
			{
				@Override
				public void reply(QLHttpReply reply)
				{
					// Drops the reply if the sort changed while the request was in flight, e.g.
					// after a click on the other tab.
					if (sort.equals(SectionFragment.this.sort))
					{
						if (loadMore)
						{
							// Only the newest load-more reply is applied; load-more skips the
							// banner meeting point and passes null for the banner.
							if (page == SectionFragment.this.page)
							{
								httpReply(null, reply, loadMore);
							}
						} else
						{
							// First-page content meets the banner reply here, mirroring the banner
							// callback with the roles swapped.
							synchronized (httpReply)
							{
								if (httpReply.getReplyMsg() != null)
								{
									httpReply(httpReply, reply, loadMore);
								} else
								{
									httpReply.setReplyMsg(reply.getReplyMsg());
								}
							}
						}
					}
				}
			});
		}

	}

	/**
	 * reply1 carries banner items and reply2 content items, and either may be null; both are
	 * parsed from the "jsonObject" array, falling back to "[]". It always ends by stopping both
	 * the refresh and load-more indicators and clearing the shared holder for the next round.
	 */
	private void httpReply(QLHttpReply reply1, QLHttpReply reply2, boolean loadMore)
	{
		if (reply1 != null)
		{
			JSONObject json = QLJsonUtil.doJSONObject(reply1.getReplyMsgAsString());
			if (json != null)
			{
				String jsonArrayString = QLJsonUtil.doString(json.get("jsonObject"), "[]");
				List<SectionContentInfo> SectionContentInfos = Public.getGson().fromJson(jsonArrayString, new TypeToken<List<SectionContentInfo>>()
				{
				}.getType());

				// With an empty banner, the sort bar is shown permanently and the list is laid out
				// below it; when banners arrive and none were held before, the bar becomes an
				// overlay again and the BELOW rule is cleared with anchor 0.
				if (hasSort)
				{
					if (SectionContentInfos.isEmpty())
					{
						sortPanel.setVisibility(View.VISIBLE);
						((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).addRule(RelativeLayout.BELOW, sortPanel.getId());
						recyclerView.setLayoutParams(recyclerView.getLayoutParams());
						
					} else if (adapter.isBannerInfosEmpty())
					{
						sortPanel.setVisibility(View.INVISIBLE);
						((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
						recyclerView.setLayoutParams(recyclerView.getLayoutParams());
					}
				}
				adapter.setBannerInfos(SectionContentInfos);
			}
		}

		if (reply2 != null)
		{
			JSONObject json = QLJsonUtil.doJSONObject(reply2.getReplyMsgAsString());
			if (json != null)
			{
				// 将json数据变成拥有具体数据的对象
				String jsonArrayString = QLJsonUtil.doString(json.get("jsonObject"), "[]");
				List<SectionContentInfo> SectionContentInfos = Public.getGson().fromJson(jsonArrayString, new TypeToken<List<SectionContentInfo>>()
				{
				}.getType());

				// 如果不够limit个数,就表示应该没有更多的数据
				int returnSize = SectionContentInfos.size();
				// A full page of 10 means more may follow; a reply of 7 items marks the end.
				if (returnSize == limit)
				{
					recyclerView.setNoMore(false);
				} else
				{
					recyclerView.setNoMore(true);
				}

				// 滤除已经存在的数据
				if (loadMore)
				{
					// Walks backwards so that removing index j doesn't shift entries not yet
					// checked; any item whose id is already in the adapter is dropped.
					for (int j = returnSize - 1; j >= 0; j--)
					{
						int id = SectionContentInfos.get(j).getId();
						for (SectionContentInfo avi : adapter.getContentInfos())
						{
							if (avi.getId() == id)
							{
								SectionContentInfos.remove(j);
								break;
							}
						}
					}
				}

				// Reads the field page, not the request's page; page 1 replaces the list, and
				// later pages append only if something remains after filtering.
				if (1 == page)
				{
					adapter.setContentInfos(SectionContentInfos);
				} else if (!SectionContentInfos.isEmpty())
				{
					adapter.addContentInfos(SectionContentInfos);
					// Refreshes the appended items plus the one just before them, e.g. 25 items
					// after adding 5 gives a range starting at 19 that covers 6.
					adapter.notifyItemRangeChanged(adapter.getItemCount() - SectionContentInfos.size() - 1, SectionContentInfos.size() + 1);
				}
			}
		}
		recyclerView.stopRefresh();
		recyclerView.stopLoadMore();
		httpReply.setReplyMsg(null);
	}

	/**
	 * Switches the highlighted tab and the sort expression, then clears the adapter and reloads
	 * the banner and page 1 under the new sort.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.hot_list_parent:
				btnHotList.setTextColor(getResources().getColor(R.color.app_style));
				btnNewList.setTextColor(0xff333333);
				hotListUnderline.setVisibility(View.VISIBLE);
				newListUnderline.setVisibility(View.INVISIBLE);
				sort = "playCount desc";
				break;

			case R.id.new_list_parent:
				btnHotList.setTextColor(0xff333333);
				btnNewList.setTextColor(getResources().getColor(R.color.app_style));
				hotListUnderline.setVisibility(View.INVISIBLE);
				newListUnderline.setVisibility(View.VISIBLE);
				sort = "createTime desc";
				break;
			}

			adapter.clearInfos();
			adapter.notifyDataSetChanged();

			getSectionBannel();
			page = 1;
			getSectionContent(page, sort, false);
		}
	};
}
