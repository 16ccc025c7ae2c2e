/*
 * One section tab: its id, its name and a parameters string, all read-only through getters.
 */
package smc.ng.activity.main.homemediaSelf.section;

/**
 * 栏目标签
 */
public class ContentTabInfo {
    private int id;
    private String sectionName;
    private String jsonPrameters;

    public int getId() {
        return id;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getJsonPrameters() {
        return jsonPrameters;
    }
}
