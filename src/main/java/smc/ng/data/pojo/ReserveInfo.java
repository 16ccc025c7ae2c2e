/*
 * Describes one reservation of a channel programme: channel and section, the programme text, its
 * start time as formatted text, a fee flag, and who made it when. Most fields have getters and
 * setters; createtime, userid and userthirdid can only be set, not read back through this class.
 */
package smc.ng.data.pojo;

/**
 * 预约
 */
public class ReserveInfo
{
    private int id;
    private int channelid;
    private int sectionid;
    private String channelname;
    private String channelimg;
    // 预约的节目
    private String reservecontent;
    // 节目开始时间 yyyy-MM-dd HH:mm:ss
    private String reservetime;
    private int feeflag;
    private long createtime;
    private int userid;
    private String userthirdid;

    public int getId()
    {
        return id;
    }

    public void setId(final int id)
    {
        this.id = id;
    }

    public int getChannelid()
    {
        return channelid;
    }

    public void setChannelid(final int channelid)
    {
        this.channelid = channelid;
    }

    public int getSectionid()
    {
        return sectionid;
    }

    public void setSectionid(final int sectionid)
    {
        this.sectionid = sectionid;
    }

    public String getChannelname()
    {
        return channelname;
    }

    public void setChannelname(final String channelname)
    {
        this.channelname = channelname;
    }

    public String getChannelimg()
    {
        return channelimg;
    }

    public void setChannelimg(final String channelimg)
    {
        this.channelimg = channelimg;
    }

    public String getReservecontent()
    {
        return reservecontent;
    }

    public void setReservecontent(final String reservecontent)
    {
        this.reservecontent = reservecontent;
    }

    /**
     * Because the start time is a string in a fixed pattern, comparing it needs parsing; plain
     * text comparison orders correctly only while every value keeps the same zero-padded format.
     */
    public String getReservetime()
    {
        return reservetime;
    }

    public void setReservetime(final String reservetime)
    {
        this.reservetime = reservetime;
    }

    public int getFeeflag()
    {
        return feeflag;
    }

    public void setFeeflag(final int feeflag)
    {
        this.feeflag = feeflag;
    }

    public void setCreatetime(final long createtime)
    {
        this.createtime = createtime;
    }

    public void setUserid(final int userid)
    {
        this.userid = userid;
    }

    public void setUserthirdid(final String userthirdid)
    {
        this.userthirdid = userthirdid;
    }

    /** 是否选中（删除用，不存不传） */
    private transient boolean select;

    /**
     * The transient modifier marks the flag as outside the object's serialized state, so
     * serializers that honour it leave it out and a restored object starts with false.
     */
    public boolean isSelect()
    {
        return select;
    }

    public void setSelect(final boolean select)
    {
        this.select = select;
    }
}
