package smc.ng.data.pojo.live;

/**
 * 栏目内容
 */
public class SectionContent
{
    private int id;
    private String name;
    private String horizontalPic;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getHorizontalPic()
    {
        return horizontalPic;
    }
}
