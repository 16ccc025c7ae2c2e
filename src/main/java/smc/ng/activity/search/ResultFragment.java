/*
 * Builds one page of search results, made of a pull-to-refresh list, its adapter and a no-data
 * label, and fills it from one of two search requests chosen by isLiveOrDemand. Refresh and
 * load-more callbacks update the shared page and listSize counters and call a search overload.
 * Each reply fills or extends resultAdapter, turns pull-to-load on or off, and reports back to
 * ResultPagerAdapter through empty() and onResultComplete(). The owning adapter supplies the
 * context, the image loader and the current keyword, so its keyword must be set before a request
 * is made.
 */
package smc.ng.activity.search;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.MainActivity;
import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.SearchInfo;
import smc.ng.yuetv.a.R;

/**
 * 
 * description:搜索结果fragment
 * <p></p>
 */
class ResultFragment
{
	private ResultPagerAdapter resultPagerAdapter;
	private Context context;
	private View contentView;

	/** 类型：精选，自媒体，用户 */
	private String name;
	/**
	 * Sent as the "type" request value by the non-live search and handed to ResultAdapter; the
	 * live search does not send it.
	 */
	private String type;
	/** 搜索条件 */
	private boolean isLiveOrDemand;
	/**
	 * Sent as "contentType" by the live search; on click, only the value 1 plays the item
	 * directly, and any other value switches the main screen's tab.
	 */
	private int contentType;
	
	/**
	 * Public so that ResultPagerAdapter.empty() can hide this list and show the label below.
	 */
	public QLXListView listView;
	public final TextView nodata;
	private ResultAdapter resultAdapter;
	/** 上一次的size大小 */
	private int listSize = 0;

	/**
	 * Live mode counts from 0 on refresh and grows by one per load-more. The other mode counts
	 * from 1, is sent directly as the request's start value, and is rolled back when a load-more
	 * reply cannot be parsed.
	 */
	private int page;

	ResultFragment(ResultPagerAdapter resultPagerAdapter, String name,
			String type, boolean isLiveOrDemand, int contentType)
	{
		this.resultPagerAdapter = resultPagerAdapter;
		this.context = resultPagerAdapter.getContext();
		this.name = name;
		this.type = type;
		this.contentType = contentType;
		this.isLiveOrDemand = isLiveOrDemand;
		this.contentView = View.inflate(context, R.layout.fragment_search_result, null);
		resultAdapter = new ResultAdapter(context,
				resultPagerAdapter.getAsyncImage(), type, isLiveOrDemand);
		listView = (QLXListView) contentView.findViewById(R.id.list_view);
		listView.setAdapter(resultAdapter);
		nodata = (TextView) contentView.findViewById(R.id.nodata);
		nodata.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		nodata.setText("无符合条件的内容");

		listView.setQLXViewListener(new QLXView.QLXViewListener()
		{
			@Override
			public void onRefresh()
			{
				if (isLiveOrDemand)
				{
					// Resetting listSize with the page keeps the first reply of a fresh refresh
					// from being read as "nothing new, no more pages".
					page = 0;
					listSize = 0;
					search(resultPagerAdapter.getKeyword(), page, 10,
							contentType, false);
				}
				else
				{
					page = 1;
					search(resultPagerAdapter.getKeyword());
				}
			}

			@Override
			public void onLoadMore()
			{
				// Incremented before the request, so in live mode page 1 asks for 20 rows and page
				// 2 for 30; the other mode's failure branch undoes this increment.
				page++;
				if (isLiveOrDemand)
				{
					search(resultPagerAdapter.getKeyword(), page,
							(page + 1) * 10, contentType, true);
				}
				else
				{
					search(resultPagerAdapter.getKeyword());
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// List positions include header rows, so the header count is subtracted to index
				// the adapter's data.
				SearchInfo searchInfo = resultAdapter.getItem(position
						- listView.getHeaderViewsCount());
				if (isLiveOrDemand)
				{
					// Only content type 1 opens the item in the player; other live or demand types
					// just switch the main screen to Tab2.
					if (contentType == 1)
					{
						PlayerManager.setFavoriteFeeflag(0);
						PlayerManager.playDemand(context,
								17,
								searchInfo.getContentType(), 0,
								searchInfo.getId());
					}
					else
					{
						MainActivity.setCurrentTab("Tab2");
					}
				}
				else
				{
					// User results are told apart by the tab title, not by type; when the tapped
					// id is the logged-in user's own, the page opens with visitor set to false.
					if ("用户".equals(name))
					{
						int userId = UserManager.getInstance().getUserId();
						int clickUserId = searchInfo.getId();
						Intent intent = new Intent(ResultFragment.this.context,
								MediaSelfHomeActivity.class);
						intent.putExtra("visitor",
								userId == clickUserId ? false : true);
						intent.putExtra("media_self_id",
								clickUserId);
						ResultFragment.this.context.startActivity(intent);
					}
					else
					{
						PlayerManager.play(ResultFragment.this.context,
								searchInfo.getType(), 0, searchInfo.getId(),
								null);
					}
				}
			}
		});

		listView.startRefresh();

	}

	private void search(String keyWord, final int page, int limit,
			int contentType, final boolean loadding)
	{
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("contentType", contentType);
		// 固定搜索第一页的内容
		entity.put("keywords", keyWord);
		// start stays 0 and limit grows with each load-more, so every reply lists results from the
		// top; rows already shown are filtered out below before appending.
		entity.put("start", 0);
		entity.put("limit", limit);
		QLHttpUtil http = new SMCHttpGet(context);
		http.setName("搜索:" + name + "keyword:" + keyWord);
		http.setUrl(Publics.getUrl("/pms-service/common/search_list?"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				JSONObject json = QLJsonUtil.doJSONObject(reply
						.getReplyMsgAsString());
				if (json != null)
				{
					String results = QLJsonUtil.doString(json.get("results"),
							"[]");
					List<SearchInfo> list = Public.getGson().fromJson(
							results, new TypeToken<List<SearchInfo>>()
							{
							}.getType());
					if (list == null || list.isEmpty())
					{
						resultPagerAdapter.empty(ResultFragment.this);
					}
					else
					{
						// 判断是否有下一页
						if (list.size() == listSize)
						{
							// A reply the same size as the last one means the server had nothing
							// more, e.g. 17 rows returned for a limit of 20 and then 17 again for
							// 30, so load-more is turned off.
							listView.setPullLoadEnable(false);
						}
						else
						{
							listView.setPullLoadEnable(true);
							listSize = list.size();
						}
						if (loadding)
						{
							// Walks backwards so that removing index i does not shift rows not yet
							// checked; a returned row whose id is already in the adapter is
							// dropped, which leaves only the new tail.
							for (int i = list.size() - 1; i >= 0; i--)
							{
								int id = list.get(i).getId();
								for (SearchInfo info : resultAdapter
										.getDatas())
								{
									if (info.getId() == id)
									{
										list.remove(i);
										break;
									}
								}
							}
						}
						
						// Page 0 is a refresh and replaces the data; any later page appends
						// whatever survived the filter.
						if (page == 0)
						{
							resultAdapter.setDatas(list);
						}
						else
						{
							resultAdapter.addDatas(list);
						}
						resultAdapter.notifyDataSetChanged();
					}
				}
				// Also reached for empty and unparseable replies, so the list indicators stop and
				// the pager's pending count drops by one for each reply.
				listView.stopRefresh();
				listView.stopLoadMore();

				resultPagerAdapter.onResultComplete();

			}
		});
	}

	/**
	 * Sends the page number itself as start, with a fixed limit of 10.
	 */
	private void search(String keyWord)
	{
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("type", type);
		entity.put("keywords", keyWord);
		entity.put("start", page);
		entity.put("limit", 10);
		QLHttpUtil http = new SMCHttpGet(context);
		http.setName("搜索:" + name + "keyword:" + keyWord);
		http.setUrl("http://api.videoportal.example:8080/topic-service/search/search.to?portal=2");
		http.setEntity(entity);
		http.startConnection(new QLHttpResult()
		{
			@Override
			public void reply(QLHttpReply reply)
			{
				JSONObject json = QLJsonUtil.doJSONObject(reply
						.getReplyMsgAsString());
				if (json != null)
				{
					String results = QLJsonUtil.doString(
							json.get("jsonObject"), "[]");
					List<SearchInfo> list = Public.getGson().fromJson(
							results, new TypeToken<List<SearchInfo>>()
							{
							}.getType());
					if (list == null || list.isEmpty())
					{
						// An empty first page marks the whole tab empty; an empty later page only
						// ends load-more.
						if (1 == page)
						{
							resultPagerAdapter.empty(ResultFragment.this);
						}
						else
						{
							listView.setPullLoadEnable(false);
						}
					}
					else
					{
						// A full page of 10 means more may follow; a shorter page ends load-more.
						if (10 == list.size())
						{
							listView.setPullLoadEnable(true);
						}
						else
						{
							listView.setPullLoadEnable(false);
						}

						if (1 == page)
						{
							resultAdapter.setDatas(list);
						}
						else
						{
							resultAdapter.addDatas(list);
						}
						resultAdapter.notifyDataSetChanged();
					}
				}
				else if (page > 1)
				{
					// An unparseable reply undoes the load-more increment, so the next attempt
					// asks for the same page again.
					page--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();

				resultPagerAdapter.onResultComplete();

			}
		});
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	View getContentView()
	{
		return contentView;
	}

}
