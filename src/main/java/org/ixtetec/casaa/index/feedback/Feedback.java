/*
 * Defines a feedback contract that pairs a Standard with a set of lesson plans and a TermScorer,
 * yielding a term list once initialised by name.
 */
package org.ixtetec.casaa.index.feedback;

import java.util.List;
import java.util.Set;

import org.ixtetec.casaa.standards.Standard;

public  interface Feedback  {

	public void setStandard(Standard standard);
	public Standard getStandard();
	public void setLessonPlans(Set lessonPlans);
	public Set getLessonPlans();

	public void setTermScorer(TermScorer scorer);	
	public TermScorer getScorer();
	
	public List getTerms();
	public void init(String feedbackName);
	

}
