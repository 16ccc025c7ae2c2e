/*
 * Wraps the list of section content results; getResults returns the held list, or null when none
 * was set.
 */
package smc.ng.activity.main.homemediaSelf.section;

import java.util.List;

import smc.ng.data.pojo.SectionContentInfo;

/**
 * 栏目内容列表
 */
public class ContentInfo {
    private List<SectionContentInfo> results;

    public List<SectionContentInfo> getResults() {
        return results;
    }
}
