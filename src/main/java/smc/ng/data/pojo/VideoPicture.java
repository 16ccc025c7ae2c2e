/*
 * One on-demand picture: its access path and a usage label that tells pictures of the same item
 * apart.
 */
package smc.ng.data.pojo;

/**
 * 点播图片
 */
public class VideoPicture
{
    private String visitpath;
    // 图片用途，如“主海报”
    private String dpusagedesc;

    public String getVisitpath()
    {
        return visitpath;
    }

    public String getDpusagedesc()
    {
        return dpusagedesc;
    }
}
