/*
 * Used through the weighted scoreTerms, a term at 4.0 with weight 0.5 ends at 4.0 + 2.0 = 6.0,
 * while one at 0.0 ends at 0.000005.
 */
package org.ixtetec.casaa.index.feedback;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DummyTermScorer extends AbstractAdditiveTermScorer implements AdditiveTermScorer {

	private static Log log = LogFactory.getLog(DummyTermScorer.class);

	// Gives every term without a positive score a small positive score.
	public void scoreTerms(List terms) {
		Iterator iterator = terms.iterator();
		
		while(iterator.hasNext()){
			Term term = (Term) iterator.next();
			if (term.getScore() <= 0.0){
				term.setScore(0.00001);
			}
		}
	}

	/**
	 * Has no configuration to read.
	 */
	public void init(String name) {
		
	}

}
