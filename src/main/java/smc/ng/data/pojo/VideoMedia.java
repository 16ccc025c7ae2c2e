/*
 * One on-demand media file, pairing a play address with its definition label, both read-only.
 */
package smc.ng.data.pojo;

/**
 * 点播媒体文件
 */
public class VideoMedia
{
    // 播放地址
    private String visitpath;
    // 清晰度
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
