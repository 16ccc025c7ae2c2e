/*
 * Loads comments page by page, 20 per page, into one accumulating list. loadData clears the list
 * and requests page 1, and loadMore requests the next page until everything is loaded. getDatas
 * builds the request from the hosting activity and merges the reply, after which both listeners
 * are told whether all comments are loaded and whether the list is empty.
 */
package smc.ng.activity.player.data;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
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

import smc.ng.activity.player.ImgTxtPlayerActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.CommentInfo;

public class CommentData {
	
	public interface OnLoadDataListener {
		/**
		 * 加载数据后回调
		 * @param loadAll 数据是否全部加载
		 * @param data 数据是否为空
		 */
		public void loadData(boolean loadAll, boolean data);
	}
	
	private List<CommentInfo> datas;
	private OnLoadDataListener onLoadDataListener,
			onTotalListener;
	private VideoInfo videoInfo;
	/**
	 * page is the requested page, starting at 1, and totalCount is the server's count from the
	 * last parsed reply.
	 */
	private int page, videoType, totalCount;
	private boolean loadAll;
	
	public CommentData() {
		datas = new ArrayList<CommentInfo>();
	}
	
	/**
	 * 用于评论数据加载
	 * @param onLoadDataListener
	 */
	public void setOnLoadDataListener(OnLoadDataListener onLoadDataListener) {
		this.onLoadDataListener = onLoadDataListener;
	}
	
	/**
	 * 用于评论总数的数据
	 * @param onTotalListener
	 */
	public void setOnTotalListener(OnLoadDataListener onTotalListener) {
		this.onTotalListener = onTotalListener;
	}
	
	/**
	 * Must be called with a VideoPlayerActivity or an ImgTxtPlayerActivity, because any other
	 * Activity goes to the else branch and its cast.
	 */
	private void getDatas(Activity activity) {
		Map<String, Object> entity = new HashMap<String, Object>();
		QLHttpUtil qlHttpUtil = new SMCHttpGet(activity);
		if (activity instanceof VideoPlayerActivity) {
			VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) activity;
			videoInfo = videoPlayerActivity.getVideoInfo();
			videoType = videoInfo.getVideoType();
			if (videoInfo != null) {
				// Demand type 17 uses its own parameter map, with the media type offset by 20000,
				// so video type 1 is sent as 20001.
				if (videoInfo.getDemandType() == 17) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("mediaId", videoInfo.getVideoId());// 媒体Id
					params.put("mediaType", videoType + 20000); // 媒体类型
					params.put("portalId", 66);
					params.put("commontype", 2);
					params.put("start", page);
					// start is the page number and every page holds 20, so page 2 continues
					// after the first 20.
					params.put("limit", 20);
					qlHttpUtil.setName("获取点播评论");
					qlHttpUtil.setEntity(params);
				} else {
					qlHttpUtil.setName("自媒体评论");
					switch (videoType) {
						case 1:// 原创
						case 2:// 非原创
						case 3:
						case 1113:// 视频连播接口
							// For type 3 the id and type come from the currently playing album
							// item; with none, the method returns before any request, so no
							// listener is called.
							if (3==videoType) {
								AlbumItem item = videoInfo.getSeriesData().getPlayingAlbumItem();
								if (item==null) {
									return;
								}
								entity.put("mediaId", item.getId());
								entity.put("mediaType", item.getType());
							} else {
								entity.put("mediaId", videoInfo.getVideoId());
								entity.put("mediaType", videoType);
							}
							entity.put("commonType", 2);
							break;
						case 4:// 直播
							entity.put("mediaId", videoInfo.getVideoId());
							entity.put("mediaType", videoType);
							entity.put("commonType", 3);
							break;
						case 111:// 直播回看
						case 112:
					    case 115:// 节目单回看
					    	if (115==videoType) {
								AlbumItem item = videoInfo.getSeriesData().getPlayingAlbumItem();
								if (item==null) {
									return;
								}
								entity.put("mediaId", item.getId());
								entity.put("mediaType", item.getType());
							} else {
								entity.put("mediaId", videoInfo.getVideoId());
								entity.put("mediaType", videoType);
							}
					    	entity.put("commonType", 1);
							break;
					}
					// For video types that match none of the cases, only start and limit are sent.
					entity.put("start", page);
					entity.put("limit", 20);
					qlHttpUtil.setEntity(entity);
				}
			}
		} else {
			entity.put("mediaId", ((ImgTxtPlayerActivity)activity).getContentId());
			entity.put("mediaType", ((ImgTxtPlayerActivity)activity).getContentType());
			entity.put("start", page);
			entity.put("limit", 20);
			qlHttpUtil.setName("详情评论");
			qlHttpUtil.setEntity(entity);
		}
		qlHttpUtil.setUrl(Public._getUrl("/topic-service/commentinfo/getCommentList.to?portal=2"));
		qlHttpUtil.setUseCache(false);
		qlHttpUtil.startConnection(new QLHttpResult() {
			
			@Override
			public void reply(QLHttpReply reply) {
				// A failed or unparsable reply leaves the list and loadAll unchanged, yet both
				// listeners are still called below.
				if (reply != null) {
					JSONObject json = QLJsonUtil.doJSONObject(reply.getReplyMsgAsString());
					if (json != null) {
						JSONObject data = QLJsonUtil.doJSONObject(json.get("parameterMap"));
						if (data != null) {
							totalCount = QLJsonUtil.doInt(data.get("count"), 0);
							String commontList = QLJsonUtil.doString(data.get("commentInfoList"), "[]");
							List<CommentInfo> result = Public.getGson().fromJson(commontList, 
									new TypeToken<List<CommentInfo>>(){}.getType());
							if (!result.isEmpty()) {
								datas.addAll(result);
							}
							// All comments are loaded once the list holds at least count items:
							// with a count of 45, the pages give 20, 40 and then 45, and the third
							// reply sets loadAll.
							loadAll = totalCount<=datas.size();
						}
					}
				}
				if (onLoadDataListener != null) {
					onLoadDataListener.loadData(loadAll, datas.isEmpty());
				}
				if (onTotalListener != null) {
					onTotalListener.loadData(loadAll, datas.isEmpty());
				}
			}
		});
	}
	
	public void loadData(Activity activity) {
		// Resetting the list, the flag and the page makes a reload start from an empty list at
		// page 1.
		datas.clear();
		loadAll = false;
		page = 1;
		getDatas(activity);
	}
	
	public void loadMore(Activity activity) {
		// Once loadAll is set, further calls do nothing until loadData resets it.
		if (!loadAll) {
			page++;
			getDatas(activity);
		}
	}
	
	public boolean isLoadAll() {
		return loadAll;
	}
	
	public List<CommentInfo> getDatas() {
		return datas;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
}
