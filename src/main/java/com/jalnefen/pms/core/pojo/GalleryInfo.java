/*
 * Read-only holder for one gallery's detail: id, name, keywords, horizontal picture, creation time
 * and play count; it has getters only, so values arrive through reflection, as a JSON mapper sets
 * them.
 */
package com.jalnefen.pms.core.pojo;

import java.util.Date;

/**
 * 图集（pms-service gallery/gallery_detail）
 */
public class GalleryInfo {
	private int id;
	private String galleryName;
	private String keywords;
	private String horizontalPic;
	private Date createTime;
	private int playCount;

	public int getId() {
		return id;
	}

	public String getGalleryName() {
		return galleryName;
	}

	public String getKeywords() {
		return keywords;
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
