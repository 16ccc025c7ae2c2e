/*
 * Holds one process-wide set of three DownloadManager objects, one each for video, client update
 * and flow tasks, and fills them from the download database. createInstance builds the singleton,
 * startCore then loads the stored tasks of each type into its manager, and terminate pauses every
 * listed task and clears the singleton. getInstance returns null before createInstance and after
 * terminate, so callers such as DownloadService create it first.
 */
package smc.ng.data.downloader.core;

import com.ng.custom.util.debug.QLLog;

import java.util.ArrayList;

import smc.ng.data.downloader.db.DownloadHelper;

public class Core {
    private static final String TAG = Core.class.getSimpleName();
    /**
     * Stays null until createInstance; creation is not synchronized here, so DownloadService
     * serializes it in its own synchronized startCore.
     */
    private static Core instance = null;
    private DownloadManager downVideo = null; //视频下载
    private DownloadManager downClientUpdate = null;//客户端更新
    private DownloadManager downFlow = null; //流量下载

    private Core() {
        downVideo = new DownloadManager();
        downClientUpdate = new DownloadManager();
        downFlow = new DownloadManager();
    }

    public static void createInstance() {
        if (instance == null) {
            instance = new Core();
        }
    }

    public static Core getInstance() {
        return instance;
    }

    public static void terminate() {
        if (instance != null) {
            instance.stopCore();
        }
        // Cleared even when no instance existed, so a later createInstance builds fresh, empty
        // managers.
        instance = null;
    }

    /**
     * Splits the stored rows of one type: finished tasks get state 4 and go to the completed list,
     * the rest go to the resource list. Rows are appended, not replaced.
     */
    private void init(DownloadManager dm, String selection, String[] selectionArgs) {
        ArrayList<Downloader> all = DownloadHelper.getInstance().query(selection, selectionArgs);
        ArrayList<Downloader> completed = dm.getCompletedList();
        ArrayList<Downloader> resource = dm.getResourceList();
        int size = all.size();
        for (int i = 0; i < size; i++) {
            Downloader entity = all.get(i);
            QLLog.i(TAG,"isFinished "+entity.isFinished());
            if (entity.isFinished()) {
                entity.setState(4); //下载完成
                completed.add(entity);
            } else {
                resource.add(entity);
            }
        }
    }

    /**
     * Unlike init, every video row stays in the resource list; finished ones are only marked with
     * state 4, so the video manager keeps finished and pending tasks in one list.
     */
    private void initDownVideo(DownloadManager dm, String selection, String[] selectionArgs) {
        ArrayList<Downloader> all = DownloadHelper.getInstance().query(selection, selectionArgs);
        ArrayList<Downloader> completed = dm.getCompletedList();
        ArrayList<Downloader> resource = dm.getResourceList();
        int size = all.size();
        for (int i = 0; i < size; i++) {
            Downloader entity = all.get(i);
            QLLog.i(TAG,"isFinished "+entity.isFinished());
            if (entity.isFinished()) {
                entity.setState(4); //下载完成
            }
            resource.add(entity);
        }
    }

    public void startCore() {
        initDownVideo(downVideo, "type=?", new String[]{"video"});
        init(downClientUpdate, "type=?", new String[]{"clientupdate"});
        init(downFlow, "type=?", new String[]{"flow"});
    }

    /**
     * Each listed task is only marked paused (state 3) and dropped from its manager's thread pool;
     * the lists keep their entries.
     */
    public void stopCore() {
        ArrayList<Downloader> list = downVideo.getResourceList();
        for (Downloader downloader : list) {
            downVideo.pauseResouseDownload(downloader);
        }
        list = downClientUpdate.getResourceList();
        for (Downloader downloader : list) {
            downClientUpdate.pauseResouseDownload(downloader);
        }
        list = downFlow.getResourceList();
        for (Downloader downloader : list) {
            downFlow.pauseResouseDownload(downloader);
        }
    }
    
    public DownloadManager getDownloadManager4Video() {
        return downVideo;
    }

    public DownloadManager getDownloadManager4Update() {
        return downClientUpdate;
    }

    public DownloadManager getDownloadManager4Flow() {
        return downFlow;
    }
}
