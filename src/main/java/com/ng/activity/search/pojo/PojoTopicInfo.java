package com.ng.activity.search.pojo;

/**
 * 内容类型 3 专题
 */
public class PojoTopicInfo extends PojoSectionContent {
}
