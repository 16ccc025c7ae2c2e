package com.ng.activity.search.pojo;

/** 图文 */
public class PojoArticleInfo extends PojoSectionContent {
}
