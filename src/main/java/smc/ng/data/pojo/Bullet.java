/*
 * All five fields are fixed at construction and only the appearance time has a getter, so the
 * text, colour, position and size stay inside the object.
 */
package smc.ng.data.pojo;

/**
 * 弹幕
 */
public class Bullet
{
    private String text;
    private int color;
    // 位置
    private int location;
    // 字号
    private int textSize;
    // 出现时间
    private long time;

    public Bullet(final String text, final int color, final int location,
            final int textSize, final long time)
    {
        this.text = text;
        this.color = color;
        this.location = location;
        this.textSize = textSize;
        this.time = time;
    }

    public long getTime()
    {
        return time;
    }
}
