package com.ng.activity.search.pojo;

/**
 * 内容类型 2 专辑
 */
public class PojoAlbumInfo extends PojoSectionContent {
}
