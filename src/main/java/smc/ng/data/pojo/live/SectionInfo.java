/*
 * Describes one live section with filter settings (tags, year, area, ranking mode) and raw JSON
 * parameters; it is Serializable with a fixed serialVersionUID. The name, jump target and three
 * flags can be set, but sectionId, newOnline, section and sectionParent have no getters in this
 * class.
 */
package smc.ng.data.pojo.live;

import java.io.Serializable;

/**
 * 栏目信息
 */
public class SectionInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int id;
    private String sectionName;
    // 栏目扩展参数（JSON文本）
    private String jsonPrameters;
    private String tags;
    private String year;
    // "-1" 表示全部
    private String area;
    // 排序方式
    private int rankingMode;
    // 跳转的栏目id
    private int sectionId;
    private boolean newOnline;
    // 是否跳转到栏目
    private boolean section;
    private boolean sectionParent;

    public int getId()
    {
        return id;
    }

    public String getSectionName()
    {
        return sectionName;
    }

    public void setSectionName(final String sectionName)
    {
        this.sectionName = sectionName;
    }

    public String getJsonPrameters()
    {
        return jsonPrameters;
    }

    public String getTags()
    {
        return tags;
    }

    public String getYear()
    {
        return year;
    }

    /**
     * area is a String, so the "-1" case must be tested with equals on the text, not as a number.
     */
    public String getArea()
    {
        return area;
    }

    public int getRankingMode()
    {
        return rankingMode;
    }

    public void setSectionId(final int sectionId)
    {
        this.sectionId = sectionId;
    }

    public void setNewOnline(final boolean newOnline)
    {
        this.newOnline = newOnline;
    }

    public void setSection(final boolean section)
    {
        this.section = section;
    }

    public void setSectionParent(final boolean sectionParent)
    {
        this.sectionParent = sectionParent;
    }
}
