/*
 * Shows a pull-to-refresh list of section 882's contents, fetched 18 rows at a time from the
 * section content_list service. onRefresh and onLoadMore set page and then call getContentList.
 * The reply replaces the rows (page 0) or appends to them, rebinds the adapter, and enables
 * loading more while totalCount exceeds the rows held. Tapping a row of content type 11 or 3 opens
 * the web player.
 */
package com.ng.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import smc.ng.data.Public;
import smc.ng.data.pojo.live.SectionContent;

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
import smc.ng.data.manager.PlayerManager;
import smc.ng.yuetv.a.R;

public class NewsActivity extends BaseHomeTabActivity implements QLXView.QLXViewListener, AdapterView.OnItemClickListener {
	
	/**
	 * The zero-based index of the last 18-row page requested; the reply handler rolls it back on
	 * failure.
	 */
	private int page = 0;
	private CommunityAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_news);
		
		adapter = new CommunityAdapter(this);
		
		initView();
		
		getContentList(0, 18);
	}
	
	private QLXListView listView;
	
	private void initView() {
		listView = (QLXListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setQLXViewListener(this);
		listView.setOnItemClickListener(this);
		
		TextView title = (TextView) findViewById(org.ql.weibo.R.id.title);
		// The title size follows screen width, e.g. a 720 px wide screen gives 36 px.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Public.getScreenWidthPixels(this) / 20f);
		title.setText("活动");
	}
	
	private List<SectionContent> sectionInfos;
	private int totalCount;
	
	private void getContentList(int start, int limit) {
		showLoaddingMask();
		QLHttpUtil httpUtil = new SMCHttpGet(getApplicationContext());
		httpUtil.setUrl(Public.getUrl("/pms-service/section/content_list"));
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit", limit);
		entity.put("id", 882);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply
							.getReplyMsg().toString());
					String jsonStr = QLJsonUtil.doString(
							jsonObj.get("results"), "[]");
					totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));
					List<SectionContent> infos = Public.getGson().fromJson(jsonStr,
							new TypeToken<List<SectionContent>>() {
							}.getType());
					// Page 0 replaces the list with the reply, and later pages append to it.
					if (page == 0) {
						sectionInfos = infos;
					} else {
						sectionInfos.addAll(infos);
					}
					if (sectionInfos != null && sectionInfos.size() > 0) {
						adapter.setData(sectionInfos);
						adapter.notifyDataSetChanged();
					}
					// For example, a totalCount of 50 with 36 rows held keeps pull-load on; at 50
					// rows it turns off.
					if (totalCount > sectionInfos.size()) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
				} else if (page > 0) {
					// A failed load-more undoes the page++ from onLoadMore, so the next attempt
					// asks for the same rows again.
					page--;
				} else if (sectionInfos != null && sectionInfos.size() > 0) {
					// A refresh with no reply keeps the page of the rows still shown.
					page = (sectionInfos.size() - 1) / 18;
				}
				onLoad();
			}
		});
	}
	
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Public.getTimeNow());
		removeLoaddingMask();
	}
	
	@Override
	public void onRefresh() {
		page = 0;
		getContentList(0, 18);
	}
	
	@Override
	public void onLoadMore() {
		page++;
		// The start offset is page times 18, e.g. page 2 asks for rows 36 to 53.
		getContentList(page * 18, 18);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is chosen by the id argument rather than position.
		SectionContent info = sectionInfos.get((int) id);
		//广告
		if (11 == info.getContentType()) {
			PlayerManager.playerToWebPlayer(NewsActivity.this, 11, info.getId(), 882, null, 0, info.getFeeFlag(), info.getAdvertUrl());
		//活动
		} else if (13 == info.getContentType()) {
			// 论坛页（旧版 BbsActivity）在当前程序中没有对应页面，点击不做处理
		//专题
		} else if (3 == info.getContentType()) {
			PlayerManager.playerToWebPlayer(NewsActivity.this, 3, info.getId(), 882, null, 0, info.getFeeFlag(), null);
		}
	}
	
}
