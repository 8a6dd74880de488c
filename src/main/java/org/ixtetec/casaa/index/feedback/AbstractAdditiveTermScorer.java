/*
 * Adds a subclass's weighted in-place scoring onto each term's existing score, so that several
 * scorers can be stacked on one term list.
 */
package org.ixtetec.casaa.index.feedback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractAdditiveTermScorer
    implements AdditiveTermScorer {
	
    private static Log log  = LogFactory.getLog(AbstractAdditiveTermScorer.class);  

    
	public void scoreTerms(List terms, double weight) {
		// The snapshot must be taken before scoreTerms(terms) runs, because that call overwrites
		// scores in place.
		List cloneTerms = getClone(terms);
		scoreTerms(terms);

		int size = terms.size();
		for(int i=0; i < size; i++){			
			Term term = (Term)terms.get(i);
			Term cloneTerm = (Term)cloneTerms.get(i);
			// For example, an old score of 2.0, a subclass score of 3.0 and a weight of 0.5 give
			// 2.0 + 1.5 = 3.5. Pairing by index needs the subclass to keep the list's order and
			// size.
			double score = cloneTerm.getScore() + (weight * term.getScore());
			term.setScore(score);
		}
	}
	
	private List getClone(List terms){
		List cloneTerms = new ArrayList(terms.size());
		Iterator iterator = terms.iterator();
		while(iterator.hasNext()){
			Term term = (Term) iterator.next();
			Term cloneTerm = new Term(term.getText(), term.getScore(), term.getFreq(), term.getDocFreq());
			cloneTerms.add(cloneTerm);	
		}
		
		return cloneTerms;
	}
	
	public abstract void scoreTerms(List terms);
}
