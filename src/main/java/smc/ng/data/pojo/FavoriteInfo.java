/*
 * Describes one saved favourite: who saved it, where the content sits and how to show it, plus
 * fee, demand-type and sub-list values. The long constructor fills the user, location and display
 * fields, and leaves the id and the three numeric flags at 0 until they are set. A transient
 * select flag marks entries in a selection.
 */
package smc.ng.data.pojo;

/**
 * 收藏
 */
public class FavoriteInfo
{
    /**
     * Stays 0 until setId is called; neither constructor assigns it.
     */
    private int id;
    private int userId;
    private int userthirdId;
    private int sectionId;
    private int contentId;
    private int contentType;
    private String contentName;
    private String contentDescription;
    private String contentImg;
    private int feeFlag;
    private int demandType;
    /**
     * Has a getter but no setter, so only code outside these methods can change it from 0.
     */
    private int subList;

    public FavoriteInfo()
    {
    }

    public FavoriteInfo(final int userId, final int userthirdId,
            final int sectionId, final int contentId, final int contentType,
            final String contentName, final String contentDescription,
            final String contentImg)
    {
        this.userId = userId;
        this.userthirdId = userthirdId;
        this.sectionId = sectionId;
        this.contentId = contentId;
        this.contentType = contentType;
        this.contentName = contentName;
        this.contentDescription = contentDescription;
        this.contentImg = contentImg;
    }

    public int getId()
    {
        return id;
    }

    public void setId(final int id)
    {
        this.id = id;
    }

    public int getUserId()
    {
        return userId;
    }

    public int getUserthirdId()
    {
        return userthirdId;
    }

    public int getSectionId()
    {
        return sectionId;
    }

    public int getContentId()
    {
        return contentId;
    }

    public int getContentType()
    {
        return contentType;
    }

    public String getContentName()
    {
        return contentName;
    }

    public String getContentImg()
    {
        return contentImg;
    }

    public int getFeeFlag()
    {
        return feeFlag;
    }

    public void setFeeFlag(final int feeFlag)
    {
        this.feeFlag = feeFlag;
    }

    public int getDemandType()
    {
        return demandType;
    }

    public void setDemandType(final int demandType)
    {
        this.demandType = demandType;
    }

    public int getSubList()
    {
        return subList;
    }

    /** 是否选中（删除用，不存不传） */
    private transient boolean select;

    /**
     * The backing field is transient, so Java serialization and JSON tools that honour the
     * modifier skip it.
     */
    public boolean isSelect()
    {
        return select;
    }

    public void setSelect(final boolean select)
    {
        this.select = select;
    }

    /**
     * Lets callers replace the image URL after construction.
     */
    public void setContentImg(final String contentImg)
    {
        this.contentImg = contentImg;
    }
}
