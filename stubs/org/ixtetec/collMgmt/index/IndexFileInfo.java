/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt.index;

import java.io.File;

/**
 * A file that an indexer could not index, and why.
 */
public class IndexFileInfo {

    private File file;

    private String reason;

    public IndexFileInfo(File file, String reason) {
        this.file = file;
        this.reason = reason;
    }

    public String toString() {
        return file + ": " + reason;
    }
}
