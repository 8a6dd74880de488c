/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt.index;

import java.io.File;
import java.util.List;

/**
 * Writes queued files into an index.
 */
public interface Indexer {

    void setIndex(Index index);

    /** Queues a file for the next {@link #index(boolean, boolean, List)}. */
    void addFile(File file);

    /**
     * Indexes the queued files.
     *
     * @param overwrite create the index anew instead of adding to it
     * @param failFast stop at the first file that fails, instead of going on
     * @param failures receives one IndexFileInfo per file that failed
     * @return the number of files indexed
     * @throws IndexerException when the index cannot be written, or a file
     *         fails and failFast is set
     */
    int index(boolean overwrite, boolean failFast, List failures) throws IndexerException;
}
