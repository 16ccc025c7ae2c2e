/*
 * Holds one self-media post: its identity, type, status and category, author, text and tags,
 * counts, image size data and four boolean state flags. It is Serializable, and every field is a
 * primitive or a String, so an instance serializes whole with no custom handling. Most text fields
 * have setters; the id, status, creator, modify time, comment count and image dimensions are
 * read-only here.
 */
package smc.ng.data.pojo;

import java.io.Serializable;

/**
 * 自媒体内容
 */
public class MediaSelfContent implements Serializable
{
    /**
     * An explicit id stops deserialization from rejecting stored data merely because the class was
     * recompiled after a change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * With no setter, the id stays 0 unless it is filled from outside these methods.
     */
    private int id;
    private int type;
    private int status;
    // 分类
    private int category;
    // 作者id
    private int creator;
    private String name;
    private String albumname;
    private String description;
    private String imgpath;
    private String visitPath;
    // 标签，逗号分隔
    private String tags;
    /**
     * Held as text; nothing here parses it.
     */
    private String modifyTime;
    private String autoName;
    private String userName;
    private String userImg;
    // 评论数
    private int commonCount;
    // 点赞数
    private int upCount;
    /**
     * Width, height and scale have getters only; dpFileSize is the one size field that callers can
     * reset.
     */
    private int dpFileWidth;
    private int dpFileHeight;
    private float dpFileScale;
    // 图片尺寸 w*h
    private String dpFileSize;
    /**
     * This flag and the three after it start false until their setters are called.
     */
    private boolean praise;
    private boolean query;
    private boolean loadContentImg;
    private boolean loadHeadimg;

    public int getId()
    {
        return id;
    }

    public int getType()
    {
        return type;
    }

    public void setType(final int type)
    {
        this.type = type;
    }

    public int getStatus()
    {
        return status;
    }

    public int getCategory()
    {
        return category;
    }

    public void setCategory(final int category)
    {
        this.category = category;
    }

    public int getCreator()
    {
        return creator;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getAlbumname()
    {
        return albumname;
    }

    public void setAlbumname(final String albumname)
    {
        this.albumname = albumname;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public String getImgpath()
    {
        return imgpath;
    }

    public void setImgpath(final String imgpath)
    {
        this.imgpath = imgpath;
    }

    public String getVisitPath()
    {
        return visitPath;
    }

    public void setVisitPath(final String visitPath)
    {
        this.visitPath = visitPath;
    }

    public String getTags()
    {
        return tags;
    }

    public void setTags(final String tags)
    {
        this.tags = tags;
    }

    public String getModifyTime()
    {
        return modifyTime;
    }

    public String getAutoName()
    {
        return autoName;
    }

    public void setAutoName(final String autoName)
    {
        this.autoName = autoName;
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
     * The comment count has a getter but no setter, unlike upCount.
     */
    public int getCommonCount()
    {
        return commonCount;
    }

    public int getUpCount()
    {
        return upCount;
    }

    /**
     * Lets callers adjust the like count in place.
     */
    public void setUpCount(final int upCount)
    {
        this.upCount = upCount;
    }

    public int getDpFileWidth()
    {
        return dpFileWidth;
    }

    public int getDpFileHeight()
    {
        return dpFileHeight;
    }

    public float getDpFileScale()
    {
        return dpFileScale;
    }

    public String getDpFileSize()
    {
        return dpFileSize;
    }

    /**
     * Accepts any string; the w*h form is not checked here.
     */
    public void setDpFileSize(final String dpFileSize)
    {
        this.dpFileSize = dpFileSize;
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

    public boolean isLoadContentImg()
    {
        return loadContentImg;
    }

    public void setLoadContentImg(final boolean loadContentImg)
    {
        this.loadContentImg = loadContentImg;
    }

    public boolean isLoadHeadimg()
    {
        return loadHeadimg;
    }

    public void setLoadHeadimg(final boolean loadHeadimg)
    {
        this.loadHeadimg = loadHeadimg;
    }
}
