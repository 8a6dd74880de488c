/* Stand-in for the maker's org.ixtetec.collMgmt library (not published here): written from CASAA's callers. */
package org.ixtetec.collMgmt.index;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.collMgmt.lucene.index.LuceneIndex;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * The named indexes of the settings: an index <code>name</code> is defined by
 * <code>name.location</code> (its folder) and <code>name.analyzer</code> (the
 * name of its analyzer, see AnalyzerFactory).
 */
public class IndexManager {

    private static Log log = LogFactory.getLog(IndexManager.class);

    /**
     * @return a new Index read from the settings, or null when the settings
     *         define no location for the name
     */
    public Index getIndex(String name) {
        String location = PropertyHolder.getProperty(name + ".location");
        if (location == null) {
            log.error("No index defined for name " + name + " (no " + name + ".location setting).");
            return null;
        }
        return new LuceneIndex(name, location, PropertyHolder.getProperty(name + ".analyzer"));
    }
}
