/*
 * Mutable value object for one feedback term, holding its text, its frequency in the feedback
 * source, its document frequency in an index, and a score. Scorers fill in docFreq and score in
 * place, so the same instances carry the results back to the caller.
 */
package org.ixtetec.casaa.index.feedback;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Term {

    private static Log log = LogFactory.getLog(org.ixtetec.casaa.index.feedback.Term.class);

    private String text;
    private double score = 0;
    private int freq = 0;

    private int docFreq = 0;

    /**
     * freq, docFreq and score start at 0, so a term built this way needs setFreq before it can
     * pass TFIDFTermScorer's frequency filter.
     */
    public Term(String text) {
        this.text = text;
    }

    public Term(String text, double score, int freq, int docFreq) {
        this.text = text;
        this.score = score;
        this.freq = freq;
        this.docFreq = docFreq;
    }

    public int getDocFreq() {
        return docFreq;
    }

    public void setDocFreq(int docFreq) {
        this.docFreq = docFreq;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String toString() {
        return "Term{" +
                "text='" + text + "'" +
                ", score=" + score +
                ", freq=" + freq +
                ", docFreq=" + docFreq +
                "}";
    }
}
