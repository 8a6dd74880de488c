/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt;

import org.ixtetec.collMgmt.index.IndexManager;
import org.ixtetec.collMgmt.index.IndexerManager;

/**
 * Gives the managers of the named indexes and indexers.
 */
public class ManagerFactory {

    private static final ManagerFactory instance = new ManagerFactory();

    private IndexManager indexManager = new IndexManager();

    private IndexerManager indexerManager = new IndexerManager();

    public static ManagerFactory getInstance() {
        return instance;
    }

    public IndexManager getIndexManager() {
        return indexManager;
    }

    public IndexerManager getIndexerManager() {
        return indexerManager;
    }
}
