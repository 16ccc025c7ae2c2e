/*
 * Both callbacks identify the task only by its uuid.
 */
package smc.ng.data.downloader.core;

/**
 * 下载任务状态变化回调
 */
public interface UpdateListener {

	void notifyUpdate(String uuid);

	void notifyTaskCompleted(String uuid);

}
