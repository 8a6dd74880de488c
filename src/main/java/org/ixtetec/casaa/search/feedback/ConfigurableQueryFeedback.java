/*
 * Builds a list of feedback terms for a set of standards. Each standard's text is tokenized by the
 * lesson plan analyzer, terms with numeric characters are dropped, and per-standard term counts
 * are cached by identifier and summed into one bag. getTerms turns that bag into Term objects
 * carrying each word's count, then passes the list to the configured TermScorer and then the
 * TermFilter before returning it. init(String) must run before getTerms for scoring and filtering
 * to happen; otherwise both stay null and only warnings are logged.
 */
package org.ixtetec.casaa.search.feedback;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.bag.HashBag;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.ixtetec.casaa.index.StandardContentHandler;
import org.ixtetec.casaa.index.feedback.ConfigurableFeedback;
import org.ixtetec.casaa.index.feedback.DummyTermFilter;
import org.ixtetec.casaa.index.feedback.DummyTermScorer;
import org.ixtetec.casaa.index.feedback.Term;
import org.ixtetec.casaa.index.feedback.TermFilter;
import org.ixtetec.casaa.index.feedback.TermFilterFactory;
import org.ixtetec.casaa.index.feedback.TermScorer;
import org.ixtetec.casaa.index.feedback.TermScorerFactory;
import org.ixtetec.casaa.lessonplans.LessonPlanManager;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.utils.properties.PropertyHolder;

/**
 * The goal of this class is to provide feedback terms for the
 * standards in the query. This class is configurable based on the
 * <code>TermScorer</code> or the <code>TermFilter</code>
 * classes specified in the properties file. 
 * 
 */
public class ConfigurableQueryFeedback implements QueryFeedback {
    private static Log log = LogFactory.getLog(ConfigurableQueryFeedback.class);
    /**
     * Property keys are prefixed with the feedback name, e.g. name "std" looks up
     * "std.org.ixtetec.casaa.search.feedback.ConfigurableQueryFeedback.termScorer"; the filter key
     * is built the same way.
     */
    private static final String TERM_SCORER_KEY = ConfigurableQueryFeedback.class.getName() + ".termScorer";
    private static final String DUMMY_TERMSCORER_CLASS = DummyTermScorer.class.getName();
    private static final String TERM_FILTER_KEY = ConfigurableQueryFeedback.class.getName() + ".termFilter";
    private static final String DUMMY_TERMFILTER_CLASS = DummyTermFilter.class.getName();
    private static final String CONTENTS_FIELD = StandardContentHandler.CONTENTS_SECTION;
    private TermScorer termScorer;
    private TermFilter termFilter;
    private Analyzer lessonPlanAnalyzer;
    /**
     * Maps a standard identifier to its HashBag of term counts; entries are only ever added, so a
     * standard's cached counts are reused for the life of this instance.
     */
    private Map termsBagCache = new HashMap();
    private String name;
    
    
    /**
     * Only the analyzer is set here; name, scorer and filter stay null until init(String) is
     * called.
     */
    public ConfigurableQueryFeedback() throws Exception {
        init();
    }
    
    private void init() throws Exception {
        this.lessonPlanAnalyzer = LessonPlanManager.getInstance().getLessonPlanAnalyzer();
    }

    /* (non-Javadoc)
     * @see org.ixtetec.casaa.search.feedback.QueryFeedback#init(java.lang.String)
     */
    public void init(String name) throws Exception {
        setName(name);
        
        // initialize lesson plan analyzer
        lessonPlanAnalyzer = LessonPlanManager.getInstance().getLessonPlanAnalyzer();
        

        loadTermScorer();
        loadTermFilter();
    }
    
    private void setName(String name) {
        this.name = name;
    }
    
    
    /**
     * With a name, the scorer class name is read from the name-prefixed property and built by the
     * factory; a missing property only logs an error and leaves termScorer as it was (null on
     * first call). Only a null name falls back to DummyTermScorer.
     */
    private void loadTermScorer() {
        if (name != null) {
            String termScorerNameKey = new StringBuffer()
            .append(name).append(".").append(TERM_SCORER_KEY).toString();
            String termScorerName = PropertyHolder.getProperty(termScorerNameKey);
            if (termScorerName != null) {
                termScorer = TermScorerFactory.getTermScorer(termScorerName);
            } else {
                log.error(new StringBuffer()
                        .append("No property: ").append(termScorerNameKey)
                        .append(" defined. Failed to load Term scorer.").toString());
            }
        } else {
            log.error(new StringBuffer()
                    .append("No TermScorer specified. Using ")
                    .append(DUMMY_TERMSCORER_CLASS).toString());
            termScorer = new DummyTermScorer();
        }
    }
    
    /**
     * Same lookup rules as loadTermScorer: a null name gives DummyTermFilter, while a missing
     * property leaves termFilter untouched.
     */
    private void loadTermFilter() {
        if (name != null) {
            String termFilterNameKey = new StringBuffer()
                .append(name).append(".").append(TERM_FILTER_KEY).toString();
            String termFilterName = PropertyHolder.getProperty(termFilterNameKey);
            if (termFilterName != null) {
                termFilter = TermFilterFactory.getTermFilter(termFilterName);
            } else {
                log.error(new StringBuffer()
                        .append("No property: ").append(termFilterNameKey)
                        .append(" defined. Failed to load Term Filter.").toString());
            }
        } else {
            log.error(new StringBuffer()
                    .append("No TermFilter specified. Using ")
                    .append(DUMMY_TERMFILTER_CLASS).toString());
            termFilter = new DummyTermFilter();
        }
    }

    /* (non-Javadoc)
     * @see org.ixtetec.casaa.search.feedback.QueryFeedback#getTerms(java.util.Set)
     */
    public List getTerms(Set standards) {        
        HashBag termsBag = countTerms(standards);
        // size() counts every occurrence, not unique terms, so the capacity is at least the number
        // of Term objects added.
        List termsList = new ArrayList(termsBag.size());
        // With no standards or no usable text the bag is empty, and an empty list is returned
        // without calling the scorer or filter.
        if (!termsBag.isEmpty()) {
            Set uniqueSet = termsBag.uniqueSet();
            if (uniqueSet != null) {
                Iterator iterator = uniqueSet.iterator();
                while (iterator.hasNext()) {
                    String termString = (String) iterator.next();
                    int count = termsBag.getCount(termString);
                    //TODO: Could make this an absolute term freq by
                    //multiplying idf times termFreq
                    Term term = new Term(termString, 0.0, count, 0);  
                    termsList.add(term);
                }

            } else {
                log.error(new StringBuffer()
                        .append("Failed to get unique set from terms bag - ")
                        .append(termsBag.toString()).toString());
            }
            // The scorer runs first, so the filter receives the list after scoring.
            if (termScorer != null) {
                termScorer.scoreTerms(termsList);
            } else {
                log.warn("No TermScorer specified for Feedback.");
            }
            
            if (termFilter != null) {
                termFilter.filterTerms(termsList);
            } else {
                log.warn("No TermFilter specified for Feedback.");
            }
        }
        
        return termsList;
    }
    
    private HashBag countTerms(Set standards) {
        HashBag termsBag = new HashBag();
        Iterator iterator = standards.iterator();
        while (iterator.hasNext()) {
            // We cache the term counts for each Standard by identifier
            Standard standard = (Standard) iterator.next();
            String identifier = standard.getIdentifier();
            
            // Counts from each standard are summed: if "fraction" appears 2 times in one standard
            // and 3 in another, the combined bag holds it 5 times. Standards sharing an identifier
            // reuse the bag cached for the first one.
            if (termsBagCache.containsKey(identifier)) {
                HashBag standardTermsBag = (HashBag) termsBagCache.get(identifier);
                addToTermsBag(termsBag, standardTermsBag);

            } else {
                HashBag standardTermsBag = getTermsBag(standard);
                addToTermsBag(termsBag, standardTermsBag);
                // The bag is cached even when empty, so a standard without text logs its error
                // only once per identifier.
                termsBagCache.put(identifier, standardTermsBag);
            }

        }
        return termsBag;
    }
    
    private void addToTermsBag(HashBag targetBag, HashBag sourceBag) {
        Set uniqueSet = sourceBag.uniqueSet();
        Iterator iterator = uniqueSet.iterator();
        while (iterator.hasNext()) {
            String text = (String) iterator.next();
            int count = sourceBag.getCount(text);
            // add(text, count) adds count copies, which is what makes counts accumulate across
            // standards rather than overwrite.
            targetBag.add(text, count);
        }
    }
    
    
    private HashBag getTermsBag(Standard standard) {
        HashBag termsBag = new HashBag();
        String text = standard.getText();
        if (text != null) {
            StringReader reader = new StringReader(text);
            // Tokenizes under the contents-section field name, the same name
            // StandardContentHandler uses for standard content.
            TokenStream tStream = lessonPlanAnalyzer.tokenStream(CONTENTS_FIELD, reader);
            Token token = null;
            if (tStream != null) {
                try {
                    // Tokens are pulled until next() returns null; an IOException ends the loop
                    // but keeps the terms already collected.
                    while ( ( token = tStream.next()) != null ) {
                        String termText = token.termText();
                        // Terms that ConfigurableFeedback.hasNumericChars flags are never counted.
                        if ( ! ConfigurableFeedback.hasNumericChars(termText) ) {
                            termsBag.add(termText);
                        }
                    }
                } catch (IOException e) {
                    log.error("Failed to iterate token stream.", e);
                }
            } else {
                log.error("Failed to get TokenStream from Analyzer");
            }
        } else {
            log.error (new StringBuffer()
                    .append("No text associated with standard - ")
                    .append(standard.getIdentifier()).toString());
        }
        
        return termsBag;
        
    }

}
