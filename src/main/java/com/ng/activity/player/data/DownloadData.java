/*
 * Starts video downloads from the player and tells registered listeners whether the content on
 * screen is being downloaded. When the activity reports play permission, downloadVideo first waits
 * on Superuser.isSuper. download then checks external storage, tags the url with content and user
 * query parameters, and skips duplicates known to DownloadHelper. It caches the poster and hands a
 * Downloader task to a service by Intent. Listener callbacks and the series refresh both read
 * CommonalityInfo from the activity, so its pojos must be set first.
 */
package com.ng.activity.player.data;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.downloader.core.Downloader;
import com.ng.downloader.db.DownloadHelper;
import com.ng.superuser.Superuser;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.util.EncryptUtils;

import java.util.ArrayList;
import java.util.List;

import org.ql.utils.QLStringUtils;
import org.ql.utils.QLToastUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.image.QLAsyncImage;

public class DownloadData {

    private VideoPlayerActivity activity;
    /**
     * Each callback receives a video id and whether that id is downloading.
     */
    private List<Listener<Integer, Boolean>> listeners;

    public DownloadData(VideoPlayerActivity activity) {
        this.activity = activity;
        listeners = new ArrayList<Listener<Integer, Boolean>>();
    }

    public void addListener(Listener<Integer, Boolean> listener) {
        listeners.add(listener);
    }

    public void setDownload() {
        // Type 7 takes the id from the original-video pojo and every other type from VideoInfo, so
        // the matching pojo must be set. Listeners get getVideoId(), which for albums is the album
        // id, while the downloading check uses the content id.
        int id = 7 == activity.getCommonalityInfo().getVideoType() ?
                activity.getCommonalityInfo().getOriginalVideo().getId() :
                activity.getCommonalityInfo().getVideoInfo().getId();

        for(Listener<Integer, Boolean> listener:listeners){
            listener.onCallBack(activity.getCommonalityInfo().getVideoId(), DownloadHelper.getInstance().isDownloading(1, id));
        }
    }

    /**
     * 以普通视频的方式下载视频
     *
     * @param url     下载的视频地址
     * @param videoId 下载的视频鉴权id
     */
    public void downloadVideo(String url, String name, int videoId) {
        downloadVideo(url, name, videoId, null);
    }

    public void downloadVideo(final String url, final String name, final int videoId, final Integer position) {
        // With play permission, the download waits for the asynchronous Superuser.isSuper result
        // and is dropped when it reports false; without permission it starts at once.
        if (activity.isPlayPermissions()) {
            Superuser.isSuper(activity, videoId, 1, new Listener<Boolean, Void>() {
                @Override
                public void onCallBack(Boolean t, Void r) {
                    if (t) {
                        if (null == position) {
                            download(url, name, videoId);
                        } else {
                            download(url, name, videoId, position);
                        }
                    }
                }
            });
        } else {
            if (null == position) {
                download(url, name, videoId);
            } else {
                download(url, name, videoId, position);
            }
        }
    }

    private void download(String url, String name, int videoId, int position) {
        // The series item at position is refreshed only when a task was actually queued and the
        // content is an album.
        if (download(url, name, videoId) && 12 == activity.getCommonalityInfo().getVideoType()) {
            activity.getCommonalityInfo().getTvSeriesData().notifyDataSetChanged(position);
        }
    }

    private boolean download(String url, String name, int videoId) {
        boolean isLoaded = false;
        // Without mounted external storage nothing is queued and false is returned. An empty url
        // also returns false but shows no message.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //没有SD卡的时候
            QLToastUtils.showToast(activity, "请先插入SD卡");
        } else {
            QLLog.e("Public", "downLoadVideo contentType is 1 , videoId is " + videoId);
            if (!TextUtils.isEmpty(url)) {
                // Content id and type 1 are always appended; account and phone only when present.
                // An account of type 2 with no mobile number uses its account string as the phone.
                url = QLStringUtils.addParamToUrl(url, "contentId", videoId);
                url = QLStringUtils.addParamToUrl(url, "contentType", 1);
                String account = "";
                String phone = "";
                UserInfo ui = AccountManager.getInstance().getUserInfo();
                if (ui != null) {
                    account = ui.getAccount();
                    phone = ui.getMobilePhone();
                    if (TextUtils.isEmpty(phone) && ui.getAccountType() == 2) {
                        phone = ui.getAccount();
                    }
                }
                if (!TextUtils.isEmpty(account)) {
                    url = QLStringUtils.addParamToUrl(url, "userAccount", account);
                }
                if (!TextUtils.isEmpty(phone)) {
                    url = QLStringUtils.addParamToUrl(url, "mobilePhone", phone);
                }
                // 添加任务
                if (!DownloadHelper.getInstance().isDownloading(1, videoId) && !DownloadHelper.getInstance().isDownloading(url)) {
                    // The MD5 of the final url plus .v names both the cached poster and the
                    // download task, tying the two together.
                    String key = EncryptUtils.getMD5(url)+ ".v";
                    QLAsyncImage asyncImage = activity.getAsyncImage();
                    asyncImage.download(activity.getCommonalityInfo().getVideoPosters(), key, QLAsyncImage.DownloadType.video, null);
                    Downloader task = new Downloader(url, null, name, Public.getAppSdcardPath() + "/video/download", key);
                    task.setType("video");
                    task.setContentType(1);
                    task.setVideoId(videoId);

                    // The task reaches the downloader service through an Intent limited to this
                    // package with the add action.
                    Intent intent = new Intent();
                    intent.setPackage(activity.getPackageName());
                    intent.setAction("smc.ng.downloader.add");
                    intent.putExtra("data", task);
                    activity.startService(intent);

                    QLToastUtils.showToast(activity, ("节目开始下载！"));

                    int id = 7 == activity.getCommonalityInfo().getVideoType() ?
                            activity.getCommonalityInfo().getOriginalVideo().getId() :
                            activity.getCommonalityInfo().getVideoInfo().getId();

                    // Listeners hear true only when the queued id matches the content on screen,
                    // so downloading another episode leaves the player's state unchanged. For
                    // albums, the series list also marks the playing position.
                    if(id == videoId){
                        for(Listener<Integer, Boolean> listener:listeners){
                            listener.onCallBack(videoId, true);
                        }
                        if(12 == activity.getCommonalityInfo().getVideoType()){
                            activity.getCommonalityInfo().getTvSeriesData().downloadplayingPosition();
                        }
                    }

                    isLoaded = true;
                } else {
                    QLToastUtils.showToast(activity, "已在下载列表中，无需重复下载。");
                }
            }
        }
        return isLoaded;
    }
}
