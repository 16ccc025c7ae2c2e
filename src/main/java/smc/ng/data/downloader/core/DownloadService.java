/*
 * Android service that owns the download Core for the process: onCreate creates and loads it, and
 * onDestroy pauses every task and clears it. Start intents carry a Downloader in the "data" extra
 * and an action selecting video, client update or flow; the service tags the task with its type,
 * stores it through DownloadHelper and hands it to that type's DownloadManager. Bound clients get
 * a DownloadBinder that returns the three managers from the current Core.
 */
package smc.ng.data.downloader.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ng.custom.util.debug.QLLog;

import smc.ng.data.downloader.db.DownloadHelper;

public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        QLLog.i(TAG," onCreate");
        // startCore skips creation when a Core already exists.
        startCore();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        QLLog.v(TAG, "onStart");
        // A null intent is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if ("smc.ng.downloader.add".equals(action)) {//视频下载
                Downloader downloader = (Downloader)intent.getSerializableExtra("data");
                DownloadManager dm = Core.getInstance().getDownloadManager4Video();
                if (downloader != null && dm != null) {
                    downloader.setType("video");
                    // Video tasks are skipped when one with the same content type and video id, or
                    // the same resource URL, is already recorded; otherwise the row is inserted
                    // before the download starts.
                    if (!DownloadHelper.getInstance().isDownloading(downloader.getContentType(),downloader.getVideoId())
                            && !DownloadHelper.getInstance().isDownloading(downloader.getResourceUrl())) {
                        DownloadHelper.getInstance().insert(downloader);
                        dm.resumeResourceDownload(downloader);
                    } else {
                        QLLog.v(TAG, "已在下载列表中");
                    }
                }
            } else if ("smc.ng.downloader.clientupdate".equals(action)) {//客户端更新
                Downloader downloader = (Downloader)intent.getSerializableExtra("data");
                DownloadManager dm = Core.getInstance().getDownloadManager4Update();
                if (downloader != null && dm != null) {
                    // Client-update tasks are inserted without any duplicate check.
                    downloader.setType("clientupdate");
                    DownloadHelper.getInstance().insert(downloader);
                    dm.resumeResourceDownload(downloader);
                }
            }else if("smc.ng.downloader.flow".equals(action)){//流量下载
                Downloader downloader = (Downloader)intent.getSerializableExtra("data");
                DownloadManager dm = Core.getInstance().getDownloadManager4Flow();
                if (downloader != null && dm != null) {
                    downloader.setType("flow");
                    // Flow tasks are checked for duplicates by resource URL only.
                    if (!DownloadHelper.getInstance().isDownloading(downloader.getResourceUrl())) {
                        DownloadHelper.getInstance().insert(downloader);
                        dm.resumeResourceDownload(downloader);
                    }else{
                        QLLog.v(TAG, "已在下载列表中");
                    }
                }
            }
        }
    }

    /**
     * Each getter reads Core.getInstance() at call time, so it returns the managers of whichever
     * Core is current.
     */
    public class DownloadBinder extends Binder {
        public DownloadManager getDownloadManager4Video() {
            return Core.getInstance().getDownloadManager4Video();
        }

        public DownloadManager getDownloadManager4Update() {
            return Core.getInstance().getDownloadManager4Update();
        }

        public DownloadManager getDownloadManager4Flow() {
            return Core.getInstance().getDownloadManager4Flow();
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {
        QLLog.i(TAG," onBind");
        IBinder iBind = new DownloadBinder();
        return iBind;
    }

    @Override
    public void onDestroy() {
        QLLog.i(TAG," onDestroy");
        stopCore();
        super.onDestroy();
    }

    /**
     * Synchronized with stopCore, so creating and terminating the Core do not interleave.
     */
    private synchronized void startCore() {
        if (Core.getInstance() == null) {
            // Touches the DownloadHelper singleton before Core loads its stored tasks through it.
            DownloadHelper.getInstance();
            Core.createInstance();
            Core.getInstance().startCore();
        }
    }

    private synchronized void stopCore() {
        if (Core.getInstance() != null) {
            // terminate pauses every listed task in all three managers before clearing the
            // singleton.
            Core.terminate();
        }
    }
}
