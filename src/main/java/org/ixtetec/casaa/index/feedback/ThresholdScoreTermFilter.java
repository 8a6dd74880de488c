/*
 * Drops from a term list every term whose score is at or below a threshold. The constructor reads
 * the threshold from THRESHOLD_KEY, and init then replaces it with a value read under a
 * name-prefixed key. Both default to 0.
 */
package org.ixtetec.casaa.index.feedback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.utils.properties.PropertyHolder;

public class ThresholdScoreTermFilter implements TermFilter {

    //Logging Property
    private static Log log = LogFactory.getLog(ThresholdScoreTermFilter.class);

    /**
     * Resolves to "org.ixtetec.casaa.index.feedback.ThresholdScoreTermFilter.threshold".
     */
    public static final String THRESHOLD_KEY = ThresholdScoreTermFilter.class.getName() + ".threshold";

    //Threshold Value
    public double threshold = 0;

    public ThresholdScoreTermFilter() {
        threshold = PropertyHolder.getDoubleProperty(THRESHOLD_KEY, 0.0);
        log.debug("Loaded ThresholdTermFilter with Threshold: " + threshold);
    }

    public void filterTerms(List terms) {
        //Get all the terms that must be removed.
        List removeTerms = new ArrayList();
        // Matches are collected first and removed afterwards, so the list is not changed while it
        // is being iterated.
        for (Iterator iterator = terms.iterator(); iterator.hasNext();) {
            Term term = (Term) iterator.next();

            // The comparison is inclusive: with a threshold of 0.5, a score of 0.5 is removed and
            // 0.51 is kept.
            if (term.getScore() <= threshold) {
                //Add to Remove Terms List
                removeTerms.add(term);
            }
            else if (term.getScore() < 1e-07) {
                log.error("Erroneous term: " + term.toString());
            }
        }

        //Remove all terms left on the list.
        if (!removeTerms.isEmpty()) {
            terms.removeAll(removeTerms);
        }
    }

    public void init(String termFilterName) {
        // The name "f" gives the key "f." followed by THRESHOLD_KEY. A missing key resets the
        // threshold to 0 rather than keeping the constructor's value.
        threshold = PropertyHolder.getDoubleProperty(termFilterName + "." + THRESHOLD_KEY, 0);
    }
}
