/*
 * One content item inside a section, with display data, author data and counters, plus a few
 * settable states. The read-only part describes the item itself; the settable part holds the
 * parent section's fee flag with its tag, two flags recording whether the content image and the
 * head image have been loaded, a praise flag and a query flag. Keeping these states on the item
 * lets each list entry be adjusted in place.
 */
package smc.ng.data.pojo;

/**
 * 栏目内容
 */
public class SectionContentInfo
{
    private int id;
    private int sectionId;
    private int type;
    private int contentType;
    private String name;
    private String showName;
    private String description;
    private String cover;
    /**
     * cover2 and horizontalPic sit beside cover; the class does not choose among them, so the
     * caller picks which picture to show.
     */
    private String cover2;
    private String horizontalPic;
    // 作者头像
    private String headImg;
    private String visitPath;
    // 作者认证
    private String autoName;
    private String createTime;
    private int playCount;
    private int isHot;
    // 是否收费
    private int feeFlag;
    // 作者id
    private int originalId;
    // 作者名称
    private String originalName;
    // 所在栏目的收费标记
    private int partentFeeFlag;
    /**
     * Text kept next to partentFeeFlag; the two setters are independent, so changing one does not
     * update the other.
     */
    private String partentFeeFlag_tag;
    /**
     * Both load flags start false and change only through their setters, so they stay false until
     * a load is recorded.
     */
    private boolean loadContentImg;
    private boolean loadHeadimg;
    // 已点赞
    private boolean praise;
    private boolean query;

    public int getId()
    {
        return id;
    }

    public int getSectionId()
    {
        return sectionId;
    }

    public int getType()
    {
        return type;
    }

    public int getContentType()
    {
        return contentType;
    }

    public String getName()
    {
        return name;
    }

    public String getShowName()
    {
        return showName;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCover()
    {
        return cover;
    }

    public String getCover2()
    {
        return cover2;
    }

    public String getHorizontalPic()
    {
        return horizontalPic;
    }

    public String getHeadImg()
    {
        return headImg;
    }

    public String getVisitPath()
    {
        return visitPath;
    }

    public String getAutoName()
    {
        return autoName;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public int getPlayCount()
    {
        return playCount;
    }

    public int getIsHot()
    {
        return isHot;
    }

    public int getFeeFlag()
    {
        return feeFlag;
    }

    public int getOriginalId()
    {
        return originalId;
    }

    public String getOriginalName()
    {
        return originalName;
    }

    public int getPartentFeeFlag()
    {
        return partentFeeFlag;
    }

    public void setPartentFeeFlag(final int partentFeeFlag)
    {
        this.partentFeeFlag = partentFeeFlag;
    }

    public String getPartentFeeFlag_tag()
    {
        return partentFeeFlag_tag;
    }

    public void setPartentFeeFlag_tag(final String partentFeeFlag_tag)
    {
        this.partentFeeFlag_tag = partentFeeFlag_tag;
    }

    public boolean isLoadContentImg()
    {
        return loadContentImg;
    }

    public void setLoadContentImg(final boolean loadContentImg)
    {
        this.loadContentImg = loadContentImg;
    }

    public boolean isLoadHeadimg()
    {
        return loadHeadimg;
    }

    public void setLoadHeadimg(final boolean loadHeadimg)
    {
        this.loadHeadimg = loadHeadimg;
    }

    public boolean isPraise()
    {
        return praise;
    }

    public void setPraise(final boolean praise)
    {
        this.praise = praise;
    }

    public boolean isQuery()
    {
        return query;
    }

    public void setQuery(final boolean query)
    {
        this.query = query;
    }
}
