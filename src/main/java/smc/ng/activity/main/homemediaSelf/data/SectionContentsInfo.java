/*
 * One item inside a recommended section: id, name, picture, content type, fee flag and play count,
 * plus the owning section's id, fee flag and tag. Only the three section fields have setters; the
 * rest are read-only through getters.
 */
package smc.ng.activity.main.homemediaSelf.data;

/**
 * 推荐栏目中的内容
 */
public class SectionContentsInfo {
    private int id;
    private String name;
    private String horizontalPic;
    private int contentType;
    private int feeFlag;
    private int playCount;
    private int sectionid;
    private int recommPartColumnFeeFlag;
    private String recommPartColumnFeeFlag_tag;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHorizontalPic() {
        return horizontalPic;
    }

    public int getContentType() {
        return contentType;
    }

    public int getFeeFlag() {
        return feeFlag;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getSectionid() {
        return sectionid;
    }

    public void setSectionid(final int sectionid) {
        this.sectionid = sectionid;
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
