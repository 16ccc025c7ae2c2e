/*
 * Read-only audio record whose fields have no setters here, so they stay null or zero unless
 * filled from outside these methods.
 */
package smc.ng.data.pojo;

/**
 * 音频信息
 */
public class AudioInfo
{
    private String name;
    private String cover;
    private String sourceurl;
    private int playcount;

    public String getName()
    {
        return name;
    }

    public String getCover()
    {
        return cover;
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
