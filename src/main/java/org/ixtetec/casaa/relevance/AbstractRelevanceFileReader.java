package org.ixtetec.casaa.relevance;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This abstract class contains methods common to classes 
 * which read relevance data from disk.
 */
public abstract class AbstractRelevanceFileReader implements RelevanceFileReader {

	private static Log log = LogFactory.getLog(AbstractRelevanceFileReader.class);
    
	/** A list of <code>RelevanceAssignment</code>s. */
    private List relevanceAssignments;
    
    /** Sets the input file. */
    public void setInput(String path) {
        File file = new File(path);
        setInput(file);
    }
    
    /** Sets the input file. */
	public void setInput(File file) {
		if (file.exists()) {
			relevanceAssignments = loadRelevanceAssignments(file);
		} else {
            log.error("File - " + file.getAbsolutePath() + " does not exist.");
        }
	}

	/** Loads the relevance assignments. */
	public abstract List loadRelevanceAssignments(File file);

	/** Returns a list of <code>RelevanceAssignment</code>s. */
    public List getRelevanceAssignments() {
        return relevanceAssignments;
    }
    
    
}
