/*
 * Holds the name and URL of one selectable stream, both set once in the constructor, plus a
 * channel name that stays null until setChannelName assigns it.
 */
package smc.ng.activity.main.live.player;

/**
 * 直播可切换的清晰度
 */
public class SwitchVideoModel {
    // 清晰度名称
    private String name;
    private String url;
    private String channelName;

    public SwitchVideoModel(final String name, final String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(final String channelName) {
        this.channelName = channelName;
    }
}
