/*
 * Groups a demand item's content record, media list and picture list with a horizontal image URL;
 * the lists are returned as stored and stay null until filled, and only the image URL has a
 * setter.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * 点播详情
 */
public class DemandInfo
{
    private VideoContentInfo contentInfo;
    private List<VideoMedia> contentMediaList;
    private List<VideoPicture> contentPictureList;
    private String horizontalPic;

    public VideoContentInfo getContentInfo()
    {
        return contentInfo;
    }

    public List<VideoMedia> getContentMediaList()
    {
        return contentMediaList;
    }

    public List<VideoPicture> getContentPictureList()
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
}
