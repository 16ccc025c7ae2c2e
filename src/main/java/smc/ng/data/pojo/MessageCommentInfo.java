/*
 * One comment or reply message: the media item it concerns (id, type, name, picture), the message
 * text, the other user's name and picture, and a creation time. Every field is read-only through
 * this class.
 */
package smc.ng.data.pojo;

/**
 * 评论/回复消息
 */
public class MessageCommentInfo
{
    private int id;
    private int mediaId;
    private int mediaType;
    private String mediaName;
    private String mediaImg;
    private String content;
    // 被回复的我的评论
    private String myContent;
    private String userName;
    private String userImg;
    private long createTime;

    public int getId()
    {
        return id;
    }

    public int getMediaId()
    {
        return mediaId;
    }

    public int getMediaType()
    {
        return mediaType;
    }

    public String getMediaName()
    {
        return mediaName;
    }

    public String getMediaImg()
    {
        return mediaImg;
    }

    public String getContent()
    {
        return content;
    }

    public String getMyContent()
    {
        return myContent;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getUserImg()
    {
        return userImg;
    }

    public long getCreateTime()
    {
        return createTime;
    }
}
