/*
 * Describes a self-media user profile with per-kind content counters and whether the current
 * viewer follows it. It is Serializable with a fixed serialVersionUID, so the whole object can be
 * written and read back. After creation only the media, audio, album and image-and-text counts and
 * the follow flag can be changed.
 */
package smc.ng.data.pojo;

import java.io.Serializable;

/**
 * 自媒体用户信息
 */
public class MediaSelfInfo implements Serializable
{
    /**
     * Fixed at 1 so serialized copies stay readable after compatible field changes; changing it
     * makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    // 认证
    private String authName;
    private String description;
    private String headImg;
    private String sex;
    // 粉丝数
    private int followCount;
    /**
     * contentCount has no setter and is not derived from the four per-kind counts below, so
     * nothing here keeps it equal to their sum.
     */
    private int contentCount;
    private int mediaCount;
    private int audioCount;
    private int albumCount;
    private int imgAndTextCount;
    // 是否已关注：1 是，0 否
    private int isFollow;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getAuthName()
    {
        return authName;
    }

    public String getDescription()
    {
        return description;
    }

    public String getHeadImg()
    {
        return headImg;
    }

    public String getSex()
    {
        return sex;
    }

    public int getFollowCount()
    {
        return followCount;
    }

    public int getContentCount()
    {
        return contentCount;
    }

    public int getMediaCount()
    {
        return mediaCount;
    }

    public void setMediaCount(final int mediaCount)
    {
        this.mediaCount = mediaCount;
    }

    public int getAudioCount()
    {
        return audioCount;
    }

    public void setAudioCount(final int audioCount)
    {
        this.audioCount = audioCount;
    }

    public int getAlbumCount()
    {
        return albumCount;
    }

    public void setAlbumCount(final int albumCount)
    {
        this.albumCount = albumCount;
    }

    public int getImgAndTextCount()
    {
        return imgAndTextCount;
    }

    public void setImgAndTextCount(final int imgAndTextCount)
    {
        this.imgAndTextCount = imgAndTextCount;
    }

    public int getIsFollow()
    {
        return isFollow;
    }

    public void setIsFollow(final int isFollow)
    {
        this.isFollow = isFollow;
    }
}
