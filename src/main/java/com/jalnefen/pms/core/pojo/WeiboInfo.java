/*
 * Read-only holder of one microblog post: author id and nickname, portal id, text, picture path
 * and linked video id, exposed through getters with no setters.
 */
package com.jalnefen.pms.core.pojo;

/**
 * 微博
 */
public class WeiboInfo
{
    private int id;
    private int userId;
    private String nickname;
    private int portalId;
    // 内容，话题写作 #话题名#
    private String weiboContent;
    // 图片路径（上传时为本地文件）
    private String picPath;
    private int videoId;

    public int getUserId()
    {
        return userId;
    }

    public int getPortalId()
    {
        return portalId;
    }

    public int getVideoId()
    {
        return videoId;
    }

    public String getWeiboContent()
    {
        return weiboContent;
    }

    public String getPicPath()
    {
        return picPath;
    }

    public String getNickname()
    {
        return nickname;
    }
}
