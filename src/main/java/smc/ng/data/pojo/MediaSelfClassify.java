/*
 * Read-only category: an id, a name, and a tag list kept as one comma-separated string for callers
 * to split.
 */
package smc.ng.data.pojo;

/**
 * 自媒体内容分类
 */
public class MediaSelfClassify
{
    private int id;
    private String name;
    // 标签，逗号分隔
    private String taglist;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getTaglist()
    {
        return taglist;
    }
}
