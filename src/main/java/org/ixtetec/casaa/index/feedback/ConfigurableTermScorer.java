/*
 * Builds a composite scorer from configuration. init reads a list of scorer names and creates,
 * initialises and weights one AdditiveTermScorer per name. scoreTerms then runs each of them with
 * its weight over the same list. Because it is additive itself, it can be nested with its own
 * weight.
 */
package org.ixtetec.casaa.index.feedback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.classes.ClassHelper;
import org.ixtetec.utils.properties.PropertyHolder;

public class ConfigurableTermScorer extends AbstractAdditiveTermScorer implements TermScorer {
	
    private static Log log = LogFactory.getLog(ConfigurableTermScorer.class);
		
	/**
	 * Both maps are keyed by the configured scorer name and are filled together, so every key has
	 * a weight.
	 */
	Map termScorers = new HashMap();
	Map weightsTermScorers = new HashMap();
	
	public static final String TERM_SCORERS_KEY = ConfigurableTermScorer.class.getName()+".termScorers";
	
	public static final String CLASS_NAME_KEY = ".termScorer.class";
	public static final String WEIGHT_KEY = ".termScorer.weight";
	
	private String name;
	
	public void init(String name) {
        this.name = name;
		init();
	}

    void init() {
        // For example, init("query") reads the list under
        // "query.org.ixtetec.casaa.index.feedback.ConfigurableTermScorer.termScorers". Each listed
        // name s then gives the class s.termScorer.class and the weight s.termScorer.weight, which
        // defaults to 1.0.
        String termScorersClassesKey = name+"."+ TERM_SCORERS_KEY; 
        List termScorerClasses = PropertyHolder.getListValue(termScorersClassesKey);
		if(termScorerClasses != null){
			int size = termScorerClasses.size();
			for(int i=0; i < size; i++){
				String scorerName = (String)termScorerClasses.get(i);
				String className = PropertyHolder.getProperty(scorerName+CLASS_NAME_KEY);
				double weight = PropertyHolder.getDoubleProperty(scorerName+WEIGHT_KEY, 1.0);
												
				AdditiveTermScorer scorer = (AdditiveTermScorer) ClassHelper.newInstance(className);
				// When no instance is returned, the name is logged and skipped, and the remaining
				// scorers still load.
				if (scorer != null){
					scorer.init(scorerName);
					termScorers.put(scorerName, scorer);
					weightsTermScorers.put(scorerName, new Double(weight));
				}
				else{
					log.error("No AdditiveTermScorer implementation with class - "+className+" found.");
				}
			}
		}
		else{
			log.warn("No Termscorer classes specified via: "+ termScorersClassesKey);
		}
    }
    
	public void scoreTerms(List terms) {
        if (termScorers != null && ! termScorers.isEmpty()){
		    Set scorers = termScorers.keySet();
			int size = scorers.size();
			// Scorers run in HashMap key order, not configured order. Each one adds its weighted
			// share onto the scores left by the previous one.
			for(Iterator iterator= scorers.iterator(); iterator.hasNext();){
			    String scorerName = (String)iterator.next(); 
				AdditiveTermScorer scorer = (AdditiveTermScorer)termScorers.get(scorerName);
				double weight = ((Double)weightsTermScorers.get(scorerName)).doubleValue();
				scorer.scoreTerms(terms, weight);
			}
		}
		else{
            // Reached when init was never called or loaded nothing. Scores are then left
            // unchanged.
            log.error("No term scorers specified.");
		}
	}


}
