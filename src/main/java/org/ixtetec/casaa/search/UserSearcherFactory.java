/*
 * Keeps one Lucene IndexSearcher per User in a static map shared by all callers. Each searcher is
 * opened on first request from the path FeedbackIndexerFactory gives for that user, and closed on
 * release. Lookups depend on User equality, since the map is a HashMap keyed by User.
 */
package org.ixtetec.casaa.search;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;
import org.ixtetec.casaa.index.feedback.FeedbackIndexerFactory;
import org.ixtetec.users.User;

public class UserSearcherFactory {
    private static Log log =
        LogFactory.getLog( UserSearcherFactory.class );
    private static Map searchers = new HashMap();
    /**
     * Property keys formed by appending a suffix to this class's fully qualified name.
     */
    static final String INDEXES_DIR_KEY =
        UserSearcherFactory.class.getName() + ".indexes.dir";
    static final String INDEX_NAME_KEY =
		UserSearcherFactory.class.getName() + ".index.name";

    public static IndexSearcher getSearcher( User user ) {
        IndexSearcher searcher = null;
        if ( searchers.containsKey( user ) ) {
            searcher = ( IndexSearcher ) searchers.get( user );
        } else {
            try {
            	String indexPath = FeedbackIndexerFactory.getIndexPath( user );
                log.info( "IndexPath = " + indexPath );
                // When no index exists, or opening fails, null is returned and nothing is cached,
                // so a later call checks the path again.
                if ( IndexReader.indexExists( indexPath ) ) {
                    searcher =
                            new IndexSearcher( indexPath );
                    searchers.put( user, searcher );
                } else {
                    log.info( "No feedback index exists for user -  " +
                        user + ". No searcher available." );
                }
            } catch ( IOException e ) {
                log.error( "Failed to construct IndexSearcher for user - " + user, e );
            }
        }
        return searcher;
    }

    /**
     * Closes every cached searcher and then empties the map; if a close throws, the exception
     * propagates and the map is not cleared.
     */
    public static void releaseSearchers() throws Exception {
        if ( searchers != null && !searchers.isEmpty() ) {
            Collection values = searchers.values();
            for ( Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                IndexSearcher indexSearcher = ( IndexSearcher ) iterator.next();
                indexSearcher.close();
            }
            searchers.clear();
        }
    }

    public static void releaseSearcher( User user ) throws Exception {
        // Looks the user up through getSearcher, so a user with an index on disk but no cached
        // searcher has one opened and then closed. The entry is removed before closing, so even a
        // failed close, which is only logged, drops it from the cache.
        IndexSearcher searcher = getSearcher( user );
        try {
            if ( searcher != null ) {
                searchers.remove( user );
                searcher.close();
            }
        } catch ( Exception e ) {
            log.error( "Failed to close Searcher.", e );
        }
    }
}
