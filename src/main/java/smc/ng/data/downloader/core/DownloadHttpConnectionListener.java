/*
 * Adds completion, progress and error callbacks for a transfer, each keyed by the task's uuid.
 */
package smc.ng.data.downloader.core;

import smc.ng.data.downloader.http.HttpConnectionListener;

/**
 * 下载连接回调：传输完成、进度、传输出错
 */
public interface DownloadHttpConnectionListener extends HttpConnectionListener {

	void onTransferred(String uuid);

	void onTransProgress(String uuid);

	void onTransError(String uuid);

}
