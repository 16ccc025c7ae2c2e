/*
 * Read-only record of a self-media album: a name and an album name, a description, an image path,
 * an item total and the author id, none of which a constructor or setter here assigns.
 */
package smc.ng.data.pojo;

/**
 * 自媒体专辑信息
 */
public class MediaSelfAlbumInfo
{
    private String name;
    private String albumname;
    private String description;
    private String imgpath;
    private int total;
    // 作者id
    private int userId;

    public String getName()
    {
        return name;
    }

    public String getAlbumname()
    {
        return albumname;
    }

    public String getDescription()
    {
        return description;
    }

    public String getImgpath()
    {
        return imgpath;
    }

    public int getTotal()
    {
        return total;
    }

    public int getUserId()
    {
        return userId;
    }
}
