/*
 * Holds the shared inputs of a feedback implementation: a standard, a set of lesson plans and a
 * term scorer. Subclasses build the term list in getTerms.
 */
package org.ixtetec.casaa.index.feedback;

import java.util.List;
import java.util.Set;

import org.ixtetec.casaa.standards.Standard;

public abstract class AbstractFeedback implements Feedback {

	protected Standard standard;
	/**
	 * Stored by reference, so later changes to the caller's set show through here.
	 */
	protected Set lessonPlans;
	protected TermScorer termScorer;
	
	public AbstractFeedback() {
		super();
	}
	/**
	 * @see org.ixtetec.casaa.index.feedback.Feedback#setStandard(org.ixtetec.casaa.standards.Standard)
	 */
	public void setStandard(Standard standard) {
		this.standard = standard;
	}
	
	/**
	 * @return Returns the standard.
	 */
	public Standard getStandard() {
		return standard;
	}
	/**
	 * @see org.ixtetec.casaa.index.feedback.Feedback#setLessonPlans(java.util.Set)
	 */
	public void setLessonPlans(Set lessonPlans) {
		this.lessonPlans = lessonPlans;
	}
	/**
	 * @return Returns the lessonPlans.
	 */
	public Set getLessonPlans() {
		return lessonPlans;
	}
	
	/**
	 * @see org.ixtetec.casaa.index.feedback.Feedback#setTermScorer(org.ixtetec.casaa.index.feedback.TermScorer)
	 */
	public void setTermScorer(TermScorer termScorer) {
		this.termScorer = termScorer;
	}
	
	/**
	 * @return Returns the scorer.
	 */
	public TermScorer getScorer() {
		return termScorer;
	}
	
	/**
	 * Implementations compute the terms from the fields above, which stay null until their setters
	 * are called.
	 */
	public abstract List getTerms();
}
