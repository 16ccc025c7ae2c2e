/*
 * One picture of a self-media video, holding only its read-only access path.
 */
package smc.ng.data.pojo;

/**
 * 自媒体视频图片
 */
public class MediaSelfVideoPicture
{
    private String visitpath;

    public String getVisitpath()
    {
        return visitpath;
    }
}
