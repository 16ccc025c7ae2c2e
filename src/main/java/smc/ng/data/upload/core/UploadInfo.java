/*
 * Tracks one upload task: local video and cover image paths, the target directory, the resulting
 * video id, a message and the transfer state. status, sendType and the two progress counters are
 * public fields updated directly, while the rest goes through setters. getUploadFileMsg packs the
 * video part into a new UploadFileMsg, and log prints the whole state.
 */
package smc.ng.data.upload.core;

import android.util.Log;

import java.io.Serializable;

/**
 * 上传任务。status：40 请求上传，10 传输中，20 暂停；sendType：1 上传文件，3 发送数据（结束）
 */
public class UploadInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String tag = "上传任务";

	private long id;
	/**
	 * Text fields start as empty strings, so getUploadFileMsg and log copy or print null only if a
	 * setter was given null.
	 */
	private String title = "";
	private String uploadDirectoyPath = "";
	private String localVideoFilePath = "";
	private String videoFileName = "";
	private String localImageFilePath = "";
	private String imageFileName = "";
	private int videoId;
	private String msg = "";
	private boolean select = false;

	/**
	 * A new task starts at status 40, sendType 1 and zero progress; nothing here checks moves
	 * between states, so any int can be written.
	 */
	public int status = 40;
	public int sendType = 1;
	/**
	 * log prints these as progress/sumProgree, e.g. 512/2048; sumProgree stays 0 until set, so a
	 * percentage from them must guard against dividing by zero.
	 */
	public long progress = 0;
	public long sumProgree = 0;

	public UploadInfo() {
	}

	/**
	 * 当前要上传的视频文件
	 */
	public UploadFileMsg getUploadFileMsg() {
		// A new message is built on each call with only the video file name, upload directory and
		// local video path; the image paths are left out, and later changes to this task do not
		// reach a message already returned.
		UploadFileMsg fileMsg = new UploadFileMsg();
		fileMsg.fileName = videoFileName;
		fileMsg.uploadDirectoyPath = uploadDirectoyPath;
		fileMsg.localFilePath = localVideoFilePath;
		return fileMsg;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUploadDirectoyPath() {
		return uploadDirectoyPath;
	}

	public void setUploadDirectoyPath(String uploadDirectoyPath) {
		this.uploadDirectoyPath = uploadDirectoyPath;
	}

	public String getLocalVideoFilePath() {
		return localVideoFilePath;
	}

	public void setLocalVideoFilePath(String localVideoFilePath) {
		this.localVideoFilePath = localVideoFilePath;
	}

	public String getVideoFileName() {
		return videoFileName;
	}

	public void setVideoFileName(String videoFileName) {
		this.videoFileName = videoFileName;
	}

	public String getLocalImageFilePath() {
		return localImageFilePath;
	}

	public void setLocalImageFilePath(String localImageFilePath) {
		this.localImageFilePath = localImageFilePath;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void log() {
		Log.e(tag, "============start==============");
		Log.v(tag, "id=" + id + " title=" + title + " videoId=" + videoId);
		Log.v(tag, "status=" + status + " sendType=" + sendType + " progress=" + progress + "/" + sumProgree);
		Log.v(tag, "uploadDirectoyPath=" + uploadDirectoyPath);
		Log.v(tag, "localVideoFilePath=" + localVideoFilePath + " videoFileName=" + videoFileName);
		Log.v(tag, "localImageFilePath=" + localImageFilePath + " imageFileName=" + imageFileName);
		Log.e(tag, "==============end===============");
	}

}
