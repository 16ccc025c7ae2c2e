package com.ng.activity.search.pojo;

/**
 * 内容类型 5 文章
 */
public class PojoArticleInfo extends PojoSectionContent {
}
