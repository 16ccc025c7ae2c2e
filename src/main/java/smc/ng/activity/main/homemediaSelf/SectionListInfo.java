/*
 * Holds a list of section entries under the name results, with a plain getter and setter.
 */
package smc.ng.activity.main.homemediaSelf;

import java.util.List;

import smc.ng.data.pojo.SectionInfo;

public class SectionListInfo {

    private List<SectionInfo> results;

    public List<SectionInfo> getResults() {
        return results;
    }

    public void setResults(List<SectionInfo> results) {
        this.results = results;
    }
}
