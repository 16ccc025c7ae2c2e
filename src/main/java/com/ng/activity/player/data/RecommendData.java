/*
 * Loads a paged list of related content for the player's current item and keeps the accumulated
 * results in datas. getDatas picks the endpoint and query fields from the activity's video type; a
 * start of 0 begins a fresh load, and loadMore asks for the next page. Each reply is parsed into
 * BroadcastChannel items (type 4) or CommonContent items, wrapped in ContentData and appended to
 * datas. While the server total is not reached, a ContentData(null) placeholder is kept at the end
 * of the list. After every reply, each load-more listener is told whether more pages remain and
 * whether the list has any entries.
 */
package com.ng.activity.player.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.CommonContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;

/**
 * 功能描述：获取视频对应的相关推荐
 */
public class RecommendData {

	/**
	 * Sent as the request limit, and also used by loadMore to turn the page number into the next
	 * start offset.
	 */
	private final int	DEFAULT_PAGESIZE	= 8;		//默认每页显示的条数
	/**
	 * Zero-based. It is moved forward before a next-page request and moved back when that reply
	 * fails, so the next loadMore asks for the same offset again.
	 */
	private int		page				= 0;		//当前加载的页数
	/**
	 * Server-reported total, compared against the real items in datas to decide whether a
	 * placeholder is needed.
	 */
	private int 	totalCount			= 0;
	/**
	 * Holds the real items, followed by at most one placeholder whose fields are all defaults.
	 */
	private List<ContentData> datas = new ArrayList<RecommendData.ContentData>();
	private List<Listener<Boolean, Boolean>> loadMoreListeners	= new ArrayList<Listener<Boolean, Boolean>>();
	/**
	 * Once true, loadMore does nothing until getDatas is called again with start 0.
	 */
	private boolean loadAll	= false;	//是否加载全部
	
	/**
	 * 功能描述：增加加载更多的监听
	 * @param listener Listener<Boolean, Boolean>
	 */
	public void addLoadMoreListener(Listener<Boolean, Boolean> listener) {
		// Listeners are only ever added, and every one is called after each reply.
		loadMoreListeners.add(listener);
	}
	
	/**
	 * 功能描述：获取视频列表
	 * @param activity 播放器Activity
	 * @param start    获取列表起始
	 */
	@SuppressWarnings("unchecked")
	public void getDatas(final VideoPlayerActivity activity, int start) {
		// 加载更多 / 加载数据
		if (start == 0) {
			// A start of 0 means a fresh list: paging and the all-loaded flag are reset, and the
			// reply then clears datas.
			loadAll = false;
			page = 0;
		} else {
			// loadMore passes (page + 1) * 8, so after this increment page equals start / 8. For
			// example, with page 1 the start is 16 and page becomes 2.
			page++;
		}

		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("start", start);
		entity.put("limit", DEFAULT_PAGESIZE);
		final QLHttpUtil httpUtil = new SMCHttpGet(activity);
		switch (activity.getCommonalityInfo().getVideoType()) {
		case 1:
		case 14:
			/***************************************************************************************
			 * 功能描述：获取视频对应的相关推荐
			 ***************************************************************************************/
			entity.put("objectId", String.valueOf(activity.getCommonalityInfo().getVideoId())); // 视频ID
			entity.put("objectType", String.valueOf(1)); // 1：代表视频
			entity.put("contentType", String.valueOf(1)); // 1：代表视频
			entity.put("dir", "asc"); // 排序方式（升序）
			entity.put("sort", "1"); // 排序字段
			httpUtil.setUrl(Public.getUrl("/pms-service/common/search_related"));
			break;
		case 4:
			/***************************************************************************************
			 * 功能描述：获取自定义栏目下的数据
			 ***************************************************************************************/
			entity.put("portalId", 1); // 门户ID
			entity.put("id", activity.getCommonalityInfo().getSectionId());
			entity.put("contentType", 4); // 读取自定义栏目类型
			httpUtil.setUrl(Public.getUrl("/pms-service/section/content_list"));
			break;
		case 7:
			/***************************************************************************************
			 * 功能描述：分屏点播，查看当前次级播放视频相关的数据
			 ***************************************************************************************/
			entity.put("objectId", "" + activity.getCommonalityInfo().getVideoId()); // 视频ID
			entity.put("objectType", "7");
			entity.put("contentType", "7");
			entity.put("sort", "1"); 		// 排序字段
			httpUtil.setUrl(Public.getUrl("/pms-service/common/search_related"));
			break;
		case 12:
			/***************************************************************************************
			 * 功能描述：查看当前专辑相关的数据
			 ***************************************************************************************/
			entity.put("objectId", String.valueOf(activity.getCommonalityInfo().getAlbumId()));
			entity.put("objectType", "2");  	// 2：代表专辑
			entity.put("contentType", "2");
			entity.put("sort", "1"); // 排序字段
			httpUtil.setUrl(Public.getUrl("/pms-service/common/search_related"));
			break;
		default:
			break;
		}
		
		
		httpUtil.setName("获取视频相关推荐信息");
		httpUtil.setEntity(entity);
		// The reply is handled asynchronously, so page may already reflect a later request if
		// getDatas is called again before this callback runs.
		httpUtil.startConnection(new QLHttpResult() {
			@Override
			public void reply(QLHttpReply reply) {
				if (reply.getReplyMsg() != null) {
					JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
					if (jsonObj != null) {
						// A missing results field falls back to "[]", which parses to an empty
						// list.
						String jsonStr 	= QLJsonUtil.doString(jsonObj.get("results"), "[]");
						totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));
						List<Object> list;
						// The parsed type must match one of the ContentData constructor branches;
						// otherwise the item would become an empty, placeholder-like entry.
						if(4 == activity.getCommonalityInfo().getVideoType())
							list = (List<Object>) Public.getGson().fromJson(jsonStr, new TypeToken<List<BroadcastChannel>>() {}.getType());
						else
							list = (List<Object>) Public.getGson().fromJson(jsonStr, new TypeToken<List<CommonContent>>() {}.getType());
						
						// 移除上一页末尾的"加载更多"占位项
						if(page == 0)
							datas.clear();
						else if(!datas.isEmpty())
							datas.remove(datas.size() - 1);
						for(Object data : list)
							datas.add(new ContentData(data));
						
						// Example with totalCount 20: page 0 adds 8 items and then a placeholder
						// (size 9). Page 1 removes the placeholder and adds 8 more, which is 16,
						// still short, so a placeholder is added again. Page 2 adds 4 to reach 20
						// and sets loadAll.
						if(totalCount > datas.size())
							datas.add(new ContentData(null));
						else
							loadAll = true;
					}
					else if(page > 0)
						page--;
				}
				else if(page > 0)
					page--;
				
				// The second argument counts the placeholder, so it is true whenever anything,
				// even only the placeholder, is in the list.
				for (Listener<Boolean, Boolean> listener : loadMoreListeners)
					listener.onCallBack(!loadAll, datas.size() != 0);
			}
		});
	}
	
	/**
	 * 功能描述：加载更多
	 * @param activity VideoPlayerActivity
	 */
	public void loadMore(VideoPlayerActivity activity) {
		// The offset is taken from the current page and does not depend on datas.size().
		if(!loadAll)
			getDatas(activity, (page + 1) * DEFAULT_PAGESIZE);
	}
	
	/**
	 * Returns the live list, which later replies clear or modify in place.
	 */
	public List<ContentData> getDatas() {
		return datas;
	}
	
	public boolean isLoadAll() {
		return loadAll;
	}
	
	/**
	 * Flattens either source type into one shape for display. As an inner class, it can only be
	 * created through a RecommendData instance.
	 */
	public class ContentData {
		private int    id;
		private int    feeFlag;
		private String name;
		private String horizontalPic;
		private String verticalPic;
		private String createTime;
		private String programPlaying;
		private String programNext;
		private String programPlayingStartTime;
		private String programNextStartTime;
		
		/**
		 * Any other argument, including null, leaves id and feeFlag at 0 and every string null.
		 * This is how the placeholder entry is built.
		 */
		public ContentData(Object object) {
			if(object instanceof CommonContent)
				conversion((CommonContent)object);
			else if(object instanceof BroadcastChannel)
				conversion((BroadcastChannel)object);
		}
		
		/**
		 * Program fields stay null for this type.
		 */
		private void conversion(CommonContent data) {
			id = data.getId();
			feeFlag = data.getFeeFlag();
			name = data.getName();
			horizontalPic = data.getHorizontalPic();
			verticalPic = data.getVerticalPic();
			createTime = data.getCreateTime();
		}
		
		private void conversion(BroadcastChannel data) {
			id = data.getId();
			feeFlag = data.getFeeFlag();
			name = data.getChannelName();
			horizontalPic = data.getChannelLogo();
			if(!TextUtils.isEmpty(data.getScreenshotURL()))
				verticalPic = data.getScreenshotURL() + "?flag=" + System.currentTimeMillis();
			programPlaying = TextUtils.isEmpty(data.getProgramPlaying()) ? "暂无节目预告" : data.getProgramPlaying();
			programPlayingStartTime = formatTime(data.getProgramPlayingStartTime());
			programNext = TextUtils.isEmpty(data.getProgramNext()) ? "暂无节目预告" : data.getProgramNext();
			programNextStartTime = formatTime(data.getProgramNextStartTime());
		}
		
		/**
		 * Parses with Public.formatter, re-formats with Public.formatterTime and appends a space.
		 * A null or unparsable input prints the stack trace and yields an empty string.
		 */
		private String formatTime(String time) {
			String str = "";
			try {
				str = Public.formatterTime.format(Public.formatter.parse(time)) + " ";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		public int getId() {
			return id;
		}

		public int getFeeFlag() {
			return feeFlag;
		}

		public String getName() {
			return name;
		}

		public String getHorizontalPic() {
			return horizontalPic;
		}

		public String getVerticalPic() {
			return verticalPic;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getProgramPlaying() {
			return programPlaying;
		}

		public String getProgramNext() {
			return programNext;
		}

		public String getProgramPlayingStartTime() {
			return programPlayingStartTime;
		}

		public String getProgramNextStartTime() {
			return programNextStartTime;
		}
	}
}
