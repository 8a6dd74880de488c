/*
 * Acts as a term filter that removes single-token terms whose document count in the index's
 * contents field falls outside the range from MIN_DOCS_THRESHOLD to MAX_DOCS_THRESHOLD.
 * processTerm passes phrase terms through unchanged and checks all other terms against the index.
 * The index reader is opened lazily through init(name) on the first check. Both init methods find
 * the index through the processed-standards location property, falling back to
 * "<indexName>.location", and set the upper bound from the index's document count. Errors during a
 * lookup keep the term rather than remove it.
 */
package org.ixtetec.casaa.search;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.index.IndexReader;
import org.ixtetec.casaa.index.SimpleTTNGContentHandler;
import org.ixtetec.casaa.index.StandardsIndexer;
import org.ixtetec.l2l.def.Term;
import org.ixtetec.l2l.format.AbstractModifier;
import org.ixtetec.l2l.format.ModifierStatus;
import org.ixtetec.l2l.format.filters.TermFilter;
import org.ixtetec.l2l.ttng2cnlp.handlers.CNLPQueryHandler;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * Filter out terms whose document frequency does not fall in some threshold range.
 */
public class IndexTermFilter extends AbstractModifier implements TermFilter {

    private static Log log = LogFactory.getLog(IndexTermFilter.class);
    private static final String INDEX_NAME_KEY = IndexTermFilter.class.getName() + ".index.name";
    private static final String DEFAULT_INDEX_NAME = "casaa-index";
    private static final String LEMMATIZED_KEY = IndexTermFilter.class.getName() + ".lemmatized";
    private static final String MIN_DOCS_THRESHOLD_KEY = IndexTermFilter.class.getName() + ".min.docs";
    /**
     * Read once when the class loads; the default of 1 removes terms that appear in no document.
     */
    private static final int MIN_DOCS_THRESHOLD = PropertyHolder.getIntProperty(MIN_DOCS_THRESHOLD_KEY, 1);
    /**
     * A ratio of 1.0 makes the upper bound equal the document count, so an index of 500 documents
     * gives 500.0.
     */
    private static final double MAX_DOC_RATIO = 1.0;
    /**
     * Static and non-final, so each successful init overwrites the bound for every instance; it
     * stays Double.MAX_VALUE until an index has been opened.
     */
    private static double MAX_DOCS_THRESHOLD = Double.MAX_VALUE;

    private IndexReader indexReader;
    /**
     * When true, stems are looked up; otherwise the original surface text is looked up.
     */
    private boolean lemmatized = PropertyHolder.getBooleanProperty(LEMMATIZED_KEY, true);

    /**
     * @see org.ixtetec.l2l.format.Modifier#processTerm(org.ixtetec.l2l.def.Term)
     */
    public ModifierStatus processTerm(Term term) {
        return filterTerm(term);
    }

    private ModifierStatus filterTerm(Term term) {
        try {
            // Phrase terms are never checked against the index.
            if (CNLPQueryHandler.isPhraseTerm(term))
                return ModifierStatus.NO_CHANGE;
            else
                return filterTokTerm(term);

        } catch (IOException e) {
            log.error("Failed to obtain doc freq for Term " + term.toString(), e);
        } catch (RuntimeException re) {
            log.error(" Failed to obtain doc freq for Term " + term.toString(), re);
        }
        // Reached after an IOException or RuntimeException, so a failed lookup keeps the term.
        return ModifierStatus.NO_CHANGE;
    }

    private ModifierStatus filterTokTerm(Term term) throws IOException {
        // Uses the inherited name field. If no index exists, the reader stays null, so init runs
        // again and logs an error on every later term.
        if (indexReader == null)
            init(name);
        if (indexReader != null) {
            // A null term text makes trim throw, and filterTerm catches that as a RuntimeException
            // and keeps the term.
            long freq = indexReader.docFreq(new org.apache.lucene.index.Term(SimpleTTNGContentHandler.CONTENTS_SECTION, getTermText(term).trim()));
            // retry with the lower-cased text before removing the term
            if (freq < MIN_DOCS_THRESHOLD || freq > MAX_DOCS_THRESHOLD) {
                // Suppose the stem "Photosynthesis" has a count of 0. It is retried as
                // "photosynthesis", and the term is removed only if this second count is also out
                // of range.
                freq = indexReader.docFreq(new org.apache.lucene.index.Term(SimpleTTNGContentHandler.CONTENTS_SECTION, getTermText(term).toLowerCase().trim()));
                if (freq < MIN_DOCS_THRESHOLD || freq > MAX_DOCS_THRESHOLD) {
                    return ModifierStatus.REMOVE;
                }
            }
        } else {
            log.error("No reader available for index.");
        }
        return ModifierStatus.NO_CHANGE;
    }

    private String getTermText(Term term) {
        // Trimmed here already, so the later trim in the lookup only matters for null handling.
        String text = lemmatized ? term.getStem() : term.getOriginal();
        if (text != null)
            text = text.trim();
        return text;
    }

    /**
     * Returns true even when no index exists at the location; it returns false only when opening
     * the index throws.
     */
    public boolean init() {
        String indexName = PropertyHolder.getProperty(INDEX_NAME_KEY, DEFAULT_INDEX_NAME);
        String location = PropertyHolder.getProperty(StandardsIndexer.PROCESSED_STANDARDS_LOCATION);
        if (location == null)
            location = PropertyHolder.getProperty(indexName + ".location");
        try {
            if (IndexReader.indexExists(location)) {
                indexReader = IndexReader.open(location);
                long numDocs = indexReader.numDocs();
                // The bound is the live document count times the ratio, computed once when the
                // reader opens.
                MAX_DOCS_THRESHOLD = (numDocs * MAX_DOC_RATIO);
                log.debug("Opened index @ " + location);
                log.debug(" # of docs - " + numDocs);
            } else
                log.error(" No valid index exists at @ " + location);
            return true;
        } catch (IOException e) {
            log.error("Failed to open index reader @ " + location + " for IndexTermFilter.", e);
            return false;
        } catch (RuntimeException re) {
            log.error("Failed to open index reader @ " + location + " for IndexTermFilter - ", re);
            return false;
        }
    }

    public boolean init(String name) {
        this.name = name;
        // The filter's name is put before the class key, so the name "f1" reads
        // "f1.org.ixtetec.casaa.search.IndexTermFilter.index.name", unlike init(), which reads the
        // bare key.
        String indexPropName = name + "." + INDEX_NAME_KEY;
        String indexName = PropertyHolder.getProperty(indexPropName, DEFAULT_INDEX_NAME);
        String location = PropertyHolder.getProperty(StandardsIndexer.PROCESSED_STANDARDS_LOCATION);
        if (location == null)
            location = PropertyHolder.getProperty(indexName + ".location");
        try {
            if (IndexReader.indexExists(location)) {
                indexReader = IndexReader.open(location);
                long numDocs = indexReader.numDocs();
                MAX_DOCS_THRESHOLD = (numDocs * MAX_DOC_RATIO);
                log.debug("Opened index @ " + location);
                log.debug(" # of docs - " + numDocs);
            } else
                log.error(" No valid index exists at @ " + location);
            return true;
        } catch (IOException e) {
            log.error("Failed to open index reader @ " + location + " for IndexTermFilter.", e);
            return false;
        } catch (RuntimeException re) {
            log.error("Failed to open index reader @ " + location + " for IndexTermFilter - ", re);
            return false;
        }
    }

}
