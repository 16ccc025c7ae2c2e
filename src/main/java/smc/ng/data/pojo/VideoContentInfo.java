/*
 * Read-only text and play count of an on-demand content item: name, description, actor, source URL
 * and play count, like the self-media video metadata without id, source, author or status.
 */
package smc.ng.data.pojo;

/**
 * 点播内容信息
 */
public class VideoContentInfo
{
    private String name;
    private String description;
    private String actor;
    private String sourceurl;
    private int playcount;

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

    public String getSourceurl()
    {
        return sourceurl;
    }

    public int getPlaycount()
    {
        return playcount;
    }
}
