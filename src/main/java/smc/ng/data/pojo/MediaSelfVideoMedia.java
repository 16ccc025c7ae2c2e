/*
 * One media file of a self-media video: its access path and a usage description, both read-only.
 */
package smc.ng.data.pojo;

/**
 * 自媒体视频媒体文件
 */
public class MediaSelfVideoMedia
{
    private String visitpath;
    private String mediausagedesc;

    public String getVisitpath()
    {
        return visitpath;
    }

    public String getMediausagedesc()
    {
        return mediausagedesc;
    }
}
