package com.ng.activity.search.pojo;

/**
 * 内容类型 7 原创视频
 */
public class PojoOriginalVideo extends PojoSectionContent {
}
