/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt.index;

/**
 * A named index: where it lies and which analyzer writes and reads it.
 */
public interface Index {

    /** @return the index folder, or null when none is set */
    String getLocation();

    void setLocation(String location);

    /** @return the name of the analyzer (see AnalyzerFactory), or null */
    String getAnalyzerName();
}
