/*
 * Fetches related content for the video in a VideoPlayerActivity, ten per page, and keeps up to 16
 * items as ContentData. getDatas picks the endpoint from the demand and video type. Its reply
 * handler parses live channels or section content, trims and caps the page, then tells each
 * load-more listener whether more can be loaded and whether any items exist. loadMore asks for the
 * next page until loadAll is set, and ContentData flattens both reply types into one shape.
 */
package smc.ng.activity.player.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpResult;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.SectionContentInfo;

public class RecommendData {
	
	/**
	 * Upper bound on stored items; items beyond it are dropped.
	 */
	private final int MAX = 16;

	private List<ContentData> datas = new ArrayList<ContentData>();
	private boolean loadAll = false;
	private int page = 0;
	private List<Listener<Boolean, Boolean>> loadMoreListeners = new ArrayList<Listener<Boolean,Boolean>>();
	
	public void addLoadMoreListener(Listener<Boolean, Boolean> listener) {
		loadMoreListeners.add(listener);
	}
	
	public void getDatas(final VideoPlayerActivity activity, int num) {
		// Only zero versus nonzero matters: zero resets the list, the flag and the page to 1, and
		// any other value just advances the page.
		if (num == 0) {
			datas.clear();
			loadAll = false;
			page = 1;
		} else page++;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("start", page);
		params.put("limit", 10);
		QLHttpUtil qlHttpUtil = new SMCHttpGet(activity);
		VideoInfo videoInfo = activity.getVideoInfo();
		// Demand type 17 asks a separate service for items related by object id and type.
		if (videoInfo.getDemandType()==17) {
			params.put("objectId", videoInfo.getVideoId());
			params.put("objectType", videoInfo.getVideoType());
			qlHttpUtil.setUrl(Publics._getUrl("/actualSnatch/getVideoInfoListPage?url=http://u1.media.example:2080/pms-service/common/search_related"));
		} else {
			switch (videoInfo.getVideoType()) {
				case 1:// 原创
				case 2:// 非原创
				case 3:
				case 1113:// 视频连播接口
					// A nonzero section id uses the section's related list; otherwise items by the
					// same creator are listed newest first, with album type 3 taking the user from
					// the album info.
					if (videoInfo.getSectionId() != 0) {
						params.put("sectionId", videoInfo.getSectionId());
						params.put("mediaId", videoInfo.getVideoId());
						params.put("mediaType", videoInfo.getVideoType());
						qlHttpUtil.setUrl(Public._getUrl("/topic-service/section/getAbout.to?portal=2"));
					} else {
						if (3==videoInfo.getVideoType()) {
							params.put("userId", videoInfo.getMediaSelfAlbumInfo().getUserId());
						} else {
							params.put("userId", videoInfo.getMediaSelfDemandInfo().getContentInfo().getCreator());
						}
						// 连播视频按类型 1 查询
						params.put("type",
								videoInfo.getVideoType() == 1113 ?
											1 : videoInfo.getVideoType());
						params.put("orderBy", "createTime desc");
						qlHttpUtil.setUrl(Public._getUrl("/topic-service/original/getVideoInfoList.to?portal=2"));
					}
					break;
				// Live type 4 lists the channels of the section, and its reply is parsed from
				// results instead of jsonObject.
				case 4:// 直播
					params.put("id", videoInfo.getSectionId());
					params.put("contentType", 4);
					qlHttpUtil.setUrl(Public.getLiveUrl("/pms-service/section/content_list?portal=2"));
					break;
				case 111:// 直播回看
				case 112:
				case 115:// 节目单回看
					params.put("sectionId", videoInfo.getSectionId());
					params.put("mediaId", videoInfo.getVideoId());
					params.put("mediaType", videoInfo.getVideoType());
					qlHttpUtil.setUrl(Public._getUrl("/topic-service/section/getAbout.to?portal=2"));
					break;
			}
		}
		
		qlHttpUtil.setName("获取视频相关推荐信息");
		qlHttpUtil.setEntity(params);
		qlHttpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						List<?> result = null;
						if (4 == activity.getVideoInfo().getVideoType()) {
							String jsonObject = QLJsonUtil.doString(json.get("results"), "[]");
							result = Public.getGson().fromJson(jsonObject, 
									new TypeToken<List<BroadcastChannel>>(){}.getType());
						} else {
							String jsonObject = QLJsonUtil.doString(json.get("jsonObject"), "[]");
							result = Public.getGson().fromJson(jsonObject, 
									new TypeToken<List<SectionContentInfo>>(){}.getType());
							// Walking backwards lets items be removed by index without skipping
							// the next one; this drops the video that is already playing.
							for (int i = result.size()-1; i >= 0; i--) {
								SectionContentInfo item = (SectionContentInfo) result.get(i);
								if (activity.getVideoInfo().getVideoId() == item.getId()) {
									result.remove(i);
								}
							}
						}
						// Any page that is not exactly 10 long marks the end; the check runs after
						// the playing video is removed, so a page of 10 that held it leaves 9 and
						// sets loadAll.
						if (result.size() != 10) loadAll = true;
						// An odd count drops its last item, so 7 parsed items keep 6.
						if (result.size()%2 != 0) {
							result.remove(result.size()-1);
						}
						for (Object info : result) {
							// Stops at 16: after a first page of 10, a second page of 10 adds only
							// 6.
							if (datas.size() == MAX) break;
							ContentData item = new ContentData(info, activity.getVideoInfo().getSectionId());
							datas.add(item);
						}
					}
				} else if (page>0) page--;
				for (Listener<Boolean, Boolean> listener : loadMoreListeners) {
					// The first value is whether more can be loaded, and the second is whether the
					// list holds any item.
					listener.onCallBack(!loadAll, datas.size()!=0);
				}
			}
		});
	}
	
	public void loadMore(VideoPlayerActivity activity) {
		if (!loadAll) {
			// page never drops below 0, so (page+1)*10 is at least 10 and getDatas only advances
			// the page rather than resetting.
			getDatas(activity, (page+1)*10);
		}
	}

	public List<ContentData> getContentDatas() {
		return datas;
	}
	
	public boolean isLoadAll() {
		return loadAll;
	}

	public boolean isMax() {
		if (datas.size() >= MAX) return true;
		return false;
	}
	
	/**
	 * Non-static inner class; the constructor fills fields from a SectionContentInfo or a
	 * BroadcastChannel, and any other object leaves every field at its default.
	 */
	public class ContentData {
		public int getContentType() {
			return contentType;
		}
		public void setContentType(int contentType) {
			this.contentType = contentType;
		}
		private int id, type, feeFlag, sectionId, contentType;
		private String name, horizontalPic, verticalPic, createTime;
		
		private String programPlaying, programNext,
						programPlayingStartTime, programNextStartTime;
		
		ContentData(Object contentInfo, int sectionId) {
			if (contentInfo instanceof SectionContentInfo) {
				conversion((SectionContentInfo) contentInfo);
			} else if (contentInfo instanceof BroadcastChannel) {
				conversion((BroadcastChannel) contentInfo, sectionId);
			}
		}
		
		private void conversion(SectionContentInfo contentInfo) {
			id = contentInfo.getId();
			type = contentInfo.getType();
			contentType = contentInfo.getContentType();
			sectionId = contentInfo.getSectionId();
			name = contentInfo.getName();
			// An empty cover falls back to the visit path for the horizontal picture.
			if (TextUtils.isEmpty(contentInfo.getCover())) {
				horizontalPic = contentInfo.getVisitPath();
			} else {
				horizontalPic = contentInfo.getCover();
			}
			verticalPic = contentInfo.getCover2();
			createTime = contentInfo.getCreateTime();
		}
		
		private void conversion(BroadcastChannel broadcastChannel, int sectinoId) {
			id = broadcastChannel.getId();
			// Channels always get type 4 and take the section id passed in.
			type = 4;
			sectionId = sectinoId;
			name = broadcastChannel.getChannelName();
			horizontalPic = broadcastChannel.getChannelLogo();
			if (!TextUtils.isEmpty(broadcastChannel.getScreenshotURL())) {
				// The timestamp query makes each conversion produce a different screenshot URL
				// string.
				verticalPic = broadcastChannel.getScreenshotURL()+"?flag="+System.currentTimeMillis();
			}
			// An empty programme name is replaced by a fixed placeholder text.
			programPlaying = TextUtils.isEmpty(broadcastChannel.getProgramPlaying()) ? "暂无节目预告" : broadcastChannel.getProgramPlaying();
			programPlayingStartTime = broadcastChannel.getProgramPlayingStartTime();
			programNext = TextUtils.isEmpty(broadcastChannel.getProgramNext()) ? "暂无节目预告" : broadcastChannel.getProgramNext();
			programNextStartTime = broadcastChannel.getProgramNextStartTime();
			feeFlag = broadcastChannel.getFeeFlag();
		}
		
		public int getId() {
			return id;
		}
		public int getType() {
			return type;
		}
		public int getSectionId() {
			return sectionId;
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
		
		public int getFeeFlag() {
			return feeFlag;
		}
	}
	
}
