/*
 * Drops from a list of Term objects those that appear in too large a share of the documents in a
 * Lucene index. It checks each term's text against the "contents" field. The index directory comes
 * from the constructor or a property, and the maximum ratio comes from properties. The reader is
 * opened on construction or on first use if it is still missing. Texts found too common are
 * cached, so later calls drop them without querying the index. Without a reader or documents, the
 * list is left unchanged.
 */
package org.ixtetec.casaa.index.feedback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.IndexReader;
import org.ixtetec.casaa.index.StandardsIndexer;
import org.ixtetec.utils.properties.PropertyHolder;

public class IDFTermFilter implements TermFilter {

    private static Log log = LogFactory.getLog(org.ixtetec.casaa.index.feedback.IDFTermFilter.class);

    private IndexReader indexReader;
    private int totalDocs;
    private double MAX_DOC_FREQ_RATIO = 1.0;
    public static final String MAX_DOC_FREQ_RATIO_KEY = IDFTermFilter.class.getName() + ".max.doc.freq.ratio";
    private static final String STANDARDS_INDEX_DIR_KEY = StandardsIndexer.PROCESSED_STANDARDS_LOCATION;

    private static final String CONTENTS_FIELD = "contents";
    /**
     * Holds the texts judged too common, kept across calls and never cleared here. A match by text
     * alone drops any later Term with that text.
     */
    private Set removeTermsCache = new HashSet();
    private String standardsIndexDir;


    public IDFTermFilter() {
        init();
    }

    public IDFTermFilter(String indexDir) {
        standardsIndexDir = indexDir;
        initIndexReader(indexDir);
        MAX_DOC_FREQ_RATIO = PropertyHolder.getDoubleProperty(MAX_DOC_FREQ_RATIO_KEY, 1.0);
    }

    private void init() {
        standardsIndexDir = PropertyHolder.getProperty(STANDARDS_INDEX_DIR_KEY);
        initIndexReader(standardsIndexDir);
        MAX_DOC_FREQ_RATIO = PropertyHolder.getDoubleProperty(MAX_DOC_FREQ_RATIO_KEY, 1.0);
    }

    /**
     * Reads the ratio under a key prefixed with the given name and a dot. An already open reader
     * is kept as is.
     */
    public void init(String termFilterName) {
        if(indexReader == null) {
            initIndexReader(standardsIndexDir);
        }
        MAX_DOC_FREQ_RATIO = PropertyHolder.getDoubleProperty(termFilterName + "." + MAX_DOC_FREQ_RATIO_KEY, 1.0);
    }

    /**
     * A null directory does nothing. On IOException the error is logged and the reader stays null.
     */
    private void initIndexReader(String standardsIndexDir) {
        if(standardsIndexDir != null) {
            this.standardsIndexDir = standardsIndexDir;
            try {
                indexReader = IndexReader.open(standardsIndexDir);
                totalDocs = indexReader.numDocs();
            }
            catch(IOException e) {
                log.error("Failed to initialize Standards IndexReader.", e);
            }
        }
    }

    public void filterTerms(List terms) {
        // Retries opening a reader that failed or was never opened once the index exists.
        if(indexReader == null && IndexReader.indexExists(standardsIndexDir)) {
            initIndexReader(standardsIndexDir);
        }

        if(indexReader != null && totalDocs > 0) {
            List removeTerms = new ArrayList();
            for (Iterator iterator = terms.iterator(); iterator.hasNext();) {
                Term term = (Term) iterator.next();
                if(! removeTermsCache.contains(term.getText())) {
                    int docFreq = 0;
                    try {
                        // An IOException leaves docFreq at 0, so the term is kept.
                        docFreq = indexReader.docFreq(new org.apache.lucene.index.Term(CONTENTS_FIELD, term.getText()));
                    }
                    catch(IOException e) {
                        // base case, doesn't exist
                    }
                    // With 200 documents and a term in 150, the ratio is 0.75, which a maximum of
                    // 0.5 rejects.
                    double docFreqRatio = (double) docFreq / totalDocs;
                    if(docFreqRatio > MAX_DOC_FREQ_RATIO) {
                        removeTerms.add(term);
                        removeTermsCache.add(term.getText());
                    }
                }
                else {
                    removeTerms.add(term);
                }
            }
            // Removal runs after the loop because changing the list during iteration would break
            // the iterator of a standard List.
            if(! removeTerms.isEmpty()) {
                for (Iterator iter = removeTerms.iterator(); iter.hasNext();) {
                    Object term = iter.next();
                    terms.remove(term);
                }
            }
        }
        else {
            log.error("No index reader available for filtering terms.");
        }
    }
}
