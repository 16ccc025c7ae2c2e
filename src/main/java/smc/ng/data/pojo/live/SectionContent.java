/*
 * One read-only content entry of a live section: id, name, horizontal picture, content type, fee
 * flag, an advert URL and a sort number. sortNo is only carried here; this class sorts nothing by
 * it.
 */
package smc.ng.data.pojo.live;

/**
 * 栏目内容
 */
public class SectionContent
{
    private int id;
    private String name;
    private String horizontalPic;
    private int contentType;
    private int feeFlag;
    private String advertUrl;
    private int sortNo;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getHorizontalPic()
    {
        return horizontalPic;
    }

    public int getContentType()
    {
        return contentType;
    }

    public int getFeeFlag()
    {
        return feeFlag;
    }

    public String getAdvertUrl()
    {
        return advertUrl;
    }

    public int getSortNo()
    {
        return sortNo;
    }
}
