/*
 * Holds a user id, an int receive-message flag and the start and end of the receiving window.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 用户设置（消息接收）
 */
public class SettingInfo
{
    private int userId;
    // 是否接收消息
    private int receiveMsg;
    // 接收消息的时段
    private String receiveStartTime;
    private String receiveEndTime;
}
