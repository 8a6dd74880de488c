/*
 * Declares searches over standards that take a set of feedback standards and a flag saying whether
 * to use them. Metadata comes either as separate grade, author and topic arguments or as a
 * MetadataConstraints object.
 */
package org.ixtetec.casaa.search;

import java.io.IOException;
import java.util.Set;

import org.apache.lucene.search.Query;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.search.results.ResultSet;
import org.ixtetec.casaa.search.results.StandardResult;

/**
 * extended API to support re-running searches based on an initial set of results.
 */
public interface FeedbackSearcher extends StandardsSearcher {

    /**
     * Returns the results as an array, whereas the two later search methods fill a caller-supplied
     * ResultSet and return nothing.
     */
    public StandardResult[] getStandardResults(Set relStandards, Query query, int startGrade, int endGrade,
                                               String reqdAuthor, String reqdTopic, boolean useFeedback) throws Exception;

    public void searchStandards(Set feedbackStandards, Query query, MetadataConstraints constraints,
                                boolean useFeedback, ResultSet resultSet) throws IOException;

    public Query getCombinedQuery();

    /**
     * Starts from a LessonPlan instead of a Query.
     */
    public void getStandardResults(LessonPlan lessonPlan, MetadataConstraints constraints, Set feedbackStandards, boolean useFeedback, ResultSet resultSet) throws IOException;

}
