/*
 * Hosts the live tab: a ViewPager whose pages come from TVFragmentPagerAdapter, with a tab
 * indicator, filled from the subsections of section 3. onCreate builds the views, and a Handler
 * then checks Public.linkComplete every 500 ms until it is true before requesting the subsection
 * list and the section details. A non-empty subsection list goes to the pager adapter, after which
 * the pager and the indicator refresh. onDestroy removes pending handler messages so polling ends
 * with the activity.
 */
package com.ng.activity.home.tv;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.home.BaseHomeTabActivity;
import smc.ng.data.Public;
import com.ng.util.AppDialog;
import smc.ng.data.pojo.live.SectionInfo;

import java.util.HashMap;
import java.util.List;

import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import com.ng.custom.util.network.SMCHttpGet;
import smc.ng.yuetv.a.R;

/**
 * 根据二级栏目初始化能显示的
 */
public class TVParentSectionActivity extends BaseHomeTabActivity {
	/**
	 * Parent section whose subsections become the pages.
	 */
	private final int parentId = 3;
	private ViewPager viewPager;
	private TVFragmentPagerAdapter pagerAdapter;
	private TabPageIndicator indicator;
	private List<SectionInfo> sectionInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreen(-1);
		setContentView(R.layout.activity_live);
		pagerAdapter = new TVFragmentPagerAdapter(getSupportFragmentManager(),
				this);

		initView();

		Public.getSectionFeeFlag(this,3,"获取直播栏目收费标识");

		// First readiness check runs 500 ms after creation; handleMessage re-posts itself until
		// the link is complete.
		handler.sendEmptyMessageDelayed(0,500);
	}
	
	private void getData(){
		getSectionSubsectionList(parentId);
		getSectionParentDetail(parentId);
	}
	
	// Polls until the connection is ready, then loads the sections
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(Public.linkComplete){
				getData();
			}else {
				handler.sendEmptyMessageDelayed(0,500);
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AppDialog(this);
	}

	@Override
	public void onDestroy() {
		// Drops any pending poll so getData cannot run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		// ViewPager keeps up to 10 pages on each side of the current one alive, so their fragments
		// keep their loaded lists while the user switches tabs.
		viewPager.setOffscreenPageLimit(10);
		viewPager.setAdapter(pagerAdapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The page listener is registered on the indicator, which is attached to the pager on the
		// next line.
		indicator.setOnPageChangeListener(mPagerListener);
		indicator.setViewPager(viewPager);
		
		TextView title = (TextView) findViewById(org.ql.weibo.R.id.title);

		// Title size follows screen width: 1080 px wide gives 1080/20 = 54 px.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Public.getScreenWidthPixels(this)/20.0F);
		title.setText("直播");
	}

	private final ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * 获取栏目详情
	 * 
	 * @param id
	 *            直播栏目为3
	 */
	private void getSectionParentDetail(int id) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		String url = Public.getUrl("/pms-service/section/section_detail");
		httpUtil.setUrl(url);
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {

			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
				}
			}
		});
	}

	/**
	 * 获取栏目ID的子栏目
	 * 
	 * @param id
	 */
	private void getSectionSubsectionList(int id) {
		QLHttpUtil httpUtil = new SMCHttpGet(this);
		String url = Public
				.getUrl("/pms-service/section/subsection_list");
		httpUtil.setUrl(url);
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", 0);
		// A limit of 10000 requests all subsections in a single call.
		entity.put("limit", 10000);
		entity.put("id", id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					// This reply body is parsed directly as a JSON array of SectionInfo, unlike
					// content_list, whose items sit under "results".
					sectionInfos = Public
							.getGson().fromJson(
									reply.getReplyMsg().toString(),
									new TypeToken<List<SectionInfo>>() {
									}.getType());

					// A null or empty list leaves the pager and indicator as they were.
					if (sectionInfos != null && sectionInfos.size() > 0) {
						pagerAdapter.setData(sectionInfos);
						// The pager adapter is updated before the indicator so the tabs read the
						// new page count, and before the pager moves, which needs the new count.
						pagerAdapter.notifyDataSetChanged();
						viewPager.setCurrentItem(0, true);
						indicator.notifyDataSetChanged();
					}
				}
			}
		});
	}
}
