/*
 * Read-only album record of name, artist, cover, description, source URL and play count; no
 * constructor or setter here assigns them, so they keep their defaults unless filled from outside
 * these methods.
 */
package smc.ng.data.pojo;

/**
 * 专辑信息
 */
public class AlbumInfo
{
    private String albumname;
    private String artist;
    private String cover;
    private String description;
    private String sourceurl;
    private int playcount;

    public String getAlbumname()
    {
        return albumname;
    }

    public String getArtist()
    {
        return artist;
    }

    public String getCover()
    {
        return cover;
    }

    public String getDescription()
    {
        return description;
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
