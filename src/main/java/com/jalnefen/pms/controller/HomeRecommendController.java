/*
 * Fetches the lists of the old home recommendation page from the pms-service section content-list
 * endpoint. Each public method fixes a section id, a request name, an optional content type and a
 * page size, and passes a Gson list type to contentList. contentList sends the GET with start 0
 * and portalId 1, parses the reply's results array into that type and reports to the listener.
 */
package com.jalnefen.pms.controller;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.data.Public;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.live.SectionContent;

/**
 * 旧版首页推荐页的数据：banner（栏目5）、通知（栏目881）、直播（栏目816）、推荐版块（栏目3024）。
 * 都取 pms-service 的栏目内容列表；回调的列表不为 null，失败时为空列表、状态为 false。
 */
public class HomeRecommendController {

	public static void getBannderData(Context context, Listener<Boolean, List<SectionContent>> listener) {
		contentList(context, "首页banner", 5, -1, 10, new TypeToken<List<SectionContent>>() {
		}.getType(), listener);
	}

	public static void getNotificationData(Context context, Listener<Boolean, List<SectionContent>> listener) {
		contentList(context, "首页通知", 881, -1, 10, new TypeToken<List<SectionContent>>() {
		}.getType(), listener);
	}

	public static void getLiveData(Context context, Listener<Boolean, List<BroadcastChannel>> listener) {
		// Only this request filters by content type 4 and asks for 5 items, and its results are
		// parsed as BroadcastChannel rather than SectionContent.
		contentList(context, "首页直播", 816, 4, 5, new TypeToken<List<BroadcastChannel>>() {
		}.getType(), listener);
	}

	/**
	 * 推荐版块的全部内容，按 sortNo 分组由页面排版
	 */
	public static void subsectionContentList(Context context, Listener<Boolean, List<SectionContent>> listener) {
		contentList(context, "首页推荐版块", 3024, -1, 1000, new TypeToken<List<SectionContent>>() {
		}.getType(), listener);
	}

	private static <T> void contentList(Context context, String name, int id, int contentType, int limit, final Type type,
			final Listener<Boolean, List<T>> listener) {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", id);
		entity.put("start", 0);
		entity.put("limit", limit);
		entity.put("portalId", 1);
		// A negative contentType leaves the parameter out, so no type filter is sent; 0 and above
		// are sent as given.
		if (contentType >= 0) {
			entity.put("contentType", contentType);
		}
		QLHttpUtil http = new SMCHttpGet(context);
		http.setName(name);
		http.setUrl(Public.getUrl("/pms-service/section/content_list"));
		http.setEntity(entity);
		http.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				List<T> list = null;
				JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
				if (json != null) {
					// A parseable reply without a results key falls back to "[]", giving an empty
					// list with status true; only a reply that is not a JSON object leaves list
					// null and status false.
					list = Public.getGson().fromJson(QLJsonUtil.doString(json.get("results"), "[]"), type);
				}
				if (listener != null && !listener.isCancel()) {
					listener.onCallBack(list != null, list != null ? list : new ArrayList<T>());
				}
			}
		});
	}
}
