/*
 * Runs one resumable HTTP download for a Downloader, writing the response body into its local file
 * from the byte where the file left off. The constructor derives the resume point from the file on
 * disk and sets a Range header; handleResponse opens the file and copies the stream in 32 KB reads
 * while advancing the task's current length; handleConnectionFinished closes the file and reports
 * finished, paused or failed to the DownloadHttpConnectionListener. Pausing works through shared
 * state: another thread sets the task's state to 3, and the copy loop stops before its next read.
 */
package smc.ng.data.downloader.core;

import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import smc.ng.data.downloader.http.HttpConnection;
import smc.ng.data.downloader.http.HttpRequest;

public class DownloadHttpConnection extends HttpConnection {

    private static final String TAG = DownloadHttpConnection.class.getSimpleName();
    private Downloader downloader = null;
    private RandomAccessFile rav = null;
    public static final int MAX_BUFFER_SIZE = 1024 * 32;
    /**
     * Minimum gap in milliseconds between two progress callbacks in the copy loop.
     */
    public static final int NOTIFY_INTERVAL = 1000;

    protected DownloadHttpConnection(Downloader downloader, DownloadHttpConnectionListener listener) {
        this.downloader = downloader;
        this.listener = listener;
        File file = new File(downloader.getFileDirectory(), downloader.getFileName());
        long localSize = file.length();
        QLLog.i(TAG,"size "+downloader.getSize());
        QLLog.i(TAG,"local file size "+localSize);
        // Keeps at least one byte to request, so a complete file still gets a ranged request: with
        // size 1000 and a 1000-byte file, the resume point becomes 999 and the header reads
        // bytes=999-.
        if (localSize >= downloader.getSize()) {
            localSize = downloader.getSize() - 1;
        }
        QLLog.i(TAG,"local file size "+localSize);
        // Covers an unknown or zero size: size 0 gives 0 - 1 = -1 above, which is raised back to 0
        // so the request starts at the first byte.
        if (localSize < 0) {
            localSize = 0;
        }
        QLLog.i(TAG,"local file size "+localSize);
        downloader.setCurLength((int) localSize);
        request = new HttpRequest(downloader.getResourceUrl(), downloader.getUUID());
        request.setHeaders(downloader.getConnProperties());
         request.setHeader("Accept-Ranges", "bytes");
         request.setHeader("RANGE", "bytes=" + downloader.getCurLength() + "-");//断点续传
        QLLog.i(TAG,"RANGE : "+request.getHeader("RANGE"));
    }

    public Downloader getDownloader() {
        return downloader;
    }

    @Override
    public void handleResponse(InputStream is, int responseCode) throws IOException {
        QLLog.i(TAG,"handleResponse -------> responseCode :" + responseCode);
        // Any status other than 206 Partial Content means the body starts at byte 0, so the resume
        // point is reset and save2File seeks to the start of the file.
        if (!TextUtils.isEmpty(request.getHeader("RANGE")) && responseCode != 206) {
            // 服务器不支持断点续传，从头下载
            downloader.setCurLength(0);
        }
        File file = new File(downloader.getFileDirectory(), downloader.getFileName());
        // Mode rws writes content and metadata to the device on every write, so the bytes on disk
        // keep up with the current length used as the next resume point.
        rav = new RandomAccessFile(file, "rws");
        save2File(is, rav);
    }

    @Override
    public void handleConnectingFail() {
        handleConnectionFinished();
    }

    @Override
    public void handleConnectionFinished() {
        QLLog.i(TAG,getName() + " " + downloader.getCurLength() + "/" + downloader.getSize());
        try {
            if (rav != null) {
                rav.close();
                rav = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The finished flag is checked before the pause state; any other outcome counts as a
        // failure.
        if (downloader.isFinished()) {
            QLLog.i(TAG,getName() + " downloader finished");
            downloader.setState(4); //下载完成
            if (listener != null) {
                ((DownloadHttpConnectionListener) listener).onTransferred(downloader.getUUID());
            }
        } else if (downloader.getState() == 3) { //暂停
            QLLog.i(TAG,getName() + " downloader paused");
            downloader.setState(3);
            if (listener != null) {
                ((DownloadHttpConnectionListener) listener).onTransProgress(downloader.getUUID());
            }
        } else {
            QLLog.i(TAG,getName() + " downloader failed");
            downloader.setState(5); //下载失败
            if (listener != null) {
                ((DownloadHttpConnectionListener) listener).onTransError(downloader.getUUID());
            }
        }
    }

    private void save2File(InputStream is, RandomAccessFile rav) throws IOException {
        // A pause set before the response arrived is kept, so the loop below exits without
        // reading.
        if (downloader.getState() != 3) {
            downloader.setState(2); //下载中
        }
        byte[] bytes = new byte[MAX_BUFFER_SIZE];
        int numRead = -1;
        // Writing resumes at the current length: the clamped local size, or 0 after a non-206
        // reply.
        rav.seek(downloader.getCurLength());
        long preTime = System.currentTimeMillis();
        long curTime = 0;
        // State is checked before each read, so a pause set from another thread stops the copy
        // once the buffer in hand is written.
        while (downloader.getState() != 3 && (numRead = is.read(bytes)) != -1) {
            rav.write(bytes, 0, numRead);
            downloader.setCurLength(downloader.getCurLength() + numRead);
            curTime = System.currentTimeMillis();
            // Throttles progress callbacks: one fires only when more than 1000 ms have passed
            // since the last.
            if (curTime - preTime > NOTIFY_INTERVAL) {
                preTime = curTime;
                if (listener != null) {
                    ((DownloadHttpConnectionListener) listener).onTransProgress(downloader.getUUID());
                }
            }
            QLLog.d(TAG,getName() + "  " + downloader.getCurLength() + "/" + downloader.getSize());
        }
        QLLog.i(TAG," state "+downloader.getState());
        // Reaching end of stream without a pause marks the task finished, which
        // handleConnectionFinished turns into state 4 and onTransferred.
        if(downloader.getState() != 3){
            downloader.setFinished(true);
        }else if (downloader.getState() == 3){
            QLLog.i(TAG,getName() + " paused");
        }
    }


    @Override
    public String toString() {
        String tag = "[" + TAG + "]";
        String temp = tag + "downloader : " + downloader;
        return temp;
    }
}
