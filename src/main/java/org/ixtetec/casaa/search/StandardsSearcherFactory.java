package org.ixtetec.casaa.search;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instantiates the standards searcher.
 */
public class StandardsSearcherFactory {
    private static Log log = LogFactory.getLog(StandardsSearcherFactory.class);

    /**
     * Instantiate Searcher using defaults.
     * 
     * @param indexDir
     *            the location of the index
     * @return a StandardsSearcherImpl over the given index
     */
    public static StandardsSearcher getStandardsSearcher(String indexDir)
    {
        // Always builds a plain StandardsSearcherImpl, with no feedback behaviour.
        return new StandardsSearcherImpl(indexDir);
    }
}
