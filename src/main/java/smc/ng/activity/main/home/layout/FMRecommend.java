/*
 * Lists a section's items as a column of text rows, and tapping a row starts playback of its item.
 * The constructor inflates the layout, applies the caller's layout params and, in init, binds the
 * private adapter and its click handler. It then requests the content list, and the reply swaps
 * the adapter's list and refreshes it. The adapter starts with an empty list, so nothing shows
 * until the reply arrives.
 */
package smc.ng.activity.main.home.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;
import com.ng.custom.view.listview.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.yuetv.a.R;

public class FMRecommend {
	private Context context;
	private LinearLayoutForListView list;
	private FMAdapter adapter;
	private View view;

	public FMRecommend(Context context, ViewGroup.LayoutParams layoutParams, int sectionId) {
		this.context = context;
		view = View.inflate(context, R.layout.home_tab_layout_fm_recommend, null);
		view.setLayoutParams(layoutParams);
		// init must come first, because the reply writes to the adapter it creates.
		init();
		getSectionContentInfo(sectionId);
	}

	private void init() {
		adapter = new FMAdapter();
		list = (LinearLayoutForListView) view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				SectionContentInfo info = adapter.getItem(position);
				PlayerManager.play(context, info.getType(), info.getSectionId(), info.getId(), info.getVisitPath());
			}
		});
	}

	public View getView() {
		return view;
	}

	/**
	 * Holds the rows' data. The network reply replaces this list as a whole.
	 */
	private class FMAdapter extends BaseAdapter {
		private List<SectionContentInfo> infos;

		public FMAdapter() {
			infos = new ArrayList<SectionContentInfo>();
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public SectionContentInfo getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.item_home_tab_layout_fm_recommend, null);
			TextView title = (TextView) view.findViewById(R.id.name);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
			title.setPadding(80, 20, 80, 20);
			title.setText(infos.get(position).getShowName());
			// Hides the divider on the last row only, for example at position 3 with 4 items, so
			// no line follows the final entry. Since every row is freshly inflated, the hidden
			// divider never carries over to another row.
			if (position == getCount() - 1) {
				view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

	@SuppressWarnings("unchecked")
	private void getSectionContentInfo(int sectionId) {
		QLHttpUtil http = new SMCHttpGet(context);
		http.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
		Map<Object, Object> entity = new HashMap<Object, Object>();
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("portalId", Public.portalId);
		entity.put("id", sectionId);
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				JSONObject rst = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (rst != null) {
					String jsonObject = QLJsonUtil.doString(rst.get("jsonObject"), "[]");
					List<SectionContentInfo> list = Public.getGson().fromJson(jsonObject,
							new TypeToken<List<SectionContentInfo>>() {
							}.getType());
					// Replaces the adapter's list with the parsed one rather than copying into it.
					// A missing "jsonObject" field is parsed from the "[]" fallback.
					adapter.infos = list;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
