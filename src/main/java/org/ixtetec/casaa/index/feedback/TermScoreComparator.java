/*
 * Sorts Term objects from highest to lowest score, then from highest to lowest freq, then by text
 * in natural String order. Anything that is not a Term fails the cast.
 */
package org.ixtetec.casaa.index.feedback;

import java.util.Comparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Compares Terms using their score values.
 */
public class TermScoreComparator implements Comparator {

    private static Log log = LogFactory.getLog(org.ixtetec.casaa.index.feedback.TermScoreComparator.class);

    public int compare(Object first, Object second) {
        int result = 0;

        Term term1 = (Term) first;
        Term term2 = (Term) second;

        // A lower score returns 1, placing that term after the other, which gives descending
        // order.
        if(term1.getScore() < term2.getScore()) {
            result = 1;
        }
        else if(term1.getScore() > term2.getScore()) {
            result = -1;
        }
        else {
            if(term1.getFreq() < term2.getFreq()) {
                result = 1;
            }
            else if(term1.getFreq() > term2.getFreq()) {
                result = -1;
            }
            else {
                result = term1.getText().compareTo(term2.getText());
            }
        }
        return result;
    }
}
