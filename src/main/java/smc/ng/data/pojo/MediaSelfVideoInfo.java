/*
 * Read-only metadata of a self-media video: name, description, actor, source and source link, play
 * count, author id and status. No setters are declared, so values can't be changed through this
 * class.
 */
package smc.ng.data.pojo;

/**
 * 自媒体视频信息
 */
public class MediaSelfVideoInfo
{
    private int id;
    private String name;
    private String description;
    private String actor;
    private String source;
    private String sourceurl;
    private int playcount;
    // 作者id
    private int creator;
    /**
     * Integer rather than int, so status can be null; unboxing it without a null check throws a
     * NullPointerException.
     */
    private Integer status;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getActor()
    {
        return actor;
    }

    public String getSource()
    {
        return source;
    }

    public String getSourceurl()
    {
        return sourceurl;
    }

    public int getPlaycount()
    {
        return playcount;
    }

    public int getCreator()
    {
        return creator;
    }

    public Integer getStatus()
    {
        return status;
    }
}
