/*
 * One picture of a gallery. The empty constructor leaves every field null; the two-argument one
 * sets the file path and name, which have no setters, while description and creation time can be
 * set at any time.
 */
package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 图集中的一张图片（pms-service gallery/gallery_pic_list）
 */
public class ResourceInfo {
	private String filePath;
	private String resName;
	private String description;
	private Date createTime;

	public ResourceInfo() {
	}

	public ResourceInfo(String filePath, String resName) {
		this.filePath = filePath;
		this.resName = resName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getResName() {
		return resName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
