/*
 * One recommended section: its id, name, a parameters string, the contents shown in it, and the
 * section fee flag with its tag. Only the fee flag and its tag have setters; the other fields are
 * read-only through getters.
 */
package smc.ng.activity.main.homemediaSelf.data;

import java.util.List;

/**
 * 推荐栏目
 */
public class RecommendInfo {
    private int id;
    private String sectionName;
    private String jsonPrameters;
    private List<SectionContentsInfo> sectionContents;
    private int recommPartColumnFeeFlag;
    private String recommPartColumnFeeFlag_tag;

    public int getId() {
        return id;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getJsonPrameters() {
        return jsonPrameters;
    }

    /**
     * Returns the held list itself, so changes by callers affect this object; null when no list
     * was set.
     */
    public List<SectionContentsInfo> getSectionContents() {
        return sectionContents;
    }

    public int getRecommPartColumnFeeFlag() {
        return recommPartColumnFeeFlag;
    }

    public void setRecommPartColumnFeeFlag(final int recommPartColumnFeeFlag) {
        this.recommPartColumnFeeFlag = recommPartColumnFeeFlag;
    }

    public String getRecommPartColumnFeeFlag_tag() {
        return recommPartColumnFeeFlag_tag;
    }

    public void setRecommPartColumnFeeFlag_tag(final String recommPartColumnFeeFlag_tag) {
        this.recommPartColumnFeeFlag_tag = recommPartColumnFeeFlag_tag;
    }
}
