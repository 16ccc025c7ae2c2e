package com.ng.activity.search.pojo;

/**
 * 内容类型 6 图集
 */
public class PojoGalleryInfo extends PojoSectionContent {
}
