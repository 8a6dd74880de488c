/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt.lucene.index;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.IndexReader;
import org.ixtetec.collMgmt.index.Index;

/**
 * Keeps one open IndexReader per index folder.
 */
public class IndexReaderManager {

    private static final IndexReaderManager instance = new IndexReaderManager();

    /** index location -> open reader */
    private Map readers = new HashMap();

    public static IndexReaderManager getInstance() {
        return instance;
    }

    /**
     * @return the shared reader of the index, opened on first use; null when
     *         the index has no location or no index lies there
     */
    public synchronized IndexReader getIndexReader(Index index) throws IOException {
        String location = index.getLocation();
        IndexReader reader = (IndexReader) readers.get(location);
        if (reader == null && location != null && IndexReader.indexExists(location)) {
            reader = IndexReader.open(location);
            readers.put(location, reader);
        }
        return reader;
    }

    /**
     * Forgets the shared reader of the index (before the index is rewritten).
     *
     * @return the reader, for the caller to close, or null
     */
    public synchronized IndexReader removeIndexReader(Index index) {
        return (IndexReader) readers.remove(index.getLocation());
    }
}
