/*
 * Runs one resumable FTP upload of a local file on a background thread and reports its progress
 * through the owning service. start() sets the start flag and spawns a worker running run(), which
 * loops while that flag holds. While sendType is 1 it logs in if needed, moves into the remote
 * directory (creating it), and takes the remote file's SIZE as the resume offset. It then uploads
 * from that offset, with a listener that adds to info.progress and pushes updates through
 * updateDB(). pause() clears the flags and aborts the data transfer, and the finally block
 * disconnects and clears the worker.
 */
package smc.ng.data.upload.core;

import android.text.TextUtils;

import com.ng.custom.util.QLFileUtil;
import com.ng.custom.util.debug.QLLog;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Uploads implements Runnable {

    private final String tag = Uploads.class.getSimpleName();

    /**
     * Shared between the worker thread, the transfer listener and callers of start() and pause();
     * every state change is pushed to the service through updateDB().
     */
    private UploadInfo info;
    private UploadService context;
    private FTPClient ftp;
    private String host;
    private String name;
    private String pwd = "";
    private boolean start = false;
    private boolean run = false;
    private boolean restart = false;
    /**
     * Buffer size handed to the FTP client after login: 16 * 1024 = 16384 bytes.
     */
    private int readBuffer = 16 * 1024;
    private boolean hostLogin = false;
    private Thread worker;
    /**
     * Set when start() runs while a worker thread still exists but is not running, so the worker's
     * finally block knows to start a new thread.
     */
    private boolean resume = false;

    public Uploads(UploadService context, UploadInfo info, String host, String name, String pwd) {
        this.context = context;
        this.info = info;
        this.host = host;
        this.name = name;
        this.pwd = pwd;
        // A task restored with status 10 or 40 starts at once; 40 is what start() assigns and 10
        // is what the listener's started() assigns.
        if (info.status == 10 || info.status == 40)
            start();

    }

    public boolean isStart() {
        return start;
    }

    public boolean isRun() {
        return run;
    }

    /**
     * Synchronized with the worker's final block, so a call either finds no worker and creates
     * one, or finds a worker that is not running and leaves resume for it to act on.
     */
    public synchronized void start() {
        start = true;
        info.status = 40;
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        } else if (!run)
            resume = true;
        updateDB();
    }

    /**
     * Clearing start stops the loop after the current pass, and aborting the data transfer
     * interrupts an upload that is in progress on the worker thread; false asks ftp4j to close the
     * data channel without sending an ABOR command.
     */
    public void pause() {
        start = false;
        run = false;
        info.status = 20;
        if (hostLogin || ftp != null) {
            try {
                ftp.abortCurrentDataTransfer(false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FTPIllegalReplyException e) {
                e.printStackTrace();
            }
        }
        updateDB();
    }

    /**
     * Pushes the whole info object to the service after each state or progress change.
     */
    public void updateDB() {
        context.updateList(info);
    }

    @Override
    public void run() {

        log("==============RUN==============");
        try {

            long size = 0;
            File file;
            UploadFileMsg uploadFileMsg;
            // After completed() sets sendType to 3, start is still true, so the next pass takes
            // the sendType 3 branch and returns.
            while (start) {
                if (info.sendType == 1) {
                    info.setMsg("视频上传");
                    uploadFileMsg = info.getUploadFileMsg();
                    uploadFileMsg.log();
                    run = true;
                    resume = false;
                    if (ftp != null)
                        log("ftp.isConnected()=" + ftp.isConnected());
                    if (ftp == null || !ftp.isConnected()) {
                        log("准备连接服务器。。。。。。。。");
                        if (!doHostLogin())
                            return;
                    }

                    String pwd = doPWD();
                    // doPWD returns the first message line of the PWD reply, so this is a
                    // substring test: the directory walk runs only when the current directory text
                    // does not contain the target path.
                    if (pwd.indexOf(uploadFileMsg.uploadDirectoyPath) == -1)
                        cwdAndMkd(uploadFileMsg.uploadDirectoyPath);
                    // doSIZE gives 0 when the server does not reply 213 (for example, no such file
                    // yet), so the upload then starts at byte 0.
                    info.progress = doSIZE(uploadFileMsg.fileName);
                    log("服务器上文件大小=" + QLFileUtil.showFileSize(info.progress) + " --> " + info.progress);
                    // Checked again because pause() may have cleared start during the network
                    // steps above.
                    if (start) {
                        file = new File(uploadFileMsg.localFilePath);
                        if (!file.exists()) {
                            log("上传文件不存在 --- " + uploadFileMsg.localFilePath);
                            return;
                        }
                        // The local file length is the total, so progress / sumProgree gives the
                        // fraction done.
                        size = file.length();
                        info.sumProgree = size;
                        log("上传文件   size=" + QLFileUtil.showFileSize(size) + "  ---------  " + size);
                        log("restart ： " + restart);

                        if (restart) {
                            info.progress = 0;
                            restart = !restart;
                        }
                        log("上传开始位置  " + QLFileUtil.showFileSize(info.progress) + " --> " + info.progress);
                        updateDB();
                        // The stream is closed in finally even when upload throws.
                        FileInputStream fileInputStream = new FileInputStream(file);
                        try {
                        // In ftp4j the first offset is the server restart point and the second is
                        // how many bytes to skip in the stream, so both take the bytes the server
                        // already holds. For example, with 1,048,576 bytes on the server, the
                        // upload resumes there and skips the same number of bytes locally.
                        ftp.upload(uploadFileMsg.fileName, fileInputStream, info.progress, info.progress,

                                new FTPDataTransferListener() {
                                    long lastRefreshTime = System.currentTimeMillis();

                                    @Override
                                    public synchronized void transferred(int bytes) {
                                        // progress counts from the resume offset, so it is an
                                        // absolute position: resuming at 1000 and receiving a
                                        // 16384-byte chunk gives 17384.
                                        info.progress += bytes;
                                        long time = System.currentTimeMillis();
                                        // lastRefreshTime starts when the listener is created; for
                                        // callbacks at 200 ms and 600 ms, only the second passes
                                        // the check below.
                                        long estimateTime = time - lastRefreshTime;
                                        log("time -- " + estimateTime + "     " + info.getTitle());
                                        // refresh at most every 500 ms
                                        if (estimateTime >= 500L) {
                                            lastRefreshTime = time;
                                            log("refresh --------------      " + info.getTitle());
                                            log("已上传:" + QLFileUtil.showFileSize(info.progress) + " --> " + QLFileUtil.showFileSize(bytes));
                                            updateDB();
                                        }
                                    }

                                    @Override
                                    public synchronized void started() {
                                        log("started.................");
                                        info.status = 10;
                                        updateDB();
                                    }

                                    @Override
                                    public synchronized void failed() {
                                        log("failed.................");
                                        // Failure goes through the same path as an abort, which
                                        // sets the status and clears start and run.
                                        aborted();
                                    }

                                    @Override
                                    public synchronized void completed() {
                                        log("completed.................");
                                        // Moves the task to the sendType 3 branch of the loop.
                                        info.sendType = 3;
                                        updateDB();
                                    }

                                    @Override
                                    public synchronized void aborted() {
                                        log("aborted.................");
                                        info.status = 20;
                                        // Clearing start here ends the while loop once upload
                                        // returns.
                                        reset();
                                        updateDB();
                                    }

                                });
                        } finally {
                            fileInputStream.close();
                        }
                    }
                } else if (info.sendType == 3) {
                    log("SEND_JSON_DATA   ----------> ");
                    info.setMsg("发送数据");
                    updateDB();
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed connect, login or transfer, ends the loop here.
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns, so the connection is closed and the
            // flags are cleared each time.
            doException();
            updateDB();
            // A start requested while this loop was stopping runs again on a new thread.
            synchronized (this) {
                // Cleared under the same lock that start() takes, so a start() arriving during
                // shutdown is either seen here through resume or creates a fresh thread itself.
                worker = null;
                if (resume) {
                    resume = false;
                    start();
                }
            }
        }

    }

    public void reset() {
        info.status = 20;
        start = false;
        run = false;
    }

    private void doException() {
        doQUIT();
        reset();
    }

    public boolean doHostLogin() throws IllegalStateException, UnsupportedEncodingException, IOException, FTPIllegalReplyException, FTPException {
        for (int i = 0; i < 3; i++) {
            if (ftp == null)
                ftp = new FTPClient();
            ftp.connect(host, 2121);
            ftp.login(name, pwd); // username, password
            ftp.setCharset("utf-8");
            ftp.setType(2);
            ftp.sendCustomCommand("TYPE I");
            ftp.setSEND_AND_RECEIVE_BUFFER_SIZE(readBuffer);
            hostLogin = ftp.isConnected();
            log("isConnected --> " + hostLogin);
            if (hostLogin)
                break;
        }
        if (hostLogin) {
            log("已连接上服务器。。。。。。。");
        } else {
            log("连接服务器失败。。。。。。。");
        }
        return hostLogin;
    }

    /**
     * Goes to root and then builds the path one segment at a time, trying CWD and, on failure, MKD
     * before trying CWD again, up to five times for each segment. For "video/a" it visits "/video"
     * and then "/video/a". It returns true when the final PWD text contains cwd.
     */
    public boolean cwdAndMkd(String cwd) throws IllegalStateException, IOException, FTPIllegalReplyException {
        log("切换目录中......to:" + cwd);
        boolean b = false;
        String[] directorys = cwd.split("/");
        doCWD("/");
        String dir = "";
        for (int i = 0; i < directorys.length; i++) {
            dir = dir + "/" + directorys[i];
            for (int j = 0; j < 5; j++) {
                if (doCWD(dir))
                    break;
                doMKD(dir);
            }
        }

        String pwd = doPWD();
        if (pwd.indexOf(cwd) != -1)
            b = true;
        return b;
    }

    public boolean doCWD(String dir) throws IllegalStateException, IOException, FTPIllegalReplyException {
        boolean b = false;
        FTPReply ftpReply = ftp.sendCustomCommand("CWD " + dir);
        log("cwd " + dir + " --- " + ftpReply.toString());
        // 250 is the FTP reply code for a completed file action.
        if (ftpReply != null && ftpReply.getCode() == 250) {
            b = true;
        }
        return b;
    }

    public String doPWD() throws IllegalStateException, IOException, FTPIllegalReplyException {
        String dir = "";
        FTPReply ftpReply = ftp.sendCustomCommand("PWD"); // 显示所在目录 pwd
        log("pwd --- " + ftpReply.toString());
        // 257 is the FTP reply code carrying a pathname; an empty string is returned otherwise.
        if (ftpReply != null && ftpReply.getCode() == 257 && ftpReply.getMessages().length > 0) {
            dir = ftpReply.getMessages()[0];
        }
        return dir;
    }

    public boolean doMKD(String dir) throws IllegalStateException, IOException, FTPIllegalReplyException {
        boolean b = false;
        FTPReply ftpReply = ftp.sendCustomCommand("MKD " + dir);
        log("mkd " + dir + " --- " + ftpReply.toString());
        // MKD also reports success with 257.
        if (ftpReply != null && ftpReply.getCode() == 257) {
            b = true;
        }
        return b;
    }

    public long doSIZE(String dir) throws IllegalStateException, IOException, FTPIllegalReplyException {
        long size = 0;
        FTPReply ftpReply = ftp.sendCustomCommand("SIZE " + dir);
        // 213 is the FTP file-status reply; the last message line made only of digits becomes the
        // size, and 0 is kept otherwise.
        if (ftpReply != null && ftpReply.getCode() == 213) {
            if (ftpReply.getMessages().length > 0) {
                String[] str = ftpReply.getMessages();
                for (int i = 0; i < str.length; i++) {
                    if (TextUtils.isDigitsOnly(str[i])) {
                        size = Long.parseLong(str[i]);
                    }
                }
            }
        }
        return size;
    }

    public void doQUIT() {
        if (ftp != null && hostLogin) {
            try {
                // false closes the connection without sending QUIT; all errors are ignored because
                // the session is being dropped anyway.
                ftp.disconnect(false);
            } catch (IllegalStateException e) {

            } catch (IOException e) {

            } catch (FTPIllegalReplyException e) {

            } catch (FTPException e) {

            }
            // hostLogin is true inside this branch, so toggling it always sets it to false.
            hostLogin = !hostLogin;
        }
    }

    public void log(String msg) {
        QLLog.v(tag, msg);
    }

}
