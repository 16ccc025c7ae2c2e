/*
 * Routes content-open requests to Android screens: each public entry point picks a target activity
 * from a numeric type, packs ids into Intent extras and starts it on the given Context. The two
 * play overloads and playerToWebPlayer are the main dispatchers; they fan out to private builders
 * that fix the videoType extra, or to playDemand. A static fee flag is shared state:
 * setDemandFeeFlag_tag or setFavoriteFeeflag write it and getDemandFeeFlag reads it.
 * playerToWebPlayer's default branch writes it immediately before starting the video player, so
 * the flag matches the item being opened.
 */
package smc.ng.data.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ng.activity.GalleryActivity;
import com.ng.activity.web.ArticleActivity;

import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.activity.main.homemediaSelf.WebPlayerActivity;
import smc.ng.activity.main.homemediaSelf.data.BannerInfo;
import smc.ng.activity.main.homemediaSelf.data.SectionContentsInfo;
import smc.ng.activity.main.live.LiveProgramActivity;
import smc.ng.activity.player.ImgTxtPlayerActivity;
import smc.ng.activity.player.PlayerLocalActivity;
import smc.ng.activity.player.VideoPlayerActivity;
import smc.ng.data.Public;
import smc.ng.data.Publics;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.activity.AgreementActivity;

/**
 * 播放器管理工具类
 */
public class PlayerManager {
	/**
	 * Process-wide flag, false until a setter runs; nothing resets it, so it keeps the last value
	 * written by any caller.
	 */
	private static boolean booFeeFlag = false;

	public static boolean getDemandFeeFlag() {
		return booFeeFlag;
	}
	/**
	 * 收藏
	 * true 是VIP
	 * false 非VIP
	 * @param feeFlage
	 */
	public static void setFavoriteFeeflag(int feeFlage){
		// Only the value 1 sets the flag; 0, 2 or any other number clears it.
		booFeeFlag = 1 == feeFlage;
	}

	/**
	 * 点播---设置 feeFlag
	 * @param flag_tag
	 * @param feeFlag
	 */
	public static void setDemandFeeFlag_tag(String flag_tag, int feeFlag, int columnFeeFalg) {
		// A null or empty tag returns early and leaves the previous flag untouched, which is what
		// happens when the older play overload passes a null tag.
		if (TextUtils.isEmpty(flag_tag))return;
		// With the "0x88" tag, the second argument alone decides. Otherwise the third argument
		// decides, and Publics.Overall must also be 1 when the global settings are active with
		// that same tag. Example: tag "abc", Overall_boo true, Overall_tag "0x88", Overall 0 and
		// columnFeeFalg 1 give false.
		if (flag_tag.equals("0x88")) {
			booFeeFlag = feeFlag == 1;
		} else {
			if (Publics.Overall_boo && Publics.Overall_tag.equals("0x88")){
				booFeeFlag = 1 == Publics.Overall && 1 == columnFeeFalg;
			}else {
				booFeeFlag = columnFeeFalg == 1;
			}
		}
	}

	/**
	 * 列表播放
	 * @param context
	 * @param videoType
	 * @param videoId
	 * @param feeFlag
	 * @param demandType
	 * @param programTitle
	 */
	public static void playToAlbum(Context context, int videoType, int videoId, int feeFlag, int demandType, boolean isFromFavorite, int albumId, String programTitle){
		// Only type 17 starts a screen; any other videoType returns without doing anything.
		switch (videoType) {
		// 列表
			case 17:{
				Intent intent = new Intent(context,VideoPlayerActivity.class);
				intent.putExtra("demandType", videoType);
				intent.putExtra("videoType", videoId );
				intent.putExtra("sectionId", feeFlag);
				intent.putExtra("videoId", demandType);
				// Besides the ids, this path sends a favorite marker, the title and the album id,
				// which playDemand does not send.
				intent.putExtra("KEY_FROM_FAVORITE", isFromFavorite);
				intent.putExtra("programTitle", programTitle);
				intent.putExtra("demandId", albumId);
				// If the target activity is already in the task, the activities above it are
				// finished and it receives this intent instead of a new copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				break;
			}
		}

	}

	/**
	 * 播放
	 * @param demandType
	 * @param videoType
	 * @param sectionId
	 * @param videoId
	 */
	public static void playDemand(Context context, int demandType, int videoType, int sectionId, int videoId){
		// Only demandType 17 is handled, and playerToWebPlayer's default branch always passes 17.
		switch (demandType) {
			// 点播
			case 17: {
				Intent intent = new Intent(context,VideoPlayerActivity.class);
				intent.putExtra("demandType", demandType);
				intent.putExtra("videoType", videoType );
				intent.putExtra("sectionId", sectionId);
				intent.putExtra("videoId", videoId);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Opens the local player directly from a URL and title, with no type dispatch and no fee
	 * handling.
	 */
	public static void playSimpleVideo(Context context, String url, String title) {
		Intent intent = new Intent(context, PlayerLocalActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * 播放直播节目单
	 * @param context
	 * @param programTitle
	 * @param sectionId
	 * @param videoId
	 */
	public static void playLiveProgram(Context context, String programTitle, int sectionId, int videoId) {
		Intent intent = new Intent(context, LiveProgramActivity.class);
		// Both live overloads pin videoType to 4, the same value play uses for its live branch;
		// the longer one also forwards a logo and a per-channel fee flag.
		intent.putExtra("videoType", 4);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", videoId);
		intent.putExtra("programTitle", programTitle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void playLiveProgram(Context context, String programTitle, int sectionId, int videoId, String logo, int feeFlage) {
		Intent intent = new Intent(context, LiveProgramActivity.class);
		intent.putExtra("videoType", 4);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", videoId);
		intent.putExtra("programTitle", programTitle);
		intent.putExtra("liveLoge", logo);
		intent.putExtra("liveFeeFlage", feeFlage);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * @param context
	 * @param sectionContentsInfo
	 * @param bannerInfo
	 * @param sectionContentInfo
	 */
	public static void playerToWebPlayer(Context context, SectionContentsInfo sectionContentsInfo, BannerInfo bannerInfo, SectionContentInfo sectionContentInfo) {
		// Exactly one source is used, in this priority order: sectionContentsInfo, then
		// bannerInfo, then sectionContentInfo. If all three are null, nothing opens. Only the
		// banner supplies an advert URL, which type 11 needs.
		if(sectionContentsInfo!=null){
			PlayerManager.playerToWebPlayer(context, sectionContentsInfo.getContentType(),sectionContentsInfo.getId(),sectionContentsInfo.getSectionid(),sectionContentsInfo.getRecommPartColumnFeeFlag_tag(),sectionContentsInfo.getRecommPartColumnFeeFlag(),sectionContentsInfo.getFeeFlag(),null);
		} else if (bannerInfo != null) {
			bannerInfo.getAdvertUrl();
			PlayerManager.playerToWebPlayer(context, bannerInfo.getContentType(),bannerInfo.getId(),bannerInfo.getSectionid(),bannerInfo.getRecommPartColumnFeeFlag_tag(),bannerInfo.getRecommPartColumnFeeFlag(),bannerInfo.getFeeFlag(),bannerInfo.getAdvertUrl());
		} else  if(sectionContentInfo!=null ){
			PlayerManager.playerToWebPlayer(context, sectionContentInfo.getContentType(),sectionContentInfo.getId(),sectionContentInfo.getSectionId(),sectionContentInfo.getPartentFeeFlag_tag(),sectionContentInfo.getPartentFeeFlag(),sectionContentInfo.getFeeFlag(),null);
		}
	}

	/**
	 * 
	 * @param context
	 * @param contentType  内容类型
	 * @param id
	 * @param sectionId
	 * @param parentFeeFalg_
	 * @param parentFeeFlag
	 * @param feeFalg
	 * @param advertUrl
	 */
	public static void playerToWebPlayer(Context context,int contentType,int id,int sectionId, String parentFeeFalg_, int parentFeeFlag, int feeFalg, String advertUrl) {
		// Types 5, 3, 6 and 11 open non-video screens and type 4 is ignored. Every other type sets
		// the fee flag and goes to playDemand with 17, passing contentType as the videoType extra.
		switch (contentType) {
			case 5:
				Intent intent = new Intent(context,AgreementActivity.class);
				intent.putExtra("id", id);
				context.startActivity(intent);
				break;
			case 3:
				// Types 3 and 6 build a portal page URL from the id and open it in the web player.
				// Type 11 opens advertUrl as given, which is null unless the call came from a
				// banner.
				String topicUrl = "http://media-portal.example/topic/?id="+id+"&noNav=true ";
				Intent intent2 = new Intent(context,WebPlayerActivity.class);
				intent2.putExtra(Public.KEY_ACTION_TYPE, "SmcAndroid");
				intent2.putExtra("web_url", topicUrl);
				context.startActivity(intent2);
				break;
			case 6:
				String galleryUrl = "http://media-portal.example/gallery/?id="+id+"&noNav=true ";
				Intent intent3 = new Intent(context,WebPlayerActivity.class);
				intent3.putExtra(Public.KEY_ACTION_TYPE, "SmcAndroid");
				intent3.putExtra("web_url", galleryUrl);
				context.startActivity(intent3);
				break;
			case 11: {
				Intent intent4 = new Intent(context,WebPlayerActivity.class);
				intent4.putExtra(Public.KEY_ACTION_TYPE, "SmcAndroid");
				intent4.putExtra("web_url", advertUrl);
				context.startActivity(intent4);
				break;
			}
			case 4:
				break;
			default:
				// 设置feeFlag
				PlayerManager.setDemandFeeFlag_tag(parentFeeFalg_, parentFeeFlag, feeFalg);
				PlayerManager.playDemand(context, 17, contentType, sectionId, id);
				break;
		}
	}
	
	/**
	 * 直播
	 * @param context
	 * @param videoId
	 * @param sectionId
	 */
	private static void playLive(Context context, int sectionId, int videoId) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoType", 4);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", videoId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * 媒体管家播放音频
	 * @param videoId
	 * @param sectionId
	 */
	private static void playAudio(Context context, int sectionId, int videoId) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoType", 112);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", videoId );
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * 媒体管家播放专辑
	 * @param videoId
	 * @param sectionId
	 */
	private static void playAlbum(Context context, int sectionId, int videoId) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoType", 115);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", videoId );
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * 媒体管家播放视频
	 * @param videoId
	 * @param sectionId
	 */
	private static void playVideo(Context context, int sectionId, int videoId) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoType", 111);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", videoId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void play(Context context, int videoType, int sectionId, int videoId, String webUrl) {
		// 1, 2 and 1113 pass their own type through to the extra; 3, 111, 112 and 115 go to
		// builders that write that same constant. Unlisted types do nothing.
		switch (videoType) {

		// 专辑
		case 3:{
			playMediaSelfAlbum(context, sectionId, videoId);
			break;
		}
		case 1:
		case 2:
		case 1113:{
			playMediaSelf(context, sectionId, videoId, videoType);
			break;
		}
		// 图文
		case 1111:
		case 1112:
			playImgTxt(context, sectionId, videoId, videoType);
			break;
		// 视频
		case 111:{
			playVideo(context, sectionId, videoId);
			break;
		}
		// audio
		case 112:{
			playAudio(context, sectionId, videoId);
			break;
		}
		// album
		case 115:{
			playAlbum(context, sectionId, videoId);
			break;
		}
		// 链接
		case 6:
		case 8: {
			String urlWithPortalId = webUrl;
			// The portal id is appended only when the URL already has a query string, e.g.
			// "page?a=1" becomes "page?a=1&portalId=2" while "page" is sent unchanged. webUrl is
			// dereferenced here, so the 6 and 8 cases need a non-null URL.
			if (webUrl.contains("?")) {
				urlWithPortalId += "&portalId=2";
			}
			Intent intent = new Intent(context, WebPlayerActivity.class);
			intent.putExtra(Public.KEY_ACTION_TYPE, "egdtvAndroid");
			intent.putExtra("web_url",urlWithPortalId);
			context.startActivity(intent);
			break;
		}
		// 直播
		case 4:{
			playLive(context, sectionId, videoId);
			break;
		}


		default:
			break;
		}
	}

    /**
     * 视频播放
     * @param context
     * @param sectionId
     * @param videoId
     * @param contentType
     */
    private static void playMediaSelf(Context context,  int sectionId, int videoId, int contentType) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("videoType", contentType);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("videoId", videoId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
	
	/**
	 * 视频播放
	 * @param context
	 * @param sectionId
	 * @param videoId
	 */
	private static void playMediaSelfAlbum(Context context,  int sectionId, int videoId) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("videoType", 3);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", videoId );
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private static void playImgTxt(Context context, int sectionId, int videoId, int videoType) {
		// Image-text types go to their own activity and keep their own videoType, so 1111 and 1112
		// stay distinct there.
		Intent intent = new Intent(context, ImgTxtPlayerActivity.class);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("videoId", videoId );
		intent.putExtra("videoType", videoType);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	/**
	 * 旧版本内容类型播放：4 直播，5 文章，6 图集，其他点播类型走 playerToWebPlayer
	 */
	public static void play(Context context, int contentType, int id, int feeFlag, int sectionId) {
		// 4 is re-routed to the other play overload, which reaches playLive, so its null URL is
		// never read; 5 and 6 open the article or gallery page. 1, 2, 3, 7, 9 and 12 go through
		// playerToWebPlayer with a null tag, so the fee flag keeps its earlier value; there, 3
		// opens the topic page and the rest reach playDemand.
		switch (contentType) {
		case 4:
			play(context, 4, sectionId, id, null);
			break;
		case 5:
			playPage(context, ArticleActivity.class, id, contentType, feeFlag, sectionId);
			break;
		case 6:
			playPage(context, GalleryActivity.class, id, contentType, feeFlag, sectionId);
			break;
		case 1:
		case 2:
		case 3:
		case 7:
		case 9:
		case 12:
			playerToWebPlayer(context, contentType, id, sectionId, null, 0, feeFlag, null);
			break;
		default:
			break;
		}
	}

	private static void playPage(Context context, Class<?> page, int id, int contentType, int feeFlag, int sectionId) {
		Intent intent = new Intent(context, page);
		intent.putExtra("id", id);
		intent.putExtra("contentType", contentType);
		intent.putExtra("feeFlag", feeFlag);
		intent.putExtra("sectionId", sectionId);
		// The guide value from the calling activity's own intent is forwarded, so the next page
		// sees the same guide; a non-Activity context sends none.
		if (context instanceof Activity) {
			intent.putExtra("guide", ((Activity) context).getIntent().getStringExtra("guide"));
		}
		context.startActivity(intent);
	}

	/**
	 * 本地图集（已下载图片）
	 */
	public static void playGallery(Context context, int currentItem) {
		Intent intent = new Intent(context, GalleryActivity.class);
		// Only the start index is passed; no content id or type goes with it.
		intent.putExtra("currentItem", currentItem);
		context.startActivity(intent);
	}

	public static void playSection(Context context, int sectionId, boolean parent) {
		Intent intent = new Intent(context, SectionActivity.class);
		intent.putExtra(SectionActivity.SECTION_ID, sectionId);
		intent.putExtra(SectionActivity.PARENT, parent);
		context.startActivity(intent);
	}
}
