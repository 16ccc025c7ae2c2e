/*
 * One follow message: the follower's name and head image plus a creation time, all read-only.
 */
package smc.ng.data.pojo;

/**
 * 关注消息
 */
public class MessageSubscribeInfo
{
    private String userName;
    private String headImg;
    private long createTime;

    public String getUserName()
    {
        return userName;
    }

    public String getHeadImg()
    {
        return headImg;
    }

    public long getCreateTime()
    {
        return createTime;
    }
}
