/*
 * Groups what one self-media on-demand item needs for display: its video metadata, media files,
 * pictures, a horizontal picture and its author.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * 自媒体点播详情
 */
public class MediaSelfDemandInfo
{
    private MediaSelfVideoInfo contentInfo;
    /**
     * The two lists, the metadata and the author have no setters, so through this class they stay
     * null until filled from outside; check for null before iterating or reading them.
     */
    private List<MediaSelfVideoMedia> contentMediaList;
    private List<MediaSelfVideoPicture> contentPictureList;
    private String horizontalPic;
    // 作者
    private UserInfo userInfo;

    public MediaSelfVideoInfo getContentInfo()
    {
        return contentInfo;
    }

    public List<MediaSelfVideoMedia> getContentMediaList()
    {
        return contentMediaList;
    }

    public List<MediaSelfVideoPicture> getContentPictureList()
    {
        return contentPictureList;
    }

    public String getHorizontalPic()
    {
        return horizontalPic;
    }

    public void setHorizontalPic(final String horizontalPic)
    {
        this.horizontalPic = horizontalPic;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }
}
