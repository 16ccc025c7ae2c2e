/*
 * Opens the screen that fits a content item by mapping a numeric content type to an activity and
 * passing the item's ids as intent extras. The two play overloads share one switch; the
 * five-argument form forwards a section id, while the four-argument form passes -1 in its place.
 * Type 11 first asks AdvertController for the item's details and acts on the URL in the reply,
 * type 13 opens the forum screen, and unknown types do nothing. Most helpers build one Intent and
 * start it at once from the given context; the article and gallery helpers also copy a "guide"
 * extra from the calling activity's own intent when the context is an Activity.
 */
package com.ng.data.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.joyport.android.embedded.gamecenter.GameCenterSdk;
import com.ng.activity.GalleryActivity;
import com.ng.activity.bbs.BbsActivity;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.activity.section.SectionActivity;
import com.ng.activity.web.ArticleActivity;
import com.ng.activity.web.BrowserActivity;
import com.ng.activity.web.TopicActivity;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.AdvertController;
import com.jalnefen.pms.core.pojo.SectionContent;

/**
 * Has only static methods and no fields, so it keeps no state between calls.
 */
public class PlayerManager {


    /**
     * 播放相关页
     *
     * @param context
     * @param objType
     * @param objId
     * @param feeFlag
     */

    public static void play(final Context context, final int objType,
                            final int objId, final int feeFlag, int sectionId) {
        // Types 2 and 12 both go to playAlbumVideo, which turns 2 into 12. Any type not listed
        // falls to default and nothing is opened.
        switch (objType) {
            case 4:
                playBroadcast(context, objId, objType, feeFlag, sectionId);
                break;
            case 1:
                playSingleVideo(context, objId, objType, feeFlag, sectionId);
                break;
            case 7:
                playOriginalVideo(context, objId, objType, feeFlag, sectionId);
                break;
            case 9:
                playGatherVideo(context, objId, objType, feeFlag, sectionId);
                break;
            case 2:
            case 12:
                playAlbumVideo(context, objId, objType, feeFlag, sectionId);
                break;
            case 5:
                playArticle(context, objId, objType, feeFlag, sectionId);
                break;
            case 3:
                playTopic(context, objId, objType, feeFlag, sectionId);
                break;
            case 6:
                playGallery(context, objId, objType, feeFlag, sectionId);
                break;
            case 11:
                // The detail request answers through the listener, so the branch chosen below
                // depends on the reply and not on anything known when play returns.
                AdvertController.detail(context, objId, new Listener<Boolean, SectionContent>() {

                    @Override
                    public void onCallBack(Boolean status, SectionContent reply) {
                        if (reply != null && !TextUtils.isEmpty(reply.getUrl())) {
                            // getQueryParameter gives null when the key is absent, and
                            // TextUtils.isEmpty treats null and "" alike. A URL carrying gameid=5
                            // opens the game center detail for "5"; a URL without gameid is loaded
                            // in the in-app BrowserActivity.
                            String gameid = Uri.parse(reply.getUrl()).getQueryParameter("gameid");
                            if (TextUtils.isEmpty(gameid)) {
                                Intent intent = new Intent(context, BrowserActivity.class);
                                intent.putExtra("url", reply.getUrl());
                                context.startActivity(intent);
                            } else {
                                GameCenterSdk.getInstance().enterGameDetail(context, gameid);
                            }
                        } else {
                            // A null reply or a reply with an empty URL only shows this toast and
                            // opens nothing.
                            Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case 13:
                // Only the id is passed to the forum screen; objType, feeFlag and sectionId are
                // dropped.
                Intent intent = new Intent(context, BbsActivity.class);
                intent.putExtra("id", objId);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Same routing as the five-argument play, with -1 sent as the section id. Type 11 differs: it
     * shows a dialog while the detail loads and hands the whole reply URL to an ACTION_VIEW
     * intent, with no gameid check.
     */
    public static void play(final Context context, final int objType,
                            final int objId, final int feeFlag) {
        switch (objType) {
            case 4:
                playBroadcast(context, objId, objType, feeFlag, -1);
                break;
            case 1:
                playSingleVideo(context, objId, objType, feeFlag, -1);
                break;
            case 7:
                playOriginalVideo(context, objId, objType, feeFlag, -1);
                break;
            case 9:
                playGatherVideo(context, objId, objType, feeFlag, -1);
                break;
            case 2:
            case 12:
                playAlbumVideo(context, objId, objType, feeFlag, -1);
                break;
            case 5:
                playArticle(context, objId, objType, feeFlag, -1);
                break;
            case 3:
                playTopic(context, objId, objType, feeFlag, -1);
                break;
            case 6:
                playGallery(context, objId, objType, feeFlag, -1);
                break;
            case 11:
                // Created here and captured by the callback below, so the callback can close it
                // when the reply comes back.
                final AppDialog dialog = new AppDialog(context, true);
                dialog.show();
                AdvertController.detail(context, objId, new Listener<Boolean, SectionContent>() {

                    @Override
                    public void onCallBack(Boolean status, SectionContent reply) {
                        // Dismisses only while the dialog is still showing, so a dialog that was
                        // already closed is left alone.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A null reply or an empty URL leads to the toast here.
                        if (reply != null && !TextUtils.isEmpty(reply.getUrl())) {
                            Uri uri = Uri.parse(reply.getUrl());
                            // ACTION_VIEW lets the system pick the activity that handles the URL
                            // instead of naming one here.
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "加载失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case 13:
                Intent intent = new Intent(context, BbsActivity.class);
                intent.putExtra("id", objId);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 播放直播
     *
     * @param context
     * @param contentId 内容ID
     * @param parentId  父级ID
     */
    public static void playBroadcast(Context context, int contentId, int contentType, int feeFlag, int parentId) {
        // parentId is sent under the "sectionId" key, the same key the other video helpers use.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("contentId", contentId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    /**
     * 横竖播放直播
     *
     * @param context
     */
    public static void playBroadcastHorizontal(Context context, int contentId, int contentType, int feeFlag) {
        // Sends no "sectionId" extra, unlike playBroadcast, and adds screenOrientation set to 2.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("contentId", contentId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("screenOrientation", 2);
        intent.putExtra("feeFlag", feeFlag);
        context.startActivity(intent);
    }

    /**
     * 播放单点视频
     *
     * @param context
     * @param contentId 内容ID
     * @param parentId  父级内容ID
     */
    public static void playSingleVideo(Context context, int contentId, int contentType, int feeFlag, int parentId) {
        // Builds the same extras as playBroadcast; only the contentType passed in tells the player
        // which kind of video this is.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("contentId", contentId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    /**
     * 播放原创视频
     *
     * @param context
     * @param contentId 内容ID
     * @param parentId  父级内容Id
     */
    public static void playOriginalVideo(Context context, int contentId, int contentType, int feeFlag, int parentId) {
        // Same extras as playSingleVideo; play passes contentType 7 here.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("contentId", contentId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    /**
     * 播放聚合视频
     *
     * @param context
     * @param contentId 所属聚合的ID
     * @param parentId  父级内容ID
     */
    public static void playGatherVideo(Context context, int contentId, int contentType, int feeFlag, int parentId) {
        // Same extras as playSingleVideo; play passes contentType 9 here.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("contentId", contentId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    /**
     * Reached from play for types 2 and 12. Reassigning contentType only changes the local
     * parameter.
     */
    public static void playAlbumVideo(Context context, int contentId, int contentType, int feeFlag, int parentId) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("contentId", contentId);
        // 类型2按类型12播放
        if (contentType == 2) {
            contentType = 12;
        }
        // After the remap the player always receives 12 from play: play(ctx, 2, 7, 0) sends
        // contentType 12 and contentId 7.
        intent.putExtra("contentType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    /**
     * 播放文章
     *
     * @param context
     * @param contentId 内容ID
     */
    public static void playArticle(Context context, int contentId, int contentType, int feeFlag, int sectionId) {
        // The content id goes under "id" here, while the video helpers use "contentId".
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("id", contentId);
        intent.putExtra("feeFlag", feeFlag);
        // When the context is not an Activity, there is no caller intent to read, so no guide
        // extra is added.
        if (context instanceof Activity) {
            String guide = ((Activity) context).getIntent().getStringExtra("guide");
            intent.putExtra("guide", guide);
        }
        context.startActivity(intent);
    }

    /**
     * 播放专题
     *
     * @param context
     * @param contentId 内容ID
     * @param parentId  父级ID
     */
    public static void playTopic(Context context, int contentId, int contentType, int feeFlag, int parentId) {
        // Like the article screen, the topic screen reads the content id from "id".
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra("id", contentId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", parentId);
        context.startActivity(intent);
    }

    public static void playGallery(Context context, int contentId, int contentType, int feeFlag, int sectionId) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("id", contentId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("feeFlag", feeFlag);
        intent.putExtra("sectionId", sectionId);
        // Copies the caller's guide extra the same way playArticle does.
        if (context instanceof Activity) {
            String guide = ((Activity) context).getIntent().getStringExtra("guide");
            intent.putExtra("guide", guide);
        }
        context.startActivity(intent);
    }

    /**
     * Sends only the position to show and no content id, type or section.
     */
    public static void playGallery(Context context, int currentItem) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("currentItem", currentItem);
        if (context instanceof Activity) {
            String guide = ((Activity) context).getIntent().getStringExtra("guide");
            intent.putExtra("guide", guide);
        }
        context.startActivity(intent);
    }

    /**
     * The player gets the title and url directly, and the id goes under "id" instead of
     * "contentId".
     */
    public static void playSimpleVideo(Context context, String title, String url, int contentId, int contentType, int feeFlag) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("id", contentId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("feeFlag", feeFlag);
        context.startActivity(intent);
    }

    /**
     * Same as the other playSimpleVideo but also passes the replay flag.
     */
    public static void playSimpleVideo(Context context, String title, String url, boolean replay, int contentId, int contentType, int feeFlag) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("id", contentId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("replay", replay);
        intent.putExtra("feeFlag", feeFlag);
        context.startActivity(intent);
    }

    public static void playGame(Context context, int id) {
    }

    public static void playSection(Context context, final int parentSectionID, boolean parent) {
        // The same id is sent as both parentSectionID and childID.
        Intent intent = new Intent(context, SectionActivity.class);
        intent.putExtra("parentSectionID", parentSectionID);
        intent.putExtra("childID", parentSectionID);
        intent.putExtra("parent", parent);
        context.startActivity(intent);
    }
}
