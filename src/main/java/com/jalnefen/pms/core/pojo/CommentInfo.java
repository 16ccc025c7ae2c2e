/*
 * Read-only holder for one comment: its id, text, author nickname and head image, creation time
 * and diggType, with getters only and the default constructor.
 */
package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 评论（pms-service comment/comment_list）
 */
public class CommentInfo {
	private int id;
	private String content;
	private String nickname;
	private String headImg;
	private Date createTime;
	private int diggType;

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadImg() {
		return headImg;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public int getDiggType() {
		return diggType;
	}
}
