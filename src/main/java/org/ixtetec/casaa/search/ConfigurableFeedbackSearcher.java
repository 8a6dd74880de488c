/*
 * Extends the standards searcher so that terms drawn from a set of relevant standards can widen a
 * search. A configured QueryFeedback supplies terms for the given standards. The list is cut to at
 * most topn entries and turned into a query by the inherited queryFactory. That query is joined
 * with the original query inside a BooleanQuery. The Set-based getStandardResults stores this
 * combined query in a field that getCombinedQuery reads back, while the ResultSet-based methods
 * build it locally and record it on the ResultSet.
 */
package org.ixtetec.casaa.search;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.search.feedback.QueryFeedback;
import org.ixtetec.casaa.search.feedback.QueryFeedbackFactory;
import org.ixtetec.casaa.search.results.ResultSet;
import org.ixtetec.casaa.search.results.StandardResult;
import org.ixtetec.casaa.tt.TTManager;
import org.ixtetec.l2l.L2L;
import org.ixtetec.l2l.def.CNLPQuery;
import org.ixtetec.utils.properties.PropertyHolder;

public class ConfigurableFeedbackSearcher extends StandardsSearcherImpl implements FeedbackSearcher {
    private static Log log = LogFactory.getLog(ConfigurableFeedbackSearcher.class);
    /**
     * The property key is the full class name plus ".feedback", and its value names the
     * QueryFeedback implementation to load.
     */
    private static final String FEEDBACK_KEY = ConfigurableFeedbackSearcher.class.getName() + ".feedback";
    /**
     * Stays null when the property is missing; every search then logs an error and runs with the
     * original query alone.
     */
    private QueryFeedback feedback;
    /**
     * Replaced on each call to the Set-based getStandardResults, so getCombinedQuery returns
     * whatever the most recent such call built.
     */
    private BooleanQuery combinedQuery;
    private int topn;
    private static final String TOPN_KEY = ConfigurableFeedbackSearcher.class.getName() + ".topn";

    public ConfigurableFeedbackSearcher(String indexDir) throws Exception {
        super(indexDir);
        init();
    }

    private void init() throws Exception {
        String feedbackName = PropertyHolder.getProperty(FEEDBACK_KEY);
        if (feedbackName != null)
            feedback = QueryFeedbackFactory.getQueryFeedback(feedbackName);
        else
            log.error("No QueryFeedback class specified. No property: " + FEEDBACK_KEY + " defined.");
        // Defaults to Integer.MAX_VALUE when the property is absent, so the trimming loops below
        // remove nothing.
        topn = PropertyHolder.getIntProperty(TOPN_KEY, Integer.MAX_VALUE);
    }

    public ConfigurableFeedbackSearcher(L2L l2l, String indexDir) throws Exception {
        super(l2l, indexDir);
        init();
    }

    public Query getCombinedQuery() {
        return combinedQuery;
    }

    public StandardResult[] getStandardResults(Set relStandards, Query query, int startGrade, int endGrade,
                                               String reqdAuthor, String reqdTopic, boolean useFeedback) throws Exception {
        combinedQuery = new BooleanQuery();
        log.info("Original Query: " + query);
        // With required and prohibited both false the clause is optional, so a document can match
        // through the original query, the feedback terms, or both.
        combinedQuery.add(query, false, false);
        if (feedback != null) {
            List terms = feedback.getTerms(relStandards);
            if (terms != null && !terms.isEmpty()) {
                int size = terms.size();
                // With 8 terms and topn 5, length is 5, and the loop removes indices 7, 6 and 5.
                // Removing from the end keeps the indices still to be visited valid, and it edits
                // the list returned by feedback in place.
                int length = size > topn ? topn : size;//limit the # of terms based on the topn value.
                for (int i = size - 1; i >= length; i--) {
                    terms.remove(i);
                }
                log.debug("Feedback Terms used: " + terms);
                // Uses the same useFeedback flag the caller passed, and casts the factory result
                // to a Lucene Query.
                Query feedbackQuery = (Query) queryFactory.getQuery(terms, useFeedback);
                combinedQuery.add(feedbackQuery, false, false);
            }
        } else {
            log.error("No feedback defined.");
        }
        log.debug("Feedback Query: " + combinedQuery.toString());
        // Hands the combined query to the inherited overload, which applies the grade, author and
        // topic filters.
        return getStandardResults(combinedQuery, startGrade, endGrade, reqdAuthor, reqdTopic);
    }

    public void searchStandards(Set feedbackStandards, Query query, MetadataConstraints constraints, boolean useFeedback, ResultSet resultSet) throws IOException {
        BooleanQuery feedbackQuery = getFeedbackQuery(query, feedbackStandards, useFeedback);
        // Both queries are recorded on the result set before the search fills it, so callers can
        // inspect what was run.
        resultSet.setFeedbackQuery(feedbackQuery);
        resultSet.setQuery(query);
        searchStandards(feedbackQuery, constraints, resultSet);
    }

    /**
     * Repeats the trimming and combining logic, but the local combinedQuery hides the field, so
     * getCombinedQuery is not affected.
     */
    private BooleanQuery getFeedbackQuery(Query query, Set feedbackStandards, boolean useFeedback) {
        BooleanQuery combinedQuery = new BooleanQuery();
        combinedQuery.add(query, false, false);
        if (feedback != null) {
            List terms = feedback.getTerms(feedbackStandards);
            if (terms != null && !terms.isEmpty()) {
                int size = terms.size();
                int length = size > topn ? topn : size;//limit the # of terms based on the topn value.
                for (int i = size - 1; i >= length; i--) {
                    terms.remove(i);
                }
                Query feedbackQuery = (Query) queryFactory.getQuery(terms, useFeedback);
                combinedQuery.add(feedbackQuery, false, false);
            }
        } else {
            log.error("No feedback defined.");
        }
        return combinedQuery;
    }

    public void getStandardResults(LessonPlan lessonPlan, MetadataConstraints constraints, Set feedbackStandards, boolean useFeedback, ResultSet resultSet) throws IOException {
        String text = lessonPlan.getText();
        if (text != null) {
            // Reached only when the lesson plan has text; with null text the method returns
            // without touching resultSet.
            resultSet.setLearningResourceURL(lessonPlan.getUrls().toString());
            resultSet.setLearningResourceContent(text);
            String keywords = constraints.getKeywords();
            if (keywords != null)
                text += " " + keywords;
            // L2L is created lazily with the TTManager timeout; if it is still null afterwards,
            // the error below is logged and no search runs.
            if (l2l == null)
                initL2L(TTManager.TT_TIMEOUT);
            if (l2l != null) {
                CNLPQuery cnlpQuery = l2l.getL2L(text, false);
                if (cnlpQuery != null) {
                    Query query = getSearchQuery(cnlpQuery, useFeedback);
                    resultSet.setQuery(query);
                    // Feedback is applied only for a non-empty standards set; otherwise the plain
                    // query is searched and no feedback query is set on the result set.
                    if (feedbackStandards != null && !feedbackStandards.isEmpty()) {
                        BooleanQuery feedbackQuery = getFeedbackQuery(query, feedbackStandards, useFeedback);
                        resultSet.setFeedbackQuery(feedbackQuery);
                        searchStandards(feedbackQuery, constraints, resultSet);
                    } else {
                        searchStandards(query, constraints, resultSet);
                    }
                } else {
                    log.error("Failed to get CNLPQuery from lessonplan - " + lessonPlan);
                }
            } else {
                log.error("Failed to obtain l2l for processing lessonplan.");
            }
        }
    }

}
