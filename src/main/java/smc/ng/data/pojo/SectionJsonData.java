/*
 * One sub-section entry from a section's JSON parameters: id, name and a parent flag, all
 * read-only.
 */
package smc.ng.data.pojo;

/**
 * 栏目扩展参数中的子栏目
 */
public class SectionJsonData
{
    private int id;
    private String name;
    private boolean parent;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public boolean isParent()
    {
        return parent;
    }
}
