/*
 * Tracks whether the item shown in the player activity is a favorite of the current user, and
 * toggles it. setCollection loads the stored status from FavoriteManager, and collection() then
 * adds or deletes the favorite asynchronously. Each result is sent to the registered listeners
 * before the flag is updated. Albums (video type 12) are handled by album id with type 2 in both
 * paths.
 */
package com.ng.activity.player.data;

import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.FavoriteManager;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.FavoriteInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CollectionData {

	private VideoPlayerActivity activity;
	/**
	 * False until setCollection sees status 1; collection() uses it to choose between adding and
	 * deleting.
	 */
	private boolean collection;
	private List<Listener<ResultInfo,Boolean>> listeners;

	public CollectionData(VideoPlayerActivity _activiyt) {
		this.activity = _activiyt;
		listeners = new ArrayList<Listener<ResultInfo,Boolean>>();
	}
	/**
	 * 初始化收藏状态
	 */
	public void setCollection() {
		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		// Stays -1 when no user is logged in, and the lookup is still made with it.
		int uid = -1;
		if (userInfo != null) {
			uid = userInfo.getId();
		}
		int status = 0;
		// albums (video type 12) are stored as favorites of type 2
		if (12 == activity.getCommonalityInfo().getVideoType()) {
			status = FavoriteManager.getInstance().isFavorite(uid, 1, activity.getCommonalityInfo().getSectionId(),
					activity.getCommonalityInfo().getAlbumId(), 2);
		} else {
			status = FavoriteManager.getInstance().isFavorite(uid, 1, activity.getCommonalityInfo().getSectionId(),
					activity.getCommonalityInfo().getVideoId(), activity.getCommonalityInfo().getVideoType());
		}
		// Any status other than 0 or 1 leaves the flag unchanged.
		if(status == 1){
			collection = true;
		}else if(status == 0){
			collection = false;
		}
	}

	/**
	 * 收藏动作
	 */
	public void collection() {
		// 1.如果已经收藏，那么就要调用删除接口，成功后要处理collection的状态
		// 2.如果没有收藏，那么就要调用新增接口，成功后要处理collection的状态
		CommonalityInfo info = activity.getCommonalityInfo();
		String name = "";
		// Type 4 uses the channel name and type 7 the original video's name; type 12 is overridden
		// below by the album name.
		switch (info.getVideoType()) {
			case 4:// 频道
				name = info.getChannelInfo().getChannelName();
				break;
			case 7:// 节目单
				name = info.getOriginalVideo().getVideoName();
				break;
			default:
				name = info.getVideoInfo().getName();
				break;
		}
		int id = info.getVideoId();
		int type = info.getVideoType();
		if (12 == info.getVideoType()) {
			name = info.getAlbumInfo().getAlbumName();
			id = info.getAlbumId();
			type = 2;
		}
		if (!collection) {
			
			UserInfo userInfo = AccountManager.getInstance().getUserInfo();
			// Adding needs a logged-in user; otherwise nothing is saved and no listener is called.
			if (userInfo != null) {
				int uid = AccountManager.getInstance().getUserInfo().getId();
				FavoriteInfo fInfo = new FavoriteInfo(name, uid, info.getSectionId(), id, type, info.getVideoPosters(),
						info.getFeeFlag());
				FavoriteManager.getInstance().saveFavorite(activity, fInfo, new Listener<ResultInfo, Void>() {

					@Override
					public void onCallBack(ResultInfo status, Void reply) {
						for (Listener<ResultInfo,Boolean> listener : listeners) {
							// Listeners receive the flag from before this toggle, because it is
							// updated only after the loop.
							listener.onCallBack(status, collection);
						}
						collection = status.isSuccess();
					}
				});
			}
		} else {
			FavoriteManager.getInstance().delete(activity, info.getSectionId(), id, type,
					new Listener<ResultInfo, Void>() {
						@Override
						public void onCallBack(ResultInfo status, Void reply) {
							for (Listener<ResultInfo, Boolean> listener : listeners) {
								listener.onCallBack(status, collection);
							}
							// On success the item is no longer a favorite; on failure it stays
							// one.
							collection = !status.isSuccess();
						}
					});
		}
	}



	public void addListener(Listener<ResultInfo, Boolean> listener) {
		listeners.add(listener);
	}
	
	public boolean isCollection() {
		return collection;
	}

}
