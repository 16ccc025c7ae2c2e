/*
 * One system message with a title, a body and a send time; the send time is kept as text, not as a
 * number.
 */
package smc.ng.data.pojo;

/**
 * 系统消息
 */
public class MessageSystemInfo
{
    private String title;
    private String content;
    private String sendtime;

    public String getTitle()
    {
        return title;
    }

    public String getContent()
    {
        return content;
    }

    public String getSendtime()
    {
        return sendtime;
    }
}
