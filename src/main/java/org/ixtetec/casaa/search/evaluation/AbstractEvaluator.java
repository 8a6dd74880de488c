package org.ixtetec.casaa.search.evaluation;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractEvaluator implements Evaluator {
	private static Log log = LogFactory.getLog(AbstractEvaluator.class);
	
	protected List relAssignments;

	/**
	 * Sets a new list of Relevant standards assignments each item of which is a <code>RelevanceAssignment</code>.
	 * All relevance assignments are used to evaluate against a single run.<br>
	 */
	public void setRelevanceAssignments(List relAssignments) {
		this.relAssignments = relAssignments;
	}
	
}
