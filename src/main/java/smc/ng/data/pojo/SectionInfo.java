/*
 * Describes one section: its id, name, display mode, extra parameters as JSON text and a section
 * to jump to. It is Serializable with a fixed serialVersionUID. id names this section while
 * sectionId names the jump target; the target and the flags are settable, so they can be filled
 * after the rest is loaded.
 */
package smc.ng.data.pojo;

import java.io.Serializable;

/**
 * 栏目信息
 */
public class SectionInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int id;
    private String sectionname;
    // 展示方式
    private int showmode;
    // 栏目扩展参数（JSON文本）
    private String jsonprameters;
    // 跳转的栏目id
    private int sectionId;
    // 新上线
    private boolean newOnline;
    // 是否跳转到栏目
    private boolean section;
    private boolean sectionParent;

    public int getId()
    {
        return id;
    }

    public String getSectionname()
    {
        return sectionname;
    }

    public int getShowmode()
    {
        return showmode;
    }

    /**
     * Returned as raw text, so its content must be parsed before use; SectionJsonData has the
     * shape of one sub-section entry in it.
     */
    public String getJsonprameters()
    {
        return jsonprameters;
    }

    public int getSectionId()
    {
        return sectionId;
    }

    public void setSectionId(final int sectionId)
    {
        this.sectionId = sectionId;
    }

    public void setNewOnline(final boolean newOnline)
    {
        this.newOnline = newOnline;
    }

    public boolean isSection()
    {
        return section;
    }

    public void setSection(final boolean section)
    {
        this.section = section;
    }

    public boolean isSectionParent()
    {
        return sectionParent;
    }

    public void setSectionParent(final boolean sectionParent)
    {
        this.sectionParent = sectionParent;
    }
}
