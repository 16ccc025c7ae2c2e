/*
 * Holds one download task: where the file comes from and where it goes, its label, content ids,
 * header properties, size and progress, and a state code. Worker threads and the database layer
 * read and write the same instance. Progress counters use synchronized accessors so those threads
 * see each other's updates. DownloadHelper saves a task and rebuilds it from the same fields. It
 * restores the saved length into both preLength and curLength.
 */
package smc.ng.data.downloader.core;

import android.text.TextUtils;

import com.ng.custom.util.debug.QLLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

// 下载对象
// uuid, 文件名filename, 下载地址, 存放文件directory, 文件可读标签label, 要求文件长度, 
// 当前下载长度，  内容类型contentType, 视频标识videoId,

public class Downloader implements Serializable{
	
	private static final long serialVersionUID = 958012318074586960L;

	private static final String TAG = Downloader.class.getSimpleName();
	
	// 任务状态 
	public static final int STATE_WAIT 		   = 0;// 等待
	public static final int STATE_CONNECTING   = 1;// 正在连接并获取全部信息
	public static final int STATE_DOWNLOADING  = 2;// 正在下载
	public static final int STATE_PAUSED 	   = 3;// 暂停
	public static final int STATE_FINISHED 	   = 4;// 下载完成
	public static final int STATE_FAILED 	   = 5;// 下载失败
	
	private String uuid 			= null;
	
	private String resourceUrl 		= null;
	private String imgUrl    		= null;
	private String fileDirectory 	= null;
	private String label 			= null;
	/**
	 * Together with videoId, this value lets DownloadHelper find a task by content rather than by
	 * URL.
	 */
	private int contentType 		= 0;
	private int videoId 			= 0; 
	private String fileName 		= null;
	
	private String connMessage		= null;
	private String type				= null;
	private boolean isFinished		= false;
	/**
	 * Selection flag kept with the task; it is not saved to the database.
	 */
	private boolean select     		= false;
	
	private int curLength;     // 当前线程下载长度
	
	private int speed;         // 当前线程下载速度

	/**
	 * Stays -1 until a size is known; isFinished compares curLength against this value.
	 */
	private int size 		   = -1;      // 文件总大小,初始值-1
	
	/**
	 * Created only on the first setConnProperty call, so getConnProperties returns null until a
	 * header is added.
	 */
	private HashMap<String, String> connProperties = null;
	
	private int preLength 	   = 0; 	// 上次程序退出时已经下载长度
	/**
	 * A new task starts as paused, and DownloadHelper.query also resets restored tasks to paused.
	 */
	private int state 		   = STATE_PAUSED;  // 任务状态
	
	public boolean isFinished(){
		// Both the flag and the length must agree: with size 1000, a set flag and curLength 800
		// still give false. While size is -1, any non-negative curLength satisfies the length
		// test.
		return isFinished && curLength>=size;
	}
	
	public void setFinished(boolean isFinish){
		this.isFinished = isFinish;
	}
	
	public boolean isTaskFailed(){
		// Only STATE_FAILED counts as failed; every other state, finished included, gives false.
		boolean isFailed = false;
		if(getState()==Downloader.STATE_FAILED){
			isFailed = true;
		}else if(getState()==Downloader.STATE_FINISHED){
			
		}
		QLLog.i(TAG, fileName+" task failed "+ isFailed);
		return isFailed;
	}
	
	
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public Downloader(String resourceUrl, String uuid, String label, String fileDirectory,
			String fileName) {
		// A null or empty uuid gets a random one, so every task has a key for database updates and
		// queue removal.
		this.uuid = TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString():uuid;
		this.resourceUrl = resourceUrl;
		this.label = label;
		this.fileDirectory = fileDirectory;
		this.fileName = fileName;
	}
	
	public Downloader(String resourceUrl, String uuid, String label, String imgUrl, String fileDirectory,
			String fileName) {
		this.uuid = TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString():uuid;
		this.resourceUrl = resourceUrl;
		this.label = label;
		this.fileDirectory = fileDirectory;
		this.fileName = fileName;
		this.imgUrl = imgUrl;
	}	

	public String getUUID() {
		return uuid;
	}
	
	public String getResourceUrl() {
		return resourceUrl;
	}
	
	public String getFileDirectory() {
		return fileDirectory;
	}
	
	public String getLabel() {
		// Falls back to the file name when no label was given.
		return !TextUtils.isEmpty(label)?label:fileName;
	}
	
	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getFileName() {
		return fileName;
	}
	
	public int getSize() {
		return size;
	}


	public void setSize(int size) {
		this.size = size;
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		switch (state) {
			case STATE_CONNECTING:
			case STATE_DOWNLOADING:
			case STATE_WAIT:
			case STATE_PAUSED:	
				this.state = state;
				break;
			case STATE_FINISHED:
			case STATE_FAILED:
				// Finished and failed are stored like the other states; the fall-through into
				// default only reaches the break.
				this.state = state;	
			default:
				break;
		}
		
	}

	
	/**
	 * Synchronized so a download thread's writes are seen by threads that read progress.
	 */
	public synchronized void setCurLength(int curLength){
		this.curLength = curLength;
	}
	
	public synchronized int getCurLength(){
		return curLength;
	}

	public synchronized int getSpeed() {
		return speed;
	}

	public synchronized void setSpeed(int speed) {
		this.speed = speed;
	}
	
	public boolean isSelect() {
		return select;
	}
	
	public void setSelect(boolean isSelect) {
		this.select = isSelect;
	}
		
	// 以下在补充下载
	public synchronized int getPreLength() {
		return preLength;
	}
	
	public synchronized void setPreLength(int length){
		preLength = length;
	}
	
	public String getConnMessage() {
		return connMessage;
	}
	
	public void setConnMessage(String message){
		connMessage = message;
	}
	
	public void setConnProperty(String key, String value){
		if(connProperties==null){
			// Lazy creation keeps a task with no headers at null; HeaderTool then stores "{}".
			connProperties = new HashMap<String, String>();
		}
		
		// A repeated key replaces the earlier value.
		connProperties.put(key, value);
	}
	
	public HashMap<String, String> getConnProperties() {
		return connProperties;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(TAG+"[")
		.append("name:"+fileName+"| ")
		.append("size:"+size+"| ")
		.append("isfinished:"+isFinished+"| ")
		.append("curlen:"+preLength+"| ")
		.append("uuid:"+uuid+"| ")
		.append("fileDirectory:"+fileDirectory+"| ")
		.append("url:"+resourceUrl)
		.append("]");
		return builder.toString();
	}
}
