/*
 * Result of resolving a shared video link: ok reports success, and the source URL, owner URL, name
 * and cover describe the video; nothing here ties those fields to ok, so check ok first.
 */
package smc.ng.data.pojo;

/**
 * 链接解析结果
 */
public class ShareVideoInfo
{
    private boolean ok;
    private String sourceUrl;
    private String ownerUrl;
    private String name;
    private String cover;

    public boolean isOk()
    {
        return ok;
    }

    public String getSourceUrl()
    {
        return sourceUrl;
    }

    public String getOwnerUrl()
    {
        return ownerUrl;
    }

    public String getName()
    {
        return name;
    }

    public String getCover()
    {
        return cover;
    }
}
