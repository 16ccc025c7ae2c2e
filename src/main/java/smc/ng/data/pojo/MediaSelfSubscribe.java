/*
 * Describes one self-media account in a subscription list: identity, display texts, follower count
 * and a subscribed flag. Only the flag is settable, so it can be changed in place while the other
 * fields stay as loaded.
 */
package smc.ng.data.pojo;

/**
 * 自媒体订阅
 */
public class MediaSelfSubscribe
{
    private int id;
    private String name;
    private String autoName;
    private String description;
    private String headImg;
    private int followCount;
    private boolean subscribed;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getAutoName()
    {
        return autoName;
    }

    public String getDescription()
    {
        return description;
    }

    public String getHeadImg()
    {
        return headImg;
    }

    public int getFollowCount()
    {
        return followCount;
    }

    public boolean isSubscribed()
    {
        return subscribed;
    }

    public void setSubscribed(final boolean subscribed)
    {
        this.subscribed = subscribed;
    }
}
