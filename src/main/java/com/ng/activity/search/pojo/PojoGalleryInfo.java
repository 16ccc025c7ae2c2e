package com.ng.activity.search.pojo;

/** 图集 */
public class PojoGalleryInfo extends PojoSectionContent {
}
