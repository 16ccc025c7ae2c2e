/*
 * One search hit that can describe different kinds of result: type and contentType tell them
 * apart, and the other fields give names, pictures, author details and counters. All fields are
 * read-only; strings default to null and counters to 0 when no value is given.
 */
package smc.ng.data.pojo;

/**
 * 搜索结果
 */
public class SearchInfo
{
    private int id;
    private int type;
    private int contentType;
    private String name;
    private String description;
    private String cover;
    private String horizontalPic;
    private String userName;
    private String userImg;
    /**
     * creator is text here, whereas the self-media video metadata holds its author id as an int.
     */
    private String creator;
    private int playCount;
    private int accessCount;
    private int followCount;

    public int getId()
    {
        return id;
    }

    public int getType()
    {
        return type;
    }

    public int getContentType()
    {
        return contentType;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCover()
    {
        return cover;
    }

    public String getHorizontalPic()
    {
        return horizontalPic;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getUserImg()
    {
        return userImg;
    }

    public String getCreator()
    {
        return creator;
    }

    public int getPlayCount()
    {
        return playCount;
    }

    public int getAccessCount()
    {
        return accessCount;
    }

    public int getFollowCount()
    {
        return followCount;
    }
}
