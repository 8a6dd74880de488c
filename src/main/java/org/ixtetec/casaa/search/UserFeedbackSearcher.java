/*
 * Adds a per-user pass to the feedback search. After the superclass fills resultSet, and only when
 * the constraints ask for user feedback, the query stored on resultSet is run against that user's
 * own feedback index from UserSearcherFactory. Those hits go through the inherited
 * getStandardResults filter and are appended as rows. The combined rows are then deduplicated by
 * standard identifier, sorted in descending order and ranked again. Both public entry points call
 * methods on constraints, so it must not be null there.
 */
package org.ixtetec.casaa.search;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.search.results.ResultRow;
import org.ixtetec.casaa.search.results.ResultSet;
import org.ixtetec.casaa.search.results.StandardResult;
import org.ixtetec.l2l.L2L;
import org.ixtetec.users.User;

public class UserFeedbackSearcher extends ConfigurableFeedbackSearcher
                                    implements FeedbackSearcher {

    private static Log log =
                    LogFactory.getLog( UserFeedbackSearcher.class );

    public UserFeedbackSearcher( String indexDir ) throws Exception {
        super( indexDir );
    }

    public UserFeedbackSearcher( L2L l2l, String indexDir )
        throws Exception {
        super( l2l, indexDir );
    }

    public void searchStandards( Set feedbackStandards, Query query,
                                 MetadataConstraints constraints,
                                 boolean useFeedback,
                                 ResultSet resultSet)
    	throws IOException {

        super.searchStandards( feedbackStandards, query,
                               constraints, useFeedback,
                               resultSet );

        // Replaces the argument with the query the superclass stored on resultSet, so the user
        // index is searched with the same query as the main index.
        query = resultSet.getQuery();

        // Returns with the superclass results unchanged when user feedback is not requested.
        if ( !constraints.searchUserFeedback() ) {
            return;
        }
        //need to search for user specific feedback here...
        User user = constraints.getUser();
        Searcher searcher =
        		UserSearcherFactory.getSearcher( user );

        if ( searcher != null ) {
            Hits hits = searcher.search( query );
            if ( hits != null ) {
                addIndexedFeedbackHits( hits, constraints, resultSet );
            } else {
                log.info( "No hits obtained for query on user feedback index." );
            }
        } else {
            log.info( "No searcher loaded for feedback index for user - " + user );
        }
    }

    /**
     * Same per-user pass as searchStandards, run after the superclass search that starts from a
     * lesson plan.
     */
    public void getStandardResults( LessonPlan lessonPlan,
                                    MetadataConstraints constraints,
                                    Set feedbackStandards,
                                    boolean useFeedback,
                                    ResultSet resultSet)
        throws IOException {
        super.getStandardResults( lessonPlan, constraints,
                                  feedbackStandards, useFeedback,
                                  resultSet );

        if ( constraints.searchUserFeedback() ) {
            log.info( "Searching on user specific index." );
            //need to search for user specific feedback here...
            Query query = resultSet.getQuery();
            User user = constraints.getUser();
            Searcher searcher =
            		UserSearcherFactory.getSearcher( user );

            if ( searcher != null ) {
                Hits hits = searcher.search( query );
                if ( hits != null ) {
                    addIndexedFeedbackHits( hits, constraints, resultSet );
                } else {
                    log.info( "No hits obtained for query on user feedback index." );
                }
            } else {
                log.info( "No searcher loaded for feedback index for user - " + user );
            }
        }
    }

    /**
     * Null constraints fall back to MetadataConstraints.ANY_GRADE and ALL. Matching user hits are
     * appended after the rows already in resultSet and then merged by sortResultRows; with no
     * match, the rows stay as they were.
     */
    private void addIndexedFeedbackHits( Hits hits,
                                         MetadataConstraints constraints,
                                         ResultSet resultSet) throws IOException {

        int startGrade = MetadataConstraints.ANY_GRADE;
        int endGrade = MetadataConstraints.ANY_GRADE;
        String author = MetadataConstraints.ALL;
		String topic = MetadataConstraints.ALL;

		if ( constraints != null ) {
            startGrade = constraints.getStartGrade();
            endGrade = constraints.getEndGrade();
            author = constraints.getAuthor();
			topic = constraints.getTopic();
		} else {
            log.error( "Constraints was null." );
        }

        StandardResult[] standardResults = getStandardResults( hits,
                                                        startGrade,
                                                        endGrade,
                                                        author,
                                                        topic );
        if ( standardResults != null &&
                standardResults.length > 0 ) {
            constructResultRows( standardResults,
                                 resultSet.getResultRows() );
            sortResultRows( resultSet.getResultRows() );
        } else {
            log.error( "No additional results were obtained from user assignments." );
        }
    }

    private void sortResultRows( List resultRows ) {

        // a standard already listed keeps its first row (the rows of the user's index come last)
        Set identifiers = new HashSet();
        for ( Iterator iterator = resultRows.iterator(); iterator.hasNext(); ) {
            // Set.add returns false for an identifier already seen, so that later row is removed
            // through the iterator.
            if ( !identifiers.add( ( ( ResultRow ) iterator.next() ).getStandardIdentifier() ) ) {
                iterator.remove();
            }
        }
        ResultRow [] rows = new ResultRow[resultRows.size()];
        rows = ( ResultRow[] ) resultRows.toArray( rows );

        // ResultRow must be Comparable for this sort: rows go from greatest to smallest in their
        // natural order, and ranks are then reassigned from 0.
        Arrays.sort( rows, Collections.reverseOrder() );
        resultRows.clear();
        for ( int i = 0; i < rows.length; i++ ) {
            ResultRow row = rows[ i ];
            row.setRank( i );
            log.info( "Score: " + row.getScore() );
            resultRows.add( row );
        }
    }
}
