/*
 * A self-media user category with an id and a name.
 */
package smc.ng.data.pojo;

/**
 * 自媒体用户分类
 */
public class MediaSelfUserCategory
{
    private int id;
    private String name;

    public MediaSelfUserCategory()
    {
    }

    /**
     * Sets only the name; id stays 0.
     */
    public MediaSelfUserCategory(final String name)
    {
        this.name = name;
    }
}
