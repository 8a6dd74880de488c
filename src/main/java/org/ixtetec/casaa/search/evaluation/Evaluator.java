package org.ixtetec.casaa.search.evaluation;

import java.util.List;

/**
 * Evaluates a particular set of relevance assignment against search results.
 *  
 */
public interface Evaluator {

	/**
	 * Sets a new list of relevance assignments each item of which is an instance
	 * of <code>RelevanceAssignment</code> instance.
	 */
	void setRelevanceAssignments(List relAssignments);
	
	/**
	 * Evaluates a current set of relevance assignments. 
	 * 
	 * @param useFeedback whether relevance feedback is used in the search
	 * @param runMessage String message a required message always given before every run to provide a small description of that run 
	 */
	public void evaluate(final boolean useFeedback, final String runMessage);
}
