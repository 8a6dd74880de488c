/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt.lucene.index;

import org.ixtetec.collMgmt.index.Index;

/**
 * A Lucene index folder with the name of its analyzer.
 */
public class LuceneIndex implements Index {

    private String name;

    private String location;

    private String analyzerName;

    public LuceneIndex(String name, String location, String analyzerName) {
        this.name = name;
        this.location = location;
        this.analyzerName = analyzerName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAnalyzerName() {
        return analyzerName;
    }

    public String toString() {
        return name + " @ " + location + " (analyzer " + analyzerName + ")";
    }
}
