/*
 * Collects message state for four kinds: comments, replies, follows and system messages. Each kind
 * has a count, a last-update time and a text, all freely settable with no validation. getCount
 * adds the four counts into one total on each call.
 */
package smc.ng.data.pojo;

/**
 * 消息统计
 */
public class MessageCountInfo
{
    // 评论数
    private int commencount;
    // 回复数
    private int replaycount;
    // 关注数
    private int followcount;
    /**
     * Each update time pairs with the count and text of the same kind; the kinds are kept in
     * separate fields so each can be updated on its own.
     */
    private long commentupdatetime;
    private long replayupdatetime;
    private long followupdatetime;
    private String commentstr;
    private String replaystr;
    private String followstr;
    // 系统消息
    private int systemCount;
    private String systemStr;
    private long systemUpdateTime;

    public int getCommencount()
    {
        return commencount;
    }

    public void setCommencount(final int commencount)
    {
        this.commencount = commencount;
    }

    public int getReplaycount()
    {
        return replaycount;
    }

    public void setReplaycount(final int replaycount)
    {
        this.replaycount = replaycount;
    }

    public int getFollowcount()
    {
        return followcount;
    }

    public void setFollowcount(final int followcount)
    {
        this.followcount = followcount;
    }

    public long getCommentupdatetime()
    {
        return commentupdatetime;
    }

    public void setCommentupdatetime(final long commentupdatetime)
    {
        this.commentupdatetime = commentupdatetime;
    }

    public long getReplayupdatetime()
    {
        return replayupdatetime;
    }

    public void setReplayupdatetime(final long replayupdatetime)
    {
        this.replayupdatetime = replayupdatetime;
    }

    public long getFollowupdatetime()
    {
        return followupdatetime;
    }

    public void setFollowupdatetime(final long followupdatetime)
    {
        this.followupdatetime = followupdatetime;
    }

    public String getCommentstr()
    {
        return commentstr;
    }

    public void setCommentstr(final String commentstr)
    {
        this.commentstr = commentstr;
    }

    public String getReplaystr()
    {
        return replaystr;
    }

    public void setReplaystr(final String replaystr)
    {
        this.replaystr = replaystr;
    }

    public String getFollowstr()
    {
        return followstr;
    }

    public void setFollowstr(final String followstr)
    {
        this.followstr = followstr;
    }

    public int getSystemCount()
    {
        return systemCount;
    }

    public void setSystemCount(final int systemCount)
    {
        this.systemCount = systemCount;
    }

    public String getSystemStr()
    {
        return systemStr;
    }

    public void setSystemStr(final String systemStr)
    {
        this.systemStr = systemStr;
    }

    public long getSystemUpdateTime()
    {
        return systemUpdateTime;
    }

    public void setSystemUpdateTime(final long systemUpdateTime)
    {
        this.systemUpdateTime = systemUpdateTime;
    }

    /**
     * 消息总数
     */
    public int getCount()
    {
        // Adds the four counts with no caching, so it reflects the latest setters; for example 2
        // comments, 1 reply, 0 follows and 3 system messages give 6. int addition wraps if the sum
        // passes Integer.MAX_VALUE.
        return commencount + replaycount + followcount + systemCount;
    }
}
