/*
 * Keeps one category of download tasks and drives them: resourceList holds queued, running and
 * paused tasks, completedList holds finished tasks loaded at startup, and listeners receive
 * UUID-based change events. resumeResourceDownload starts a task on a helper thread that prepares
 * the file, resolves the size and hands a DownloadHttpConnection to the thread pool. The
 * connection reports back through connListener, which looks the task up by UUID, saves it through
 * DownloadHelper and notifies listeners. A fixed-rate timer recomputes per-task speeds every
 * second and stops itself once no task is in states 0 to 2.
 */
package smc.ng.data.downloader.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.debug.QLLog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import smc.ng.AndroidFactory;
import smc.ng.data.downloader.db.DownloadHelper;
import smc.ng.data.downloader.http.DefaultHttpConnection;
import smc.ng.data.downloader.http.ErrorMessage;
import smc.ng.data.downloader.http.HttpConnection;
import smc.ng.data.downloader.http.HttpRequest;
import smc.ng.data.downloader.http.NetWorkInvalidException;

public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    private ThreadPool mThreadPool = new ThreadPool();
    protected ArrayList<Downloader> resourceList = null;
    protected ArrayList<Downloader> completedList = null;
    /**
     * Vector gives per-call locking; the notify methods iterate over a copy, so a listener may add
     * or remove listeners during a callback.
     */
    protected Vector<UpdateListener> listeners = null;
    private static final int INTERVAL = 1000;// 1s
    private Timer timer = null;
    /**
     * Keeps a second timer from being scheduled; read and written only under the object lock.
     */
    private boolean isTimerStarted;

    public DownloadManager() {
        resourceList = new ArrayList<Downloader>();
        completedList = new ArrayList<Downloader>();
        listeners = new Vector<UpdateListener>();
    }

    public ArrayList<Downloader> getResourceList() {
        return resourceList;
    }

    public ArrayList<Downloader> getCompletedList() {
        return completedList;
    }

    public synchronized void resumeResourceDownload(final Downloader downloader) {
        // A finished task is only saved and announced; no connection is started.
        if (downloader.isFinished()) {
            notifyUpdate(downloader, downloader.getUUID());
            return;
        }
        Iterator<Downloader> iterator = this.resourceList.iterator();
        Downloader old = null;
        boolean isExist = false;
        while (iterator.hasNext()) {
            old = iterator.next();
            // Tasks are matched by file name, not UUID, so a second request for the same file is
            // not added to the list again.
            if (old.getFileName().equals(downloader.getFileName())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            // New tasks go to the front of the list.
            resourceList.add(0, downloader);
        }
        // 0~2: 准备/连接/下载中
        if (downloader.getState() == 0 || downloader.getState() == 1
                || downloader.getState() == 2) {
            QLLog.i(TAG,"task is connecting or downloading " + downloader);
            notifyUpdate(downloader, downloader.getUUID());
            return;
        }
        // Set before the helper thread starts, so a second call arriving meanwhile sees state 0
        // and returns early above.
        downloader.setState(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloader.setState(0);
                try {
                    // A failure to create the file is only logged; the connection is still
                    // started.
                    boolean isSuccess = QLFileUtil.createFile(new File(downloader.getFileDirectory(), downloader.getFileName()), true);
                    QLLog.i(TAG, "create file " + isSuccess);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int size = downloader.getSize();
                // Size 0 or below is treated as unknown, so a separate request reads the
                // Content-Length first; the size stays -1 if that request fails.
                if (size <= 0) {
                    size = initResourceSize(downloader);
                }
                QLLog.i(TAG,"file size: " + size + " byte");
                HttpConnection conn = new DownloadHttpConnection(downloader, connListener);
                conn.setName(downloader.getLabel());
                // The transfer runs on the pool, and progress then arrives through connListener.
                mThreadPool.start(conn);
                notifyUpdate(downloader, downloader.getUUID());
            }
        }).start();
        // Started on the caller's thread right away, so speeds are tracked while the helper thread
        // is still preparing.
        startTimer();
    }

    public void pauseResouseDownload(Downloader downloader) {
        QLLog.i(TAG,"pauseResouseDownload " + downloader);
        // The running copy loop in DownloadHttpConnection checks for state 3 and stops, after
        // which handleConnectionFinished reports the task as paused.
        mThreadPool.remove(downloader.getUUID());
        downloader.setState(3); //暂停
        notifyUpdate(downloader, downloader.getUUID());
    }

    public synchronized void deleteResouseDownload(Downloader downloader) {
        // Only states 0 to 2 have a live connection, so only those are paused before the list
        // entry and the stored row are removed.
        if (downloader.getState() >= 0 && downloader.getState() < 3) {
            pauseResouseDownload(downloader);
        }
        resourceList.remove(downloader);
        DownloadHelper.getInstance().delete(downloader);
    }

    public synchronized void deleteCompleted(Downloader downloader) {
        DownloadHelper.getInstance().delete(downloader);
        completedList.remove(downloader);
        resourceList.remove(downloader);
    }

    /**
     * Opens a plain connection only to read Content-Length and stores it on the task; any URL, IO
     * or network error leaves the result at -1.
     */
    private int initResourceSize(Downloader downloader) {
        QLLog.i(TAG, "initResourceSize");
        int size = -1;
        try {
            HttpRequest request = new HttpRequest(downloader.getResourceUrl(), downloader.getUUID());
            request.setHeaders(downloader.getConnProperties());
            HttpConnection conn = new DefaultHttpConnection(request, null);
            conn.setName("获取下载文件size");
            size = conn.connect().getContentLength();
            downloader.setSize(size);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetWorkInvalidException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Searches only resourceList; a null uuid walks the whole list and returns null.
     */
    public synchronized Downloader findTaksByUUID(String uuid) {
        Downloader tmp = null;
        Iterator<Downloader> iterator = resourceList.iterator();
        while (iterator.hasNext()) {
            tmp = iterator.next();
            if (uuid == null) {
                continue;
            }
            if (uuid.equals(tmp.getUUID())) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * Bridges connection events to listeners; each handler finds the task by UUID so it is saved
     * before listeners hear of it. Connecting and connected events pass no task, so nothing is
     * saved for them.
     */
    private DownloadHttpConnectionListener connListener = new DownloadHttpConnectionListener() {
        @Override
        public void onConnecting(String uuid) {
            notifyUpdate(null, uuid);
        }

        @Override
        public void onConnected(String uuid) {
            notifyUpdate(null, uuid);
        }

        @Override
        public void onTransferred(String uuid) {
            Downloader downloader = findTaksByUUID(uuid);
            if (downloader != null) {
                // Finished tasks take the completion path, which also triggers the success toast;
                // others get a plain update.
                if (downloader.isFinished()) {
                    QLLog.i(TAG, downloader.getFileName() + " finished");
                    notifyTaskCompleted(downloader, uuid);
                } else {
                    QLLog.i(TAG, downloader.getFileName() + " not finished");
                    notifyUpdate(downloader, uuid);
                }
            }
        }

        @Override
        public void onError(int errorCode, String uuid) {
            QLLog.i(TAG,"onError uuid :" +uuid);
            Downloader downloader = findTaksByUUID(uuid);
            if (downloader != null) {
                // Stores a readable message for the error code on the task; the update is sent
                // even when the task is not listed.
                downloader.setConnMessage(ErrorMessage.getErrorMessage(errorCode));
            }
            notifyUpdate(downloader, uuid);
        }

        @Override
        public void onTransProgress(String uuid) {
            Downloader dloadTask = findTaksByUUID(uuid);
            notifyUpdate(dloadTask, uuid);
        }

        @Override
        public void onTransError(String uuid) {
            Downloader dloadTask = findTaksByUUID(uuid);
            if (dloadTask == null) {
                notifyUpdate(null, uuid);
                return;
            }
            if (dloadTask.isTaskFailed()) {
                QLLog.i(TAG, dloadTask.getLabel() + " task failed");
            }else{
                QLLog.i(TAG, dloadTask.getLabel() + " task not failed");
            }
            notifyUpdate(dloadTask, uuid);
        }
    };

    /**
     * Saves the task first, then passes the UUID to each listener; a null task skips the save.
     */
    private void notifyUpdate(Downloader downloader, String uuid) {
        if (downloader != null) {
            DownloadHelper.getInstance().update(downloader);
        }
        QLLog.v("dm", "listener size : " + listeners.size());
        for (UpdateListener listener : new ArrayList<UpdateListener>(listeners)) {
            listener.notifyUpdate(uuid);
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds this manager; through
     * DownloadService.onCreate that is the main thread, where a Toast has to be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x0:
                    // Message 0 sends a local broadcast with action "0x88" and shows a success
                    // toast on the handler's thread.
                    LocalBroadcastManager.getInstance(AndroidFactory.getApplicationContext()).sendBroadcast(new Intent("0x88"));
                    Toast.makeText(AndroidFactory.getApplicationContext(), "下载成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void notifyTaskCompleted(Downloader downloader, String uuid) {
        if (downloader != null) {
            DownloadHelper.getInstance().update(downloader);
        }
        for (UpdateListener listener : new ArrayList<UpdateListener>(listeners)) {
            listener.notifyTaskCompleted(uuid);
        }
        // Posted rather than run directly because completion is reported from a connection thread.
        handler.sendEmptyMessage(0x0);
    }

    /**
     * Synchronized with stopTimer and caculateSpeeds so the flag and the timer change together.
     * The methods that add to, remove from or search resourceList hold the same lock, so the
     * timer and the connection threads never walk the list while it changes.
     */
    private synchronized void startTimer() {
        QLLog.i(TAG,"startTimer --- start");
        if (!isTimerStarted) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    boolean isRuned = caculateSpeeds(1);
                    if (!isRuned) {
                        // No task is active any more, so the timer cancels itself;
                        // resumeResourceDownload starts a new one when needed.
                        stopTimer();
                    }
                }
            };
            timer = new Timer("FileDownloadTimer");
            // Fixed-rate schedule with no delay, so caculateSpeeds runs at once and then every
            // 1000 ms.
            timer.scheduleAtFixedRate(task, 0, INTERVAL);
            isTimerStarted = true;
            QLLog.i(TAG,"startTimer --- end");
        }
    }

    private synchronized void stopTimer() {
        QLLog.i(TAG,"stopTimer --- start");
        if (isTimerStarted) {
            if (timer != null) {
                // A cancelled Timer cannot be scheduled again, so the reference is cleared and
                // startTimer builds a new one.
                timer.cancel();
                timer.purge();
                timer = null;
            }
            isTimerStarted = false;
            QLLog.i(TAG,"stopTimer --- end");
        }
    }

    private synchronized boolean caculateSpeeds(int second) {
        boolean isRuned = false;
        Iterator<Downloader> iter = resourceList.iterator();
        Downloader downloader = null;
        while (iter.hasNext()) {
            downloader = iter.next();
            // Active states 0 to 2 get a speed in KB per second: with 307200 bytes now, 102400 one
            // tick ago and second 1, (307200 - 102400) / 1024 / 1 gives 200. Integer division
            // drops remainders, so fewer than 1024 new bytes show as 0.
            if (downloader.getState() >= 0 && downloader.getState() <= 2) {
                int currentBytes = downloader.getCurLength();
                int lastSecondBytes = downloader.getPreLength();
                int increasedBytes = currentBytes - lastSecondBytes;
                int kbPerSecond = increasedBytes / 1024 / second;
                downloader.setPreLength(currentBytes);
                downloader.setSpeed(kbPerSecond);
                isRuned = true;
            } else {
                // Idle tasks show 0 and have their baseline moved to the current length, so bytes
                // from before a pause are not counted as one burst after resuming.
                downloader.setSpeed(0);
                downloader.setPreLength(downloader.getCurLength());
            }
        }
        return isRuned;
    }

    public void addListener(final UpdateListener listener) {
        QLLog.v("dm", "======" + listeners.contains(listener) + "=======");
        // Duplicates are ignored, so each listener receives each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }
}
