/*
 * Runs download tasks on a shared ThreadPoolExecutor, which is created lazily on the first start
 * and again after stopAll. The remove and stopAll methods only touch tasks still waiting in the
 * queue. Every queued Runnable is expected to be a DownloadHttpConnection, so remove can match it
 * by its task's UUID. All three methods are synchronized, so creating, filling and shutting down
 * the pool never overlap.
 */
package smc.ng.data.downloader.core;

import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ThreadPool {
	
	private final String TAG = ThreadPool.class.getSimpleName();

	private final int corePoolSize = 3;		// 线程池维护线程的最少数量
	private final int maximumPoolSize = 5; 	// 线程池维护线程的最大数量
	private ThreadPoolExecutor pool = null;
	
	public ThreadPoolExecutor getPool() {
		return pool;
	}
	
	/**
	 * 添加并启动下载线程管理
	 */
	public synchronized void start(Runnable task){
		if (pool == null || pool.isShutdown()) {
			// Three core threads, up to five threads, a 60 s idle timeout and a fair queue of 100.
			// When the queue is full, DiscardOldestPolicy silently drops the oldest waiting task
			// to make room.
			pool = new ThreadPoolExecutor(corePoolSize, 
					maximumPoolSize, 
					60, 
					TimeUnit.SECONDS, 
					new ArrayBlockingQueue<Runnable>(100, true),
					new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		
		pool.execute(task);
		QLLog.v(TAG, "start ...... ");
		QLLog.v(TAG, task.toString());
	}
	
	public synchronized void remove(String uuid){
		if (!TextUtils.isEmpty(uuid) && pool != null) {
			 BlockingQueue<Runnable> queue = pool.getQueue();
			 // Only queued tasks are searched, so a task already running is not stopped here. The
			 // loop stops at the first match.
			 for (Runnable task: queue) {
                 if(uuid.equals(((DownloadHttpConnection)task).getDownloader().getUUID())){
                	 pool.remove(task);
                	 
                 	QLLog.v(TAG, "remove ...... ");
                 	QLLog.v(TAG, task.toString());
                 	break;
                 }
             }
		}
	}

	/**
	 * 停止下载线程管理
	 */
	public synchronized void stopAll(){
		if (pool != null) {
            // shutdownNow interrupts running tasks and returns the queued tasks that never
            // started. The next start call sees isShutdown and builds a new pool.
            List<Runnable> taskList = pool.shutdownNow();
            for (Runnable task : taskList) {
            	QLLog.v(TAG, "stop ...... ");
            	QLLog.v(TAG, task.toString());
			}
        }
	}
}
