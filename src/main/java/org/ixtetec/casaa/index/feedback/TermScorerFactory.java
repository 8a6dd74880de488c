/*
 * Builds a TermScorer by name. It reads the class name from the property
 * "<name>.termScorer.class", instantiates that class reflectively and calls init with the same
 * name before returning it. When the property is absent it logs an error and returns null.
 */
package org.ixtetec.casaa.index.feedback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.classes.ClassHelper;
import org.ixtetec.utils.properties.PropertyHolder;

public class TermScorerFactory {

    //Logging Property
    private static Log log = LogFactory.getLog(org.ixtetec.casaa.index.feedback.TermScorerFactory.class);

    /**
     * Suffix appended to the scorer name; the name "idf" gives the key "idf.termScorer.class".
     */
    private static final String TERM_SCORER_CLASS_KEY = ".termScorer.class";

    public static TermScorer getTermScorer(String termScorerName) {
        TermScorer termScorer = null;

        String termScorerClass = PropertyHolder.getProperty(termScorerName + TERM_SCORER_CLASS_KEY);

        if (termScorerClass != null) {
            termScorer = (TermScorer) ClassHelper.newInstance(termScorerClass);
            termScorer.init(termScorerName);
        }
        else {
            log.error("No termScorer class specified: " + termScorerName + TERM_SCORER_CLASS_KEY);
        }

        return termScorer;
    }
}
