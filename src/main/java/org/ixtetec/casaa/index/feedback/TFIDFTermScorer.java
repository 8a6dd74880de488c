/*
 * Scores feedback terms by normalized term frequency times inverse document frequency, using a
 * Lucene index that defaults to the lesson-plan index. Construction or init(String) opens the
 * reader and loads three thresholds. scoreTerms then re-reads the document count and finds the
 * largest term frequency in the list. For each term that passes the filters it stores the document
 * frequency and a tf-idf score on the Term. Terms that fail a filter or whose lookup fails get -1,
 * which sets them apart from scored terms.
 */
package org.ixtetec.casaa.index.feedback;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.IndexReader;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.utils.properties.PropertyHolder;

public class TFIDFTermScorer extends AbstractAdditiveTermScorer implements AdditiveTermScorer {

    private static Log log = LogFactory.getLog(TFIDFTermScorer.class);

    private IndexReader indexReader;
    public static final String LESSONPLAN_INDEX_DIR_KEY = LessonPlanManager.LESSONPLAN_INDEX_DIR_KEY;
    /**
     * The field name is read from a property once, when the class loads, and defaults to
     * "contents".
     */
    private static final String CONTENTS_FIELD = PropertyHolder.getProperty(TFIDFTermScorer.class.getName() + ".contents.field", "contents");
    public static final String MIN_FREQ_KEY = TFIDFTermScorer.class.getName() + ".min.freq";
    public static final String MAX_IDF_KEY = TFIDFTermScorer.class.getName() + ".max.idf.ratio";

    private int MIN_FREQ;
    private int MIN_DOC_FREQ;
    /**
     * Exclusive upper bound on docFreq / totalDocs; with the default 1.0 a term present in every
     * document is dropped.
     */
    private double MAX_IDF_RATIO;    
    /**
     * Refreshed from the reader at the start of every scoreTerms call, so getTFIDF sees the
     * current count.
     */
    private int totalDocs = 0;

    private static final String MIN_DOC_FREQ_KEY = TFIDFTermScorer.class.getName() + ".min.doc.freq";
    private static final String INDEX_DIR_KEY = ".index.dir";


    public TFIDFTermScorer() throws IOException {
        init();
    }

    private void init() throws IOException {
        String indexDir = PropertyHolder.getProperty(LESSONPLAN_INDEX_DIR_KEY);
        initInternal(indexDir);
    }

    /**
     * @param indexReader
     */
    public TFIDFTermScorer(IndexReader indexReader) {
        // Uses the given reader as is and loads no thresholds, so MIN_FREQ, MIN_DOC_FREQ and
        // MAX_IDF_RATIO keep their zero defaults.
        this.indexReader = indexReader;
    }

    public TFIDFTermScorer(String indexDir) throws IOException {
        initInternal(indexDir);
    }

    /**
     * Per-name keys take the form "<name>.<KEY>", and the index key is "<name>.index.dir". A
     * missing directory key or a failed open leaves the reader unchanged; only the failed open
     * logs a warning.
     */
    public void init(String name) {
        String indexDir = PropertyHolder.getProperty(name + INDEX_DIR_KEY);
        MIN_FREQ = PropertyHolder.getIntProperty(name + "." + MIN_FREQ_KEY, 1);
        MAX_IDF_RATIO = PropertyHolder.getDoubleProperty(name + "." + MAX_IDF_KEY, 1.0);
        MIN_DOC_FREQ = PropertyHolder.getIntProperty(name + "." + MIN_DOC_FREQ_KEY, 1);

        if(indexDir != null) {
            try {
                indexReader = IndexReader.open(indexDir);
            }
            catch (IOException ioe) {
                log.warn("No index present @ " + indexDir);
            }
        }
    }

    /**
     * Declared to throw IOException, but a failed open is caught and logged, leaving indexReader
     * null; the thresholds load from the unprefixed keys either way.
     */
    private void initInternal(String indexDir) throws IOException {
        try {
            indexReader = IndexReader.open(indexDir);
        }
        catch (IOException ioe) {
            log.warn("No index present @ " + indexDir);
        }

        MIN_FREQ = PropertyHolder.getIntProperty(MIN_FREQ_KEY, 1);
        MAX_IDF_RATIO = PropertyHolder.getDoubleProperty(MAX_IDF_KEY, 1.0);
        MIN_DOC_FREQ = PropertyHolder.getIntProperty(MIN_DOC_FREQ_KEY, 1);
    }

    public void scoreTerms(List terms) {
        if(indexReader != null) {
            totalDocs = indexReader.numDocs();
            if(totalDocs > 0) {
                // An empty list, or one where every freq is 0 or less, gives maxFreq 0 and no
                // scores are written; this also keeps getTFIDF from dividing by zero.
                int maxFreq = getMaxFreq(terms);
                if(maxFreq > 0) {
                    for (Iterator iterator = terms.iterator(); iterator.hasNext();) {
                        Term term = (Term) iterator.next();
                        double score = -1;
                        // All three filters are strict, so with the defaults a term needs freq of
                        // at least 2, docFreq of at least 2, and docFreq below totalDocs.
                        if(term.getFreq() > MIN_FREQ) {
                            String text = term.getText();
                            try {
                                org.apache.lucene.index.Term luceneTerm = new org.apache.lucene.index.Term(CONTENTS_FIELD, text);
                                int docFreq = indexReader.docFreq(luceneTerm);
                                if(docFreq > MIN_DOC_FREQ) {
                                    // make sure we don't have a term that occurs too often
                                    if((double) docFreq / totalDocs < MAX_IDF_RATIO) {
                                        // Stored before getTFIDF is called, because getTFIDF reads
                                        // docFreq back from the term.
                                        term.setDocFreq(docFreq);
                                        score = getTFIDF(term, maxFreq);
                                    }
                                }
                            }
                            catch (IOException e) {
                                log.error("No Term - " + text + " exists.", e);
                            }
                        }
                        term.setScore(score);
                    }
                }
                else {
                    log.error("No term has non-zero frequency. Bad index state.");
                }
            }
            else {
                log.error("No docs in index.");
            }
        }
        else {
            log.error("No reader available for index.");
        }
    }

    /**
     * Returns the largest freq in the list, or 0 when the list is empty or no frequency is
     * positive.
     */
    private int getMaxFreq(List terms) {
        int maxFreq = 0;
        for (Iterator iterator = terms.iterator(); iterator.hasNext();) {
            Term term = (Term) iterator.next();
            int freq = term.getFreq();
            if(freq > maxFreq) {
                maxFreq = freq;
            }
        }
        return maxFreq;
    }

    private double getTFIDF(Term term, int maxFreq) {
        double tfidf = 0;
        if(totalDocs > 0) {
            // Example: freq 4, maxFreq 8, 100 docs and docFreq 5 give 0.5 * ln(20) ≈ 1.50.
            tfidf = ((double) (term.getFreq()) / maxFreq) * Math.log((double) (totalDocs) / term.getDocFreq());
        }
        return tfidf;
    }
}
