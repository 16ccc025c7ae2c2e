/*
 * Holds the state of one player screen: the ids read from the launching Intent, the content
 * objects fetched later (demand, self-media, channel, audio, album) and the helpers for episodes,
 * recommendations, comments and clarity. The section, video and type ids form the key that
 * PlayRecordManager and FavoriteManager use for lookups. Setters for demand, self-media, audio and
 * album data also copy a name and poster into the loaded PlayRecordInfo, so a record must be
 * loaded first by the constructor or by resetData. getShareInfo, isPraise, isFavorite and the
 * favorite methods choose which content object to read by videoType. For album-like types they
 * swap in the id and type of the episode SeriesData is playing.
 */
package smc.ng.activity.player.data;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.custom.util.Listener;

import java.util.List;
import java.util.Map;

import smc.ng.activity.main.live.LiveProgramActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.manager.FavoriteManager;
import smc.ng.data.manager.PlayRecordManager;
import smc.ng.data.manager.PlayerManager;
import smc.ng.data.manager.PraiseManager;
import smc.ng.data.manager.UserManager;
import smc.ng.data.pojo.AlbumInfo;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.AudioInfo;
import smc.ng.data.pojo.BroadcastChannel;
import smc.ng.data.pojo.DemandInfo;
import smc.ng.data.pojo.FavoriteInfo;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.data.pojo.MediaSelfDemandInfo;
import smc.ng.data.pojo.MediaSelfVideoInfo;
import smc.ng.data.pojo.PlayRecordInfo;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.data.pojo.UserInfo;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.yuetv.a.R;

/**
 * 播放器数据集合类，存储视频、电视、点播、专辑、广播的相关数据（视频ID、来源等）
 */
public class VideoInfo {
	
	/**
	 * Intent extra keys shared with the screens that launch the player. Some stored strings differ
	 * from the constant names (KEY_LIVE_LOGO is "liveLoge"), so callers must use these constants
	 * rather than typing the strings.
	 */
	public static final String KEY_SECTION_ID = "sectionId";
	public static final String KEY_VIDEO_ID = "videoId";
	public static final String KEY_VIDEO_TYPE = "videoType";
	public static final String KEY_LIVE_LOGO = "liveLoge";
	public static final String KEY_FROM_FAVORITE = "KEY_FROM_FAVORITE";
	public static final String KEY_ISFROMFAVORIT = "ISFROMFAVORIT";
	public static final String KEY_VIDEO_NAME = "video_name";
	public static final String KEY_PROGRAM_TITLE = "programTitle";
	public static final String KEY_LIVE_FEEFLAG = "liveFeeFlage";
	public static final String KEY_DEMAND_TYPE = "demandType";
	public static final String KEY_DEMAND_ID = "demandId";
	
	/**
	 * Defaults to -1 when the Intent carries no section. Together with videoId and videoType it is
	 * the key for play records, favorites and share URLs.
	 */
	private int sectionId;
	/** 视频ID */
	private int videoId;
	/** 视频类型 */
	private int videoType;
	/** 播放URL */
	private String url;
	/** 清晰度 */
	private ClarityAdapter clarityAdapter;
	/** 点播信息 */
	private DemandInfo demandInfo;
	/** 自媒体-点播信息 */
	private MediaSelfDemandInfo mediaSelfDemandInfo;
	/** 频道信息 */
	private BroadcastChannel channelInfo;
	/** 直播节目单 */
	private LiveProgramsData liveProgramsData;
	
	/**
	 * Filled only by the live-program constructor from KEY_LIVE_LOGO. The other constructors leave
	 * it null, and leave programTitle null and liveFeeFlag 0.
	 */
	private String liveChangLog;
	
	private String programTitle;
	
	private int liveFeeFlag;
	/** 选集列表 */
	public SeriesData seriesData;
	/** 推荐列表 */
	private RecommendData recommendData;
	/** 评论栏 */
	private CommentData commentData;
	/** 音频信息 */
	private AudioInfo audioInfo;
	/** 专辑信息 */
	private AlbumInfo albumInfo;
	/** 自媒体-专辑信息 */
	private MediaSelfAlbumInfo mediaSelfAlbumInfo;
	/** 自媒体-视频信息 */
	private MediaSelfVideoInfo mediaSelfVideoInfo;
	/** 专辑ID */
	private int albumId;
	
	/** 播放记录信息 */
	private PlayRecordInfo playRecordInfo;

	/**
	 * The first constructor reads this from the Intent, and it is -1 when the extra is absent. The
	 * value 17 selects the extra Intent fields there and the separate branch in getShareInfo.
	 */
	private int demandType;
	
	private int contentType;
	
	/**
	 * Read from the Intent only in the demandType 17 branch of the player constructor; otherwise
	 * it stays false.
	 */
	private boolean fromFavorite;
	
	/**
	 * Filled from the KEY_PROGRAM_TITLE extra, and only in the demandType 17 branch.
	 */
	private String aumbleName;

	/**
	 * Read only in the demandType 17 branch, defaulting to 0 when the extra is absent.
	 */
	private int demandId;
	
	
	public int getDemandId() {
		return demandId;
	}

	public void setDemandId(int demandId) {
		this.demandId = demandId;
	}

	public String getAumbleName() {
		return aumbleName;
	}

	public void setAumbleName(String aumbleName) {
		this.aumbleName = aumbleName;
	}

	public boolean isFromFavorite() {
		return  fromFavorite;
	}

	public void setFromFavorite(boolean isFromFavorite) {
		 this.fromFavorite = isFromFavorite;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getDemandType() {
		return demandType;
	}

	public void setDemandType(int demandType) {
		this.demandType = demandType;
	}

	/**
	 * Changes the key without reloading playRecordInfo. Call resetPlayRecordInfo if the record
	 * must follow the new type.
	 */
	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}
	
	public MediaSelfVideoInfo getMediaSelfVideoInfo() {
		return mediaSelfVideoInfo;
	}

	public void setMediaSelfVideoInfo(MediaSelfVideoInfo mediaSelfVideoInfo) {
		this.mediaSelfVideoInfo = mediaSelfVideoInfo;
	}
	
	
	/**
	 * Set only by the player-activity constructor. isFavorite passes it to FavoriteManager as the
	 * context.
	 */
	private VideoPlayerActivity activity;

	/**
	 * Reads the ids from the Intent that started the player. When demandType is 17 it also reads
	 * fromFavorite, the album name and demandId, and otherwise those keep false, null and 0.
	 */
	public VideoInfo(VideoPlayerActivity activity) {
		this.activity = activity;
		Intent intent = activity.getIntent();
		demandType = intent.getIntExtra(KEY_DEMAND_TYPE, -1);
		
		if(demandType==17){
			 this.videoId = intent.getIntExtra(KEY_VIDEO_ID, 0);
			 this.videoType = intent.getIntExtra(KEY_VIDEO_TYPE, 0);
		        this.sectionId = intent.getIntExtra(KEY_SECTION_ID, -1);
		        fromFavorite=intent.getBooleanExtra(KEY_FROM_FAVORITE, false);
		        aumbleName=intent.getStringExtra(KEY_PROGRAM_TITLE);
		        demandId = intent.getIntExtra(KEY_DEMAND_ID, 0);
		        
		}else {
			videoId= intent.getIntExtra(KEY_VIDEO_ID, 0);
			videoType = intent.getIntExtra(KEY_VIDEO_TYPE, 0);
	        sectionId = intent.getIntExtra(KEY_SECTION_ID, -1);
		}
        // Live program data is built only for type 4, so getLiveProgramsData returns null for
        // other types created here.
        if (4 == videoType) {
            liveProgramsData = new LiveProgramsData(activity);
        }
        seriesData = new SeriesData(activity);
        recommendData = new RecommendData();
        commentData = new CommentData();
        clarityAdapter = new ClarityAdapter(activity);
        
        // Loaded last because the lookup uses the section, video and type just read from the
        // Intent.
        playRecordInfo = PlayRecordManager.getInstance().getPlayRecordInfo(sectionId, videoId, videoType);
	}
	
	/**
	 * Builds without an Intent and forces demandType to 17, so getShareInfo takes its first
	 * branch. Only clarityAdapter and the play record are created, and seriesData, recommendData
	 * and commentData stay null.
	 */
	public VideoInfo(Context context,int sectionId,int videoId,int videoType) {
		demandType=17;
		clarityAdapter = new ClarityAdapter(context);
		
		this.sectionId=sectionId;
		this.videoId=videoId;
		this.videoType=videoType;
		
		playRecordInfo = PlayRecordManager.getInstance().getPlayRecordInfo(sectionId, videoId, videoType);

	}
	
	/**
	 * For the live program screen, it reads the live-only extras and builds LiveProgramsData with
	 * a second argument of 17. It loads no play record and creates no series or clarity helpers,
	 * and demandType stays 0.
	 */
	public VideoInfo(LiveProgramActivity activity) {
		Intent intent = activity.getIntent();
		videoId = intent.getIntExtra(KEY_VIDEO_ID, 0);
        videoType = intent.getIntExtra(KEY_VIDEO_TYPE, 0);
        sectionId = intent.getIntExtra(KEY_SECTION_ID, -1);
        programTitle=intent.getStringExtra(KEY_PROGRAM_TITLE);
        liveChangLog=intent.getStringExtra(KEY_LIVE_LOGO);
        liveFeeFlag=intent.getIntExtra(KEY_LIVE_FEEFLAG, 0);
        liveProgramsData = new LiveProgramsData(activity,17);
		
	}
	
	public String getKeyProgramTitle(){
		return programTitle;
	}
	
	public String getLiveChangLog(){
		return  liveChangLog;
	}
	
	public int getLiveFeeFlage(){
		return liveFeeFlag;
	}

	public int getVideoId() {
		return videoId;
	}
	/**
	 * Replaces videoId, which is part of the record key, without reloading playRecordInfo or
	 * changing sectionId.
	 */
	public void setSeriesId(int seriesId) {
		this.videoId = seriesId;
	}
	public int getVideoType() {
		return videoType;
	}
	/**
	 * 更新所有数据
	 * 
	 * @param sectionId
	 * @param videoId
	 * @param videoType
	 * @param demandType
	 */
	public void resetData(int sectionId, int videoId, int videoType,int demandType){
		// Switches this object to another item: all four ids are replaced, then the record is
		// reloaded for the new key so later setters write into it. The helpers and content objects
		// already set are kept.
		this.sectionId = sectionId;
        this.videoId = videoId;
        this.videoType = videoType;
        this.demandType=demandType;
        playRecordInfo = PlayRecordManager.getInstance().getPlayRecordInfo(sectionId, videoId, videoType);
	}
	
	public int getSectionId() {
		return sectionId;
	}
	public void setSectionId(int sectionId) {
		// Updates the loaded record's section as well, so the record and this object keep the same
		// key. This needs playRecordInfo to be loaded.
		playRecordInfo.setSectionId(sectionId);
		this.sectionId = sectionId;
	}
	
	public ClarityAdapter getClarityAdapter() {
		return clarityAdapter;
	}
	public void setClarityAdapter(List<Map<String, String>> list) {
		// Replaces the adapter's rows rather than the adapter, so views already bound to
		// getClarityAdapter see the new list.
		clarityAdapter.setData(list);
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public DemandInfo getDemandInfo() {
		return demandInfo;
	}
	
	public void setDemandInfo(DemandInfo demandInfo) {
		// For types 115 and 2 the record's name and poster are left unchanged, and only the demand
		// info is stored.
		if(115 != videoType && 2 != videoType){
			playRecordInfo.setName(demandInfo.getContentInfo().getName());
			playRecordInfo.setPoster(demandInfo.getHorizontalPic());
		}
		this.demandInfo = demandInfo;
	}
	public BroadcastChannel getChannelInfo() {
		return channelInfo;
	}
	public void setChannelInfo(BroadcastChannel channelInfo) {
		this.channelInfo = channelInfo;
	}
	
	public LiveProgramsData getLiveProgramsData() {
		return liveProgramsData;
	}

	public RecommendData getRecommendData() {
		return recommendData;
	}
	
	public CommentData getCommentData() {
		return commentData;
	}
	public MediaSelfDemandInfo getMediaSelfDemandInfo() {
		return mediaSelfDemandInfo;
	}

	public void setMediaSelfDemandInfo(MediaSelfDemandInfo mediaSelfDemandInfo) {
		// For type 3 the record's name and poster are left unchanged.
		if(3 != videoType){
			playRecordInfo.setName(mediaSelfDemandInfo.getContentInfo().getName());
			playRecordInfo.setPoster(mediaSelfDemandInfo.getHorizontalPic());
		}
		this.mediaSelfDemandInfo = mediaSelfDemandInfo;
	}
	
	public PlayRecordInfo getPlayRecordInfo() {
		return playRecordInfo;
	}
	
	public void resetPlayRecordInfo(){
		// Reloads the record for the current key, for example after setSeriesId or setVideoType
		// changed it.
		playRecordInfo = PlayRecordManager.getInstance().getPlayRecordInfo(sectionId, videoId, videoType);
	}

	public long getPlayRecord() {
		// Returns the position to resume from, or 0. Type 2 always gives 0. Types 3 and 115 resume
		// only when the playing episode index equals the record's series index. Say type 115,
		// playing index 2, record index 2, not complete, watch duration 90000: the result is
		// 90000, and with record index 1 it is 0. A completed record gives 0 and has its complete
		// flag cleared, so a later call returns the stored duration.
		if (playRecordInfo.getWatchTime() > 0) {
			switch (videoType) {
			case 2:
				break;
			case 3:
			case 115:
				if (seriesData.getPlayingPosition() == playRecordInfo.getSeriesIndex()) {
					if (playRecordInfo.isComplete()) {
						playRecordInfo.setComplete(false);
					} else {
						return playRecordInfo.getWatchDuration();
					}
				}
				break;
			default:
				if (playRecordInfo.isComplete()) {
					playRecordInfo.setComplete(false);
				} else {
					return playRecordInfo.getWatchDuration();
				}
				break;
			}
		}
		return 0l;
	}
	public AudioInfo getAudioInfo() {
		return audioInfo;
	}
	public void setAudioInfo(AudioInfo audioInfo) {
		// For type 115 the record's name and poster are left unchanged.
		if(115 != videoType){
			playRecordInfo.setName(audioInfo.getName());
			playRecordInfo.setPoster(audioInfo.getCover());
		}
		this.audioInfo = audioInfo;
	}
	
	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public SeriesData getSeriesData(){
		return seriesData;
	}
	
	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}
	public void setAlbumInfo(AlbumInfo albumInfo) {
		// Copies the album name and cover into the record for every video type, unlike the demand
		// and audio setters.
		playRecordInfo.setName(albumInfo.getAlbumname());
		playRecordInfo.setPoster(albumInfo.getCover());
		this.albumInfo = albumInfo;
	}
	
	public MediaSelfAlbumInfo getMediaSelfAlbumInfo() {
		return mediaSelfAlbumInfo;
	}
	
	public void setMediaSelfAlbumInfo(MediaSelfAlbumInfo mediaSelfAlbumInfo){
		// Like setAlbumInfo, it always copies into the record, using the image path as the poster.
		playRecordInfo.setName(mediaSelfAlbumInfo.getAlbumname());
		playRecordInfo.setPoster(mediaSelfAlbumInfo.getImgpath());
		this.mediaSelfAlbumInfo = mediaSelfAlbumInfo;
	}

	public ShareInfo getShareInfo(Context context) {
		// When demandType is 17, type 4 reads the channel and every other type reads the
		// self-media demand info, and that branch has no catch. Otherwise the switch reads the
		// content object matching videoType. Any exception there, for example one that was never
		// set, makes the method return null. Unlisted types leave name, description and poster
		// unset.
		ShareInfo shareInfo = new ShareInfo(context,videoType);
		if (demandType == 17) {
			if (videoType == 4) {
				shareInfo.setName(channelInfo.getChannelName());
				shareInfo.setDescription(channelInfo.getChannelName());
				shareInfo.setPoster(channelInfo.getChannelLogo());
			} else {
				shareInfo.setDemandType(17);
				shareInfo.setName(mediaSelfDemandInfo.getContentInfo().getName());
				shareInfo.setDescription(mediaSelfDemandInfo.getContentInfo().getDescription());
				shareInfo.setPoster(mediaSelfDemandInfo.getHorizontalPic());
			}
		}else {
			try {
				switch (videoType) {
				case 1:
				case 2:
				case 1113:
					shareInfo.setName(mediaSelfDemandInfo.getContentInfo().getName());
					shareInfo.setDescription(mediaSelfDemandInfo.getContentInfo().getDescription());
					shareInfo.setPoster(mediaSelfDemandInfo.getHorizontalPic());
					break;
				case 111:
					shareInfo.setName(demandInfo.getContentInfo().getName());
					shareInfo.setDescription(demandInfo.getContentInfo().getDescription());
					shareInfo.setPoster(demandInfo.getHorizontalPic());
					break;
				case 4:
					shareInfo.setName(channelInfo.getChannelName());
					shareInfo.setDescription(channelInfo.getChannelName());
					shareInfo.setPoster(channelInfo.getChannelLogo());
					break;
				case 112:
					shareInfo.setName(audioInfo.getName());
					// Audio items share an empty description.
					shareInfo.setDescription("");
					shareInfo.setPoster(audioInfo.getCover());

					break;
				case 115:
					shareInfo.setName(albumInfo.getAlbumname());
					shareInfo.setDescription(albumInfo.getDescription());
					shareInfo.setPoster(albumInfo.getCover());
					break;
				case 3:
					shareInfo.setName(mediaSelfAlbumInfo.getAlbumname());
					shareInfo.setDescription(mediaSelfAlbumInfo.getDescription());
					shareInfo.setPoster(mediaSelfAlbumInfo.getImgpath());
					break;
				default:
					break;
				}
			} catch (Exception e) {
				return null;
			}
		}
		// The URL is built from the ids in both branches, including albumId, which stays 0 unless
		// setAlbumId was called.
		shareInfo.setUrl(videoType, videoId, sectionId, getAlbumId());
		return shareInfo;
	}

	public boolean isPraise() {
		// Types 3 and 115 check the playing episode rather than the album. For example, episode id
		// 501 with type 111 gives isPraise(501, 111). With no episode playing the answer is false.
		int videoId = this.videoId;
		int videoType = this.videoType;
		switch (videoType) {
		case 3:
		case 115:
			AlbumItem albumItem = seriesData.getPlayingAlbumItem();
		    if (albumItem == null) {
		    	return false;
		    }
		    videoId = albumItem.getId();
			videoType = albumItem.getType();
			break;
		default:
			break;
		}
		return PraiseManager.getInstance().isPraise(videoId, videoType);
	}
		
	public boolean isFavorite() {
		// Same mapping as isPraise but also for type 2. sectionId is never replaced by the
		// episode's data.
		int videoId = this.videoId;
		int videoType = this.videoType;
		switch (videoType) {
		case 2:
		case 3:
		case 115:
			AlbumItem albumItem = seriesData.getPlayingAlbumItem();
		    if (albumItem == null) {
		    	return false;
		    }
		    videoId = albumItem.getId();
			videoType = albumItem.getType();
			break;
		default:
			break;
		}
		return FavoriteManager.getInstance().isFavorite(activity, sectionId, videoId, videoType);
	}
	
	/**
	 * One listener is shared by all instances, and each call to addUpdateFavoriteListener replaces
	 * the previous one. Only the first favorite overload calls it, with (true, 1) after a
	 * successful save and (false, 0) after a failed one.
	 */
	private static Listener<Boolean, Integer> listener;
	public static void addUpdateFavoriteListener(Listener<Boolean, Integer> favoriteListener) {
			listener = favoriteListener;
	}
	
	/**
	 * Toggles the favorite state for this object's own ids with no episode mapping, taking title
	 * and poster from the caller. If the item is already a favorite, it is deleted only when iv is
	 * given; otherwise the "already saved" toast is shown. When no user is logged in it shows a
	 * toast and opens the login screen.
	 */
	public void favorite(final Context context,String title,String poster,int feeFlage,final ImageView iv,final TextView tv) {
		UserManager userManager = UserManager.getInstance();
		if (userManager.isLogin()) {
			int videoId = this.videoId;
			int videoType = this.videoType;
			if (FavoriteManager.getInstance().isFavorite(context, sectionId, videoId, videoType)) {
				if (iv!=null) {
					FavoriteManager.getInstance().delete(context, sectionId, videoId, videoType, new Listener<Boolean, Void>() {
						@Override
						public void onCallBack(Boolean param, Void data) {
							if (param) {
								Toast.makeText(context, "删除收藏成功！", Toast.LENGTH_SHORT).show();
								iv.setImageResource(R.drawable.btn_favorite_l_default);
							} else {
								Toast.makeText(context, "删除收藏失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					Toast.makeText(context, "该频道已收藏！", Toast.LENGTH_SHORT).show();
				}
			} else {
				UserInfo loginedUser = userManager.getLoginedUserInfo();
				String name = null;
                String poster_s = null;
				// Only type 4 uses the passed title and poster; other types are saved with a null
				// name and poster.
				switch (this.videoType) {
					case 4:
						name = title;
						poster_s = poster;
						break;
				}
                FavoriteInfo favoriteInfo;
				// A user with login type 1 who is not bound is saved with user id 0 and the
				// third-party id. Everyone else uses the user id with a third-party id of 0.
				if (1 == loginedUser.getLoginType() && !loginedUser.isBinding()) {
					favoriteInfo = new FavoriteInfo(0, loginedUser.getThirdId(), sectionId, videoId, videoType, name, "", poster_s);
				} else {
					favoriteInfo = new FavoriteInfo(loginedUser.getId(), 0, sectionId, videoId, videoType, name, "", poster_s);
				}
				favoriteInfo.setFeeFlag(feeFlage);
				// Passes false and zeros where the other overload forwards calling, pageNum,
				// pageSize and annualLogin from its caller.
				FavoriteManager.getInstance().saveFavorite(context, false, 0, 0, 0, favoriteInfo, new Listener<Boolean, Void>() {
					@Override
					public void onCallBack(Boolean param, Void data) {
						if (param) {
							Toast.makeText(context, "添加收藏成功！", Toast.LENGTH_SHORT).show();
							if (tv!=null) {
								tv.setText("已收藏");
							}
							if (iv!=null) {
								iv.setImageResource(R.drawable.btn_favorite_pressed);
							}
							listener.onCallBack(true, 1);
						} else {
							listener.onCallBack(false, 0);
							Toast.makeText(context, "添加收藏失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		} else {
            Toast.makeText(context, "请登录后使用收藏功能", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, MyLoginActivity.class);
            context.startActivity(intent);
		}
	}
	
    /**
     * Toggles the favorite, mapping types 2, 3 and 115 to the playing episode's id and type. The
     * icon is switched before the request and switched back if the request fails. update chooses
     * which default drawable marks "not saved". This overload never calls the shared static
     * listener.
     */
    public void favorite(final Context context, final boolean update, final boolean calling, int pageNum, int pageSize, final int annualLogin, final ImageView iv) {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLogin()) {
            int videoId = this.videoId;
            int videoType = this.videoType;
            switch (videoType) {
                case 2:
                case 3:
                case 115:
                    AlbumItem albumItem = seriesData.getPlayingAlbumItem();
                    // A type 2 video without episodes keeps its own key.
                    if (albumItem == null && videoType == 2) {
                        break;
                    }
                    if (albumItem == null) {
                        Toast.makeText(context, "系统繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    videoId = albumItem.getId();
                    videoType = albumItem.getType();
                    break;
            }
            // isFavorite() maps types 2, 3 and 115 to the playing episode, as the switch above
            // does. The delete and save calls below use the locals from the switch above.
            if (isFavorite()) {
                // The icon changes before the delete completes, and the callback restores the
                // pressed icon if the delete fails.
                if (update) {
                    iv.setImageResource(R.drawable.btn_favorite_l_default);
                } else {
                    iv.setImageResource(R.drawable.btn_favorite_default);
                }
                FavoriteManager.getInstance().delete(context, sectionId, videoId, videoType, new Listener<Boolean, Void>() {
                    @Override
                    public void onCallBack(Boolean param, Void data) {
                        if (param) {
                            Toast.makeText(context, "删除收藏成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "删除收藏失败！", Toast.LENGTH_SHORT).show();
                            iv.setImageResource(R.drawable.btn_favorite_pressed);
                        }
                    }
                });
            } else {
                // The icon changes before the save is sent, and the callback restores the default
                // icon if the save fails.
                iv.setImageResource(R.drawable.btn_favorite_pressed);
                UserInfo loginedUser = userManager.getLoginedUserInfo();
                String name = null;
                String poster = null;
                // Chooses the source of name and poster by the field videoType, not the mapped
                // local. Types 3 and 115 take them from the playing episode, and unlisted types
                // save null for both.
                switch (this.videoType) {
                    case 1://点播
                    case 2:
                    case 1113:
                        name = mediaSelfDemandInfo.getContentInfo().getName();
                        poster = mediaSelfDemandInfo.getHorizontalPic();
                        break;
                    case 3://专辑
                    case 115:
                        AlbumItem albumItem = seriesData.getPlayingAlbumItem();
                        name = albumItem.getName();
                        poster = albumItem.getCover();
                        break;
                    case 4:
                        name = channelInfo.getChannelName();
                        poster = channelInfo.getChannelLogo();
                        break;
                    case 111:
                        name = demandInfo.getContentInfo().getName();
                        poster = demandInfo.getHorizontalPic();
                        break;
                    case 112:
                        name = this.audioInfo.getName();
                        poster = this.audioInfo.getCover();
                        break;
                }
                FavoriteInfo favoriteInfo;
                if (1 == loginedUser.getLoginType() && !loginedUser.isBinding()) {
                    favoriteInfo = new FavoriteInfo(0, loginedUser.getThirdId(), sectionId, videoId, videoType, name, "", poster);
                } else {
                    favoriteInfo = new FavoriteInfo(loginedUser.getId(), 0, sectionId, videoId, videoType, name, "", poster);
                }
                // annualLogin is stored as the favorite's demand type and is also forwarded to
                // saveFavorite.
                favoriteInfo.setDemandType(annualLogin);
                // The fee flag becomes 1 or 0 from PlayerManager's demand fee flag, not from a
                // parameter as in the other overload.
                if (PlayerManager.getDemandFeeFlag()) {
                    favoriteInfo.setFeeFlag(1);
                } else {
                    favoriteInfo.setFeeFlag(0);
                }
                FavoriteManager.getInstance().saveFavorite(context, calling, pageNum, pageSize, annualLogin, favoriteInfo, new Listener<Boolean, Void>() {
                    @Override
                    public void onCallBack(Boolean param, Void data) {
                        if (param) {
                            Toast.makeText(context, "添加收藏成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "添加收藏失败！", Toast.LENGTH_SHORT).show();
                            iv.setImageResource(R.drawable.btn_favorite_default);
                        }
                    }
                });
            }
        } else {
            // With no logged-in user nothing is saved. The user is prompted and sent to the login
            // screen instead.
            Toast.makeText(context, "请登录后使用收藏功能", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, MyLoginActivity.class);
            context.startActivity(intent);
        }
    }
	
}
