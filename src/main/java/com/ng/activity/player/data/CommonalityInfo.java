/*
 * Holds the player screen's shared state for one playback. The constructor reads the launching
 * Intent in one of two ways: as a deep link whose scheme equals the package name, or as plain
 * extras. From it the constructor derives the content id, type, section, fee flag and an optional
 * direct url, then sets the seek key and landscape flag. It also creates the helper data objects,
 * adding series data only for albums and program data only for live content. Setters later fill in
 * the content pojos. getVideoPosters and getShareContent branch on videoType and read whichever
 * pojo matches, so that pojo must be set before either call.
 */
package com.ng.activity.player.data;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ng.activity.player.VideoPlayerActivity;
import com.ng.activity.share.ShareContent;
import com.ng.data.Public;
import com.ng.data.adapter.ClarityAdapter;
import com.ng.data.manager.AccountManager;
import com.jalnefen.pms.core.pojo.AlbumInfo;
import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.OriginalVideo;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.core.pojo.VideoInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>[业务] 基础数据类</p>
 *
 */
public class CommonalityInfo {

	public static final String EXTRA_CONTENT_ID = "contentId";
	public static final String EXTRA_SECTION_ID = "sectionId";
	public static final String EXTRA_CONTENT_TYPE = "contentType"; // 内容类型
	public static final String EXTRA_FEEFLAG = "feeFlag";
	public static final String EXTRA_SECTION_FEE_FLAG = "sectionFeeFlag";
	/**
	 * The play mode is stored under the screenOrientation key, not under a key named after play
	 * mode.
	 */
	public static final String EXTRA_PLAY_MODE = "screenOrientation";
	public static final String EXTRA_VOLUME = "volume";
	public static final String EXTRA_VIDEO_URL = "url";
	public static final String EXTRA_VIDEO_TITLE = "title";
	public static final String EXTRA_VIDEO_REPLAY = "replay";

	private int videoId;
	private int albumId;
	private int videoType; // 视频类型 1.VOD 4.直播 7.原创视频 12.专辑
	private int sectionId;
	private int feeFlag;
	private int playMode = 0; // 播放模式
	private int networkType = -1; // 网络类型
	private boolean playPermissions; // 是否有播放权限
	private boolean firstPlay;

	private int screenWidth;
	private int screenHeight;
	private int surfaceHeightAtPortrait; // 竖屏时，视频播放的高度
	private VideoInfo videoInfo;
	private AlbumInfo albumInfo;
	private OriginalVideo originalVideo;
	private BroadcastChannel channelInfo;
    private boolean landscape;
    private String url; // 视频地址
    /**
     * Set when the object is built, so it marks construction time unless setStartTime replaces it.
     */
    private Date startTime = new Date(System.currentTimeMillis()); // 开始播放时的时间

	private RecommendData recommendData;
	private CollectionData collectionData;
	private DownloadData downloadData;
	private TVSeriesData tvSeriesData;
	private LiveProgramsData liveProgramsData;
    private ClarityAdapter clarityAdapter;

    /**
     * Key used to remember a seek position: the direct url when one was given, otherwise the video
     * id as text; setVideoId overwrites it.
     */
    private String seekToKey;

	public CommonalityInfo(VideoPlayerActivity activity) {
		Intent intent = activity.getIntent();

		String scheme = intent.getScheme();
		// A deep link carries its values as query parameters, with the second argument to
		// Public.parseInt as the default: 0 for id and type, -1 for section and 1 for fee flag.
		// The url field stays null on this path.
		if(activity.getPackageName().equals(scheme)){
			Public.setOpenWay(activity, Public.OPEN_WAY.web);
			Uri uri = intent.getData();
			videoId = Public.parseInt(uri.getQueryParameter(EXTRA_CONTENT_ID), 0);
			videoType = Public.parseInt(uri.getQueryParameter(EXTRA_CONTENT_TYPE), 0);
			sectionId = Public.parseInt(uri.getQueryParameter(EXTRA_SECTION_ID), -1);
			feeFlag = Public.parseInt(uri.getQueryParameter(EXTRA_FEEFLAG), 1);
		}else{
			videoType = intent.getIntExtra(EXTRA_CONTENT_TYPE, 1);
			// Type 14 reads its id from the videoId extra and forces the section to 1993 instead
			// of reading the section extra.
			if(14 == videoType){
				videoId = intent.getIntExtra("videoId", 0);
				sectionId = 1993;
			} else {
				videoId = intent.getIntExtra(EXTRA_CONTENT_ID, 0);
				sectionId = intent.getIntExtra(EXTRA_SECTION_ID, -1);
			}
			feeFlag = intent.getIntExtra(EXTRA_FEEFLAG, 1);
			url = intent.getStringExtra(EXTRA_VIDEO_URL);
			// With no url extra, the Intent data Uri, if any, becomes the url. An empty but
			// non-null url extra with no data still leaves a non-null empty url.
			if(TextUtils.isEmpty(url) && intent.getData() != null){
				url = intent.getData().toString();
			}
		}
		// Any non-null url, even an empty one, means direct playback: landscape on, fee flag
		// cleared to 0 and the url itself as seek key. For example, a deep link with contentId=25
		// and no url gives seekToKey "25".
		if(url != null){
			landscape = true;
			seekToKey = url;
			feeFlag = 0;
		} else {
            seekToKey = String.valueOf(videoId);
        }

		recommendData = new RecommendData();
		downloadData = new DownloadData(activity);
		collectionData = new CollectionData(activity);

		// For an album (type 12) the incoming id is the album id, so albumId copies it.
		// tvSeriesData and liveProgramsData stay null for other types, so callers must check the
		// type first.
		if(12 == videoType){
			// 专辑
			albumId = videoId;
			tvSeriesData = new TVSeriesData(activity);
		} else if(4 == videoType){
			liveProgramsData = new LiveProgramsData(activity);
		}

        // Play mode comes from the Intent extra even on the deep-link path, defaulting to 0.
        setPlayMode(intent.getIntExtra(EXTRA_PLAY_MODE, 0));
		firstPlay = true;
		// 获取屏幕宽高
		screenWidth = Public.screenWidth(activity);
		screenHeight = Public.screenHeight(activity);
		// 竖屏时高度取屏幕高度的三分之一
		surfaceHeightAtPortrait = screenHeight / 3;

        clarityAdapter = new ClarityAdapter(activity);
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
        // Replaces any url-based seek key with the new id, so after switching content, seeks are
        // keyed by id.
        seekToKey = String.valueOf(videoId);
		this.videoId = videoId;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public int getFeeFlag() {
		return feeFlag;
	}

	public void setFeeFlag(int feeFlag) {
		this.feeFlag = feeFlag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public boolean isPlayPermissions() {
		return playPermissions;
	}

	public void setPlayPermissions(boolean playPermissions) {
		this.playPermissions = playPermissions;
	}

	public boolean isFirstPlay() {
		return firstPlay;
	}

	public void setFirstPlay(boolean firstPlay) {
		this.firstPlay = firstPlay;
	}

	public int getNetworkType() {
		return networkType;
	}

	public void setNetworkType(int netWorkType) {
		this.networkType = netWorkType;
	}

    public void setClarityAdapter(List<Map<String, String>> clarityList) {
        // Passes the list to the existing adapter rather than replacing it, so anything already
        // holding getClarityAdapter sees the new data.
        this.clarityAdapter.setData(clarityList);
    }

    public ClarityAdapter getClarityAdapter() {
        return clarityAdapter;
    }

    public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public int getSurfaceHeightAtPortrait() {
		return surfaceHeightAtPortrait;
	}

	/**
	 * Returns the landscape poster of whichever pojo matches videoType, or an empty string for any
	 * other type; the matching pojo must already be set.
	 */
	public String getVideoPosters(){
		String url = "";
		switch (videoType){
			case 1:
				url = videoInfo.getHorizontalPic();
				break;
			case 12:
				url = albumInfo.getHorizontalPic();
				break;
			case 4:
				// Live channels use the logo when no screenshot URL exists. Otherwise the current
				// millis is appended as a flag parameter, so each call returns a different URL
				// string.
				url = TextUtils.isEmpty(channelInfo.getScreenshotURL()) ?
						channelInfo.getChannelLogo():
						channelInfo.getScreenshotURL()	+ "?flag=" + System.currentTimeMillis();
				break;
			case 7:
				url = originalVideo.getScreenshot();
				break;
		}
		return url;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public RecommendData getRecommendData() {
		return recommendData;
	}

	/**
	 * Builds the share text pieces for the current type. The sharer id is the logged-in user's id,
	 * or -1 without a user. Any type other than 1, 4, 7 and 12 returns null.
	 */
	public ShareContent getShareContent(){
		int shareSourceId;
		UserInfo ui = AccountManager.getInstance().getUserInfo();
		if(ui != null){
			shareSourceId = ui.getId();
		} else {
			shareSourceId = -1;
		}
		ShareContent shareContent = null;
		switch (videoType) {
			case 4:
				String m = liveProgramsData.getProgramPlaying();  //正在直播的节目名称
				String[] msg;
				// An empty program name drops the quoted title, giving a three-piece message
				// instead of five; a null name takes the five-piece branch.
				if("".equals(m)){
					msg = new String[] {"悦TV", channelInfo.getChannelName(), "正在直播"};
				}else {
					msg = new String[] {"悦TV", channelInfo.getChannelName(), "正在直播《", m, "》"};
				}
				shareContent = new ShareContent(msg, getVideoPosters(), shareSourceId, videoId, videoType);
				break;
			case 1:
				msg = new String[] {"悦TV精彩视频分享《", videoInfo.getName(), "》"};
				shareContent = new ShareContent(msg, getVideoPosters(), shareSourceId, videoId, videoType);
				break;
			case 7:
				msg = new String[] {"悦TV精彩视频分享《", originalVideo.getVideoName(), "》"};
				shareContent = new ShareContent(msg, getVideoPosters(), shareSourceId, videoId, videoType);
				break;
			case 12:
				msg = new String[] {"悦TV精彩视频分享《", albumInfo.getAlbumName(), "》"};
				// Albums share the album id with share type 2 rather than the video id and
				// videoType.
				shareContent = new ShareContent(msg, getVideoPosters(), shareSourceId, albumId, 2);
				break;
		}
		return shareContent;
	}

	public VideoInfo getVideoInfo() {
		return videoInfo;
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}

	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}

	public void setAlbumInfo(AlbumInfo albumInfo) {
		this.albumInfo = albumInfo;
	}

	public TVSeriesData getTvSeriesData() {
		return tvSeriesData;
	}

	public void setTvSeriesData(TVSeriesData tvSeriesData) {
		this.tvSeriesData = tvSeriesData;
	}

	public OriginalVideo getOriginalVideo() {
		return originalVideo;
	}

	public void setOriginalVideo(OriginalVideo originalVideo) {
		this.originalVideo = originalVideo;
	}

	public BroadcastChannel getChannelInfo() {
		return channelInfo;
	}

	public void setChannelInfo(BroadcastChannel channelInfo) {
		this.channelInfo = channelInfo;
	}

	public CollectionData getCollectionData() {
		return collectionData;
	}

	public void setCollectionData(CollectionData collectionData) {
		this.collectionData = collectionData;
	}

	public DownloadData getDownloadData() {
		return downloadData;
	}

	public void setDownloadData(DownloadData downloadData) {
		this.downloadData = downloadData;
	}

	public LiveProgramsData getLiveProgramsData() {
		return liveProgramsData;
	}

	public void setLiveProgramsData(LiveProgramsData liveProgramsData) {
		this.liveProgramsData = liveProgramsData;
	}

    public String getSeekToKey() {
        return seekToKey;
    }
}
