/*
 * Shows the logged-in user's received payment records: a total count, a summed amount, and a list.
 * A GET request carrying payee_user_id, start and limit is parsed with Gson into GiveEntity, which
 * fills the adapter and the two summary texts. Pull-to-refresh repeats the request with the
 * current limit. Load-more widens limit by 10 while start stays 1, so each fetch returns the whole
 * list so far. Completion is reported to the layout after a fixed 3-second delay, not when the
 * reply arrives.
 */
package smc.ng.fristvideo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.adapter.GiveInfoAdapter;
import smc.ng.fristvideo.entity.GiveEntity;
import smc.ng.fristvideo.entity.ListGiveInfo;
import smc.ng.fristvideo.util.SetListViewhight;
import smc.ng.fristvideo.views.CircularImage;
import smc.ng.fristvideo.views.PullToRefreshLayout;
import smc.ng.yuetv.a.R;

public class GetFragmnt extends Fragment implements View.OnClickListener {
	private View view;
	private ListView get_lv;
	private TextView getRmbFragment_tv;
	private TextView getFragment_tv;
	private UserInfo userInfo;
	private String BASEURL = "http://203.0.113.10:8080/dShang/shRecord";
	/**
	 * Chosen in initUI from the login type. If no branch applies, it stays 0.
	 */
	private int payee_user_id;
	/**
	 * Set to 1 in onCreateView and never changed. Paging is done by growing limit.
	 */
	private int start;
	private int limit;
	private String json;
	private PullToRefreshLayout getRefresh;
	private CircularImage user_icon;
	private ImageView get_auth_iv;
	private List<ListGiveInfo> recordlist;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.get_fragmtn, null);
		userInfo = UserManager.getInstance().getLoginedUserInfo();
		start = 1;
		// Starts at 10 and grows by 10 on each load-more. Refreshes reuse the grown value.
		limit = 10;
		initUI();
		return view;
	}

	private void initUI() {
		getRefresh = (PullToRefreshLayout) view
				.findViewById(R.id.get_refresh_view);
		user_icon = (CircularImage) view.findViewById(R.id.get_user_icon);
		get_auth_iv = (ImageView) view.findViewById(R.id.get_auth_iv);
		Button Withdrawals_btn = (Button) view
				.findViewById(R.id.Withdrawals_btn);
		getRmbFragment_tv = (TextView) view
				.findViewById(R.id.getRmbFragment_tv);
		getRmbFragment_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_36px);
		getRmbFragment_tv.setTextSize(30);
		getFragment_tv = (TextView) view.findViewById(R.id.getFragment_tv);
		getFragment_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Public.textSize_28px);
		get_lv = (ListView) view.findViewById(R.id.get_lv);
		// Disabled, then later sized by SetListViewhight to the height of all its rows.
		get_lv.setEnabled(false);
		Withdrawals_btn.setOnClickListener(this);
		String userIconUrl = null;
		if (userInfo != null) {
			if (userInfo.getAutoname() != null) {
				Public.setCertificationIcon(get_auth_iv, userInfo.getAutoname());
			}
			// Login type 0, or any bound account, uses the own head image and id. Type 1 and
			// unbound uses the third-party image and id. Any other unbound type leaves the icon
			// URL null and the payee id 0.
			if ((userInfo.getLoginType() != 0)
					&& !userInfo.isBinding()) {
				if (userInfo.getLoginType() == 1
						&& !userInfo.isBinding()) {
					userIconUrl = userInfo.getThirdImg();
					payee_user_id = userInfo.getThirdId();
				}
			} else {
				userIconUrl = userInfo.getHeadimg();
				payee_user_id = userInfo.getId();
			}
		}
		// Fetches immediately, then triggers the layout's refresh state.
		netWorkOperation(BASEURL, payee_user_id, start, limit);
		getRefresh.autoRefresh();
		if (userIconUrl != null) {
			String userIconUrl2 = Public._addParamsToImageUrl(userIconUrl,
					(int) user_icon.getWidth(), 0);
			new QLAsyncImage(getActivity()).loadImage(userIconUrl2,
					new QLAsyncImage.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitMap, String tag) {
							if (bitMap != null) {
								user_icon.setImageBitmap(bitMap);
							} else {
								user_icon
										.setImageResource(R.drawable.img_mediaself_portrait);
							}
						}
					});
		}
		getRefresh.setOnRefreshListener(getRefreshListener);
	}

	private PullToRefreshLayout.OnRefreshListener getRefreshListener = new PullToRefreshLayout.OnRefreshListener() {

		@SuppressLint("HandlerLeak")
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Re-requests with the current limit. The refresh indicator is closed after 3 seconds
			// whether or not the reply has arrived.
			netWorkOperation(BASEURL, payee_user_id, start, limit);
			new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					// 千万别忘了告诉控件刷新完毕了哦！
					getRefresh.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 3000);
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Grows before any check, so the first load-more asks for 20 records.
			limit = limit + 10;
			if (recordlist != null) {
				netWorkOperation(BASEURL, payee_user_id, start, limit);
				new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						// 千万别忘了告诉控件加载完毕了哦！
						if (recordlist == null) {
							getRefresh
									.loadmoreFinish(1);
						} else {
							// With limit 20, a list of 20 records reports 0. A list of 15 (fewer
							// than asked) reports 2.
							if (limit <= recordlist.size()) {
								getRefresh
										.loadmoreFinish(0);
							} else {
								getRefresh
										.loadmoreFinish(2);
							}
						}
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}
			// This delayed check is posted whether or not recordlist exists. With no data yet it
			// reports 1.
			new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					// 千万别忘了告诉控件加载完毕了哦！
					if (recordlist == null) {
						getRefresh.loadmoreFinish(1);
					} else {
						if (limit <= recordlist.size()) {
							getRefresh
									.loadmoreFinish(0);
						} else {
							getRefresh
									.loadmoreFinish(2);
						}
					}
				}
			}.sendEmptyMessageDelayed(0, 3000);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Withdrawals_btn:
			Intent intent = new Intent(getActivity(),
					GetRmbWithdrawalsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void netWorkOperation(String baseurl, int payee_user_id,
			int start, int limit) {
		// For payee 42 with limit 20, the query is ?payee_user_id=42&start=1&limit=20.
		String url = baseurl + "?" + "payee_user_id=" + payee_user_id + "&"
				+ "start=" + start + "&" + "limit=" + limit;
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setUrl(url);
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				// A reply that arrives after the user left the page has no screen to fill.
				if (getActivity() == null) {
					return;
				}
				JSONObject object = QLJsonUtil.doJSONObject(reply
						.getReplyMsgAsString());
				// A reply that does not parse as a JSON object yields null and only shows a toast,
				// leaving the old list in place.
				if (object != null) {
					// The parsed object is re-serialized to a string so Gson can map it onto
					// GiveEntity.
					json = object.toString();
					changeUI(json);
				} else {
					Toast.makeText(getActivity(), "获取数据失败，服务器故障！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void changeUI(String json) {
		GiveEntity giveEntity = Public.getGson().fromJson(json,
				GiveEntity.class);
		// Kept so load-more can compare its size against limit.
		recordlist = giveEntity.getRecord();
		// A new adapter is built on every reply, replacing the whole list rather than appending to
		// it.
		GiveInfoAdapter adapter = new GiveInfoAdapter(giveEntity.getRecord(),
				getActivity());
		get_lv.setAdapter(adapter);
		get_lv.setFocusable(false);
		new SetListViewhight().setListViewHeightBasedOnChildren(get_lv);
		float sum_amount = giveEntity.getSum_amount();
		int all_count = giveEntity.getAll_count();
		// Count and amount are shown as plain string conversions, so a float amount such as 12.5
		// appears as "12.5".
		getFragment_tv.setText(all_count + "");
		getRmbFragment_tv.setText(sum_amount + "");
	}
}
