/*
 * Data for one recommendation banner: content id, type and fee flag, picture, link, and the
 * section it belongs to with that section's fee flag and tag. Only the section id and the two
 * section fee fields have setters, so only those can be changed after the object is built.
 */
package smc.ng.activity.main.homemediaSelf.data;

/**
 * 推荐页 banner
 */
public class BannerInfo {
    private int id;
    private int contentType;
    private int feeFlag;
    private String horizontalPic;
    private String advertUrl;
    private int sectionid;
    // 所在栏目的收费标记
    private int recommPartColumnFeeFlag;
    /**
     * Text tag that goes with recommPartColumnFeeFlag.
     */
    private String recommPartColumnFeeFlag_tag;

    public int getId() {
        return id;
    }

    public int getContentType() {
        return contentType;
    }

    public int getFeeFlag() {
        return feeFlag;
    }

    public String getHorizontalPic() {
        return horizontalPic;
    }

    public String getAdvertUrl() {
        return advertUrl;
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
