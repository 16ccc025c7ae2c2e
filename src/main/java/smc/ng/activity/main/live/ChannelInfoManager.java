/*
 * Singleton that loads a live channel's details and playable streams, and keeps the current
 * VideoInfo, the fee flag and the reservation state for other screens. getLiveChannelInfo sends
 * two requests together, one for the fee flag and one for the broadcast detail, and handles both
 * replies in one callback. A usable detail reply becomes a BroadcastChannel, gets the fee flag,
 * and goes to resetClarityResources with request type 1. That step builds the clarity adapter and
 * passes the switchable stream list to the listener from addUrlListener, so that listener must be
 * registered first. It then resolves the URL, which is stored with setVideoInfo and triggers the
 * thumbnail.
 */
package smc.ng.activity.main.live;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ng.custom.util.Listener;
import com.ng.custom.util.QLJsonUtil;
import com.ng.custom.util.network.Concurrent;
import com.ng.custom.util.network.QLHttpReply;
import com.ng.custom.util.network.QLHttpUtil;
import com.ng.custom.util.network.SMCHttpGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import smc.ng.activity.main.LiveFragment;
import smc.ng.activity.main.live.player.SwitchVideoModel;
import smc.ng.activity.player.VideoMediasFilter;
import smc.ng.activity.player.data.ClarityAdapter;
import smc.ng.activity.player.data.VideoInfo;
import smc.ng.data.Public;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.ReserveInfo;

public class ChannelInfoManager {
	private boolean isFeeflag;
	private static ChannelInfoManager channelInfoManager;
	public boolean isReserve = false;
	public ReserveInfo reserveInfo = null;
	private VideoInfo videoInfo;
	public VideoInfo getVideoInfo() {
		return videoInfo;
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}

	public boolean isFeeflag() {
		return isFeeflag;
	}

	public void setFeeflag(boolean isFeeflag) {
		this.isFeeflag = isFeeflag;
	}

	/**
	 * Double-checked lazy creation, so concurrent first callers still share one instance.
	 */
	public static ChannelInfoManager getInstance(){
		if (channelInfoManager==null){
			synchronized (ChannelInfoManager.class) {
				if (channelInfoManager==null){
					channelInfoManager=new ChannelInfoManager();
				}
			}
		}
		return channelInfoManager;
	}
	
	public synchronized void getLiveChannelInfo(boolean isFirstView,final Context context,final VideoInfo info){
		// The first-view flag is stored in the same field that isFeeflag() returns, so it
		// overwrites any value set earlier through setFeeflag.
		isFeeflag = isFirstView;
		// Shows the loading state while the requests run; the failure paths pass the two
		// visibilities the other way round.
		LiveFragment.liveVideoPlayer.showOrHindLoading(View.VISIBLE,View.INVISIBLE);
		Map feeFlag = new HashMap();
		feeFlag.put("contentId", info.getVideoId());
		feeFlag.put("sectionId", info.getSectionId());
		final QLHttpUtil feeFlagHttp = new SMCHttpGet(context);
		feeFlagHttp.setName("获取直播收费标识");
		feeFlagHttp.setUrl(Public._getUrl("/topic-service/pms/get.to"));
		feeFlagHttp.setEntity(feeFlag);
		Map map = new HashMap();
		map.put("id", info.getVideoId()+"");
		map.put("contentType", info.getVideoType());
		map.put("sectionId", info.getSectionId());
		final QLHttpUtil detailHttp = new SMCHttpGet(context);
		detailHttp.setName("获取直播信息");
		detailHttp.setUseCache(false);
		detailHttp.setUrl(Public.getLiveUrl("/pms-service/broadcast/broadcast_detail?portal=2"));
		detailHttp.setEntity(map);

		Concurrent concurrent = new Concurrent();
		concurrent.addHttpUtil(detailHttp);
		concurrent.addHttpUtil(feeFlagHttp);

		concurrent.startConnection(new Concurrent.ConcurrentResult() {
			@Override
			public void reply(HashMap<QLHttpUtil, QLHttpReply> replies) {
				QLHttpReply feeFlagReply = replies.get(feeFlagHttp);
				// Stays 1 when the fee reply is empty, is not a JSON object, has an empty
				// "jsonObject" array, or lacks "feeFlag". The list adapter treats only 0 as the
				// marked case.
				int feeFlag = 1;
				if (feeFlagReply.getReplyMsgAsString() != null) {
					JSONObject jo = QLJsonUtil.doJSONObject(feeFlagReply.getReplyMsgAsString());
					if (jo != null) {
						JSONArray ja = QLJsonUtil.doJSONArray(jo.get("jsonObject"));
						if (!ja.isEmpty()) {
							JSONObject jsonObject = QLJsonUtil.doJSONObject(ja.get(0));
							if (jsonObject != null) {
								feeFlag = QLJsonUtil.doInt(jsonObject.get("feeFlag"), 1);
							}
						}
					}
				}
				
				QLHttpReply reply = replies.get(detailHttp);
				// No reply body, or a body that is a JSON array rather than an object, means the
				// channel has no detail, so the user gets a "no resource" toast.
				if (reply.getReplyMsg()==null||reply.getReplyMsgAsString().startsWith("[")){
					LiveFragment.liveVideoPlayer.showOrHindLoading(View.INVISIBLE,View.VISIBLE);
					Toast.makeText(context, "抱歉，暂无此资源", Toast.LENGTH_LONG).show();
				}else{
					BroadcastChannel channelInfo=Public.getGson().fromJson(reply.getReplyMsg().toString(), BroadcastChannel.class);
					info.setChannelInfo(channelInfo);
					// Re-reads the channel because Gson can yield null, for example on a literal
					// "null" body.
					if (info.getChannelInfo()!=null){
						info.getChannelInfo().setFeeFlag(feeFlag);
						resetClarityResources(context, info, 1, new ClarityAdapter.GetVideoUrlCallBack() {
							@Override
							public void callBack(final String url) {
								info.setUrl(url);
								setVideoInfo(info);
								// The thumbnail is set only when a URL was resolved; the URL, even
								// if empty, is stored on the info either way.
								if(!TextUtils.isEmpty(url)) {
									ImageView imageView = new ImageView(context);
									imageView.setScaleType(ImageView.ScaleType.FIT_XY);
									LiveFragment.liveVideoPlayer.setThumeImage(info.getChannelInfo().getScreenshotURL(),imageView);
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Request type 1 resolves the URL asynchronously through the callback. Type 2 reads it
	 * synchronously into videoInfo and never calls the callback. Any other type does nothing.
	 */
	public void resetClarityResources(final Context context, final VideoInfo videoInfo, int requestType, final ClarityAdapter.GetVideoUrlCallBack callBack) {
		switch (requestType) {
			case 1: {
				BroadcastChannel channel = videoInfo.getChannelInfo();
				List<Map<String, String>> mediaUrlList = VideoMediasFilter.getBroadcastResource(channel, requestType);
				if (mediaUrlList != null) {
					videoInfo.setClarityAdapter(mediaUrlList);

					// The switch list is built only when there are streams and a callback exists.
					// getVideoUrl below still runs on an empty list.
					if(mediaUrlList.size() > 0) {
						if (callBack != null) {
							setClarity(context, mediaUrlList, videoInfo);
						}
					}

					videoInfo.getClarityAdapter().getVideoUrl(context, callBack);
				} else {
					LiveFragment.liveVideoPlayer.showOrHindLoading(View.INVISIBLE,View.VISIBLE);
					Toast.makeText(context, "抱歉，暂无此资源", Toast.LENGTH_LONG).show();
				}
				break;
			}

			case 2: {
				List<Map<String, String>> mediaUrlList = VideoMediasFilter.getBroadcastResource(videoInfo.getChannelInfo(), requestType);
				if (mediaUrlList != null) {
					videoInfo.setClarityAdapter(mediaUrlList);

					if(mediaUrlList.size() > 0) {
						videoInfo.setUrl(videoInfo.getClarityAdapter().getVideoUrl());
					}
				} else {
					LiveFragment.liveVideoPlayer.showOrHindLoading(View.INVISIBLE,View.VISIBLE);
					Toast.makeText(context, "抱歉，暂无此资源", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}
	public void setOnFinshListener(Listener<Boolean, Boolean> finshListener){
		this.finshListener = finshListener;
	}
	public void setClarity(Context context, List<Map<String, String>> mediaUrlList, VideoInfo info){
		Map<String, String> videoUrlMap = new HashMap<String, String>();
		List<SwitchVideoModel> switchVideoList = new ArrayList<SwitchVideoModel>();
		// Every entry must have a non-null "url", or startsWith throws. Each name is also put into
		// a local map that is not used afterwards.
		for (int i = 0; i < mediaUrlList.size(); i++) {
			videoUrlMap.put(mediaUrlList.get(i).get("name"), mediaUrlList.get(i).get("url"));

			// 添加非rtsp清晰度
			if(!mediaUrlList.get(i).get("url").startsWith("rtsp")) {
				String videoName = mediaUrlList.get(i).get("name");
				String videoUrl = mediaUrlList.get(i).get("url");
				SwitchVideoModel switchVideoModel = new SwitchVideoModel(videoName, videoUrl);
				switchVideoModel.setChannelName(info.getChannelInfo().getChannelName());
				switchVideoList.add(switchVideoModel);
			}
		}
		// 添加切换清晰度的操作
		if (switchVideoList != null && switchVideoList.size() > 0) {
			// Requires addUrlListener to have been called, because listListener is used without a
			// null check.
			listListener.onCallBack(info,switchVideoList);
		} else {
			Toast.makeText(context, "抱歉，暂无此资源", Toast.LENGTH_LONG).show();
		}
	}

	private Listener<VideoInfo, List<SwitchVideoModel>> listListener;

	public void addUrlListener(Listener<VideoInfo, List<SwitchVideoModel>> listListener){
		this.listListener = listListener;
	}
	public Listener<Boolean, Boolean> finshListener;
	/**
	 * Stores reservation state in the public fields that other code reads directly.
	 */
	public void setReserve(boolean isReserve,ReserveInfo info){
		this.isReserve = isReserve;
		reserveInfo = info;
	}
}
