/*
 * One schedule entry: channel id, name, a Date start and a display string set separately;
 * getStartTime hands out the stored Date itself.
 */
package smc.ng.data.pojo;

import java.util.Date;

/**
 * 直播节目单
 */
public class BroadcastProgram
{
    private int channelId;
    private String programName;
    private Date startTime;
    // 显示用时间
    private String time;

    public int getChannelId()
    {
        return channelId;
    }

    public String getProgramName()
    {
        return programName;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(final String time)
    {
        this.time = time;
    }
}
