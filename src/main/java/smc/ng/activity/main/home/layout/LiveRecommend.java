/*
 * Shows a section's first two items as two tappable text lines, top and bottom, in an inflated
 * recommendation layout sized by the caller's layout params. The constructor styles both labels,
 * then requests the section's content list with the same query Header uses. The reply callback
 * fills the labels and makes each one start playback of its item through PlayerManager.play.
 */
package smc.ng.activity.main.home.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.yuetv.a.R;

public class LiveRecommend {
	private Context context;
	private View view;
	/**
	 * Index 0 is the top label and index 1 the bottom one, matching the order of the first two
	 * items in the reply.
	 */
	private TextView[] names;

	public LiveRecommend(Context context, ViewGroup.LayoutParams params, int sectionId) {
		this.context = context;
		view = View.inflate(context, R.layout.home_tab_layout_live_recommend, null);
		view.setLayoutParams(params);
		names = new TextView[2];
		names[0] = (TextView)view.findViewById(R.id.name_top);
		names[0].setPadding(20, 0, 0, 0);
		names[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		names[1] = (TextView)view.findViewById(R.id.name_bottom);
		names[1].setPadding(20, 0, 0, 0);
		names[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, Public.textSize_28px);
		getSectionContentInfo(sectionId);
	}

	/**
	 * 获取栏目内容数据，前两项显示为推荐
	 * @param sectionId 栏目ID
	 */
	private void getSectionContentInfo(int sectionId) {
		QLHttpUtil httpGet = new SMCHttpGet(context);
		httpGet.setUrl(Public._getUrl("/topic-service/section/contentList.to?portal=2"));
		HashMap<String,Object> entity = new HashMap<String,Object>();
		// Up to 1000 items are requested although only the first two are used.
		entity.put("start", 1);
		entity.put("limit", 1000);
		entity.put("portalId", Public.portalId);
		entity.put("id", sectionId);
		httpGet.setEntity(entity);
		httpGet.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply httpReply) {
				JSONObject result = QLJsonUtil.doJSONObject(httpReply.getReplyMsgAsString());
				if (result != null) {
					String jsonObject = QLJsonUtil.doString(result.get("jsonObject"), "[]");
					List<SectionContentInfo> list = Public.getGson().fromJson(jsonObject, new TypeToken<List<SectionContentInfo>>() {}.getType());
					// With fewer than two items neither label is set, so a single result is not
					// shown either.
					if (list.size() >= 2) {
						for (int i = 0; i < 2; i++) {
							// A final local per iteration lets each listener keep its own item,
							// since the loop variable i cannot be captured by the anonymous class.
							final SectionContentInfo content = list.get(i);
							names[i].setText(content.getShowName());
							names[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									PlayerManager.play(context, content.getType(), content.getSectionId(), content.getId(), content.getVisitPath());
								}
							});
						}
					}
				}
			}
		});
	}

	public View getView() {
		return view;
	}
}
