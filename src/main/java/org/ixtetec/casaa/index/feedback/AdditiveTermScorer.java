package org.ixtetec.casaa.index.feedback;

import java.util.List;

/**
 * A TermScorer whose scores are weighted and added to the terms' existing scores.
 * @see org.ixtetec.casaa.index.feedback.ConfigurableTermScorer
 */
public interface AdditiveTermScorer extends TermScorer {
	public void scoreTerms(List terms, double weight);
}
