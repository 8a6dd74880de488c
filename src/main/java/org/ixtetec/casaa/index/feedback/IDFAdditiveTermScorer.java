/*
 * Gives each feedback term an inverse-document-frequency score against a Lucene index opened from
 * a configured directory. A constructor or init(String) opens the reader and caches its document
 * count. scoreTerms then looks up each term's document frequency in the contents field and writes
 * ln(totalDocs / docFreq) onto the term. Reader and count are instance state, so scoreTerms scores
 * only after a successful open; otherwise it logs an error and leaves every score untouched.
 */
package org.ixtetec.casaa.index.feedback;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.IndexReader;
import org.ixtetec.casaa.index.StandardsIndexer;
import org.ixtetec.utils.properties.PropertyHolder;

public class IDFAdditiveTermScorer extends AbstractAdditiveTermScorer implements AdditiveTermScorer {

    private static Log log = LogFactory.getLog(org.ixtetec.casaa.index.feedback.IDFAdditiveTermScorer.class);

    public static final String STANDARDS_INDEX_DIR_KEY = StandardsIndexer.PROCESSED_STANDARDS_LOCATION;
    public static final String MIN_DOC_FREQ_KEY = IDFAdditiveTermScorer.class.getName() + ".min.doc.freq";
    public static final String MAX_DOC_FREQ_RATIO_KEY = IDFAdditiveTermScorer.class.getName() + ".max.doc.freq.ratio";

    /**
     * Minimum document frequency a term must exceed to get a non-zero score. The no-arg
     * constructor and init(String) read it; the String constructor leaves it at its field default
     * of 0.
     */
    private int MIN_DOC_FREQ;
    private int MAX_DOC_FREQ_RATIO;

    private IndexReader indexReader;
    private static final String CONTENTS_FIELD = "contents";
    private static final String INDEX_DIR_KEY = ".index.dir";
    /**
     * Cached once when the reader opens and not refreshed on each scoreTerms call.
     */
    private int totalDocs;

    public IDFAdditiveTermScorer() {
        init();
    }

    public IDFAdditiveTermScorer(String standardsIndexDir) {
        initInternal(standardsIndexDir);
    }

    private void init() {
        MIN_DOC_FREQ = PropertyHolder.getIntProperty(MIN_DOC_FREQ_KEY, 1);

        String standardsIndexDir = PropertyHolder.getProperty(STANDARDS_INDEX_DIR_KEY);
        initInternal(standardsIndexDir);
    }

    /**
     * Named configuration reads "<name>.<MIN_DOC_FREQ_KEY>" and "<name>.index.dir". Without the
     * directory key the reader stays as it was and an error is logged.
     */
    public void init(String name) {
        MIN_DOC_FREQ = PropertyHolder.getIntProperty(name + "." + MIN_DOC_FREQ_KEY, 1);

        String indexDir = PropertyHolder.getProperty(name + INDEX_DIR_KEY);
        if(indexDir != null) {
            initInternal(indexDir);
        }
        else {
            log.error("Failed to init. No property: " + name + INDEX_DIR_KEY + " defined.");
        }
    }

    /**
     * A null directory or a failed open leaves indexReader and totalDocs unchanged, which is null
     * and 0 right after construction; scoreTerms then refuses to score.
     */
    private void initInternal(String standardsIndexDir) {
        if(standardsIndexDir != null) {
            try {
                indexReader = IndexReader.open(standardsIndexDir);
                totalDocs = indexReader.numDocs();
            }
            catch(IOException e) {
                log.error("Failed to initialize Standards IndexReader.", e);
            }
        }
    }

    public void scoreTerms(List terms) {
        if(indexReader != null && totalDocs > 0) {
            for (Iterator iterator = terms.iterator(); iterator.hasNext();) {
                Term term = (Term) iterator.next();
                int docFreq = 0;
                try {
                    docFreq = indexReader.docFreq(new org.apache.lucene.index.Term(CONTENTS_FIELD, term.getText()));
                }
                catch(IOException e) {
                    // have 0 already
                }
                double score = 0;
                // The comparison is strict, so with the default of 1 a term found in just one
                // document scores 0, as does a failed lookup that keeps docFreq at 0. For example,
                // 100 docs and docFreq 10 give ln(10) ≈ 2.30.
                if(docFreq > MIN_DOC_FREQ) {
                    score = Math.log((double) (totalDocs) / (double) docFreq);
                }
                term.setScore(score);
            }
        }
        else {
            log.error("No index reader available for scoring terms.");
        }
    }
}
