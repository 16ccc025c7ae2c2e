/*
 * Shows a two-tab list of self-media accounts, recommended or already subscribed, with
 * pull-to-refresh and paged loading, and opens an account's home screen when a row is tapped.
 * onCreateView builds the layout once and fetches the category list, and that reply starts the
 * first list refresh. The refresh and load-more callbacks move the shared page counter and call
 * getSectionContent for the mode the adapter currently holds. Tab clicks switch that mode, clear
 * the rows and refresh again. A reply is applied only while its mode and page still match the
 * fragment's state: page 1 replaces the list and later pages append to it.
 */
package smc.ng.activity.main.mediaself.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.QLXListView;
import com.ng.custom.view.listview.QLXView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.mediaself.home.MediaSelfHomeActivity;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.MediaSelfSubscribe;
import smc.ng.data.pojo.MediaSelfUserCategory;
import smc.ng.data.pojo.UserInfo;
import smc.ng.yuetv.a.R;

public class SubscriptionFragment extends Fragment {

	/**
	 * Inflated once and returned again by every later onCreateView call, together with its adapter
	 * and the rows already loaded.
	 */
	private View view;

	/**
	 * Image loader handed to the adapter; it is created on the first onCreateView and released in
	 * onDestroy.
	 */
	private QLAsyncImage asyncImage;

	private TextView btnRecommendList;
	private TextView btnSubscribedList;
	private View recommendListUnderline;
	private View subscribedListUnderline;

	private SubscriptionAdapter subscriptionAdapter;
	private QLXListView subscriptionList;

	/**
	 * 1-based page number of the latest request: onRefresh resets it to 1, onLoadMore increments
	 * it, and replies for any other page are dropped.
	 */
	private int page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (asyncImage == null) {
			asyncImage = new QLAsyncImage(getActivity());
		}
		// The layout is built and the first data load started only on the first call; later calls
		// return the same view.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.pager_mediaself_subscription, null);
			initView();
			getUserCategory();
		}
		// A reused view can still be attached to a container from an earlier call, and Android
		// throws if a view that has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		asyncImage.release();
		super.onDestroy();
	}

	private void initView() {
		// Sizes below scale with screen width: on a 1080-pixel-wide screen the title is 1080 / 7.2
		// = 150 px tall, the tab bar 108 px, and each underline 1080 * 0.24 = 259 px wide.
		int screenWidthPixels = Public.getScreenWidthPixels(getContext());

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		title.setText("我的订阅");
		title.getLayoutParams().height = (int) (screenWidthPixels / 7.2);

		View btnBar = view.findViewById(R.id.btn_bar);
		btnBar.getLayoutParams().height = screenWidthPixels / 10;

		btnBar.findViewById(R.id.recommend_list_parent).setOnClickListener(onClickListener);
		btnRecommendList = (TextView) btnBar.findViewById(R.id.btn_recommend_list);
		btnRecommendList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnRecommendList.setText("热门推荐");

		btnBar.findViewById(R.id.subscribed_list_parent).setOnClickListener(onClickListener);
		recommendListUnderline = btnBar.findViewById(R.id.recommend_list_underline);
		recommendListUnderline.getLayoutParams().width = (int) (screenWidthPixels * 0.24);
		btnSubscribedList = (TextView) btnBar.findViewById(R.id.btn_subscribed_list);
		btnSubscribedList.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_34px);
		btnSubscribedList.setText("已订阅");
		subscribedListUnderline = btnBar.findViewById(R.id.subscribed_list_underline);
		// Both underlines share one width, so the selected-tab marker has the same size on either
		// tab.
		subscribedListUnderline.getLayoutParams().width = recommendListUnderline.getLayoutParams().width;

		subscriptionAdapter = new SubscriptionAdapter(getActivity(), asyncImage);
		subscriptionList = (QLXListView) view.findViewById(R.id.subscription_list);
		subscriptionList.setAdapter(subscriptionAdapter);
		subscriptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), MediaSelfHomeActivity.class);
				intent.putExtra("visitor", true);
				// Positions count the list's header views, so the header count is subtracted: with
				// one header, a tap at position 1 opens adapter item 0.
				intent.putExtra("media_self_id", subscriptionAdapter.getItem(position - subscriptionList.getHeaderViewsCount()).getId());
				startActivity(intent);
			}
		});
		subscriptionList.setQLXViewListener(new QLXView.QLXViewListener() {
			public void onRefresh() {
				page = 1;
				// The page size of 10 must match the reply's check of whether more pages may
				// exist.
				getSectionContent(page, 10, subscriptionAdapter.isSubscribed());
			}

			public void onLoadMore() {
				page++;
				getSectionContent(page, 10, subscriptionAdapter.isSubscribed());
			}
		});
	}

	/**
	 * The selected tab is stored only as the adapter's subscribed flag, which the refresh
	 * callbacks, getSectionContent and the reply check all read.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.recommend_list_parent:
					btnRecommendList.setTextColor(getResources().getColor(R.color.app_style));
					btnSubscribedList.setTextColor(0xFF333333);
					subscriptionAdapter.setSubscribed(false);
					recommendListUnderline.setVisibility(View.VISIBLE);
					subscribedListUnderline.setVisibility(View.INVISIBLE);
					break;
				case R.id.subscribed_list_parent:
					btnRecommendList.setTextColor(0xFF333333);
					btnSubscribedList.setTextColor(getResources().getColor(R.color.app_style));
					subscriptionAdapter.setSubscribed(true);
					recommendListUnderline.setVisibility(View.INVISIBLE);
					subscribedListUnderline.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			// Reached for any clicked id, including the default case: the old rows are cleared and
			// the list is asked to refresh for the mode now selected.
			subscriptionAdapter.clearDatas();
			subscriptionList.startRefresh();
		}
	};

	/**
	 * Only a reply that parses to a JSON object goes on to start the list refresh, so the initial
	 * load of the subscription list depends on this request succeeding.
	 */
	private void getUserCategory() {
		QLHttpUtil getUserCategory = new SMCHttpGet(getContext());
		getUserCategory.setUrl(Public._getUrl("/topic-service/original/getUserCategoryList.to?portal=2"));
		getUserCategory.startConnection(new QLHttpResult() {
			public void reply(QLHttpReply httpReply) {
				JSONObject object = QLJsonUtil.doJSONObject(httpReply.getReplyMsgAsString());
				if (object != null) {
					String jsonObjectArray = QLJsonUtil.doString(object.get("jsonObject"), "[]");
					List<MediaSelfUserCategory> categorys = Public.getGson().fromJson(jsonObjectArray, new TypeToken<List<MediaSelfUserCategory>>() {
					}.getType());
					categorys.add(0, new MediaSelfUserCategory("全部"));
					subscriptionList.startRefresh();
				}
			}
		});
	}

	private void getSectionContent(final int page, int limit, final boolean subscribed) {
		QLHttpUtil getSectionContent = new SMCHttpGet(getContext());
		// The subscribed flag chooses between the in-follow and without-follow endpoints, and both
		// get the same parameters.
		if (subscribed) {
			getSectionContent.setUrl(Public._getUrl("/topic-service/user/getAllUserInFollow.to?portal=2"));
		} else {
			getSectionContent.setUrl(Public._getUrl("/topic-service/user/getAllUserWithoutFollow.to?portal=2"));
		}
		getSectionContent.setUseCache(false);
		HashMap<String, Object> entity = new HashMap<String, Object>();
		// start carries the page number itself, not an item offset, so page 3 with limit 10 sends
		// start=3.
		entity.put("start", page);
		entity.put("limit", limit);
		// A logged-in user of login type 1 whose account is not bound is sent by third-party id,
		// and any other logged-in user by user id. With no user logged in, neither key is sent.
		UserInfo userInfo = UserManager.getInstance().getLoginedUserInfo();
		if (userInfo != null) {
			if (1 == userInfo.getLoginType() && !userInfo.isBinding()) {
				entity.put("userThirdId", userInfo.getThirdId());
			} else {
				entity.put("userId", userInfo.getId());
			}
		}
		getSectionContent.setEntity(entity);
		getSectionContent.startConnection(new QLHttpResult() {
			public void reply(QLHttpReply httpReply) {
				// Ignore replies for a list mode that is no longer selected or a page no longer current
				if (subscribed == subscriptionAdapter.isSubscribed() && page == SubscriptionFragment.this.page) {
					JSONObject object = QLJsonUtil.doJSONObject(httpReply.getReplyMsgAsString());
					if (object != null) {
						String jsonObjectArray = QLJsonUtil.doString(object.get("jsonObject"), "[]");
						List<MediaSelfSubscribe> mediaSelfContents = Public.getGson().fromJson(jsonObjectArray, new TypeToken<List<MediaSelfSubscribe>>() {
						}.getType());
						// Exactly 10 rows means another page may exist, so load-more stays
						// enabled. A reply of 7 rows, or of 0, turns it off.
						if (mediaSelfContents.size() == 10) {
							subscriptionList.setPullLoadEnable(true);
						} else {
							subscriptionList.setPullLoadEnable(false);
						}
						// Rows from the followed list are marked subscribed. Recommended rows keep
						// whatever value the JSON gave them.
						if (subscribed) {
							for (MediaSelfSubscribe mediaSelfContent : mediaSelfContents) {
								mediaSelfContent.setSubscribed(subscribed);
							}
						}
						// The page check above makes the field equal to the page this request
						// asked for, so page 1 replaces the data and later pages append.
						if (SubscriptionFragment.this.page == 1) {
							subscriptionAdapter.setDatas(mediaSelfContents);
						} else {
							subscriptionAdapter.addDatas(mediaSelfContents);
						}
						subscriptionAdapter.notifyDataSetChanged();
					}
					// Stop both indicators even when the reply is not a JSON object, so the list
					// never stays stuck spinning. Replies ignored by the mode and page check leave
					// them running.
					subscriptionList.stopRefresh();
					subscriptionList.stopLoadMore();
				}
			}
		});
	}

	/**
	 * Page name reported to the analytics agent; onResume and onPause send matching start and end
	 * events under it.
	 */
	private final String mPageName = "SubscriptionFragment";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

}
