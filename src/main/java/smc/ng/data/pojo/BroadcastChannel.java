/*
 * Describes a live channel: its identity and artwork, the current and next programme, replay
 * support, its stream list, and fee flags for both the channel and its column. Programme start
 * times are kept as raw strings and are not parsed. Only the screenshot URL and the three fee
 * fields can be changed after creation.
 */
package smc.ng.data.pojo;

import java.util.List;

/**
 * 直播频道
 */
public class BroadcastChannel
{
    private int id;
    private String channelName;
    private String channelLogo;
    private String screenshotURL;
    // 正在播放的节目
    private String programPlaying;
    /**
     * Held as text; nothing here parses it.
     */
    private String programPlayingStartTime;
    // 下一个节目
    private String programNext;
    private String programNextStartTime;
    // 是否支持回看
    private int replayFlag;
    // 可回看的小时数
    private int replayTime;
    // 直播流
    private List<BroadcastResource> resources;
    /**
     * Channel-level fee flag, kept apart from columnFeeFlag, which belongs to the column
     * containing the channel.
     */
    private int feeFlag;
    // 所在栏目的收费标记
    private int columnFeeFlag;
    /**
     * A string tag that accompanies the numeric column fee flag.
     */
    private String columnFeeFlag_tag;

    public int getId()
    {
        return id;
    }

    public String getChannelName()
    {
        return channelName;
    }

    public String getChannelLogo()
    {
        return channelLogo;
    }

    public String getScreenshotURL()
    {
        return screenshotURL;
    }

    public void setScreenshotURL(final String screenshotURL)
    {
        this.screenshotURL = screenshotURL;
    }

    public String getProgramPlaying()
    {
        return programPlaying;
    }

    public String getProgramPlayingStartTime()
    {
        return programPlayingStartTime;
    }

    public String getProgramNext()
    {
        return programNext;
    }

    public String getProgramNextStartTime()
    {
        return programNextStartTime;
    }

    public int getReplayFlag()
    {
        return replayFlag;
    }

    public int getReplayTime()
    {
        return replayTime;
    }

    /**
     * Returns the stored list itself, which is null until filled, so any change to it affects this
     * channel.
     */
    public List<BroadcastResource> getResources()
    {
        return resources;
    }

    public int getFeeFlag()
    {
        return feeFlag;
    }

    public void setFeeFlag(final int feeFlag)
    {
        this.feeFlag = feeFlag;
    }

    public int getColumnFeeFlag()
    {
        return columnFeeFlag;
    }

    public void setColumnFeeFlag(final int columnFeeFlag)
    {
        this.columnFeeFlag = columnFeeFlag;
    }

    public String getColumnFeeFlag_tag()
    {
        return columnFeeFlag_tag;
    }

    public void setColumnFeeFlag_tag(final String columnFeeFlag_tag)
    {
        this.columnFeeFlag_tag = columnFeeFlag_tag;
    }
}
