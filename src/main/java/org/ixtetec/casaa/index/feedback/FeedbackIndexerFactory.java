/*
 * Caches one FeedbackIndexer per User in a static map, creating and initialising it on first
 * request with a per-user directory and an index name taken from properties.
 */
package org.ixtetec.casaa.index.feedback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.users.User;
import org.ixtetec.utils.properties.PropertyHolder;

public class FeedbackIndexerFactory {

	private static Log log = LogFactory.getLog(FeedbackIndexerFactory.class);
	/**
	 * Keyed by User, so cache hits depend on User's equals and hashCode.
	 */
	private static Map indexers = new HashMap();
	static final String INDEXES_DIR_KEY = FeedbackIndexerFactory.class.getName() + ".indexes.dir";
	static final String INDEX_NAME_KEY = FeedbackIndexerFactory.class.getName() + ".index.name";
	
	public static FeedbackIndexer getFeedbackIndexer(User user) {
		FeedbackIndexer feedbackIndexer = null;
		
		if(indexers.containsKey(user)) {
			feedbackIndexer = (FeedbackIndexer)indexers.get(user);
		} else {
			feedbackIndexer = new FeedbackIndexer();
		
			try {
		
				String indexPath = getIndexPath(user);
				log.info("IndexPath = " + indexPath);
				String indexName = PropertyHolder.getProperty(INDEX_NAME_KEY, "casaa");
				log.info("IndexName = " + indexName);
				feedbackIndexer.init(indexPath, indexName);
				
				// Cached only after init succeeds; on IOException the uninitialised indexer is
				// still returned and a later call tries again.
				indexers.put(user, feedbackIndexer);
				
			} catch (IOException e) {
				log.error("Failed to construct FeedbackIndexer for user - " + user, e);
			}
		}
		
		return feedbackIndexer;
	}
	
	public static String getIndexPath(User user) {
		// For example, with the directory property unset and user id 7 the path is "." plus the
		// separator plus "user7", i.e. ./user7 on Unix.
		return PropertyHolder.getProperty(INDEXES_DIR_KEY, ".") + File.separator + "user" + user.getId();
	}

}
