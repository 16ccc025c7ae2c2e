package com.ng.activity.search.pojo;

/**
 * 内容类型 4 直播频道
 */
public class PojoBroadcastChannel extends PojoSectionContent {
}
