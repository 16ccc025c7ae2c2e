/*
 * Read-only description of one stream: a name, a URL, and integer codes for type, operator and
 * protocol, none of which the code here assigns.
 */
package smc.ng.data.pojo;

/**
 * 直播流
 */
public class BroadcastResource
{
    // 清晰度名称
    private String resName;
    private String resUrl;
    private int resType;
    private int operator;
    private int streamProtocol;

    public String getResName()
    {
        return resName;
    }

    public String getResUrl()
    {
        return resUrl;
    }

    public int getResType()
    {
        return resType;
    }

    public int getOperator()
    {
        return operator;
    }

    public int getStreamProtocol()
    {
        return streamProtocol;
    }
}
