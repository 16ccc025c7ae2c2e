package com.ng.activity.search.pojo;

/**
 * 内容类型 1 视频
 */
public class PojoVideoInfo extends PojoSectionContent {
}
