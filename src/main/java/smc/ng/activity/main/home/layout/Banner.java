/*
 * Shows a section's items as an endlessly looping, auto-scrolling image carousel with a caption
 * and an "n/total" counter. The constructor inflates the layout, styles the two text views and
 * requests the section's content list. Only when the reply brings items does it attach the
 * adapter, jump to a far-out start position and start the timer. The adapter reports a huge count
 * and maps every position back to a real item with modulo, and the switch listener uses the same
 * modulo to keep caption and counter in step. bannerData is shared by the reply callback, the
 * adapter and the listener.
 */
package smc.ng.activity.main.home.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.image.QLAsyncImage;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.yuetv.a.R;

public class Banner {
	private Context context;
	/**
	 * Filled in place, by clear and then addAll, so the adapter and the switch listener, which
	 * both read this field, see the new items.
	 */
	private List<SectionContentInfo> bannerData;
	private BannerAdapter adapter;
	private View view;
	private QLAsyncImage asyncImage;
	private ViewFlow viewFlow;
	private TextView viewFlowText;
	private TextView viewFlowSerial;

	public Banner(Context context, QLAsyncImage asyncImage, int sectionId) {
		this.context = context;
		this.asyncImage = asyncImage;
		bannerData = new ArrayList<SectionContentInfo>();
		view = View.inflate(context, R.layout.home_tab_layout_banner, null);

		adapter = new BannerAdapter();
		viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		viewFlowText = (TextView) view.findViewById(R.id.viewflow_text);
		viewFlowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		viewFlowText.setPadding(20, 10, 0, 5);
		viewFlowSerial = (TextView) view.findViewById(R.id.viewflow_serial);
		viewFlowSerial.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		viewFlowSerial.setPadding(0, 10, 20, 5);
		getBannerData(sectionId, new Listener<Boolean, List<SectionContentInfo>>() {
			@Override
			public void onCallBack(Boolean r, List<SectionContentInfo> list) {
				// A failed request changes nothing here.
				if (r) {
					bannerData.clear();
					bannerData.addAll(list);
					// An empty reply returns before the adapter is attached, so no page is shown
					// and the timer is never started.
					if (bannerData == null || bannerData.size() == 0) {
						return;
					}
					viewFlow.setAdapter(adapter);
					viewFlow.setmSideBuffer(bannerData.size());
					viewFlow.setTimeSpan(4500);
					viewFlow.setSelection(0);
					// A multiple of the item count maps to item 0 under modulo and leaves room to
					// scroll backwards. With 5 items the flow starts at 5000, and 5000 % 5 = 0.
					// With the request limit of 1000 items the product stays at most 1,000,000.
					viewFlow.setSelection(bannerData.size() * 1000); // 设置初始位置
					viewFlow.stopAutoFlowTimer(); // 停止定时器
					viewFlow.startAutoFlowTimer(); // 开始定时器
					viewFlowText.setText(bannerData.get(0).getShowName());
					viewFlowSerial.setText("1/" + bannerData.size());
					viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
						@Override
						public void onSwitched(View view, int position) {
							if (position % bannerData.size() < bannerData.size()) {
								// Virtual positions map to real items by modulo. With 5 items,
								// position 5003 gives index 3, so the caption of item 3 and the
								// counter "4/5".
								viewFlowText.setText(bannerData.get(position % bannerData.size()).getShowName());
								viewFlowSerial.setText((position % bannerData.size() + 1) + "/" + bannerData.size());
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Requests the first 1000 items of the section and reports through the listener: true with the
	 * parsed list when the reply is a JSON object, otherwise false with a new empty list. A
	 * missing "jsonObject" field is parsed from the "[]" fallback passed to doString.
	 */
	private void getBannerData(int sectionId, final Listener<Boolean, List<SectionContentInfo>> listener) {
		QLHttpUtil http = new SMCHttpGet(context);
		http.setName("banner");
		http.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
		Map<Object, Object> entity = new HashMap<Object, Object>();
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("portalId", Public.portalId);
		entity.put("id", sectionId);
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@SuppressWarnings("unchecked")
			@Override
			public void reply(QLHttpReply reply) {
				List<SectionContentInfo> list = null;
				JSONObject rst = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (rst != null) {
					String jsonObject = QLJsonUtil.doString(rst.get("jsonObject"), "[]");
					// The TypeToken keeps the List element type, so Gson builds SectionContentInfo
					// objects rather than generic maps.
					list = Public.getGson().fromJson(jsonObject, new TypeToken<List<SectionContentInfo>>() {}.getType());
				}
				if (list != null) {
					listener.onCallBack(true, list);
				} else {
					listener.onCallBack(false, new ArrayList<SectionContentInfo>());
				}
			}
		});
	}

	public View getView() {
		return view;
	}

	public ViewFlow getViewFlow() {
		return viewFlow;
	}

	private class BannerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Integer.MAX_VALUE makes the flow effectively endless in both directions from the
			// middle start position. With no data the count is 0, so getView is never asked to
			// take a modulo by zero.
			return bannerData == null || bannerData.size() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			// Returns the virtual position itself, not the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Map<String, View> map;
			// A recycled row carries a map of its child views in its tag. A view without that tag
			// is replaced by a fresh inflation.
			if (view == null || (map = (HashMap<String, View>) view.getTag()) == null) {
				view = View.inflate(context, R.layout.item_banner, null);
				map = new HashMap<String, View>();
				map.put("img", view.findViewById(R.id.img));
				view.setTag(map);
			}
			final SectionContentInfo info = bannerData.get(position % bannerData.size());
			final ImageView imageView = (ImageView) map.get("img");
			// Shows the loading placeholder first, so a recycled row does not keep the previous
			// item's picture while the new one loads.
			imageView.setImageResource(R.drawable.img_nodata_loading_small);
			// The width is the cover width divided by 0.75 and truncated: 300 gives 400.
			final String imageUrl = Public._addParamsToImageUrl(info.getCover(),
					(int) (Public.coverWidth / 0.75), 0);
			// The tag records the URL this row wants now. The callback below sets the bitmap only
			// if the tag still matches, so a late load for an item the row no longer shows is
			// dropped.
			imageView.setTag(imageUrl);
			asyncImage.loadImage(imageUrl, new QLAsyncImage.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String finalImageUrl) {
					if (imageBitmap != null) {
						if (finalImageUrl.equals(imageView.getTag())) {
							imageView.setImageBitmap(imageBitmap);
						}
					}
				}
			});
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId(), info.getVisitPath());
				}
			});
			return view;
		}

	}
}
