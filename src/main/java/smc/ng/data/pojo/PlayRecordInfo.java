/*
 * Holds one viewing-history entry. The section, content id and content type are fixed at
 * construction, and the title, poster, watch time and progress, completion flag, video length,
 * series position and name, and the demand, sub-list and fee values are filled in through setters.
 * The class only stores and returns these values, and toString prints every field for logging.
 */
package smc.ng.data.pojo;

/**
 * 观看记录对象
 */
public class PlayRecordInfo
{
    // 记录来自的页面
    private int sectionId;
    // 视频、专辑或专题id
    private int contentId;
    // 内容类型
    private int contentType;
    // 标题
    private String name;
    // 海报
    private String poster;

    // 观看时间
    private long watchTime;
    // 观看进度
    private long watchDuration;
    // 看完标记
    private boolean complete;

    // 视频时长
    private long videoDuration;

    // 剧集位置
    private int seriesIndex;
    // 合集标题
    private String seriesName;

    // 点播类型
    private int demandType;

    // 是否是子列表
    private int subList;

    // 是否收费
    private int feeFlag;

    /**
     * Only the three identifying values are taken here. Every other field keeps its Java default
     * (0, false or null) until its setter runs, so a record built with the constructor alone has a
     * null name, poster and series name.
     */
    public PlayRecordInfo(final int sectionId, final int contentId,
            final int contentType)
    {
        super();
        this.sectionId = sectionId;
        this.contentId = contentId;
        this.contentType = contentType;
    }

    /**
     * Returns the raw int stored by setFeeFlag, or 0 if it was never set.
     */
    public int getFeeFlag()
    {
        return feeFlag;
    }

    public void setFeeFlag(final int feeFlag)
    {
        this.feeFlag = feeFlag;
    }

    public int getSubList()
    {
        return subList;
    }

    public void setSubList(final int subList)
    {
        this.subList = subList;
    }

    public int getDemandType()
    {
        return demandType;
    }

    public void setDemandType(final int demandType)
    {
        this.demandType = demandType;
    }

    public int getContentId()
    {
        return contentId;
    }

    public void setContentId(final int contentId)
    {
        this.contentId = contentId;
    }

    public int getContentType()
    {
        return contentType;
    }

    public void setContentType(final int contentType)
    {
        this.contentType = contentType;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getPoster()
    {
        return poster;
    }

    public void setPoster(final String poster)
    {
        this.poster = poster;
    }

    public long getWatchTime()
    {
        return watchTime;
    }

    public void setWatchTime(final long watchTime)
    {
        this.watchTime = watchTime;
    }

    public long getWatchDuration()
    {
        return watchDuration;
    }

    public void setWatchDuration(final long watchDuration)
    {
        this.watchDuration = watchDuration;
    }

    public boolean isComplete()
    {
        return complete;
    }

    public void setComplete(final boolean complete)
    {
        this.complete = complete;
    }

    public long getVideoDuration()
    {
        return videoDuration;
    }

    public void setVideoDuration(final long videoDuration)
    {
        this.videoDuration = videoDuration;
    }

    public int getSectionId()
    {
        return sectionId;
    }

    public void setSectionId(final int sectionId)
    {
        this.sectionId = sectionId;
    }

    public int getSeriesIndex()
    {
        return seriesIndex;
    }

    public void setSeriesIndex(final int seriesIndex)
    {
        this.seriesIndex = seriesIndex;
    }

    public String getSeriesName()
    {
        return seriesName;
    }

    public void setSeriesName(final String seriesName)
    {
        this.seriesName = seriesName;
    }

    /**
     * Fields are printed in a different order from their declaration, with watchTime before name.
     * A null string field shows as the text null inside the quotes, for example name='null'.
     */
    @Override
    public String toString()
    {
        return "PlayRecordInfo{" + "sectionId=" + sectionId + ", contentId="
                + contentId + ", contentType=" + contentType + ", watchTime="
                + watchTime + ", name='" + name + '\'' + ", poster='" + poster
                + '\'' + ", complete=" + complete + ", watchDuration="
                + watchDuration + ", videoDuration=" + videoDuration
                + ", seriesIndex=" + seriesIndex + ", seriesName='"
                + seriesName + '\'' + ", demandType=" + demandType
                + ", subList=" + subList + ", feeFlag=" + feeFlag + '}';
    }
}
