package org.ixtetec.casaa.search;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.search.Query;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.search.results.ResultSet;
import org.ixtetec.casaa.search.results.StandardResult;
import org.ixtetec.l2l.L2L;
import org.ixtetec.l2l.def.CNLPQuery;

/**
 * Basic API for a search capability in a user interface.
 */
public interface StandardsSearcher {

    /** The number of results to return per search. */
    public void setResultsLimit(int resultsLimit);

    /** Set index location if different from the default. */
    public void setIndexDir(String indexDir);

    /**
     * Search the index and return the matching standards.
     */
    public StandardResult[] getStandardResults(String phrase, int startGrade, int endGrade, String reqdAuthor,
            String reqdTopic, boolean useFeedback) throws Exception;

    /**
     * Obtain the standards search results matching the query. Convert the cnlpquery into a lucene query.
     */
    public StandardResult[] getStandardResults(CNLPQuery cnlpQuery, boolean useFeedback, int startGrade, int endGrade,
            String reqdAuthor, String reqdTopic) throws IOException;

    /**
     * Consume the contents of the file specified by lpFile and issue the search using the filters.
     */
    public StandardResult[] getStandardResults(File lpFile, int startGrade, int endGrade, String reqdAuthor,
            String reqdTopic, boolean useFeedback) throws Exception;

    /**
     * Explain a search result (scoring mechanics etc).
     */
    public String getExplanation(int i) throws IOException;

    public String getSearchText();

    public CNLPQuery getCNLPQuery();

    /**
     * The query that is a result of converting the input query into a lucene query that can be applied over the lucene
     * index.
     */
    public Query getQuery();

    /** Set the l2l used to process the search input. */
    public void setL2L(L2L l2l);

    /**
     * All associated ranking resources are released.
     */
    public boolean release();

    /**
     * Is the class connected to any native resources and is operational.
     */
    public boolean isConnected();

    /**
     * Process the lesson plan and execute a search using the topn results from the index that match.
     * 
     * @param lessonPlan
     *            Document to be used as basis for search.
     * @param constraints
     *            - the demographic information about the document.
     * @param searchUserFeedback
     *            - search the user feedback search index or not.
     * @param resultSet
     *            - the result set associated with this search. The result set in-situ.
     * @throws IOException
     */
    public void searchStandards(LessonPlan lessonPlan, MetadataConstraints constraints, boolean searchUserFeedback,
            ResultSet resultSet) throws IOException;

    /**
     * Execute the search (by Modifying ResultSet end point). The result set contains all the state associated with a
     * search, like CNLPQuery, Query etc.
     */
    public void searchStandards(CNLPQuery cnlpQuery, MetadataConstraints constraints, boolean searchUserFeedback,
            ResultSet resultSet) throws IOException;
}
