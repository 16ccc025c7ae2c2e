/*
 * Represents one comment on a media item, with its author, like count, reply list and two boolean
 * flags. Three constructors cover an empty object, a root that carries only media fields, and a
 * reply that copies its parent's media fields and records the parent's id. Replies nest through
 * the children list, which stays null until setChildren is called.
 */
package smc.ng.data.pojo;

import java.util.ArrayList;

import smc.ng.data.Public;

/**
 * 评论
 */
public class CommentInfo
{
    private int id;
    private int parentid;
    private int mediaid;
    private int mediatype;
    private String medianame;
    private String mediaimg;
    private String content;
    private long createtime;
    // 点赞数
    private int upcount;
    /**
     * Two user ids are stored side by side, and no constructor fills either of them.
     */
    private int userid;
    private int userthirdid;
    private String userName;
    private String userImg;
    // 回复
    private ArrayList<CommentInfo> children;
    private boolean praise;
    private boolean query;

    /**
     * Leaves every field at its default, for callers that fill it through setters.
     */
    public CommentInfo()
    {
    }

    public CommentInfo(final int mediaid, final int mediatype,
            final String medianame, final String mediaimg)
    {
        // The id stays 0 here, so a reply built from this object gets parentid 0.
        this.mediaid = mediaid;
        this.mediatype = mediatype;
        this.medianame = medianame;
        this.mediaimg = mediaimg;
    }

    /**
     * 回复 parent（parent 的 id 为 0 时即直接评论该媒体）
     */
    public CommentInfo(final CommentInfo parent, final String content)
    {
        // Only the id and media fields are read from parent, so a null parent throws
        // NullPointerException here.
        this.parentid = parent.getId();
        this.mediaid = parent.getMediaid();
        this.mediatype = parent.getMediatype();
        this.medianame = parent.getMedianame();
        this.mediaimg = parent.getMediaimg();
        this.content = content;
        // The time comes from Public.currentTimeMillis; the id and author fields stay at their
        // defaults until set.
        this.createtime = Public.currentTimeMillis();
    }

    public int getId()
    {
        return id;
    }

    public void setId(final int id)
    {
        this.id = id;
    }

    public int getParentid()
    {
        return parentid;
    }

    public int getMediaid()
    {
        return mediaid;
    }

    public int getMediatype()
    {
        return mediatype;
    }

    public String getMedianame()
    {
        return medianame;
    }

    public String getMediaimg()
    {
        return mediaimg;
    }

    public String getContent()
    {
        return content;
    }

    public long getCreatetime()
    {
        return createtime;
    }

    public int getUpcount()
    {
        return upcount;
    }

    public void setUpcount(final int upcount)
    {
        this.upcount = upcount;
    }

    public int getUserid()
    {
        return userid;
    }

    public void setUserid(final int userid)
    {
        this.userid = userid;
    }

    public int getUserthirdid()
    {
        return userthirdid;
    }

    public void setUserthirdid(final int userthirdid)
    {
        this.userthirdid = userthirdid;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(final String userName)
    {
        this.userName = userName;
    }

    public String getUserImg()
    {
        return userImg;
    }

    public void setUserImg(final String userImg)
    {
        this.userImg = userImg;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public ArrayList<CommentInfo> getChildren()
    {
        return children;
    }

    public void setChildren(final ArrayList<CommentInfo> children)
    {
        this.children = children;
    }

    public boolean isPraise()
    {
        return praise;
    }

    public void setPraise(final boolean praise)
    {
        this.praise = praise;
    }

    public boolean isQuery()
    {
        return query;
    }

    public void setQuery(final boolean query)
    {
        this.query = query;
    }
}
