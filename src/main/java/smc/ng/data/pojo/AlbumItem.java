/*
 * Album entry with id, type, name, cover and visit path; only the name can be changed through a
 * setter, and the rest are read through getters alone.
 */
package smc.ng.data.pojo;

/**
 * 专辑中的一项
 */
public class AlbumItem
{
    private int id;
    private int type;
    private String name;
    private String cover;
    private String visitPath;

    public int getId()
    {
        return id;
    }

    public int getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getCover()
    {
        return cover;
    }

    public String getVisitPath()
    {
        return visitPath;
    }
}
