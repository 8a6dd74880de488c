/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt.index;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.classes.ClassHelper;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * The named indexers of the settings: an indexer <code>name</code> is an
 * instance of the class named by <code>name.indexer.class</code>.
 */
public class IndexerManager {

    private static Log log = LogFactory.getLog(IndexerManager.class);

    /**
     * @return a new Indexer, or null when the name is not defined or its class
     *         is not an Indexer
     */
    public Indexer getIndexer(String name) {
        String className = PropertyHolder.getProperty(name + ".indexer.class");
        if (className == null) {
            log.error("No indexer defined for name " + name + " (no " + name + ".indexer.class setting).");
            return null;
        }
        Object indexer = ClassHelper.newInstance(className);
        if (indexer instanceof Indexer) {
            return (Indexer) indexer;
        }
        log.error(className + " is not an Indexer.");
        return null;
    }
}
