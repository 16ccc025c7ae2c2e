/*
 * Holds one article detail; only articleContent has a setter, so the Base64 body can be replaced
 * in place, for example with the text EncryptUtils.getBase64Decrypt returns. The other fields have
 * getters only.
 */
package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 图文（pms-service article/article_detail），正文为 Base64
 */
public class ArticleInfo {
	private int id;
	private String articleName;
	private String articleContent;
	private String keywords;
	private String copyright;
	private String horizontalPic;
	private Date createTime;
	private int playCount;

	public int getId() {
		return id;
	}

	public String getArticleName() {
		return articleName;
	}

	public String getArticleContent() {
		return articleContent;
	}

	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getHorizontalPic() {
		return horizontalPic;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public int getPlayCount() {
		return playCount;
	}
}
