/*
 * Holds one post topic: its id, name and description.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 微博话题
 */
public class WeiboTopicInfo
{
    private int id;
    private String topicName;
    private String description;
}
